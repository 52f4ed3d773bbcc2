/*
 * Renders the account-and-devices screen, the privacy screen, a password-change dialog and a
 * two-step account-deletion flow. Each screen remembers its own AuthRepository and coroutine
 * scope, reads the current user from HomeViewModel state, and launches network calls from click
 * handlers. Results are written back into Compose state (device list, dialog flags, notice text),
 * and that triggers recomposition. A shared notice state is shown by PelvevexNotice as an overlay
 * and is reset to null when it hides. The privacy screen copies the user's settings into local
 * state once, then sends each change through privacySettingsSave, which refreshes HomeViewModel on
 * success.
 */
package ru.pelvevex.app.ui.screens

import androidx.activity.compose.BackHandler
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
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.pelvevex.app.R
import ru.pelvevex.app.data.auth.ApiResult
import ru.pelvevex.app.data.auth.AuthRepository
import ru.pelvevex.app.data.auth.DeviceDto
import ru.pelvevex.app.data.auth.UpdateProfileRequest
import ru.pelvevex.app.ui.components.PelvevexConfirmDialog
import ru.pelvevex.app.ui.components.PelvevexNotice
import ru.pelvevex.app.ui.theme.LocalPelvevexColors
import ru.pelvevex.app.ui.viewmodel.HomeViewModel

/* ═══════════════════════════════════════════════════════════════════════════
 *  Экран «Аккаунт и устройства»
 * ═══════════════════════════════════════════════════════════════════════════ */
@Composable
fun AccountSettingsScreen(
    onBack: () -> Unit,
    @Suppress("UNUSED_PARAMETER") onLoggedOut: () -> Unit,
) {
    // While this screen is composed, the system back action is routed to onBack, the same callback
    // used by the swipe gesture and the top bar.
    BackHandler(onBack = onBack)
    val context = LocalContext.current
    // remember keeps one repository instance for as long as the screen stays in composition.
    // Without it, each recomposition would build a new AuthRepository from the context.
    val repo = remember { AuthRepository(context) }
    // Coroutines launched from this scope are cancelled when the screen leaves composition, so a
    // request still in flight at that point never writes its result into this screen's state.
    val scope = rememberCoroutineScope()
    // viewModel() with no key returns the HomeViewModel tied to the nearest ViewModelStoreOwner.
    // Its state supplies the user shown in the email card, the verification badges and the phone
    // row title.
    val home: HomeViewModel = viewModel()
    val homeState by home.state.collectAsState()

    // The notice is kept as a MutableState holder, not only as a delegate, so it can be handed to
    // requestPhoneCodeNotice. A null value means no notice is pending.
    val noticeState = remember { mutableStateOf<String?>(null) }
    var notice by noticeState
    // The list starts empty and is filled only by the LaunchedEffect below. While it is empty, the
    // empty-card branch is rendered.
    var devices by remember { mutableStateOf<List<DeviceDto>>(emptyList()) }
    // The raw holder goes to the password row's click action. The delegate below is read when
    // deciding whether to compose ChangePasswordDialog.
    val showChangePasswordState = remember { mutableStateOf(false) }
    var showChangePassword by showChangePasswordState
    // Id устройства, ожидающего подтверждения отвязки.
    val confirmUnlinkState = remember { mutableStateOf<Long?>(null) }
    // Non-null while the unlink confirmation dialog should be visible. It is cleared on both
    // confirm and dismiss.
    var confirmUnlink by confirmUnlinkState
    // The string is resolved here, during composition, because the coroutine launched in onSubmit
    // cannot call stringResource.
    val passwordChangedText = stringResource(R.string.notice_password_changed)

    // The Unit key runs this once each time the screen enters composition. Any result other than
    // ApiResult.Ok falls back to an empty list and shows no error notice.
    LaunchedEffect(Unit) {
        devices = (repo.myDevices() as? ApiResult.Ok)?.data ?: emptyList()
    }

    // The Box stacks the scrolling content under the notice overlay, which is aligned to the top
    // centre.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .swipeBack(onBack = onBack),
    ) {
        // Status and navigation bar padding keep the content clear of the system bars.
        // verticalScroll lets the column grow with the number of devices.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding()
                .verticalScroll(rememberScrollState()),
        ) {
            SettingsTopBar(
                title = stringResource(R.string.settings_account),
                subtitle = stringResource(R.string.account_subtitle),
                onBack = onBack,
            )

            SettingsGroupLabel(stringResource(R.string.account_email_group))
            SettingsCard {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 14.dp, vertical = 14.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Box(
                        modifier = Modifier
                            .size(34.dp)
                            .clip(RoundedCornerShape(10.dp))
                            .background(LocalPelvevexColors.current.surfaceLight),
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(
                            painterResource(R.drawable.ic_mail),
                            null,
                            modifier = Modifier.size(18.dp),
                            tint = MaterialTheme.colorScheme.primary,
                        )
                    }
                    Spacer(Modifier.width(12.dp))
                    Column(modifier = Modifier.weight(1f)) {
                        // orEmpty followed by ifBlank means a null user, a null email, or a blank
                        // email all display as a dash.
                        val email = homeState.user?.email.orEmpty()
                        Text(
                            text = email.ifBlank { "—" },
                            color = MaterialTheme.colorScheme.onBackground,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Medium,
                        )
                        Text(
                            text = stringResource(R.string.account_email_used_for_login),
                            color = LocalPelvevexColors.current.textMuted,
                            fontSize = 12.sp,
                        )
                    }
                    Spacer(Modifier.width(8.dp))
                    // Only an explicit true counts as verified. A null user or a false or null
                    // flag gives the muted "unverified" badge. The Pair is destructured into the
                    // text and the colour.
                    val (badgeText, badgeColor) = if (homeState.user?.emailVerified == true) {
                        stringResource(R.string.account_email_verified) to LocalPelvevexColors.current.success
                    } else {
                        stringResource(R.string.account_email_unverified) to LocalPelvevexColors.current.textMuted
                    }
                    SettingsBadge(text = badgeText, color = badgeColor)
                }
            }

            SettingsGroupLabel(stringResource(R.string.account_security_group))
            SettingsCard {
                SettingsActionRow(
                    icon = R.drawable.ic_lock,
                    title = stringResource(R.string.account_change_password),
                    subtitle = stringResource(R.string.account_change_password_sub),
                    onClick = AccountSettingsShowPasswordAction(showChangePasswordState),
                )
                SettingsDivider()
                // The title uses the same true-only check on phoneVerified. A click launches
                // requestPhoneCodeNotice in the screen scope and passes it the notice holder.
                SettingsActionRow(
                    icon = R.drawable.ic_shield_outline,
                    title = stringResource(if (homeState.user?.phoneVerified == true) R.string.phone_verified else R.string.phone_unverified),
                    subtitle = stringResource(R.string.phone_confirm_hint),
                    onClick = { scope.launch { requestPhoneCodeNotice(repo, context, noticeState) } },
                )
            }

            SettingsGroupLabel(stringResource(R.string.account_devices_group))
            // The list is empty both before the first load finishes and when the load did not
            // return Ok.
            if (devices.isEmpty()) {
                SettingsCard {
                }
            } else {
                SettingsCard {
                    // A divider is drawn only before rows after the first. For example, three
                    // devices give two dividers.
                    devices.forEachIndexed { index, d ->
                        if (index > 0) SettingsDivider()
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 14.dp, vertical = 12.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Box(
                                modifier = Modifier
                                    .size(34.dp)
                                    .clip(RoundedCornerShape(10.dp))
                                    .background(LocalPelvevexColors.current.surfaceLight),
                                contentAlignment = Alignment.Center,
                            ) {
                                Icon(
                                    painterResource(R.drawable.ic_settings_outline),
                                    null,
                                    modifier = Modifier.size(18.dp),
                                    tint = MaterialTheme.colorScheme.primary,
                                )
                            }
                            Spacer(Modifier.width(12.dp))
                            Column(modifier = Modifier.weight(1f)) {
                                // Only the exact string "android" is mapped to a capitalised
                                // label. Any other platform value is shown as it arrives.
                                Text(
                                    text = when (d.platform) {
                                        "android" -> "Android"
                                        else -> d.platform
                                    },
                                    color = MaterialTheme.colorScheme.onBackground,
                                    fontSize = 15.sp,
                                    fontWeight = FontWeight.Medium,
                                )
                                Text(
                                    text = stringResource(R.string.account_device_receives_push),
                                    color = LocalPelvevexColors.current.textMuted,
                                    fontSize = 12.sp,
                                )
                            }
                            stringResource(R.string.account_device_unlinked)
                            // Tapping Unlink passes the device and the confirmation holder to
                            // AccountSettingsConfirmUnlinkAction. The dialog below appears
                            // whenever confirmUnlink becomes non-null.
                            Text(
                                text = stringResource(R.string.account_device_unlink),
                                modifier = Modifier
                                    .clip(RoundedCornerShape(8.dp))
                                    .clickable(onClick = AccountSettingsConfirmUnlinkAction(d, confirmUnlinkState)),
                                color = MaterialTheme.colorScheme.error,
                                fontSize = 13.sp,
                                fontWeight = FontWeight.Medium,
                            )
                        }
                    }
                }
            }
            // The dialog is composed only while an id is pending. It shares the danger styling
            // used by the account-deletion step.
            if (confirmUnlink != null) {
                // The string is resolved during composition so the coroutine started in onConfirm
                // can use it.
                val unlinkedText = stringResource(R.string.account_device_unlinked)
                PelvevexConfirmDialog(
                    title = stringResource(R.string.account_device_unlink_title),
                    message = stringResource(R.string.account_device_unlink_message),
                    confirmText = stringResource(R.string.account_device_unlink),
                    danger = true,
                    onConfirm = {
                        val id = confirmUnlink
                        confirmUnlink = null
                        if (id != null) {
                            // The id was copied to a local and the state cleared before launching.
                            // The dialog therefore closes at once, and the coroutine still works
                            // with the captured id even though confirmUnlink is already null.
                            scope.launch {
                                // On Ok the device is removed locally without fetching the list
                                // again. On Err the server message becomes the notice. Any other
                                // result changes nothing, since the dialog is already closed.
                                when (val r = repo.deleteDevice(id)) {
                                    is ApiResult.Ok -> {
                                        // The filter drops every entry with that id and keeps the
                                        // remaining devices in their order.
                                        devices = devices.filter { it.id != id }
                                        // The success notice replaces any notice that is still
                                        // showing.
                                        notice = unlinkedText
                                    }
                                    is ApiResult.Err -> notice = r.message
                                    else -> Unit
                                }
                            }
                        }
                    },
                    onDismiss = { confirmUnlink = null },
                )
            }
            // The hint is rendered after the device card in both branches, including when the list
            // is empty.
            SettingsHint(stringResource(R.string.account_devices_hint))

            // Bottom spacing keeps the last hint clear of the navigation bar once the column is
            // scrolled to the end.
            Spacer(Modifier.height(28.dp))
        }

        // The current notice is passed in, and onHidden resets it to null, so the screen returns
        // to having no pending notice.
        PelvevexNotice(
            text = notice,
            modifier = Modifier.align(Alignment.TopCenter).statusBarsPadding(),
            onHidden = { notice = null },
        )
    }

    // The dialog is composed outside the Box and opens in its own window. It closes only on Ok or
    // on dismiss, so after an Err the typed fields stay available for another attempt.
    if (showChangePassword) {
        ChangePasswordDialog(
            onDismiss = { showChangePassword = false },
            onSubmit = { cur, new, rep ->
                scope.launch {
                    // The repeat value is not compared with the new password here. All three
                    // strings are passed unchanged to repo.changePassword.
                    when (val r = repo.changePassword(cur, new, rep)) {
                        is ApiResult.Ok -> {
                            // The dialog is hidden before the notice is set. Because it leaves
                            // composition, its remembered field values are discarded.
                            showChangePassword = false
                            notice = passwordChangedText
                        }
                        is ApiResult.Err -> notice = r.message
                        else -> Unit
                    }
                }
            },
        )
    }
}

/**
 * The dialog holds three remembered password fields. They live only while it is composed, so each
 * time it reopens it starts with empty inputs. A submit button hands the values to onSubmit, and a
 * cancel button calls onDismiss.
 */
@Composable
private fun ChangePasswordDialog(
    onDismiss: () -> Unit,
    onSubmit: (current: String, new: String, repeat: String) -> Unit,
) {
    // The state holders are kept apart from the read-only delegates because the input callbacks
    // and ChangePasswordSubmit receive the holders.
    val curState = remember { mutableStateOf("") }
    val newState = remember { mutableStateOf("") }
    val repState = remember { mutableStateOf("") }
    val cur by curState
    val new by newState
    val rep by repState
    // onDismissRequest fires on system back or a tap outside the dialog, the same as pressing
    // Cancel.
    Dialog(onDismissRequest = onDismiss) {
        val shape = RoundedCornerShape(22.dp)
        // The background and border are clipped to the same 22 dp shape. imePadding is applied
        // last, which adds the keyboard inset inside the card's padding so the fields can stay
        // visible while typing.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(shape)
                .background(MaterialTheme.colorScheme.surface)
                .border(1.dp, LocalPelvevexColors.current.border, shape)
                .padding(20.dp)
                .imePadding(),
        ) {
            Text(
                stringResource(R.string.account_password_dialog_title),
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.height(4.dp))
            Text(
                stringResource(R.string.account_password_dialog_hint),
                color = LocalPelvevexColors.current.textMuted,
                fontSize = 12.5.sp,
            )
            Spacer(Modifier.height(14.dp))
            // Each field gets its own input callback built from its state holder, so typing in one
            // field never touches the others.
            PasswordField(value = cur, hint = stringResource(R.string.account_current_password), onChange = ChangePasswordCurrentInput(curState))
            Spacer(Modifier.height(8.dp))
            PasswordField(value = new, hint = stringResource(R.string.auth_new_password), onChange = ChangePasswordNewInput(newState))
            Spacer(Modifier.height(8.dp))
            PasswordField(value = rep, hint = stringResource(R.string.account_repeat_new), onChange = ChangePasswordRepeatInput(repState))
            Spacer(Modifier.height(16.dp))

            // Only the current and new passwords must be non-blank. For example, "a", "b" and ""
            // enable the button with an empty repeat field.
            val ok = cur.isNotBlank() && new.isNotBlank()
            // While ok is false, clicks are ignored. The gradient background does not change with
            // enabled, so the button looks the same in both states.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .background(LocalPelvevexColors.current.brandGradient)
                    .clickable(enabled = ok, onClick = ChangePasswordSubmit(onSubmit, curState, newState, repState))
                    .padding(vertical = 13.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    stringResource(R.string.account_change_password),
                    color = LocalPelvevexColors.current.onBrand,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
            Spacer(Modifier.height(8.dp))
            // Cancel calls onDismiss directly, the same as a tap outside or the back button.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .border(1.dp, LocalPelvevexColors.current.border, RoundedCornerShape(12.dp))
                    .clickable { onDismiss() }
                    .padding(vertical = 13.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(stringResource(R.string.action_cancel), color = LocalPelvevexColors.current.textSecondary, fontSize = 15.sp)
            }
        }
    }
}

/**
 * A placeholder-capable masked text field. The hint Text and the BasicTextField sit in the same
 * Box, so the hint shows underneath only while the value is empty.
 */
@Composable
private fun PasswordField(value: String, hint: String, onChange: (String) -> Unit) {
    val shape = RoundedCornerShape(12.dp)
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(LocalPelvevexColors.current.inputField)
            .border(1.dp, LocalPelvevexColors.current.border, shape)
            .padding(horizontal = 14.dp, vertical = 12.dp),
    ) {
        // The check uses isEmpty rather than isBlank, so a single typed space already hides the
        // hint.
        if (value.isEmpty()) {
            Text(
                hint,
                color = LocalPelvevexColors.current.textMuted,
                fontSize = 14.sp,
            )
        }
        // PasswordVisualTransformation masks only what is displayed. onChange still receives the
        // raw text. singleLine keeps Enter from inserting line breaks.
        BasicTextField(
            value = value,
            onValueChange = onChange,
            textStyle = TextStyle(color = MaterialTheme.colorScheme.onBackground, fontSize = 14.sp),
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            cursorBrush = SolidColor(MaterialTheme.colorScheme.primary),
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

/**
 * A two-step confirmation for deleting the account. A plain danger dialog comes first, then a
 * password dialog whose value is handed to onConfirm. Any deletion request is up to the caller.
 * Both steps call onDismiss on cancel, and the step counter is remembered only while the flow is
 * composed, so reopening it starts again at step 1.
 */
@Composable
fun DeleteAccountFlow(
    onDismiss: () -> Unit,
    onConfirm: (password: String) -> Unit,
) {
    // Only the value 1 is checked, so any other value shows the password step. There is no path
    // back from step 2 to step 1.
    var step by remember { mutableStateOf(1) }
    val passwordState = remember { mutableStateOf("") }
    // The password is kept as a holder so it can be passed to DeleteAccountPasswordInput and
    // DeleteAccountConfirm.
    val password by passwordState

    // Continue only advances the step. Nothing is sent until the second dialog confirms.
    if (step == 1) {
        // Шаг 1 — подтверждение без пароля.
        PelvevexConfirmDialog(
            title = stringResource(R.string.account_delete_title),
            message = stringResource(R.string.account_delete_message),
            confirmText = stringResource(R.string.action_continue),
            danger = true,
            onConfirm = { step = 2 },
            onDismiss = onDismiss,
        )
    } else {
        // Шаг 2 — поле пароля, который подтвердит удаление.
        Dialog(onDismissRequest = onDismiss) {
            // The error-coloured border at half alpha marks this dialog as destructive, in line
            // with the danger flag used in step 1.
            val shape = RoundedCornerShape(22.dp)
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(shape)
                    .background(MaterialTheme.colorScheme.surface)
                    .border(1.dp, MaterialTheme.colorScheme.error.copy(alpha = 0.5f), shape)
                    .padding(20.dp)
                    .imePadding(),
            ) {
                Text(
                    stringResource(R.string.account_confirm_password_title),
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.Bold,
                )
                Spacer(Modifier.height(8.dp))
                Text(
                    stringResource(R.string.account_confirm_password_hint),
                    color = LocalPelvevexColors.current.textSecondary,
                    fontSize = 13.sp,
                )
                Spacer(Modifier.height(14.dp))
                // The field reuses PasswordField, so the typed password is masked and the hint
                // disappears after the first character.
                PasswordField(
                    value = password,
                    hint = stringResource(R.string.auth_password_label),
                    onChange = DeleteAccountPasswordInput(passwordState),
                )
                Spacer(Modifier.height(16.dp))

                // A whitespace-only password keeps the delete button disabled.
                val ok = password.isNotBlank()
                // The solid error background is unaffected by enabled, the same as the
                // password-change button.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .background(MaterialTheme.colorScheme.error)
                        .clickable(enabled = ok, onClick = DeleteAccountConfirm(onConfirm, passwordState))
                        .padding(vertical = 13.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        stringResource(R.string.danger_delete_title),
                        color = LocalPelvevexColors.current.onBrand,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
                Spacer(Modifier.height(8.dp))
                // Cancel in step 2 dismisses the whole flow instead of returning to step 1.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .border(1.dp, LocalPelvevexColors.current.border, RoundedCornerShape(12.dp))
                        .clickable { onDismiss() }
                        .padding(vertical = 13.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(stringResource(R.string.action_cancel), color = LocalPelvevexColors.current.textSecondary, fontSize = 15.sp)
                }
            }
        }
    }
}

/* ═══════════════════════════════════════════════════════════════════════════
 *  Экран «Приватность»
 * ═══════════════════════════════════════════════════════════════════════════ */
@Composable
fun PrivacySettingsScreen(onBack: () -> Unit) {
    // As on the account screen, system back and swipe both lead to onBack.
    BackHandler(onBack = onBack)
    val context = LocalContext.current
    val repo = remember { AuthRepository(context) }
    val scope = rememberCoroutineScope()
    val home: HomeViewModel = viewModel()
    val homeState by home.state.collectAsState()
    val noticeState = remember { mutableStateOf<String?>(null) }
    var notice by noticeState

    // These defaults ("all", true, true) are shown until the user's own values are copied in by
    // the effect below.
    var whoCanMessage by remember { mutableStateOf("all") }
    val showLastSeenState = remember { mutableStateOf(true) }
    var showLastSeen by showLastSeenState
    val findableByPhoneState = remember { mutableStateOf(true) }
    var findableByPhone by findableByPhoneState
    // Значения с сервера подставляются только один раз, дальше правит пользователь.
    var loaded by remember { mutableStateOf(false) }

    // Keyed by user id, the effect reruns when the id changes, for example from null to 7 once the
    // user loads. The loaded flag then stops any later run from overwriting choices the user has
    // made.
    LaunchedEffect(homeState.user?.id) {
        // Nothing is copied while there is no user, and loaded stays false, so the next id change
        // can still fill in the values.
        val u = homeState.user ?: return@LaunchedEffect
        if (loaded) return@LaunchedEffect
        whoCanMessage = u.whoCanMessage
        showLastSeen = u.showLastSeen
        findableByPhone = u.findableByPhone
        loaded = true
    }

    // Resolved during composition because privacySettingsSave shows the text from inside a
    // coroutine.
    val savedMsg = stringResource(R.string.notice_saved)

    // This local function captures the scope, repository, text, view model and notice, so each
    // control only has to build its request.
    fun savePrivacy(req: UpdateProfileRequest) = privacySettingsSave(scope, repo, savedMsg, home, noticeState, req)

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .swipeBack(onBack = onBack),
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding()
                .verticalScroll(rememberScrollState()),
        ) {
            SettingsTopBar(
                title = stringResource(R.string.settings_privacy),
                subtitle = stringResource(R.string.privacy_subtitle),
                onBack = onBack,
            )

            SettingsGroupLabel(stringResource(R.string.privacy_who_can_message))
            // Local state changes before the request is sent, so the selection moves at once. If
            // the request fails, the local choice stays and the error message appears as the
            // notice.
            SettingsChoiceCard(
                icon = R.drawable.ic_nav_chats,
                title = stringResource(R.string.privacy_everyone),
                subtitle = stringResource(R.string.privacy_everyone_desc),
                selected = whoCanMessage == "all",
                onClick = {
                    whoCanMessage = "all"
                    savePrivacy(UpdateProfileRequest(whoCanMessage = "all"))
                },
            )
            // The selection compares against the literal strings "all" and "following". A server
            // value matching neither leaves both cards unselected.
            SettingsChoiceCard(
                icon = R.drawable.ic_lock,
                title = stringResource(R.string.privacy_following_only),
                subtitle = stringResource(R.string.privacy_following_only_desc),
                selected = whoCanMessage == "following",
                onClick = {
                    whoCanMessage = "following"
                    savePrivacy(UpdateProfileRequest(whoCanMessage = "following"))
                },
            )

            SettingsGroupLabel(stringResource(R.string.privacy_visible_to_others))
            SettingsCard {
                // The toggle is built by PrivacyLastSeenToggle from the state holder and the same
                // dependencies privacySettingsSave takes.
                SettingsSwitchRow(
                    icon = R.drawable.ic_eye,
                    title = stringResource(R.string.privacy_last_seen),
                    subtitle = stringResource(
                        if (showLastSeen) R.string.privacy_last_seen_on else R.string.privacy_last_seen_off,
                    ),
                    checked = showLastSeen,
                    onCheckedChange = PrivacyLastSeenToggle(showLastSeenState, scope, repo, savedMsg, home, noticeState),
                )
                SettingsDivider()
                // The findable-by-phone switch follows the same pattern with its own state holder.
                SettingsSwitchRow(
                    icon = R.drawable.ic_search,
                    title = stringResource(R.string.privacy_findable_by_phone),
                    subtitle = stringResource(
                        if (findableByPhone) R.string.privacy_findable_on else R.string.privacy_findable_off,
                    ),
                    checked = findableByPhone,
                    onCheckedChange = PrivacyFindableToggle(findableByPhoneState, scope, repo, savedMsg, home, noticeState),
                )
            }
            // The hint is shown below the card regardless of the switch values.
            SettingsHint(stringResource(R.string.privacy_phone_hint))

            Spacer(Modifier.height(28.dp))
        }

        PelvevexNotice(
            text = notice,
            modifier = Modifier.align(Alignment.TopCenter).statusBarsPadding(),
            onHidden = { notice = null },
        )
    }
}

/** Sends one privacy field; on Ok the shared HomeViewModel is refreshed so other screens see it. */
internal fun privacySettingsSave(
    scope: CoroutineScope,
    repo: AuthRepository,
    savedText: String,
    meVm: HomeViewModel,
    notice: MutableState<String?>,
    req: UpdateProfileRequest,
) {
    // The coroutine runs in the caller's scope, so leaving the screen cancels a pending save.
    scope.launch {
        // Each call sends only the fields set in req. On Err the server message becomes the
        // notice.
        when (val r = repo.updateProfile(req)) {
            is ApiResult.Ok -> {
                // The notice is set before refresh so the confirmation appears without waiting for
                // the reload.
                notice.value = savedText
                // After a refresh, homeState.user changes. In PrivacySettingsScreen the loaded
                // flag keeps that update from replacing local state, and the effect there is keyed
                // only by user id.
                meVm.refresh()
            }
            is ApiResult.Err -> notice.value = r.message
        }
    }
}
