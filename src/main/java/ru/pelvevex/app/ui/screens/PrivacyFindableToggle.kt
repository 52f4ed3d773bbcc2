/*
 * Handles the findable-by-phone switch by updating the local flag at once, then handing
 * privacySettingsSave a request with just that field.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

import ru.pelvevex.app.data.auth.AuthRepository
import ru.pelvevex.app.data.auth.UpdateProfileRequest
import ru.pelvevex.app.ui.viewmodel.HomeViewModel

internal class PrivacyFindableToggle(
    private val findableByPhone: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val repo: AuthRepository,
    private val savedText: String,
    private val meVm: HomeViewModel,
    private val notice: MutableState<String?>,
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        // Set before the request is made, so the switch moves immediately; this class never
        // reverts it if the request fails.
        findableByPhone.value = value
        // The request carries only findableByPhone, and each toggle starts its own request with
        // the given scope, repo, meVm and notice.
        privacySettingsSave(
            scope = scope,
            repo = repo,
            savedText = savedText,
            meVm = meVm,
            notice = notice,
            req = UpdateProfileRequest(findableByPhone = value),
        )
    }
}
