/*
 * Builds a bitmap by calling makeQr with the context, link, scheme and the fixed value 720,
 * ignoring the coroutine scope argument.
 */
package ru.pelvevex.app.ui.screens

import android.content.Context
import android.graphics.Bitmap
import kotlinx.coroutines.CoroutineScope

internal class QrBitmap(
    private val ctx: Context,
    private val link: String,
    private val sc: QrScheme,
) : suspend (CoroutineScope) -> Bitmap {
    override suspend fun invoke(scope: CoroutineScope): Bitmap = makeQr(ctx, link, 720, sc)
}
