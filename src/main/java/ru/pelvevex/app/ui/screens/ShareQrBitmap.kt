/*
 * Hands the captured bitmap and link to the context's shareBitmap extension from a suspending
 * call, leaving the scope argument unused.
 */
package ru.pelvevex.app.ui.screens

import android.content.Context
import android.graphics.Bitmap
import kotlinx.coroutines.CoroutineScope

internal class ShareQrBitmap(
    private val ctx: Context,
    private val b: Bitmap,
    private val link: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        ctx.shareBitmap(b, link)
    }
}
