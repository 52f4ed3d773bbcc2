/*
 * Plays a video in a full-screen dialog on a black background, with a translucent top bar laid
 * over the player. Swipe-down, the dialog's dismiss request, the player's own back action and the
 * bar's back arrow all call the same onDismiss. Save and forward only invoke the caller's
 * callbacks. The caller shows feedback by passing a toast text, which is drawn over everything
 * else while it is non-null.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import ru.pelvevex.app.R

/**
 * poster is handed to the player as its referer, not shown as an image. A null toast hides the
 * toast.
 */
@Composable
fun VideoPlayer(
    videoUrl: String,
    title: String,
    subtitle: String,
    onDismiss: () -> Unit,
    onSave: () -> Unit,
    onForward: () -> Unit,
    poster: String = "",
    toast: String? = null,
) {
    // Turning off usePlatformDefaultWidth lets the dialog span the whole screen width instead of
    // the platform's narrower dialog width.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        // Box draws its children in order, so the player sits at the bottom and the bar and toast
        // are drawn over it.
        Box(
            Modifier
                .fillMaxSize()
                .background(Color.Black)
                .swipeDownToDismiss(onDismiss = onDismiss), // свайп вниз = назад
            contentAlignment = Alignment.TopStart,
        ) {
            // видео на весь экран с автозапуском, назад закрывает диалог
            RectVideoPlayer(
                videoUrl = videoUrl,
                referer = poster,
                autoPlay = true,
                onBackClick = onDismiss,
                modifier = Modifier.fillMaxSize(),
                showTitleBar = true,
            )
            // верхняя плашка: назад, заголовок, сохранить/переслать
            Row(
                Modifier
                    .fillMaxWidth()
                    .statusBarsPadding()
                    .background(Color.Black.copy(alpha = 0.45f))
                    .padding(horizontal = 10.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The arrow reuses onDismiss, so it closes the dialog exactly as swipe-down and
                // the system back do.
                Icon(painterResource(R.drawable.ic_arrow_back), stringResource(R.string.action_close),
                    Modifier.size(24.dp).clickable(onClick = onDismiss), tint = Color.White)
                Spacer(Modifier.width(12.dp))
                // weight(1f) makes the title column take all the width left over, which pushes the
                // save and forward icons to the right edge despite Arrangement.Start.
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start) {
                    Text(title, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                    // A blank subtitle is skipped entirely, so the title stays alone in the
                    // column.
                    if (subtitle.isNotBlank())
                        Text(subtitle, color = Color.White.copy(alpha = 0.7f), fontSize = 12.sp)
                }
                Icon(painterResource(R.drawable.ic_download), stringResource(R.string.action_save),
                    Modifier.size(24.dp).clickable(onClick = onSave), tint = Color.White)
                Spacer(Modifier.width(18.dp))
                Icon(painterResource(R.drawable.ic_forward), stringResource(R.string.action_forward),
                    Modifier.size(24.dp).clickable(onClick = onForward), tint = Color.White)
            }
            // всплывашка внизу по центру, с отступом от нижнего края
            if (toast != null) key(toast) {
                SuccessToast(toast, Modifier.align(Alignment.BottomCenter).padding(bottom = 110.dp))
            }
        }
    }
}
