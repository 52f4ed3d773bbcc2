/*
 * Suspends while the repository requests a phone code, then writes the outcome into the shared
 * notice state.
 */
package ru.pelvevex.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import ru.pelvevex.app.R
import ru.pelvevex.app.data.auth.ApiResult
import ru.pelvevex.app.data.auth.AuthRepository

internal suspend fun requestPhoneCodeNotice(repo: AuthRepository, ctx: Context, notice: MutableState<String?>) {
    // Ok shows the localized code-sent text, and Err shows the message carried by the error
    // itself.
    when (val r = repo.requestPhoneCode()) {
        is ApiResult.Ok -> notice.value = ctx.getString(R.string.notice_code_sent)
        is ApiResult.Err -> notice.value = r.message
    }
}
