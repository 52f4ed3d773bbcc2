/*
 * Renders the settings screen: a header with a back arrow, a profile card, a list of section rows,
 * and the screens or dialogs those rows open. The user's name, id and avatar come from
 * HomeViewModel state, and the id falls back to the one kept in TokenStorage. Each overlay is
 * driven by its own remembered Boolean flag, set by a tap and cleared by that overlay's close
 * callback. Logging out from the account or danger screens closes that screen, then calls
 * HomeViewModel.logout with the caller's onLogout.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import ru.pelvevex.app.R
import ru.pelvevex.app.data.auth.TokenStorage
import ru.pelvevex.app.data.locale.AppLocale
import ru.pelvevex.app.data.theme.AppThemeStore
import ru.pelvevex.app.ui.components.PelvevexNotice
import ru.pelvevex.app.ui.theme.LocalPelvevexColors
import ru.pelvevex.app.ui.viewmodel.HomeViewModel

/**
 * Draws one tappable settings row: an icon tile, a title over a subtitle, and a trailing chevron,
 * all themed by the section's danger flag.
 */
@Composable
private fun SectionRow(
    section: SettingsSection,
    onClick: () -> Unit,
) {
    val c = LocalPelvevexColors.current
    // When danger is set, every accent in the row switches to the theme's error color: full
    // strength for title, icon and chevron, alpha 0.8 for the subtitle, and alpha 0.4 for the tile
    // border.
    val danger = section.danger
    val titleColor = if (danger) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onBackground
    val borderColor = if (danger) MaterialTheme.colorScheme.error.copy(alpha = 0.4f) else c.border
    val iconTint = if (danger) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary
    val subColor = if (danger) MaterialTheme.colorScheme.error.copy(alpha = 0.8f) else c.textSecondary
    val chevronColor = if (danger) MaterialTheme.colorScheme.error else c.textMuted
    // clickable comes before padding, so the whole padded row, not just its content, responds to
    // taps.
    Row(
        Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The clip and the border use the same 11.dp shape, so the tile background and its outline
        // share one corner radius.
        Box(
            Modifier
                .size(40.dp)
                .clip(RoundedCornerShape(11.dp))
                .background(c.surfaceLight)
                .border(1.dp, borderColor, RoundedCornerShape(11.dp)),
            contentAlignment = Alignment.Center,
        ) {
            Icon(painterResource(section.icon), null, modifier = Modifier.size(22.dp), tint = iconTint)
        }
        Spacer(Modifier.width(14.dp))
        // Weight 1f lets the text column take the space left after the 40.dp tile, the 14.dp
        // spacer and the 20.dp chevron, which keeps the chevron at the right edge.
        Column(Modifier.weight(1f)) {
            Text(section.title, fontSize = 16.sp, fontWeight = FontWeight.SemiBold, color = titleColor)
            Text(section.subtitle, fontSize = 12.sp, color = subColor)
        }
        Icon(painterResource(R.drawable.ic_chevron), null, modifier = Modifier.size(20.dp), tint = chevronColor)
    }
}

/**
 * Shows the settings screen. onBack is called by the back arrow and by the swipe-back gesture, and
 * onLogout is passed to HomeViewModel.logout after a logout from an overlay screen.
 */
@Composable
fun SettingsScreen(onBack: () -> Unit, onLogout: () -> Unit) {
    val c = LocalPelvevexColors.current
    val clipboard = LocalClipboardManager.current
    val context = LocalContext.current
    // A non-null notice shows a banner, and the banner's dismiss callback sets it back to null.
    var notice by remember { mutableStateOf<String?>(null) }
    // Each flag below controls one overlay. Several can be true at once, and each overlay clears
    // only its own flag.
    var showQr by remember { mutableStateOf(false) }
    var showProfile by remember { mutableStateOf(false) }
    var showNotifSettings by remember { mutableStateOf(false) }
    var showPrivacy by remember { mutableStateOf(false) }
    var showAccount by remember { mutableStateOf(false) }
    var showLanguage by remember { mutableStateOf(false) }
    var showTheme by remember { mutableStateOf(false) }
    var showDangerZone by remember { mutableStateOf(false) }
    // viewModel() returns the instance scoped to the current ViewModelStoreOwner, so this screen
    // may share it with other screens under the same owner.
    val homeVm: HomeViewModel = viewModel()
    val homeState by homeVm.state.collectAsState()

    // Read only once while the screen stays in composition, so a stored id that changes later is
    // not picked up here.
    val myId = remember { TokenStorage.myPelvevexId(context) }
    val user = homeState.user
    // A null or blank server id falls back to the stored one. For example, a pelvevexId of "  "
    // uses myId, while "AbC" is used as is.
    val realId: String = (user?.pelvevexId?.takeIf { it.isNotBlank() } ?: myId)
    // Lowercased for both display and copying, so "AbC" becomes "@abc" on screen and on the
    // clipboard.
    val idRaw = realId.lowercase()
    val name = user?.name?.takeIf { it.isNotBlank() } ?: androidx.compose.ui.res.stringResource(R.string.profile_title)
    // Resolved here because stringResource is composable and cannot be called inside the click
    // lambda that uses it.
    val copiedText = androidx.compose.ui.res.stringResource(R.string.notice_copied)
    val avatarUrl = user?.avatarUrl

    val langTitle = AppLocale.current(context).title
    // Read on every recomposition, so the subtitle shows the theme selected at the time of the
    // last recomposition.
    val themeTitle = androidx.compose.ui.res.stringResource(AppThemeStore.state.value.titleRes)
    // The first argument of each entry is the key the click handler below matches on. Only the
    // danger entry passes true, which gives it the error styling.
    val sections = listOf(
        SettingsSection("account",       R.drawable.ic_shield_outline,        androidx.compose.ui.res.stringResource(R.string.settings_account),       androidx.compose.ui.res.stringResource(R.string.settings_account_sub)),
        SettingsSection("privacy",       R.drawable.ic_lock_outline,          androidx.compose.ui.res.stringResource(R.string.settings_privacy),        androidx.compose.ui.res.stringResource(R.string.settings_privacy_sub)),
        SettingsSection("notifications", R.drawable.ic_notifications_outline, androidx.compose.ui.res.stringResource(R.string.settings_notifications), androidx.compose.ui.res.stringResource(R.string.settings_notifications_sub)),
        SettingsSection("language",      R.drawable.ic_language,              androidx.compose.ui.res.stringResource(R.string.settings_language),       langTitle),
        SettingsSection("theme",         R.drawable.ic_palette_outline,       androidx.compose.ui.res.stringResource(R.string.settings_theme),          themeTitle),
        SettingsSection("danger",        R.drawable.ic_warning_outline,       androidx.compose.ui.res.stringResource(R.string.settings_danger),         androidx.compose.ui.res.stringResource(R.string.settings_danger_sub),         true),
    )

    // Box stacks its children in order, so the notice and every overlay added after the column
    // draw on top of the settings content.
    Box(Modifier.fillMaxSize().swipeBack(onBack = onBack)) {
        Column(
            Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
                .verticalScroll(rememberScrollState()),
        ) {
            // header: ← [title]
            Row(
                Modifier
                    .fillMaxWidth()
                    .statusBarsPadding()
                    .padding(horizontal = 12.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The arrow calls onBack directly, the same callback the swipe-back modifier gets.
                Icon(
                    painterResource(R.drawable.ic_arrow_back), stringResource(R.string.action_back),
                    modifier = Modifier.size(24.dp).clickable(onClick = onBack),
                    tint = MaterialTheme.colorScheme.onBackground,
                )
                Spacer(Modifier.width(14.dp))
                Text(
                    androidx.compose.ui.res.stringResource(R.string.settings_title),
                    fontSize = 19.sp,
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colorScheme.onBackground,
                )
            }

            Spacer(Modifier.height(8.dp))

            // Profile block — avatar + name + id (copy on tap)
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 14.dp)
                    .clip(RoundedCornerShape(18.dp))
                    .background(MaterialTheme.colorScheme.surface)
                    .border(1.dp, c.brandGradient, RoundedCornerShape(18.dp))
                    .clickable { showProfile = true }
                    .padding(14.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Tapping anywhere on this card opens the profile editor, except where a child has
                // its own clickable. The id text and the QR tile handle their own taps.
                ChatAvatar(name, size = 60.dp, avatarUrl = avatarUrl)
                Spacer(Modifier.width(14.dp))
                Column(Modifier.weight(1f)) {
                    Text(name, fontSize = 18.sp, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.onBackground)
                    // Full PELVEVEX id (copy on tap)
                    Text(
                        if (idRaw.isNotBlank()) "@$idRaw" else "",
                        fontSize = 13.sp,
                        color = c.textSecondary,
                        modifier = Modifier.clickable(enabled = idRaw.isNotBlank()) {
                            // Copies the same "@id" string shown on screen, then shows the
                            // localized copied notice.
                            clipboard.setText(AnnotatedString("@$idRaw"))
                            notice = copiedText
                        },
                    )
                    Text(
                        androidx.compose.ui.res.stringResource(R.string.settings_profile_account),
                        fontSize = 12.sp,
                        color = c.textMuted,
                    )
                }
                // QR icon — opens the QR screen
                Column(
                    Modifier
                        .clip(RoundedCornerShape(12.dp))
                        .border(1.dp, c.border, RoundedCornerShape(12.dp))
                        .clickable(enabled = idRaw.isNotBlank()) { showQr = true }
                        .padding(horizontal = 12.dp, vertical = 8.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // The QR tile is clickable only when idRaw is not blank. With an empty id,
                    // neither this tile nor the id text reacts to taps.
                    Icon(painterResource(R.drawable.ic_qr), "QR", modifier = Modifier.size(26.dp), tint = MaterialTheme.colorScheme.onBackground)
                    Text("QR", fontSize = 11.sp, color = c.textSecondary)
                }
            }

            // Centered across the full width, below the profile card and outside it.
            Text(
                androidx.compose.ui.res.stringResource(R.string.settings_id_hint),
                fontSize = 12.sp, color = c.textMuted,
                modifier = Modifier.fillMaxWidth().padding(top = 8.dp, bottom = 6.dp),
                textAlign = TextAlign.Center,
            )

            Spacer(Modifier.height(6.dp))

            // Rows are drawn in the order of the sections list: account, privacy, notifications,
            // language, theme, danger.
            sections.forEach { section ->
                SectionRow(section) {
                    // The when has no else branch, so any id not listed here does nothing on tap.
                    // A new section needs both an entry in the list and a matching branch here.
                    when (section.id) {
                        "notifications" -> showNotifSettings = true
                        "account"       -> showAccount = true
                        "privacy"       -> showPrivacy = true
                        "language"      -> showLanguage = true
                        "theme"         -> showTheme = true
                        "danger"        -> showDangerZone = true
                    }
                }
            }

            Spacer(Modifier.height(20.dp))
        }

        // Drawn after the column but before the overlays, so an open overlay covers the banner.
        PelvevexNotice(notice, modifier = Modifier.align(Alignment.TopCenter).statusBarsPadding()) { notice = null }
        // Gets the same lowercased idRaw as the profile card, without the "@" prefix.
        if (showQr) QrProfileScreen(name, idRaw) { showQr = false }
        if (showProfile) ProfileEditScreen { showProfile = false }
        if (showNotifSettings) NotificationSettingsScreen { showNotifSettings = false }
        if (showPrivacy) PrivacySettingsScreen { showPrivacy = false }
        // Logging out first closes this overlay, then passes onLogout to the view model instead of
        // calling it here.
        if (showAccount) AccountSettingsScreen(
            onBack = { showAccount = false },
            onLoggedOut = { showAccount = false; homeVm.logout(onLogout) },
        )
        if (showLanguage) LanguageDialog { showLanguage = false }
        if (showTheme) ThemeDialog { showTheme = false }
        // Drawn last, so when several flags are true this screen sits on top of every other
        // overlay.
        if (showDangerZone) DangerZoneScreen(
            onBack = { showDangerZone = false },
            onLoggedOut = { showDangerZone = false; homeVm.logout(onLogout) },
        )
    }
}
