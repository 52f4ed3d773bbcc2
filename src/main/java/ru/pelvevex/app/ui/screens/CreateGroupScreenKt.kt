/*
 * Screen for building a new group chat: the user types a name of up to 50 characters, picks
 * members from the Following and Followers lists (loaded once) or from a People search, then
 * submits them. All state is remembered Compose state, and the `selected` list is shared by the
 * chip row, the pager lists, the button label and the create request. The pager's current page
 * drives the tab highlight, whether the search field shows, and whether the search effect runs. On
 * success the new chat's id and title go to `onCreated`; on failure the server message is shown
 * above the button.
 */
package ru.pelvevex.app.ui.screens

import androidx.activity.compose.BackHandler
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
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import ru.pelvevex.app.R
import ru.pelvevex.app.data.auth.ApiResult
import ru.pelvevex.app.data.auth.AuthRepository
import ru.pelvevex.app.data.auth.UserDto
import ru.pelvevex.app.ui.theme.LocalPelvevexColors

/**
 * The order matters because an index here is also a pager page index; index 2 is the People page,
 * which the search effect and the search field check for by that literal number.
 */
internal val CG_TABS = listOf(R.string.tab_following, R.string.tab_followers, R.string.tab_people)

@Composable
fun CreateGroupScreen(onBack: () -> Unit, onCreated: (Int, String?) -> Unit) {
    // System back calls the same `onBack` as the arrow icon and the swipe gesture, so all three
    // exits behave alike.
    BackHandler(onBack = onBack)
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // Remembered so recompositions reuse one repository instead of building a new one each frame.
    val repo = remember { AuthRepository(ctx) }

    var title by remember { mutableStateOf("") }
    var query by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    var err by remember { mutableStateOf<String?>(null) }
    // Holds the chosen members in tap order; chips, row check marks, the button count and the ids
    // sent to `createGroup` all read this one list.
    val selected = remember { mutableStateListOf<UserDto>() }
    val following = remember { mutableStateListOf<UserDto>() }
    val followers = remember { mutableStateListOf<UserDto>() }
    val found = remember { mutableStateListOf<UserDto>() }
    // Starts true so pages 0 and 1 show a spinner until both initial loads have returned; one flag
    // covers both lists.
    var tabsLoading by remember { mutableStateOf(true) }
    val pagerState = rememberPagerState(pageCount = CreateGroupPagerCount)
    var peopleFilter by rememberPeopleFilter()
    var showFilter by remember { mutableStateOf(false) }

    fun toggle(u: UserDto) {
        val i = selected.indexOfFirst { it.id == u.id }
        if (i >= 0) selected.removeAt(i) else selected.add(u)
    }

    // Initial load of "Following" + "Followers"
    LaunchedEffect(Unit) {
        (repo.myFollowing() as? ApiResult.Ok)?.data?.let { following.addAll(it) }
        (repo.myFollowers() as? ApiResult.Ok)?.data?.let { followers.addAll(it) }
        // Cleared after both calls finish, success or not; a failed call leaves its list empty, so
        // that page shows the empty text rather than an error. The calls run one after another, so
        // Followers waits for Following.
        tabsLoading = false
    }

    // Search on the People page when the query, page or filter changes
    LaunchedEffect(query, pagerState.currentPage, peopleFilter) {
        // On pages other than People the effect returns at once and leaves `found` untouched, so
        // earlier results reappear when the user swipes back.
        if (pagerState.currentPage != 2) return@LaunchedEffect
        // A search needs at least two characters after trimming unless a filter is set; for
        // example "a" alone does nothing, " ab " searches "ab", and with a country chosen an empty
        // query still searches.
        if (query.trim().length < 2 && peopleFilter.isEmpty) return@LaunchedEffect
        // Each change of a key restarts the effect and cancels a request still in flight. Only an
        // `Ok` result with non-null data replaces `found`; errors keep the previous results on
        // screen.
        when (val rPeople = repo.searchUsers(query.trim(), peopleFilter.countryCode, peopleFilter.cityId, peopleFilter.gender)) {
            is ApiResult.Ok -> { rPeople.data?.let { found.clear(); found.addAll(it) } }
            else -> {}
        }
    }

    // The outer Box exists so the swipe-back gesture covers the whole screen, insets included.
    Box(
        Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .swipeBack(onBack = onBack)
    ) {
    // Inset paddings keep the header below the status bar and the create button above the
    // navigation bar and keyboard.
    Column(
        Modifier.fillMaxSize().statusBarsPadding().navigationBarsPadding().imePadding(),
    ) {
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 10.dp),
            Arrangement.Start, Alignment.CenterVertically,
        ) {
            Icon(painter = painterResource(R.drawable.ic_arrow_back), contentDescription = stringResource(R.string.action_back), tint = MaterialTheme.colorScheme.onBackground,
                modifier = Modifier.size(24.dp).clickable(onClick = onBack))
            Spacer(Modifier.width(14.dp))
            Text(stringResource(R.string.group_new), color = MaterialTheme.colorScheme.onBackground,
                fontSize = 18.sp, fontWeight = FontWeight.Bold)
        }

        // Name field
        OutlinedTextField(
            value = title,
            onValueChange = { title = it.take(50) },
            label = { Text(stringResource(R.string.group_name)) },
            singleLine = true,
            supportingText = { Text("${title.length}/50", Modifier.fillMaxWidth(), color = if (title.length >= 50) MaterialTheme.colorScheme.error else LocalPelvevexColors.current.textMuted, fontSize = 11.sp, textAlign = TextAlign.End) },
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        )
        Spacer(Modifier.height(10.dp))
        // Selected chips
        if (selected.isNotEmpty()) {
            LazyRow(
                Modifier.fillMaxWidth().padding(horizontal = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Tapping a chip removes every entry with that user's id, so members can be
                // dropped without going back to the list that added them.
                items(selected, key = { it.id }) { u ->
                    Row(
                        Modifier
                            .clip(RoundedCornerShape(50))
                            .background(LocalPelvevexColors.current.accent.copy(alpha = 0.18f))
                            .clickable { selected.removeAll { it.id == u.id } }
                            .padding(start = 4.dp, end = 10.dp, top = 4.dp, bottom = 4.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        ChatAvatar(u.name, 22.dp, u.avatarUrl)
                        Spacer(Modifier.width(6.dp))
                        Text(u.name, color = MaterialTheme.colorScheme.onBackground, fontSize = 12.sp)
                    }
                }
            }
            Spacer(Modifier.height(10.dp))
        }

        // Tabs row
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top,
        ) {
            CG_TABS.forEachIndexed { i, titleRes ->
                val active = pagerState.currentPage == i
                // The active tab gets the gradient fill; inactive tabs get a 1 dp outline on the
                // same rounded shape.
                val bgMod = if (active) Modifier.background(LocalPelvevexColors.current.brandGradient)
                    else Modifier.border(1.dp, LocalPelvevexColors.current.border, RoundedCornerShape(12.dp))
                // Equal weights give every tab the same width. A tap animates the pager, and the
                // new `currentPage` then re-highlights the tab and re-keys the search effect.
                Box(
                    Modifier
                        .weight(1f)
                        .clip(RoundedCornerShape(12.dp))
                        .then(bgMod)
                        .clickable { scope.launch { pagerState.animateScrollToPage(i) } }
                        .padding(vertical = 8.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        stringResource(titleRes),
                        color = if (active) LocalPelvevexColors.current.onBrand
                                else LocalPelvevexColors.current.textSecondary,
                        fontSize = 12.sp,
                        fontWeight = if (active) FontWeight.SemiBold else FontWeight.Normal,
                    )
                }
            }
        }

        Spacer(Modifier.height(8.dp))

        // Search field — full width on page 2 only, filter funnel inline.
        // Pages 0/1 (Following/Followers) show their lists immediately without
        // a search input — query lives in state and gates the search LaunchedEffect.
        if (pagerState.currentPage == 2) {
            // Shown only while the People page is current, so the query and filter controls
            // disappear on the other two tabs.
            OutlinedTextField(
                value = query,
                onValueChange = { query = it },
                label = { Text(stringResource(R.string.search_hint)) },
                trailingIcon = {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        if (query.isNotEmpty()) {
                            // Clearing sets the query to "", which restarts the search effect;
                            // with no filter set it returns early, so the last results stay
                            // listed.
                            Icon(painter = painterResource(R.drawable.ic_close), contentDescription = stringResource(R.string.action_clear),
                                tint = LocalPelvevexColors.current.textSecondary, modifier = Modifier.size(18.dp).clickable { query = "" })
                        }
                        Spacer(Modifier.width(6.dp))
                        FilterFunnelIcon(peopleFilter, showFilter) { showFilter = !showFilter }
                    }
                },
                singleLine = true,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
            )
            // The filter bar stays visible while any filter is set, even if the funnel is toggled
            // off, so an active filter can never be hidden.
            if (showFilter || !peopleFilter.isEmpty) {
                // A new filter value re-keys the search effect and triggers a search for the
                // current query.
                PeopleFilterBar(peopleFilter, { peopleFilter = it })
            }
            Spacer(Modifier.height(6.dp))
        }

        // The weight lets the pager fill whatever height remains between the header controls and
        // the create button.
        HorizontalPager(
            pagerState,
            modifier = Modifier.weight(1f).fillMaxWidth(),
        ) { page ->
            val list = when (page) { 0 -> following; 1 -> followers; else -> found }
            // Page 0 shows `following`, page 1 `followers` and any other page `found`; only pages
            // 0 and 1 wait on `tabsLoading`.
            if (tabsLoading && page in 0..1) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(Modifier.size(24.dp), color = MaterialTheme.colorScheme.primary, strokeWidth = 2.dp)
                }
            } else if (list.isEmpty()) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    // An empty People page prompts the user to search, while the other pages show
                    // the generic empty text.
                    Text(stringResource(if (page == 2) R.string.search_enter_name_or_id else R.string.state_empty),
                        color = LocalPelvevexColors.current.textSecondary, fontSize = 13.sp)
                }
            } else {
                // Rows are keyed by id and toggle the user in `selected`; the check mark follows it.
                LazyColumn(Modifier.fillMaxSize(), content = remember(list) { UserListContent(list, selected) })
            }
        }

        // The error sits just above the button and is cleared at the start of each new create
        // attempt.
        err?.let { Text(it, color = MaterialTheme.colorScheme.error, fontSize = 13.sp,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp)) }

        // Creating needs a non-blank name, at least one member and no request in flight; while
        // `busy` the click is disabled, which prevents a double submission.
        val canCreate = title.isNotBlank() && selected.isNotEmpty() && !busy
        Box(
            Modifier
                .fillMaxWidth()
                .padding(16.dp)
                .clip(RoundedCornerShape(14.dp))
                .then(if (canCreate) Modifier.background(LocalPelvevexColors.current.brandGradient)
                      else Modifier.background(LocalPelvevexColors.current.surfaceLight))
                .clickable(canCreate) {
                    // Launched in the screen's scope, so leaving the screen cancels a pending
                    // request.
                    scope.launch {
                        busy = true
                        err = null
                        // The name is trimmed before sending, so "  Team " becomes "Team"; only
                        // member ids are sent.
                        val r = repo.createGroup(title.trim(), selected.map { it.id })
                        // `busy` is reset before branching, so after an error the button becomes
                        // tappable again with the message shown. On success the returned chat id
                        // is converted to Int for `onCreated`.
                        busy = false
                        when (r) {
                            is ApiResult.Ok -> onCreated(r.data.chatId.toInt(), r.data.title)
                            is ApiResult.Err -> err = r.message
                        }
                    }
                }
                .padding(vertical = 14.dp),
            contentAlignment = Alignment.Center,
        ) {
            // While busy a spinner replaces the label; otherwise, with three members selected, for
            // example, the label comes from `group_create_n` with 3.
            if (busy) CircularProgressIndicator(Modifier.size(18.dp), color = LocalPelvevexColors.current.onBrand, strokeWidth = 2.dp)
            else Text(
                if (selected.isEmpty()) stringResource(R.string.group_create_action)
                else stringResource(R.string.group_create_n, selected.size),
                color = if (canCreate) LocalPelvevexColors.current.onBrand else LocalPelvevexColors.current.textMuted,
                fontSize = 15.sp, fontWeight = FontWeight.SemiBold,
            )
        }
    }
    }
}
