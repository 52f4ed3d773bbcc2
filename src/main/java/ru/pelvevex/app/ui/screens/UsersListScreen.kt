/*
 * Shows a user-lists screen with three pager pages: followers, following and a people search, all
 * sharing one search field. Followers and following come from view-model flows and are filtered
 * locally by the trimmed query. The people page asks the view model to search only when the query
 * has at least two characters or a filter is set, and clears its results otherwise. A filter
 * handed over through GeoCatalogBus is applied on first composition and jumps to the people page.
 * Row actions go back to the view model or the navigation callbacks, and blocking passes through a
 * confirm dialog held in local state.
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ru.pelvevex.app.R
import ru.pelvevex.app.data.auth.UserDto
import ru.pelvevex.app.ui.components.PelvevexConfirmDialog
import ru.pelvevex.app.ui.components.PelvevexSubscribeButton
import ru.pelvevex.app.ui.components.PelvevexTabs
import ru.pelvevex.app.ui.components.PelvevexToast
import ru.pelvevex.app.ui.theme.LocalPelvevexColors

/**
 * Экран со списками связей. Тут живут три вкладки:
 * - вкладка «Подписчики»;
 * - вкладка «Подписки»;
 * - вкладка «Люди» - общий поиск.
 *
 * Поисковый запрос общий для всех вкладок; на вкладке «Люди» есть ещё фильтр.
 *
 * @param startTab вкладка, открываемая первой - `followers` / `following` / `people`;
 * @param ofPelvevexId @handle просматриваемой страницы, по умолчанию пусто;
 * @param title заголовок рядом со стрелкой «назад» - пусто = показываем свой @handle.
 * @param primaryActionChat что открывает тап по строке пользователя:
 *  `false` = страница, `true` = чат с пользователем.
 */
@Composable
fun UsersListScreen(
    startTab: String,
    ofPelvevexId: String = "",
    title: String = "",
    primaryActionChat: Boolean = false,
    onBack: () -> Unit,
    onOpenPage: (String) -> Unit,
    onOpenChat: (String, String) -> Unit,
) {
    // viewModel() returns the instance tied to the nearest ViewModelStoreOwner, so recompositions
    // and configuration changes reuse the same lists and pending state instead of creating a new
    // model.
    val vm: UsersListViewModel = viewModel()

    // Each flow is collected as Compose state, so any emission recomposes the screen; myId only
    // feeds the title fallback, and toast drives the bottom message.
    val followers by vm.followers.collectAsState()
    val following by vm.following.collectAsState()
    val people by vm.people.collectAsState()
    val myId by vm.myId.collectAsState()
    val toast by vm.toast.collectAsState()

    // Порядок вкладок: Followers | Following | People.
    val tabs = listOf(
        stringResource(R.string.tab_followers),
        stringResource(R.string.tab_following),
        stringResource(R.string.tab_people)
    )
    // startTab "following" maps to 1 and "people" to 2; any other string, including "followers" or
    // an unknown value, opens page 0. The page count is read from tabs, so it is 3.
    val pagerState = rememberPagerState(
        initialPage = when (startTab) { "following" -> 1; "people" -> 2; else -> 0 },
        pageCount = { tabs.size }
    )
    // Tab clicks happen outside any effect, and animateScrollToPage is a suspend call, so they
    // need this composition-bound scope.
    val scope = rememberCoroutineScope()
    // Один поисковый запрос живёт одинаково во всех вкладках.
    val query = rememberSaveable { mutableStateOf("") }
    // Фильтр «Людей» (страна, город, пол) и раскрыта ли его панель.
    val peopleFilter = rememberPeopleFilter()
    // Held with plain remember, unlike the saveable query, so it resets to closed when the state
    // is recreated; an active filter still shows the panel through the check further down.
    var filterOpen by remember { mutableStateOf(false) }
    // Pending-диалог подтверждения блокировки/разблокировки пользователя.
    var blockDialog by remember { mutableStateOf<UserDto?>(null) }

    // Keyed on Unit, so a different ofPelvevexId passed to the same composition does not trigger
    // another load.
    LaunchedEffect(Unit) { vm.load(ofPelvevexId) }

    // Запрос из поиска: трим и лишний @ в начале не мешают.
    val q = query.value.trim().removePrefix("@")
    // Фильтр, применённый на экране каталога, сразу открывает вкладку «Люди».
    LaunchedEffect(Unit) {
        // When the bus returns a filter, it replaces the current one, opens the panel and scrolls
        // to page 2; a null result leaves the screen unchanged.
        GeoCatalogBus.take()?.let { applied ->
            peopleFilter.value = applied
            filterOpen = true
            pagerState.animateScrollToPage(2)
        }
    }

    // The effect restarts whenever q or the filter value changes, and a restart cancels the
    // previous run. It runs whatever the current page is. For example, typing "@a" gives q "a"
    // (length 1), so with an empty filter the people list is cleared; "@ab" gives "ab" and
    // triggers a search.
    LaunchedEffect(q, peopleFilter.value) {
        // Есть что искать - запрос и/или фильтр - иначе чистим «Люди».
        if (q.length >= 2 || !peopleFilter.value.isEmpty) {
            // The query may be empty or one character here when only the filter is set; country
            // code, city id and gender are passed straight from the current filter.
            vm.search(
                q,
                peopleFilter.value.countryCode,
                peopleFilter.value.cityId,
                peopleFilter.value.gender,
            )
        }
        else vm.clearPeople()
    }

    // The Box lets the toast and the dialog draw on top of the column; the swipeBack modifier
    // routes to the same onBack as the arrow.
    Box(
        Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .swipeBack { onBack() }
    ) {
        Column(Modifier.fillMaxSize()) {
            Row(
                Modifier
                    .fillMaxWidth()
                    .statusBarsPadding()
                    .padding(horizontal = 12.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(painterResource(R.drawable.ic_arrow_back), contentDescription = stringResource(R.string.action_back),
                    modifier = Modifier
                        .size(24.dp)
                        .clickable { onBack() },
                    tint = MaterialTheme.colorScheme.onBackground
                )
                Spacer(Modifier.width(14.dp))
                // A non-blank title wins. Otherwise the screen shows "@" plus myId once it is
                // known, and the generic links string while myId is still blank; for example, a
                // title of "" and a myId of "abc" show "@abc".
                Text(
                    title.ifBlank { if (myId.isNotBlank()) "@$myId" else stringResource(R.string.profile_links) },
                    color = MaterialTheme.colorScheme.onBackground,
                    fontSize = 18.sp, fontWeight = FontWeight.Bold
                )
            }

            // Besides the settled page, the tabs get a continuous position: while swiping 30% from
            // page 1 toward page 2, they receive 1.3.
            PelvevexTabs(tabs, pagerState.currentPage, { scope.launch { pagerState.animateScrollToPage(it) } },
                pagerState.currentPage + pagerState.currentPageOffsetFraction
            )

            // Поле поиска для текущей вкладки.
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 10.dp)
                    .clip(RoundedCornerShape(14.dp))
                    .background(LocalPelvevexColors.current.surfaceLight)
                    .border(1.dp, LocalPelvevexColors.current.brandGradient, RoundedCornerShape(14.dp))
                    .padding(horizontal = 14.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(painterResource(R.drawable.ic_search), contentDescription = null,
                    modifier = Modifier.size(20.dp), tint = LocalPelvevexColors.current.textSecondary
                )
                Spacer(Modifier.width(10.dp))
                Box(Modifier.weight(1f)) {
                    // The placeholder checks the raw text, not q, so a query of only spaces hides
                    // it even though nothing is searched or filtered.
                    if (query.value.isEmpty()) Text(stringResource(R.string.search_by_name_or_id_upper),
                        color = LocalPelvevexColors.current.textMuted, fontSize = 14.sp)
                    BasicTextField(
                        value = query.value,
                        onValueChange = { query.value = it },
                        modifier = Modifier.fillMaxWidth(),
                        textStyle = TextStyle(
                            color = MaterialTheme.colorScheme.onBackground, fontSize = 14.sp),
                        singleLine = true,
                        cursorBrush = SolidColor(
                            MaterialTheme.colorScheme.primary)
                    )
                }
                // The clear icon appears for any non-empty raw query. Resetting it to "" makes q
                // empty, so the effect clears people unless a filter is active.
                if (query.value.isNotEmpty()) {
                    Spacer(Modifier.width(8.dp))
                    Icon(painterResource(R.drawable.ic_close), contentDescription = stringResource(R.string.action_clear),
                        modifier = Modifier
                            .size(17.dp)
                            .clickable { query.value = "" },
                        tint = LocalPelvevexColors.current.textSecondary
                    )
                }
                // Фильтр - только на вкладке «Люди».
                if (pagerState.currentPage == 2) {
                    Spacer(Modifier.width(10.dp))
                    // The funnel gets the current filter and the open flag and flips filterOpen on
                    // tap.
                    FilterFunnelIcon(peopleFilter.value, filterOpen) { filterOpen = !filterOpen }
                }
            }
            // The panel shows on the people page either when it was opened by hand or when any
            // filter is active, so an applied filter stays visible even after the funnel closes
            // it.
            if (pagerState.currentPage == 2 && (filterOpen || !peopleFilter.value.isEmpty)) {
                PeopleFilterBar(peopleFilter.value, { peopleFilter.value = it })
            }

            // weight(1f) gives the pager all height left below the header, tabs, search row and
            // optional filter bar.
            HorizontalPager(state = pagerState, modifier = Modifier.weight(1f).fillMaxWidth()) { page ->
                // Подписчиков и подписки фильтруем локально по запросу.
                val pageQ = q.lowercase()
                // Pages 0 and 1 match the lowercased q against name or pelvevexId with case
                // ignored, and a blank q keeps every entry. For example, q "AB" keeps a user whose
                // pelvevexId is "xab1". Page 2 shows the view-model results as they are.
                val list = when (page) {
                    1 -> following.filter {
                        pageQ.isBlank() || it.name.contains(pageQ, ignoreCase = true) || it.pelvevexId.contains(pageQ, ignoreCase = true) }
                    2 -> people
                    else -> followers.filter {
                        pageQ.isBlank() || it.name.contains(pageQ, ignoreCase = true) || it.pelvevexId.contains(pageQ, ignoreCase = true) }
                }
                when {
                    // This check runs before the list check, so on page 2 any earlier results stay
                    // hidden behind the hint while the query is shorter than two characters and no
                    // filter is set.
                    page == 2 && q.length < 2 && peopleFilter.value.isEmpty ->
                        CenterHint(stringResource(R.string.search_hint_people))
                    list.isNotEmpty() ->
                        LazyColumn(Modifier.fillMaxSize()) {
                            // Tapping a row opens the chat when primaryActionChat is true and the
                            // page otherwise, while the menu's write action always opens the chat.
                            // Subscribed and blocked flags are read from the view model for each
                            // row.
                            items(list) { u ->
                                UserRow(
                                    user = u,
                                    subscribed = vm.isSubscribed(u),
                                    blocked = vm.isBlocked(u),
                                    onOpenPage = {
                                        if (primaryActionChat) onOpenChat(u.pelvevexId, u.name) else onOpenPage(u.pelvevexId)
                                    },
                                    onWrite = { onOpenChat(u.pelvevexId, u.name) },
                                    onToggleSub = { vm.toggleSub(u) },
                                    onBlock = { blockDialog = u },
                                )
                            }
                    }
                    else -> CenterHint(when (page) {
                        // When a page has nothing to show, it gets its own empty text; page 2 only
                        // reaches this branch after a real query or filter returned nothing.
                        1 -> stringResource(R.string.following_empty)
                        2 -> stringResource(R.string.state_nobody_found_short)
                        else -> stringResource(R.string.followers_empty)
                    })
                }
            }
        }

        // Тост внизу экрана, скрывается через 1,7 с.
        toast?.let { msg ->
            PelvevexToast(msg, Modifier.align(Alignment.BottomCenter).padding(bottom = 40.dp))
            // Keyed on the message, so a different message restarts the 1700 ms timer, while the
            // same text arriving again keeps the running one.
            LaunchedEffect(msg) { delay(1700); vm.clearToast() }
        }

        // The dialog wording reads the target's current blocked state, and danger styling is used
        // only when blocking. Confirm toggles the block and then closes the dialog; dismiss only
        // closes it.
        blockDialog?.let { target ->
            val blocked = vm.isBlocked(target)
            PelvevexConfirmDialog(
                title = stringResource(
                    if (blocked) R.string.unblock_handle_title else R.string.block_handle_title,
                    target.pelvevexId
                ),
                message = stringResource(
                    if (blocked) R.string.unblock_user_message else R.string.block_user_message
                ),
                confirmText = stringResource(
                    if (blocked) R.string.action_unblock else R.string.action_block
                ),
                danger = !blocked,
                onConfirm = { vm.toggleBlock(target); blockDialog = null },
                onDismiss = { blockDialog = null }
            )
        }
    }
}

// Подсказка по центру экрана.
@Composable
private fun CenterHint(text: String) {
    // Fills the whole pager page, so the padded text sits in the middle of the free area.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Text(text, modifier = Modifier.padding(24.dp),
            color = LocalPelvevexColors.current.textSecondary,
            fontSize = 14.sp, textAlign = TextAlign.Center)
    }
}

/**
 * Строка пользователя: аватар, имя, @id, кнопка подписки и «⋮» (написать/добавить в ЧС).
 */
@Composable
internal fun UserRow(
    user: UserDto,
    subscribed: Boolean,
    blocked: Boolean,
    onOpenPage: () -> Unit,
    onWrite: () -> Unit,
    onToggleSub: () -> Unit,
    onBlock: () -> Unit,
) {
    // The menu expansion flag is local to this row and starts closed.
    val menu = remember { mutableStateOf(false) }
    Row(
        Modifier
            .fillMaxWidth()
            .clickable(onClick = onOpenPage)
            .padding(horizontal = 16.dp, vertical = 9.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The avatar receives the user's name, a 46 dp size and the avatar URL.
        ChatAvatar(user.name, 46.dp, user.avatarUrl)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(user.name, color = MaterialTheme.colorScheme.onBackground,
                fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            Text("@${user.pelvevexId}", color = LocalPelvevexColors.current.textSecondary, fontSize = 12.sp)
        }
        // The button shows the subscribed flag passed in by the parent and reports taps through
        // onToggleSub; the row itself does not change the flag.
        PelvevexSubscribeButton(subscribed, onToggleSub)
        Spacer(Modifier.width(4.dp))
        Box {
            Icon(painterResource(R.drawable.ic_more), contentDescription = stringResource(R.string.cd_more),
                modifier = Modifier
                    .size(22.dp)
                    .clickable { menu.value = true },
                tint = LocalPelvevexColors.current.textSecondary
            )
            // Wrapping the icon and the menu in one Box anchors the dropdown to the icon. Both
            // items close the menu before running their callback.
            DropdownMenu(expanded = menu.value, onDismissRequest = { menu.value = false },
                modifier = Modifier.background(MaterialTheme.colorScheme.surface)) {
                DropdownMenuItem(
                    text = { Text(stringResource(R.string.write_in_dms)) },
                    onClick = { menu.value = false; onWrite() },
                    leadingIcon = { Icon(painterResource(R.drawable.ic_chat),
                        contentDescription = null, modifier = Modifier.size(20.dp)) })
                // The label switches between block and unblock using the blocked flag. onBlock
                // only asks the parent to open its confirm dialog; it does not block the user
                // directly.
                DropdownMenuItem(
                    text = { Text(stringResource(if (blocked) R.string.action_unblock else R.string.action_block)) },
                    onClick = { menu.value = false; onBlock() },
                    leadingIcon = { Icon(painterResource(R.drawable.ic_block),
                        contentDescription = null, modifier = Modifier.size(20.dp)) })
            }
        }
    }
}
