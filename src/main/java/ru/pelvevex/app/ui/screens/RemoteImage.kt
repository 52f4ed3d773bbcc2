/*
 * Loads an image from any model Coil accepts and shows it in a composable, decoded to about
 * targetPx on each side and faded in over 150 ms. The ImageRequest is rebuilt on every
 * recomposition and handed to SubcomposeAsyncImage. If onLoaded is given, a listener on the
 * request calls it only when loading succeeds. While loading, the composable shows a box filled
 * with the background colour and an optional spinner. On failure it shows the same box with a
 * muted image icon.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import coil.compose.SubcomposeAsyncImage
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult
import coil.size.Precision
import ru.pelvevex.app.R
import ru.pelvevex.app.ui.theme.LocalPelvevexColors

/**
 * Загрузка картинки через Coil:
 * - `size(targetPx)` (360 px по умолчанию) с `Precision.INEXACT` ограничивает
 *   размер декодируемого bitmap.
 * - `crossfade(150)` сглаживает переход loader → image.
 * - Loading-state: маленький 1.5dp ProgressIndicator внутри box с фоном `background`.
 * - Error-state: иконка ic_image в textMuted.
 *
 * @param model Любая ссылка, которую умеет Coil (URL, File, Uri).
 * @param targetPx Целевой размер bitmap в `Precision.INEXACT` режиме.
 * @param contentScale По умолчанию Crop.
 * @param contentDescription Optional a11y (по умолчанию null — декоративная картинка).
 */
@Composable
fun RemoteImage(
    model: Any?,
    modifier: Modifier = Modifier,
    targetPx: Int = 360,
    contentScale: ContentScale = ContentScale.Crop,
    contentDescription: String? = null,
    showLoader: Boolean = true,
    background: Color = LocalPelvevexColors.current.surfaceLight,
    onLoaded: (() -> Unit)? = null,
) {
    val context = LocalContext.current
    // size(targetPx) asks for a square bound, 360 x 360 by default. With INEXACT precision the
    // decoded bitmap only has to come close to that bound, not match it exactly.
    val request = ImageRequest.Builder(context)
        .data(model)
        .size(targetPx)
        .precision(Precision.INEXACT)
        .crossfade(150)
        .apply {
            // The listener is attached only when a callback exists, so requests without onLoaded
            // carry no listener at all.
            if (onLoaded != null) {
                listener(object : ImageRequest.Listener {
                    override fun onStart(request: ImageRequest) = Unit
                    // Only success reaches onLoaded, so the caller cannot tell a failed load from
                    // one still in progress.
                    override fun onSuccess(request: ImageRequest, result: SuccessResult) {
                        onLoaded.invoke()
                    }
                    // Errors and cancellations are ignored here; the error slot below handles what
                    // the user sees on failure.
                    override fun onError(request: ImageRequest, result: ErrorResult) = Unit
                    override fun onCancel(request: ImageRequest) = Unit
                })
            }
        }
        .build()

    // The built request is passed instead of the raw model so its size, precision, crossfade and
    // listener all apply. Both placeholder slots fill the bounds with the background colour.
    SubcomposeAsyncImage(
        model = request,
        contentDescription = contentDescription,
        modifier = modifier,
        contentScale = contentScale,
        loading = {
            Box(
                modifier = Modifier.fillMaxSize().background(background),
                contentAlignment = Alignment.Center,
            ) {
                // With showLoader set to false, loading shows only the plain coloured box.
                if (showLoader) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(16.dp),
                        strokeWidth = 1.5.dp,
                        color = LocalPelvevexColors.current.textMuted,
                    )
                }
            }
        },
        error = {
            Box(
                modifier = Modifier.fillMaxSize().background(background),
                contentAlignment = Alignment.Center,
            ) {
                // The icon has no contentDescription, so accessibility services treat it as
                // decorative.
                Icon(
                    painter = painterResource(R.drawable.ic_image),
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = LocalPelvevexColors.current.textMuted,
                )
            }
        },
    )
}
