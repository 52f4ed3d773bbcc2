/*
 * Draws a chat input panel of fixed height with recent emoji, all emoji and sticker packs, plus a
 * backspace button at the bottom. EmojiPanel keeps the search text, the tab index, the skin tone
 * and the open tone popup. Every emoji pick goes through the local pick, which forwards it to
 * onPick, records it as recent and bumps a counter so the recents list is read again. A non-blank
 * search overrides whichever tab is selected. The sticker tab is drawn by StickerSection, which
 * reads packs from StickerViewModel and keeps its own search, expanded pack ids, pending purchase
 * and highlight animation. A purchase goes through a confirm dialog and then model.buy.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.repeatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import androidx.lifecycle.viewmodel.compose.viewModel
import ru.pelvevex.app.R
import ru.pelvevex.app.data.stickers.StickerPack
import ru.pelvevex.app.data.stickers.VCoins
import ru.pelvevex.app.ui.components.PelvevexConfirmDialog
import ru.pelvevex.app.ui.theme.LocalPelvevexColors

// Панель эмодзи: строка поиска, сетка эмодзи (недавние / все) и вкладка стикеров.
// Вкладки и кнопка удаления — в нижней полосе панели.
@Composable
fun EmojiPanel(
    height: Dp,
    onPick: (String) -> Unit,
    onBackspace: () -> Unit,
    /** Выбор стикера из пака. */
    onSticker: (String) -> Unit = {},
    /** Вызывается по результату покупки пака. */
    onStickerNotice: (String) -> Unit = {},
    /** Пак, который нужно раскрыть и подсветить на вкладке стикеров. */
    stickerFocusPack: String? = null,
    /** Больше нуля — открыть вкладку стикеров; каждое новое значение повторяет фокус на паке. */
    stickerFocusNonce: Int = 0,
    /** Показывать ли вкладку стикеров. */
    withStickers: Boolean = true,
    modifier: Modifier = Modifier,
) {
    // Context is needed for every EmojiPrefs read and write below: tone, recents and saving the
    // tone.
    val context = LocalContext.current
    // The search text is shared by the search field and the grid; every tab click and a sticker
    // focus request reset it to empty.
    var query by remember { mutableStateOf("") }
    // Вкладки: 0 — недавние, 1 — все эмодзи, 2 — стикеры.
    var catIndex by remember { mutableStateOf(0) }
    // Текущий тон кожи.
    var tone by remember { mutableStateOf(EmojiPrefs.tone(context)) }
    // Эмодзи, для которого открыт выбор тона.
    var toneFor by remember { mutableStateOf<EmojiItem?>(null) }
    // Счётчик выборов: по нему перечитываются недавние.
    var recentTick by remember { mutableStateOf(0) }
    // The order is onPick, then saving the recent, then the counter bump. The bump invalidates the
    // remember(recentTick) below, so recents are read again once per pick rather than on every
    // recomposition.
    fun pick(s: String) { onPick(s); EmojiPrefs.addRecent(context, s); recentTick++ }

    // Запрос фокуса на стикерах: переключаемся на вкладку стикеров, убрав поиск.
    LaunchedEffect(stickerFocusNonce) {
        // Zero is the default and does nothing. Each change to a positive value restarts the
        // effect, so a caller passing 1 and then 2 reopens the sticker tab twice, while passing
        // the same value again does not.
        if (stickerFocusNonce > 0) {
            // The query is cleared because a non-blank query would show emoji results in place of
            // the sticker section.
            query = ""
            catIndex = 2
        }
    }

    // Keyed on recentTick, so EmojiPrefs.recents is called once at first composition and then once
    // after each pick.
    val recents = remember(recentTick) { EmojiPrefs.recents(context) }
    // A blank query, including whitespace only such as "  ", yields an empty list without calling
    // searchEmoji.
    val results = remember(query) { if (query.isBlank()) emptyList() else searchEmoji(query) }
    // While this is true, search results replace any tab's content and no tab icon is highlighted.
    val searching = query.isNotBlank()
    // A single grid state serves the recents, all and search lists, so a scroll position carries
    // over when the list shown changes.
    val gridState = rememberLazyGridState()

    Column(
        modifier
            .fillMaxWidth()
            .height(height)
            .background(MaterialTheme.colorScheme.surface)
    ) {
        // Строка поиска эмодзи; на вкладке стикеров у неё своя.
        if (catIndex != 2) Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 10.dp, vertical = 8.dp)
                .clip(RoundedCornerShape(18.dp))
                .background(LocalPelvevexColors.current.inputField)
                .border(1.dp, LocalPelvevexColors.current.border, RoundedCornerShape(18.dp))
                .padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(painterResource(R.drawable.ic_search), null, Modifier.size(16.dp), tint = LocalPelvevexColors.current.textMuted)
            Spacer(Modifier.width(8.dp))
            Box(Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                // The placeholder sits under the field in the same Box and shows only while the
                // text is empty; isEmpty rather than isBlank, so a typed space hides it.
                if (query.isEmpty()) Text(stringResource(R.string.emoji_search), color = LocalPelvevexColors.current.textMuted, fontSize = 14.sp)
                BasicTextField(
                    value = query, onValueChange = { query = it }, singleLine = true,
                    textStyle = TextStyle(color = MaterialTheme.colorScheme.onBackground, fontSize = 14.sp),
                    cursorBrush = SolidColor(MaterialTheme.colorScheme.primary), modifier = Modifier.fillMaxWidth(),
                )
            }
            if (query.isNotEmpty()) {
                Spacer(Modifier.width(6.dp))
                // Tapping the icon empties the query, which also ends search mode and brings back
                // the selected tab.
                Icon(painterResource(R.drawable.ic_close), stringResource(R.string.action_clear), Modifier.size(16.dp).clickable { query = "" }, tint = LocalPelvevexColors.current.textSecondary)
            }
        }

        // weight(1f) gives this area whatever remains of the fixed panel height after the search
        // row and the bottom bar.
        Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.TopStart) {
            // Не ищем — на вкладке стикеров рисуем паки, иначе вкладку эмодзи (все/недавние).
            if (catIndex == 2 && !searching) {
                // The sticker section replaces the emoji grid only when no emoji search is active;
                // the search row above is hidden on this tab.
                StickerSection(
                    onSticker = onSticker,
                    onNotice = onStickerNotice,
                    focusPackId = stickerFocusPack,
                    focusNonce = stickerFocusNonce,
                )
                // Returning early from the Box lambda skips the emoji list below.
                return@Box
            }
            // Search results win, then the full list for tab 1. Any other index, 0 included, shows
            // recents wrapped as EmojiItem with an empty second argument.
            val shown = when {
                searching -> results
                catIndex == 1 -> ALL_EMOJI
                else -> recents.map { EmojiItem(it, "") }   // недавние
            }
            // If a search is active this shows the not-found text; any other empty list, an empty
            // tab 1 included, shows the recents-empty text.
            if (shown.isEmpty()) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text(
                        stringResource(
                            when {
                                searching -> R.string.emoji_not_found
                                else -> R.string.emoji_recent_empty
                            }
                        ),
                        color = LocalPelvevexColors.current.textSecondary, fontSize = 13.sp,
                    )
                }
            } else {
                // Adaptive(44.dp) fits as many columns of at least 44 dp as the width allows. For
                // example, 360 dp minus 12 dp of padding leaves 348 dp, which gives 7 columns.
                LazyVerticalGrid(
                    columns = GridCells.Adaptive(44.dp),
                    state = gridState,
                    modifier = Modifier.fillMaxSize().padding(horizontal = 6.dp),
                ) {
                    // Keys are item.char, so each character may appear only once in shown, because
                    // lazy grids reject duplicate keys. A tone-capable item opens the popup
                    // instead of being picked.
                    items(shown, key = { it.char }) { item ->
                        // Эмодзи с тонами открывает выбор тона, остальные вставляются сразу.
                        Box(
                            Modifier
                                .size(44.dp)
                                .clip(RoundedCornerShape(10.dp))
                                .clickable { if (item.tone) toneFor = item else pick(applyTone(item, tone)) },
                            contentAlignment = Alignment.Center,
                        ) { Text(applyTone(item, tone), fontSize = 26.sp) }
                    }
                }
            }
        }

        // Нижняя полоса: вкладки и кнопка удаления.
        Row(
            Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.surface)
                .padding(horizontal = 8.dp, vertical = 5.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The tab icons take all the width left beside the 40 dp backspace button.
            Row(Modifier.weight(1f), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                // While searching, every active flag is false, so no tab looks selected.
                val isAll = searching
                // Each tab click clears the query before setting the index, so the chosen tab
                // appears instead of search results.
                CatIcon(R.drawable.ic_recent, stringResource(R.string.emoji_recent), catIndex == 0 && !isAll) { query = ""; catIndex = 0 }
                CatIcon(R.drawable.ic_emoji, stringResource(R.string.emoji_all), catIndex == 1 && !isAll) { query = ""; catIndex = 1 }
                // When withStickers is false only this icon is hidden; the other two tabs are
                // unaffected.
                if (withStickers) CatIcon(R.drawable.ic_sticker, stringResource(R.string.stickers_title), catIndex == 2 && !isAll) { query = ""; catIndex = 2 }
            }
            // Backspace always calls onBackspace and is not routed to the panel's search field.
            Box(
                Modifier
                    .size(40.dp)
                    .clip(CircleShape)
                    .clickable { onBackspace() },
                contentAlignment = Alignment.Center,
            ) {
                Icon(painterResource(R.drawable.ic_backspace), stringResource(R.string.action_delete), Modifier.size(20.dp), tint = LocalPelvevexColors.current.cyan)
            }
        }
    }

    // Выбор тона кожи: попап с вариантами эмодзи; выбор сохраняет тон и вставляет эмодзи
    // с ним. Закрывается по тапу снаружи.
    toneFor?.let { base ->
        Popup(
            alignment = Alignment.BottomCenter,
            onDismissRequest = { toneFor = null },
        ) {
            // The bottom padding lifts the popup row by half the panel height; for example, a 300
            // dp panel raises it by 150 dp.
            Row(
                Modifier
                    .padding(bottom = height / 2)
                    .clip(RoundedCornerShape(16.dp))
                    .background(MaterialTheme.colorScheme.surface)
                    .border(1.dp, LocalPelvevexColors.current.brandGradient, RoundedCornerShape(16.dp))
                    .padding(horizontal = 8.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Every skin tone variant of the base emoji is shown, and the current tone gets a
                // lighter background.
                SKIN_TONES.forEach { s ->
                    Box(
                        Modifier
                            .size(42.dp)
                            .clip(RoundedCornerShape(10.dp))
                            .then(if (s == tone) Modifier.background(LocalPelvevexColors.current.surfaceLight) else Modifier)
                            .clickable {
                                // The tone is set locally first so the grid redraws every
                                // tone-capable emoji with it. It is then persisted, the emoji is
                                // inserted with the new tone, and the popup is closed last.
                                tone = s
                                EmojiPrefs.setTone(context, s)
                                pick(applyTone(base, s))
                                toneFor = null
                            },
                        contentAlignment = Alignment.Center,
                    ) { Text(applyTone(base, s), fontSize = 24.sp) }
                }
            }
        }
    }
}
// Иконка вкладки панели эмодзи из ресурса.
@Composable
private fun CatIcon(icon: Int, cd: String, active: Boolean, onClick: () -> Unit) {
    // An active icon gets a faint cyan circle and a cyan tint; an inactive one has no background
    // and a secondary tint.
    Box(
        Modifier.size(40.dp).clip(CircleShape)
            .then(if (active) Modifier.background(LocalPelvevexColors.current.cyan.copy(alpha = 0.16f)) else Modifier)
            .clickable { onClick() },
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            painterResource(icon),
            cd,
            Modifier.size(22.dp),
            tint = if (active) LocalPelvevexColors.current.cyan else LocalPelvevexColors.current.textSecondary,
        )
    }
}

/**
 * Статус пака: бесплатный, уже выкупленный или цена с кнопкой покупки.
 */
@Composable
internal fun PackStatus(pack: StickerPack, unlocked: Boolean, onBuy: () -> Unit) {
    // Free is checked before unlocked, so a free pack never shows the owned badge or a price.
    if (pack.isFree) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Image(painterResource(R.drawable.vcoin_diamond), null, Modifier.size(14.dp))
            Spacer(Modifier.width(4.dp))
            Text(stringResource(R.string.price_free), color = LocalPelvevexColors.current.textMuted, fontSize = 11.sp)
        }
    } else if (unlocked) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(painterResource(R.drawable.ic_check), null, Modifier.size(13.dp), tint = LocalPelvevexColors.current.success)
            Spacer(Modifier.width(4.dp))
            Text(stringResource(R.string.stickers_owned), color = LocalPelvevexColors.current.success, fontSize = 11.sp)
        }
    } else {
        // The buy chip appears only for a paid pack that is still locked, and tapping it just
        // calls onBuy.
        Row(
            Modifier
                .clip(RoundedCornerShape(10.dp))
                .background(LocalPelvevexColors.current.cyan.copy(alpha = 0.16f))
                .clickable { onBuy() }
                .padding(horizontal = 8.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The price is shown as a bare number followed by the coin image, which carries the
            // accessible currency label.
            Text("${pack.price}", color = LocalPelvevexColors.current.cyan, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.width(3.dp))
            Image(painterResource(R.drawable.vcoin_diamond), stringResource(R.string.vcoin_one), Modifier.size(14.dp))
        }
    }
}

// Вкладка стикеров: поиск по названиям паков и список паков. Раскрытый пак показывает
// стикеры рядами по 4, невыкупленный — ещё и кнопку покупки с подтверждением.

@Composable
private fun StickerSection(
    onSticker: (String) -> Unit,
    onNotice: (String) -> Unit,
    focusPackId: String?,
    focusNonce: Int,
) {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so loaded packs
    // survive leaving and reopening this tab.
    val model: StickerViewModel = viewModel()
    // The Unit key runs this once per entry into composition, and loading happens only while packs
    // is still null.
    LaunchedEffect(Unit) { if (model.packs == null) model.load() }

    // The balance is collected only to fill in the purchase dialog message.
    val balance by VCoins.balance.collectAsState()
    var query by remember { mutableStateOf("") }
    // A snapshot list of expanded pack ids, so that adding an id recomposes the list;
    // StickerPackItem receives the same list.
    val expanded = remember { mutableStateListOf<String>() }
    // The MutableState object itself is handed to child items so they can set the pending pack;
    // the dialog at the bottom reads it through confirmBuy.
    val confirmBuyState = remember { mutableStateOf<StickerPack?>(null) }
    var confirmBuy by confirmBuyState
    val ctx = LocalContext.current
    // Runs from 0 to 1 and is passed to StickerPackItem as the highlight strength for the focused
    // pack.
    val blink = remember { Animatable(0f) }

    // Фокус на паке: раскрыть его и мигнуть подсветкой.
    LaunchedEffect(focusNonce) {
        if (focusNonce > 0) {
            // A null pack id ends the effect without expanding or blinking anything.
            val id = focusPackId ?: return@LaunchedEffect
            // The check keeps ids unique, since the list is tested with in and used to build item
            // keys.
            if (id !in expanded) expanded.add(id)
            blink.snapTo(0f)
            // Six legs of 240 ms, about 1.44 s, alternate direction. A new nonce cancels this
            // coroutine, and the snapTo(0f) before and after leaves the highlight off at both
            // ends.
            blink.animateTo(1f, repeatable(6, tween(240), RepeatMode.Reverse))
            blink.snapTo(0f)
        }
    }

    val packs = model.packs
    // По умолчанию раскрыт первый пак.
    LaunchedEffect(packs) {
        // The first pack is expanded only if nothing is expanded yet, so a pack already opened by
        // a focus request stops the default. The effect reruns whenever the packs reference
        // changes.
        if (packs != null && expanded.isEmpty()) packs.firstOrNull()?.let { expanded.add(it.id) }
    }

    Column(Modifier.fillMaxSize()) {
        // Заголовок и поиск одной строкой.
        Row(
            Modifier.fillMaxWidth().padding(start = 14.dp, end = 10.dp, top = 6.dp, bottom = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(stringResource(R.string.stickers_title), color = MaterialTheme.colorScheme.onBackground, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.width(12.dp))
            Row(
                Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(16.dp))
                    .background(LocalPelvevexColors.current.inputField)
                    .border(1.dp, LocalPelvevexColors.current.border, RoundedCornerShape(16.dp))
                    .padding(horizontal = 10.dp, vertical = 7.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(painterResource(R.drawable.ic_search), null, Modifier.size(15.dp), tint = LocalPelvevexColors.current.textMuted)
                Spacer(Modifier.width(7.dp))
                Box(Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                    if (query.isEmpty()) Text(stringResource(R.string.qs_enter_name), color = LocalPelvevexColors.current.textMuted, fontSize = 13.sp)
                    BasicTextField(
                        value = query,
                        onValueChange = { query = it },
                        singleLine = true,
                        textStyle = TextStyle(color = MaterialTheme.colorScheme.onBackground, fontSize = 13.sp),
                        cursorBrush = SolidColor(MaterialTheme.colorScheme.primary),
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
                if (query.isNotEmpty()) {
                    Icon(painterResource(R.drawable.ic_close), stringResource(R.string.action_clear), Modifier.size(14.dp).clickable { query = "" }, tint = LocalPelvevexColors.current.textSecondary)
                }
            }
        }

        // The query is trimmed, so whitespace alone counts as blank and shows every pack.
        val q = query.trim()
        // Null while packs are not loaded; otherwise a case-insensitive substring match on the
        // pack name.
        val shown = packs?.filter { q.isBlank() || it.name.contains(q, ignoreCase = true) }
        Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.TopStart) {
            when {
                // A null list means the packs have not loaded yet, so a loading text is shown.
                shown == null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text(stringResource(R.string.stickers_loading), color = LocalPelvevexColors.current.textSecondary, fontSize = 13.sp)
                }
                shown.isEmpty() ->
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        // An empty list with a blank query means there are no packs at all; with a
                        // query it means nothing matched.
                        Text(
                            stringResource(
                                if (q.isBlank()) R.string.stickers_soon else R.string.stickers_packs_not_found
                            ),
                            color = LocalPelvevexColors.current.textSecondary,
                            fontSize = 13.sp,
                        )
                    }
                else -> LazyColumn(Modifier.fillMaxSize()) {
                    // The h_, r_ and buy_ prefixes keep the header, rows and banner of one pack
                    // from colliding, so pack ids must be unique among the packs shown.
                    shown.forEach { pack ->
                        val unlocked = model.isUnlocked(pack)
                        item(key = "h_" + pack.id) { StickerPackItem(pack, expanded, unlocked, focusPackId, blink, confirmBuyState) }
                        if (pack.id in expanded) {
                            // chunked(4) splits the stickers into rows of four; 10 stickers give
                            // rows of 4, 4 and 2, keyed r_id_0 to r_id_2.
                            pack.stickers.chunked(4).forEachIndexed { i, row ->
                                item(key = "r_" + pack.id + "_" + i) {
                                    StickerRowItem(row, unlocked, { st -> StickerTapAction(st, unlocked, pack, onSticker, confirmBuyState) }, pack, confirmBuyState)
                                }
                            }
                            // The price banner is added only under an expanded pack that is still
                            // locked.
                            if (!unlocked) item(key = "buy_" + pack.id) { StickerPriceBanner(pack, confirmBuyState) }
                        }
                    }
                }
            }
        }
    }

    // The dialog shows while a pack is pending. Confirm clears the pending pack before calling
    // buy, so the dialog closes at once and the result goes to the StickerPurchaseNotice callback.
    confirmBuy?.let { pack ->
        PelvevexConfirmDialog(
            title = stringResource(R.string.stickers_buy_title),
            message = stringResource(R.string.stickers_buy_message, pack.name, pack.price, balance),
            confirmText = stringResource(R.string.stickers_buy),
            onDismiss = { confirmBuy = null },
            onConfirm = {
                confirmBuy = null
                model.buy(pack.id, StickerPurchaseNotice(onNotice, ctx, pack)::invoke)
            },
        )
    }
}
