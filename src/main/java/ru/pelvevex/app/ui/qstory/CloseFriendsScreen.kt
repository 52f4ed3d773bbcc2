package ru.pelvevex.app.ui.qstory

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
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ru.pelvevex.app.R
import ru.pelvevex.app.data.auth.ApiResult
import ru.pelvevex.app.data.auth.AuthRepository
import ru.pelvevex.app.data.auth.UserDto
import ru.pelvevex.app.ui.screens.ChatAvatar
import ru.pelvevex.app.ui.screens.eatTouches
import ru.pelvevex.app.ui.screens.swipeBack
import ru.pelvevex.app.ui.theme.PelvevexTokens

/**
 * Close-friends screen: the viewer's following list plus anyone already in
 * the close-friends circle, as a single flat list with a per-row toggle that
 * adds or removes the user from the circle (persisted server-side via
 * AuthRepository.setCloseFriend). Each toggle is applied optimistically and
 * rolled back if the request fails.
 */
@Composable
fun CloseFriendsScreen(onClose: () -> Unit) {
    BackHandler(onBack = onClose)
    val ctx = LocalContext.current
    // remember keeps one repository across recompositions instead of building one on every pass.
    val repo = remember { AuthRepository(ctx) }
    val scope = rememberCoroutineScope()
    // Every friend the viewer follows, plus anyone already in their
    // close-friends circle (even if not through the regular follow list).
    var candidates by remember { mutableStateOf<List<UserDto>>(emptyList()) }
    // pelvevexId -> currently selected (in the circle).
    val selected = remember { mutableStateMapOf<String, Boolean>() }
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }
    // The Unit key runs the load once each time the screen enters composition.
    LaunchedEffect(Unit) {
        // A failed request counts as an empty list, and no error is shown. If both requests fail,
        // the screen shows the empty-state message.
        val following = (repo.myFollowing() as? ApiResult.Ok)?.data.orEmpty()
        val close = (repo.closeFriends() as? ApiResult.Ok)?.data.orEmpty()
        // Close-friends users not in the following list come first, then the following list, so
        // each pelvevexId appears once. For example, following [a, b] and close [b, c] give [c, a,
        // b]. The LazyColumn below keys rows by pelvevexId and needs them unique.
        candidates = (close.filter { c -> following.none { it.pelvevexId == c.pelvevexId } } + following)
        // Only users already in the circle start selected. Followed users without an entry read as
        // unselected.
        close.forEach { selected[it.pelvevexId] = true }
        loading = false
    }
    // Keyed on error, so a new message starts the 1.8 s timer. Clearing it to null relaunches the
    // effect, which then does nothing.
    LaunchedEffect(error) { if (error != null) { delay(1800); error = null } }

    fun toggle(u: UserDto) {
        // A user with no entry in the map counts as unselected.
        val next = !(selected[u.pelvevexId] ?: false)
        // The checkmark flips before the request is sent, so the row responds at once.
        selected[u.pelvevexId] = next
        scope.launch {
            val result = repo.setCloseFriend(u.pelvevexId, next)
            if (result is ApiResult.Err) {
                // On failure, the value this tap replaced is written back.
                selected[u.pelvevexId] = !next
                // ctx.getString is used because this runs in a coroutine, outside composition,
                // where stringResource cannot be called.
                error = ctx.getString(R.string.notice_save_failed)
            }
        }
    }

    val tokens = PelvevexTokens
    val cs = MaterialTheme.colorScheme
    Box(
        Modifier.fillMaxSize().background(cs.background).swipeBack { onClose() }.eatTouches(),
    ) {
        Column(Modifier.fillMaxSize().statusBarsPadding()) {
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    painter = painterResource(R.drawable.ic_close),
                    contentDescription = stringResource(R.string.action_close),
                    tint = cs.onBackground,
                    modifier = Modifier.size(22.dp).clickable { onClose() },
                )
                Spacer(Modifier.width(14.dp))
                Text(
                    stringResource(R.string.story_close_friends),
                    color = cs.onBackground, fontSize = 16.sp, fontWeight = FontWeight.SemiBold,
                )
            }
            Text(
                stringResource(R.string.story_close_friends_hint),
                color = tokens.textMuted,
                fontSize = 12.5.sp,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
            )
            Spacer(Modifier.height(10.dp))

            // Loading is checked first, so the initially empty list does not flash the empty-state
            // message.
            when {
                loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text(stringResource(R.string.state_loading), color = tokens.textMuted, fontSize = 14.sp)
                }
                candidates.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text(stringResource(R.string.story_close_friends_empty), color = tokens.textMuted, fontSize = 14.sp)
                }
                else -> LazyColumn(Modifier.fillMaxSize().navigationBarsPadding()) {
                    // Keying by pelvevexId keeps each row's state tied to its user when the list
                    // changes. This relies on the de-duplication above.
                    items(candidates, key = { it.pelvevexId }) { u ->
                        val isSelected = selected[u.pelvevexId] == true
                        Row(
                            Modifier.fillMaxWidth().clickable { toggle(u) }
                                .padding(horizontal = 16.dp, vertical = 10.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // A blank name falls back to the pelvevexId for both the avatar and the
                            // title.
                            ChatAvatar(u.name.ifBlank { u.pelvevexId }, 44.dp, u.avatarUrl)
                            Spacer(Modifier.width(12.dp))
                            Column(Modifier.weight(1f)) {
                                Text(u.name.ifBlank { u.pelvevexId }, color = cs.onBackground, fontSize = 15.sp)
                                Text("@" + u.pelvevexId, color = tokens.textMuted, fontSize = 12.sp)
                            }
                            // Filled circle with a checkmark when selected,
                            // outlined circle when not.
                            Box(
                                Modifier.size(24.dp).clip(CircleShape)
                                    .background(if (isSelected) Color(0xFF22C55E) else Color.Transparent)
                                    .border(if (isSelected) 0.dp else 1.5.dp, tokens.border, CircleShape),
                                contentAlignment = Alignment.Center,
                            ) {
                                if (isSelected) Icon(
                                    painter = painterResource(R.drawable.ic_check),
                                    contentDescription = null,
                                    tint = Color.White,
                                    modifier = Modifier.size(14.dp),
                                )
                            }
                        }
                    }
                }
            }
        }
        // The error banner is drawn last in the Box, so it sits above the list.
        error?.let {
            Box(
                Modifier.align(Alignment.BottomCenter).navigationBarsPadding().padding(20.dp)
                    .clip(RoundedCornerShape(20.dp)).background(Color(0xFFE5484D))
                    .padding(horizontal = 16.dp, vertical = 9.dp),
            ) { Text(it, color = Color.White, fontSize = 13.sp) }
        }
    }
}
