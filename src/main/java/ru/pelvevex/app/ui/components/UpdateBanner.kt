/*
 * Draws the app-update banner for an UpdateState, showing a different body for each state.
 * UpdateBanner checks the state, builds one shared rounded card, and hands the state and the
 * matching callbacks to one of four private views: AvailableView, DownloadingView, PermissionView
 * or ErrorView. Those views are built from two shared buttons, GradientButton and OutlineButton.
 * The banner keeps no state of its own. Each button only calls the lambda it was given, so all
 * state changes come from a new UpdateState passed in by the caller.
 */
package ru.pelvevex.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.pelvevex.app.R
import ru.pelvevex.app.ui.theme.LocalPelvevexColors
import ru.pelvevex.app.ui.viewmodel.UpdateState

// Баннер обновления: плашка с градиентной рамкой, появляется только когда
// есть что показать (в состоянии Hidden ничего не рисуется).
@Composable
fun UpdateBanner(
    state: UpdateState,
    onUpdate: () -> Unit,
    onLater: () -> Unit,
    onCancel: () -> Unit,
    onGrant: () -> Unit,
    onInstall: () -> Unit,
    onRetry: () -> Unit,
) {
    if (state is UpdateState.Hidden) return

    val colors = LocalPelvevexColors.current
    val shape = RoundedCornerShape(18.dp)
    // The modifier order matters here. clip comes before background, so the fill gets the 18.dp
    // rounded corners. The outer paddings add margin outside the border, and the last
    // padding(14.dp) adds inset inside it.
    Column(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 14.dp)
            .padding(bottom = 6.dp)
            .clip(shape)
            .background(MaterialTheme.colorScheme.surface.copy(alpha = 0.96f))
            .border(1.dp, colors.brandGradient, shape)
            .padding(14.dp),
    ) {
        // A non-Hidden state that matches none of these branches reaches else. The padded,
        // bordered card is still drawn, but it has no content.
        when (state) {
            is UpdateState.Available -> AvailableView(state, onUpdate, onLater)
            is UpdateState.Downloading -> DownloadingView(state, onCancel)
            is UpdateState.NeedPermission -> PermissionView(onGrant, onInstall)
            is UpdateState.Error -> ErrorView(state.message, onRetry, onLater)
            else -> Unit // остальные состояния ничего не показывают
        }
    }
}

@Composable
private fun AvailableView(state: UpdateState.Available, onUpdate: () -> Unit, onLater: () -> Unit) {
    val colors = LocalPelvevexColors.current
    val info = state.info
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(painterResource(R.drawable.ic_send), null, Modifier.size(22.dp), tint = MaterialTheme.colorScheme.primary)
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            Text(
                stringResource(R.string.update_available, info.versionName),
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                stringResource(R.string.update_size, info.sizeMb()),
                color = colors.textSecondary,
                fontSize = 12.sp,
            )
        }
    }
    Spacer(Modifier.height(12.dp))
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
        // The label depends on info.required. The same onUpdate callback runs in both cases.
        GradientButton(
            text = stringResource(if (info.required) R.string.update_required else R.string.update_action),
            onClick = onUpdate,
            modifier = Modifier.weight(1f),
        )
        // When the update is required, there is no "later" button. The gradient button's
        // weight(1f) then lets it take the whole row, and onLater cannot be reached from this
        // view.
        if (!info.required) OutlineButton(stringResource(R.string.update_later), onLater)
    }
}

@Composable
private fun DownloadingView(state: UpdateState.Downloading, onCancel: () -> Unit) {
    val colors = LocalPelvevexColors.current
    // Если общий размер неизвестен, берём размер из UpdateInfo.
    val total = if (state.total > 0) state.total else state.info.sizeBytes
    // The progress is clamped to 0..1 and becomes 0 when no total is known. For example, if
    // state.total is 0 and sizeBytes is 20,971,520, then total falls back to sizeBytes. With
    // 5,242,880 bytes downloaded, fraction is 0.25. If downloaded is larger than total, fraction
    // stays at 1.
    val fraction = if (total > 0) (state.downloaded.toFloat() / total).coerceIn(0f, 1f) else 0f
    // toInt truncates, so a fraction of 0.999 shows as 99% and 100% appears only when fraction
    // reaches exactly 1.
    val pct = (fraction * 100).toInt()
    // The formatter turns bytes into megabytes with one decimal, so 5,242,880 gives "5.0".
    // String.format uses the default locale, so the decimal separator may be a comma.
    val mb = { b: Long -> "%.1f".format(b / 1024.0 / 1024.0) }
    Row(verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(
                "PelveVex v${state.info.versionName}",
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                stringResource(R.string.update_downloading),
                color = colors.textSecondary,
                fontSize = 12.sp,
            )
        }
        Text(
            "$pct%",
            color = MaterialTheme.colorScheme.primary,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
        )
    }
    // Прогресс-бар: трек цвета поверхности + заливка градиентом.
    Spacer(Modifier.height(10.dp))
    Box(
        Modifier
            .fillMaxWidth()
            .height(6.dp)
            .clip(RoundedCornerShape(3.dp))
            .background(colors.surfaceLight),
    ) {
        // The inner bar gets its width from fillMaxWidth(fraction) as a share of the track. At
        // fraction 0 it has zero width and only the track shows.
        Box(
            Modifier
                .fillMaxWidth(fraction)
                .height(6.dp)
                .clip(RoundedCornerShape(3.dp))
                .background(colors.brandGradient),
        )
    }
    Spacer(Modifier.height(8.dp))
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Both numbers use the same total as the percentage, so any fallback to sizeBytes is shown
        // here too.
        Text(
            "${mb(state.downloaded)} / ${mb(total)} MB",
            color = colors.textSecondary,
            fontSize = 12.sp,
            modifier = Modifier.weight(1f),
        )
        OutlineButton(stringResource(R.string.action_cancel), onCancel)
    }
}

@Composable
private fun PermissionView(onGrant: () -> Unit, onInstall: () -> Unit) {
    val colors = LocalPelvevexColors.current
    Text(
        stringResource(R.string.update_allow_install),
        color = MaterialTheme.colorScheme.onSurface,
        fontSize = 14.sp,
        fontWeight = FontWeight.SemiBold,
    )
    Spacer(Modifier.height(4.dp))
    Text(
        stringResource(R.string.update_install_hint),
        color = colors.textSecondary,
        fontSize = 12.sp,
    )
    Spacer(Modifier.height(12.dp))
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
        // GradientButton takes onClick last, so this positional call passes the text, then the
        // modifier, then the callback.
        GradientButton(stringResource(R.string.update_allow), Modifier.weight(1f), onGrant)
        OutlineButton(stringResource(R.string.update_install), onInstall)
    }
}

@Composable
private fun ErrorView(message: String, onRetry: () -> Unit, onClose: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(painterResource(R.drawable.ic_info), null, Modifier.size(20.dp), tint = MaterialTheme.colorScheme.error)
        Spacer(Modifier.width(10.dp))
        Text(
            message,
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 13.sp,
            modifier = Modifier.weight(1f),
        )
    }
    Spacer(Modifier.height(12.dp))
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
        // This is the same gradient-plus-outline layout as PermissionView, with onRetry on the
        // wide button.
        GradientButton(stringResource(R.string.qs_redo), Modifier.weight(1f), onRetry)
        OutlineButton(stringResource(R.string.action_close), onClose)
    }
}

@Composable
private fun GradientButton(text: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
    val colors = LocalPelvevexColors.current
    Box(
        modifier
            .clip(RoundedCornerShape(12.dp))
            .background(colors.brandGradient)
            .clickable(onClick = onClick)
            .padding(vertical = 11.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(text, color = colors.onBrand, fontSize = 14.sp, fontWeight = FontWeight.Bold)
    }
}

@Composable
private fun OutlineButton(text: String, onClick: () -> Unit) {
    val colors = LocalPelvevexColors.current
    // OutlineButton takes no modifier. Its width comes from its text plus 18.dp of horizontal
    // padding, and it sits beside any weighted GradientButton.
    Box(
        Modifier
            .clip(RoundedCornerShape(12.dp))
            .border(1.dp, colors.border, RoundedCornerShape(12.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 18.dp, vertical = 11.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(text, color = colors.textSecondary, fontSize = 14.sp, fontWeight = FontWeight.Medium)
    }
}
