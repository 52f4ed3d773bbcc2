/*
 * Profile-screen building blocks: a horizontal row of highlight circles, a tab strip that
 * underlines the active tab, and the empty-state body for that tab. Both tab composables take
 * their tab list from profileTabIds, so an index reported by onTab names the same tab in the strip
 * and in the body. The activeTab value lives outside these functions, and onTab only reports the
 * tapped position. An owner gets an add-highlight button and a third saved tab; other viewers get
 * two tabs and highlights that can only be opened.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.pelvevex.app.R
import ru.pelvevex.app.data.auth.HighlightDto
import ru.pelvevex.app.ui.theme.LocalPelvevexColors

/**
 * The opt-in is needed for combinedClickable, which supplies the long-press edit gesture.
 */
@OptIn(ExperimentalFoundationApi::class)
/** Кружки хайлайтов. У владельца ведущий «+ Новое», долгое нажатие на хайлайт открывает редактирование. */
@Composable
fun HighlightsRow(
    isOwn: Boolean,
    highlights: List<HighlightDto>,
    onAdd: () -> Unit,
    onOpen: (Long) -> Unit,
    onEdit: (Long) -> Unit = {},
) {
    // A visitor with no highlights gets nothing emitted at all, but an owner with an empty list
    // still sees the row with just the add button.
    if (!isOwn && highlights.isEmpty()) return
    Column(Modifier.fillMaxWidth()) {
        LazyRow(
            contentPadding = PaddingValues(horizontal = 18.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // The add item has a String key and highlight items have Long ids as keys, so the two
            // can never clash; being emitted first keeps it at the start of the row.
            if (isOwn) item(key = "new-highlight") {
                // The 66dp width matches the highlight items so the 14dp spacing looks even across
                // the whole row.
                Column(
                    modifier = Modifier.width(66.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Box(
                        modifier = Modifier
                            .size(60.dp)
                            .clip(CircleShape)
                            .background(StoryCircleBg)
                            .border(1.dp, LocalPelvevexColors.current.border, CircleShape)
                            .clickable(onClick = onAdd),
                        contentAlignment = Alignment.Center,
                    ) { Icon(painterResource(R.drawable.ic_plus), null, Modifier.size(22.dp), tint = MaterialTheme.colorScheme.primary) }
                    Spacer(Modifier.height(6.dp))
                    Text(stringResource(R.string.state_new), color = LocalPelvevexColors.current.textSecondary, fontSize = 11.sp, maxLines = 1)
                }
            }
            // Keys are highlight ids, which must be unique within the list as lazy list keys are.
            items(highlights, key = { it.id }) { h ->
                Column(
                    modifier = Modifier
                        .width(66.dp)
                        .combinedClickable(onClick = { onOpen(h.id) }, onLongClick = { if (isOwn) onEdit(h.id) }),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // Each highlight passes only its title and cover; the avatar is always null
                    // and both story counts are always zero.
                    StoryAvatar(name = h.title, avatarUrl = null, size = 60.dp, storiesCount = 0, unseenCount = 0, coverUrl = h.coverUrl)
                    Spacer(Modifier.height(6.dp))
                    Text(h.title, color = LocalPelvevexColors.current.textSecondary, fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
            }
        }
    }
}

/** Тело активной вкладки. При `isOwn` есть вкладка «Сохранённое» (3 вкладки), иначе её нет (2 вкладки).
 * Индекс вкладки переводится в id строки через список вкладок, поэтому тексты зависят от набора вкладок.
 * @param activeTab индекс активной вкладки */
@Composable
fun ProfileTabBody(isOwn: Boolean, activeTab: Int, modifier: Modifier = Modifier) {
    // Built from the same list as the tab strip, so activeTab indexes the same tab here.
    val ids = profileTabIds(isOwn)
    // Icons are picked by position, in the owner's tab order; the visitor list is a prefix of it,
    // so indices 0 and 1 match for both.
    val iconBy = listOf(R.drawable.ic_grid, R.drawable.ic_videocam, R.drawable.ic_bookmark)
    // An index past the list gives null, for example activeTab 2 for a visitor, which falls into
    // the else branch below.
    val tabId = ids.getOrNull(activeTab)
    // The texts are chosen by the tab's string id rather than its index; for example, owner index
    // 2 maps to saved_title and shows the saved texts.
    val (title, hint) = when (tabId) {
        R.string.tab_reels -> stringResource(R.string.reels_none) to stringResource(R.string.reels_empty)
        R.string.saved_title -> stringResource(R.string.saved_empty) to stringResource(R.string.saved_hint)
        else -> stringResource(R.string.posts_empty) to stringResource(
            if (isOwn) R.string.wall_empty_mine else R.string.posts_empty_other,
        )
    }
    Column(
        modifier = modifier.fillMaxWidth().padding(horizontal = 32.dp, vertical = 32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Индекс вне списка иконок даёт иконку первой вкладки.
        Icon(painterResource(iconBy.getOrElse(activeTab) { iconBy[0] }), null, Modifier.size(38.dp), tint = LocalPelvevexColors.current.textMuted.copy(alpha = 0.6f))
        Spacer(Modifier.height(10.dp))
        Text(title, color = MaterialTheme.colorScheme.onBackground, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(4.dp))
        Text(hint, color = LocalPelvevexColors.current.textSecondary, fontSize = 12.5.sp, textAlign = TextAlign.Center)
    }
}

/** Полоса вкладок профиля с подчёркиванием активной.
 * `activeTab` — индекс активной вкладки: 0 — публикации, 1 — видео, у владельца ещё 2 — сохранённое.
 * `isOwn` задаёт, есть ли вкладка сохранённого. */
@Composable
fun ProfileTabsRow(isOwn: Boolean, activeTab: Int, onTab: (Int) -> Unit) {
    // Same list as ProfileTabBody, so the index i sent through onTab picks the matching body.
    val ids = profileTabIds(isOwn)
    Column(Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.background)) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 14.dp)) {
            // Every tab gets equal weight, so each label takes half the width with two tabs and a
            // third with three.
            ids.forEachIndexed { i, labelId ->
                val active = activeTab == i
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .clip(RoundedCornerShape(10.dp))
                        .clickable { onTab(i) }
                        .padding(vertical = 13.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    // Только текст, без иконки.
                    Text(
                        stringResource(labelId),
                        color = if (active) MaterialTheme.colorScheme.onBackground else LocalPelvevexColors.current.textMuted,
                        fontSize = 13.sp,
                        fontWeight = if (active) FontWeight.SemiBold else FontWeight.Normal,
                    )
                }
            }
        }
        // The underline row repeats the same weights and padding so each 2dp segment lines up
        // under its label; inactive segments are transparent rather than omitted so the widths
        // stay equal.
        Row(Modifier.fillMaxWidth().padding(horizontal = 14.dp)) {
            ids.forEachIndexed { i, _ ->
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .height(2.dp)
                        .clip(RoundedCornerShape(2.dp))
                        .then(if (activeTab == i) Modifier.background(LocalPelvevexColors.current.brandGradient) else Modifier.background(Color.Transparent)),
                )
            }
        }
        // A 1dp divider spans the full strip below the underlines.
        Box(Modifier.fillMaxWidth().height(1.dp).background(LocalPelvevexColors.current.border))
    }
}

/** Локализованные тайтлы вкладок профиля. У владельца 3 вкладки (публикации/видео/сохранено),
 * у остальных — 2 (публикации/видео). */
@Composable
private fun profileTabIds(isOwn: Boolean): List<Int> = if (isOwn)
    /**
     * The order here fixes each tab's index, which is used by onTab, by the body's text choice and
     * by its position-based icon list.
     */
    listOf(R.string.tab_publications, R.string.tab_reels, R.string.saved_title)
else
    listOf(R.string.tab_publications, R.string.tab_reels)
