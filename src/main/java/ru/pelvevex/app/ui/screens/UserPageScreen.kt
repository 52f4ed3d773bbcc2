/*
 * Shows another user's profile from OtherUserViewModel and turns the page's taps into view model
 * calls or navigation callbacks. The route id is trimmed and stripped of a leading @, then loaded
 * once per distinct id. The screen collects the view model's state and shows one of three bodies:
 * the profile while a user is present, a spinner while loading without one, or the error text.
 * Blocking goes through VmBlockedState, a MutableState view of the view model's flag, while
 * following calls toggleFollow directly. A toast from the state is drawn over the page and cleared
 * after 1.7 seconds.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import kotlinx.coroutines.delay
import ru.pelvevex.app.R
import ru.pelvevex.app.ui.components.PelvevexToast
import ru.pelvevex.app.ui.theme.LocalPelvevexColors
import ru.pelvevex.app.ui.viewmodel.OtherUserViewModel

/** A string argument of the navigation route this screen is shown for, or null outside a NavHost. */
@Composable
internal fun routeArg(key: String): String? =
    (LocalViewModelStoreOwner.current as? NavBackStackEntry)?.arguments?.getString(key)

/** The view model's block flag seen as a state: writing a new value blocks or unblocks the user. */
private class VmBlockedState(private val vm: OtherUserViewModel) : MutableState<Boolean> {
    // There is no own storage: the getter reads the latest state each time. The setter calls
    // toggleBlock only when the new value differs from the current flag, so writing the value
    // already held does nothing. For example, with blocked = true, value = true leaves it as is
    // and value = false toggles once.
    override var value: Boolean
        get() = vm.state.value.blocked
        set(v) { if (v != vm.state.value.blocked) vm.toggleBlock() }
    // Destructuring as val (isBlocked, setBlocked) reads through the same getter, and the returned
    // setter goes through the same comparison as assigning value.
    override fun component1() = value
    override fun component2(): (Boolean) -> Unit = { value = it }
}

/**
 * Another user's page (route `userpage/{name}`; the id may come with a leading @): avatar, name,
 * @id, bio and place, counters, follow / unfollow, write, and block / unblock in the ⋮ menu.
 * The follower and following counters open [onOpenUsers] with "followers" / "following" and the
 * user's id.
 */
@Composable
fun UserPageScreen(
    onBack: () -> Unit,
    onStartChat: (vid: String, name: String) -> Unit,
    userId: String = routeArg("name").orEmpty(),
    onOpenUsers: (type: String, vid: String) -> Unit = { _, _ -> },
) {
    // viewModel() takes the instance from the current ViewModelStoreOwner, which is the back stack
    // entry under navigation, so the loaded state outlives recomposition and configuration
    // changes.
    val vm: OtherUserViewModel = viewModel()
    val st by vm.state.collectAsState()
    // This is the id in the form the load and the title use: " @alice " becomes "alice".
    val vid = userId.trim().removePrefix("@")
    // Keyed on vid, so a recomposition with the same id does not reload, and a new id cancels the
    // previous effect and loads again.
    LaunchedEffect(vid) { vm.load(vid) }
    val c = LocalPelvevexColors.current
    val menu = remember { mutableStateOf(false) }
    // Kept per view model instance, so the adapter is recreated only if viewModel() hands back a
    // different one.
    val blocked = remember(vm) { VmBlockedState(vm) }
    // Null while no user is loaded; the menu and the profile body both test it.
    val u = st.user

    Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).swipeBack { onBack() }) {
        Column(Modifier.fillMaxSize()) {
            Row(
                Modifier.fillMaxWidth().statusBarsPadding().padding(horizontal = 12.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(painterResource(R.drawable.ic_arrow_back), stringResource(R.string.action_back),
                    Modifier.size(24.dp).clickable { onBack() }, tint = MaterialTheme.colorScheme.onBackground)
                Spacer(Modifier.width(14.dp))
                // Shows the requested id at once, before the profile arrives; weight(1f) gives it
                // the remaining width so the menu icon stays at the end.
                Text("@$vid", Modifier.weight(1f), color = MaterialTheme.colorScheme.onBackground,
                    fontSize = 18.sp, fontWeight = FontWeight.Bold, maxLines = 1)
                // No menu on one's own page or before loading, since both items need a loaded
                // other user.
                if (u != null && !u.isMe) Box {
                    Icon(painterResource(R.drawable.ic_more), stringResource(R.string.cd_more),
                        Modifier.size(24.dp).clickable { menu.value = true }, tint = c.textSecondary)
                    DropdownMenu(menu.value, { menu.value = false }, Modifier.background(MaterialTheme.colorScheme.surface)) {
                        DropdownMenuItem(
                            text = { Text(stringResource(R.string.write_in_dms)) },
                            onClick = { menu.value = false; onStartChat(u.pelvevexId, u.name) },
                            leadingIcon = { Icon(painterResource(R.drawable.ic_chat), null, Modifier.size(20.dp)) })
                        // The label reads st.blocked, the same flag VmBlockedState reads, so label
                        // and adapter agree on the current state.
                        DropdownMenuItem(
                            text = { Text(stringResource(if (st.blocked) R.string.action_unblock else R.string.action_block),
                                color = MaterialTheme.colorScheme.error) },
                            onClick = BlockToggleMenuAction(menu, blocked),
                            leadingIcon = { Icon(painterResource(R.drawable.ic_block), null, Modifier.size(20.dp)) })
                    }
                }
            }
            when {
                // Branch order matters: a loaded user wins over loading, so a reload keeps the
                // profile on screen. The spinner shows only while loading with no user, and the
                // error text only when neither holds.
                u != null -> Column(
                    Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Spacer(Modifier.height(8.dp))
                    ChatAvatar(u.name, 96.dp, u.avatarUrl)
                    Spacer(Modifier.height(12.dp))
                    Text(u.name, color = MaterialTheme.colorScheme.onBackground, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                    Text("@${u.pelvevexId}", color = c.textSecondary, fontSize = 14.sp)
                    // City and country appear only when present, not blank and allowed by their
                    // show flag. A shown city "Tver" with a hidden country gives "Tver", both
                    // shown gives "Tver, Russia", and neither gives an empty string and no line.
                    val place = listOfNotNull(
                        u.city?.takeIf { u.showCity && it.isNotBlank() },
                        u.country?.takeIf { u.showCountry && it.isNotBlank() },
                    ).joinToString(", ")
                    if (place.isNotEmpty()) Text(place, color = c.textMuted, fontSize = 13.sp)
                    if (!u.bio.isNullOrBlank()) {
                        Spacer(Modifier.height(10.dp))
                        Text(u.bio, color = MaterialTheme.colorScheme.onBackground, fontSize = 14.sp, textAlign = TextAlign.Center)
                    }
                    Spacer(Modifier.height(16.dp))
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
                        // A null handler leaves the publications counter without a click target.
                        Counter(u.posts, stringResource(R.string.tab_publications), null)
                        Counter(u.followers, stringResource(R.string.tab_followers)) { onOpenUsers("followers", u.pelvevexId) }
                        Counter(u.following, stringResource(R.string.tab_following)) { onOpenUsers("following", u.pelvevexId) }
                    }
                    if (!u.isMe) {
                        Spacer(Modifier.height(16.dp))
                        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                            // A blocked user gets only the unblock button; assigning false goes
                            // through VmBlockedState, which calls toggleBlock only while the flag
                            // is still true.
                            if (st.blocked) {
                                PageButton(stringResource(R.string.action_unblock), false, Modifier.weight(1f)) { blocked.value = false }
                            } else {
                                // The primary gradient style is used for Follow and the outlined
                                // one for Unfollow.
                                PageButton(stringResource(if (st.following) R.string.action_unfollow else R.string.action_follow),
                                    !st.following, Modifier.weight(1f)) { vm.toggleFollow() }
                                PageButton(stringResource(R.string.action_write), false, Modifier.weight(1f)) {
                                    onStartChat(u.pelvevexId, u.name)
                                }
                            }
                        }
                    }
                    Spacer(Modifier.height(24.dp))
                }
                st.loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(Modifier.size(28.dp), color = MaterialTheme.colorScheme.primary, strokeWidth = 2.dp)
                }
                else -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    // A null error shows as an empty text, leaving the centred area blank.
                    Text(st.error.orEmpty(), Modifier.padding(24.dp), color = c.textSecondary, fontSize = 14.sp, textAlign = TextAlign.Center)
                }
            }
        }
        // Keyed on the message, so a new toast restarts the 1700 ms timer. When the toast
        // disappears, the effect leaves composition and its delay is cancelled.
        st.toast?.let { msg ->
            PelvevexToast(msg, Modifier.align(Alignment.BottomCenter).padding(bottom = 40.dp))
            LaunchedEffect(msg) { delay(1700); vm.clearToast() }
        }
    }
}

/**
 * Shows the number over the label. clip comes before clickable so the press ripple has the rounded
 * shape, and the padding after it keeps the padded area inside the touch target; with a null
 * onClick, no click handling is added.
 */
@Composable
private fun Counter(value: Int, label: String, onClick: (() -> Unit)?) {
    Column(
        Modifier.clip(RoundedCornerShape(10.dp)).then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(horizontal = 10.dp, vertical = 6.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(value.toString(), color = MaterialTheme.colorScheme.onBackground, fontSize = 17.sp, fontWeight = FontWeight.Bold)
        Text(label, color = LocalPelvevexColors.current.textSecondary, fontSize = 12.sp)
    }
}

/** A full-width page button: brand gradient when [primary], outlined otherwise. */
@Composable
private fun PageButton(text: String, primary: Boolean, modifier: Modifier, onClick: () -> Unit) {
    val c = LocalPelvevexColors.current
    val shape = RoundedCornerShape(12.dp)
    // The shape is clipped before the gradient is drawn and reused for the border, so both
    // variants have the same rounded corners. The width comes from the caller's modifier,
    // weight(1f) in the page's row.
    Box(
        modifier.clip(shape).then(if (primary) Modifier.background(c.brandGradient) else Modifier.border(1.dp, c.border, shape))
            .clickable(onClick = onClick).padding(vertical = 11.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(text, color = if (primary) c.onBrand else MaterialTheme.colorScheme.onBackground,
            fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
    }
}
