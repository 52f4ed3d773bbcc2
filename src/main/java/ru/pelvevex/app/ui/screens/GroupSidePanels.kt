/*
 * Shows a group chat's members as two narrow avatar rails drawn over the parent Box: all members
 * on the left, owners and assistants on the right. GroupSidePanels loads the member list and the
 * caller's role through AuthRepository when it enters, and loads again on each realtime
 * "group_members" event for the same chat. Both rails and the expanded panel read that one list.
 * Tapping a rail sets the expanded key, which hides the rails, dims the background and slides a
 * full-height list in from the matching edge. Tapping the scrim, the close icon or a member clears
 * the key.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import ru.pelvevex.app.R
import ru.pelvevex.app.data.auth.ApiResult
import ru.pelvevex.app.data.auth.AuthRepository
import ru.pelvevex.app.data.auth.MemberDto
import ru.pelvevex.app.data.auth.Realtime
import ru.pelvevex.app.ui.theme.LocalPelvevexColors

/**
 * Панели участников группы: «Участники» — полоска слева, «Админы» — справа.
 * Свёрнуты в узкую колонку аватаров (кликабельны), по нажатию — развёрнутый
 * список с управлением (MembersList).
 */
@Composable
fun BoxScope.GroupSidePanels(
    chatId: Long,
    dimmed: Boolean,
    onOpenUser: (userId: String) -> Unit,
    onToast: (String) -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val repo = remember { AuthRepository(context) }
    val members = remember { mutableStateListOf<MemberDto>() }
    // Stays "member" until the first successful load, and is passed to MembersList with each
    // member list it shows.
    var myRole by remember { mutableStateOf("member") }
    var expanded by remember { mutableStateOf<String?>(null) } // null | "members" | "admins"

    // Only an Ok result with non-null data replaces the list and the role; an error or null data
    // leaves the previous list and role on screen.
    suspend fun reload() {
        when (val r = repo.getMembers(chatId)) {
            is ApiResult.Ok -> r.data?.let { d ->
                members.clear()
                members.addAll(sortGroupMembers(d.members))
                myRole = d.myRole
            }
            else -> {}
        }
    }
    // Both effects are keyed by chatId, so a new chat cancels the old load and the old collector
    // and starts fresh ones.
    LaunchedEffect(chatId) { reload() }
    // Every matching event causes a full refetch rather than an in-place update, and events for
    // other chats or of other types are ignored.
    LaunchedEffect(chatId) {
        Realtime.group.collect { g -> if (g.chatId == chatId && g.type == "group_members") reload() }
    }

    // Скрываем обе полоски, пока открыта клавиатура.
    val imeVisible = WindowInsets.ime.getBottom(LocalDensity.current) > 0
    // При dimmed полоски приглушаются.
    val railAlpha by animateFloatAsState(if (dimmed) 0.4f else 1f, label = "railAlpha")
    // Recomputed on each recomposition from members, so it keeps the order sortGroupMembers
    // produced; only the role strings "owner" and "assistant" count.
    val admins = members.filter { it.role == "owner" || it.role == "assistant" }

    // Until the first load returns at least one member, neither rail is drawn.
    if (!imeVisible && members.isNotEmpty()) {
        if (expanded == null) {
            // «Участники» — полоска слева: аватары + стрелка.
            Rail(
                members, 3, chevronRight = true,
                Modifier.align(Alignment.TopStart).padding(start = 2.dp, top = 8.dp).alpha(railAlpha),
            ) { expanded = "members" }
        }
        // «Админы» — полоска справа; только пока список не развёрнут.
        if (expanded == null && admins.isNotEmpty()) {
            Rail(
                admins, 3, chevronRight = false,
                Modifier.align(Alignment.TopEnd).padding(top = 8.dp, end = 2.dp).alpha(railAlpha),
            ) { expanded = "admins" }
        }
    }

    // Развёрнутый список выезжает с края поверх полосок. Затемнение фона;
    // клик по фону закрывает.
    if (expanded != null) {
        // Drawn after the rails, so it covers them. matchParentSize spans the whole parent, and
        // indication = null removes the ripple on the tap that closes the list.
        Box(
            Modifier
                .matchParentSize()
                .background(Color.Black.copy(alpha = 0.45f))
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                ) { expanded = null },
        )
    }

    // The last opened panel is kept while the list closes, so the exit keeps its edge and content.
    var lastExpanded by remember { mutableStateOf("members") }
    // Runs on each recomposition, so lastExpanded takes every non-null key but is not written once
    // expanded becomes null, while the exit animation plays.
    expanded?.let { lastExpanded = it }
    // Any value other than "admins" slides the panel in from and out to the left edge.
    val fromLeft = lastExpanded != "admins"
    // The slide lambdas get the panel's full width: a 300 px panel from the left enters at offset
    // -300 and slides to 0, and one from the right starts at +300.
    AnimatedVisibility(
        visible = expanded != null,
        enter = slideInHorizontally { if (fromLeft) -it else it },
        exit = slideOutHorizontally { if (fromLeft) -it else it },
        modifier = Modifier.align(if (fromLeft) Alignment.TopStart else Alignment.TopEnd),
    ) {
        // Chosen from lastExpanded rather than expanded, so the title still shows while the panel
        // slides out.
        val title = stringResource(if (lastExpanded == "admins") R.string.members_admins else R.string.members_title)
        // members.toList() passes a plain snapshot, not the observable state list; admins is
        // already a separate filtered list.
        val list = if (lastExpanded == "admins") admins else members.toList()
        // Takes 78% of the parent's width, for example 312 dp of a 400 dp screen, leaving a strip
        // of the scrim visible for tapping.
        Column(
            Modifier
                .fillMaxHeight()
                .fillMaxWidth(0.78f)
                .background(MaterialTheme.colorScheme.surface)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                ) { /* панель глотает клики — не закрывает по фону */ },
        ) {
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(title, color = MaterialTheme.colorScheme.onSurface, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.weight(1f))
                // Shows the size of the list actually displayed, so the admins panel counts only
                // owners and assistants.
                Text("${list.size}", color = LocalPelvevexColors.current.textMuted, fontSize = 13.sp)
                Spacer(Modifier.width(12.dp))
                // This icon clears expanded directly, the same as a tap on the scrim.
                Icon(
                    painterResource(R.drawable.ic_close),
                    contentDescription = stringResource(R.string.action_collapse),
                    tint = MaterialTheme.colorScheme.onSurface,
                    modifier = Modifier.size(20.dp).clickable { expanded = null },
                )
            }
            // A 1 dp divider painted with the brand gradient between the header and the list.
            Box(Modifier.fillMaxWidth().height(1.dp).background(LocalPelvevexColors.current.brandGradient))
            // weight(1f) gives the list all the height below the header.
            MembersList(
                list = list,
                myRole = myRole,
                chatId = chatId,
                repo = repo,
                onOpenUser = { m -> expanded = null; onOpenUser(m.pelvevexId) },
                onChanged = { scope.launch { reload() } },
                onToast = onToast,
                modifier = Modifier.weight(1f),
            )
        }
    }
}

/**
 * Полоска с первыми maxAvatars аватарами, счётчиком остальных и
 * кнопкой-chevron для разворота.
 *
 * Кликабельна вся полоса (открывает список); chevron клик не перехватывает.
 */
@Composable
private fun Rail(
    list: List<MemberDto>,
    maxAvatars: Int,
    chevronRight: Boolean,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    // With 5 members and maxAvatars 3, shown holds the first 3 and extra is 2, so "+2" appears.
    // With 2 members, extra is 0 and no count is drawn.
    val shown = list.take(maxAvatars)
    val extra = list.size - shown.size
    // The rounded clip comes before the background and the click, so both follow the 20 dp
    // corners; the padding after clickable keeps the whole rail tappable.
    Column(
        modifier
            .clip(RoundedCornerShape(20.dp))
            .background(MaterialTheme.colorScheme.surface.copy(alpha = 0.85f))
            .border(1.dp, LocalPelvevexColors.current.border.copy(alpha = 0.5f), RoundedCornerShape(20.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 5.dp, vertical = 7.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        shown.forEach { m ->
            Box(contentAlignment = Alignment.TopStart) {
                // The avatar is 28 dp, and the 9 dp dot sits on its bottom-end corner.
                ChatAvatar(m.name, 28.dp, m.avatarUrl)
                if (m.online) {
                    // Draws a 9 dp surface-coloured circle, then, inside 1.5 dp of padding, a 6 dp
                    // success-coloured circle, so a ring separates the dot from the avatar.
                    Box(
                        Modifier
                            .align(Alignment.BottomEnd)
                            .size(9.dp)
                            .clip(CircleShape)
                            .background(MaterialTheme.colorScheme.surface)
                            .padding(1.5.dp)
                            .clip(CircleShape)
                            .background(LocalPelvevexColors.current.success),
                    )
                }
            }
        }
        if (extra > 0) {
            Text("+$extra", color = LocalPelvevexColors.current.textSecondary, fontSize = 10.sp, fontWeight = FontWeight.SemiBold)
        }
        // The left rail draws the chevron unrotated and the right rail turns it 180 degrees, so
        // the two rails point opposite ways. The icon has no click handler of its own, so taps
        // pass to the rail.
        Icon(
            painterResource(R.drawable.ic_chevron),
            contentDescription = stringResource(R.string.action_expand),
            tint = MaterialTheme.colorScheme.primary,
            modifier = Modifier.size(16.dp).rotate(if (chevronRight) 0f else 180f),
        )
    }
}
