package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxScopeInstance
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.rememberBoxMeasurePolicy
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SkippableUpdater
import androidx.compose.runtime.Updater
import androidx.compose.runtime.invalidApplier
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.modifierMaterializerOf
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function4
import kotlin.jvm.internal.Lambda

import ru.pelvevex.app.R
import ru.pelvevex.app.ui.theme.LocalPelvevexColors

/**
 * Content of one lazy-grid cell: draws items[index] as a square tile with its thumbnail, badges, a
 * download button and a per-item menu. The grid calls it with the cell scope, the index and the
 * Compose composer and change flags.
 */
@OptIn(ExperimentalFoundationApi::class)
class ContentTabGridItem(
    private val items: List<Msg>,
    private val selected: List<Any?>,
    private val selectMode: Boolean,
    private val onToggleSelect: Function1<Any?, Unit>,
    private val onOpen: Function1<Msg, Unit>,
    private val hasMore: Boolean,
    private val loadingMore: Boolean,
    private val reachItems: List<Msg>,
    private val onNeedMore: Function0<Unit>,
    private val menuKey: MutableState<String?>,
    private val type: String,
    private val actions: ItemActions
) : Lambda<Unit>(4), Function4<LazyGridItemScope, Int, Composer, Int, Unit> {
    override fun invoke(gridScope: LazyGridItemScope, index: Int, composer: Composer, changed: Int) {
        var dirty = changed
        if ((changed and 14) == 0) {
            dirty = dirty or (if (composer.changed(gridScope)) 4 else 2)
        }
        if ((changed and 112) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // The body is skipped only when neither tracked argument changed and the composer allows
        // skipping. Skipping then keeps the previously emitted cell.
        if ((dirty and 731 xor 146) != 0 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    1229287273,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.grid.itemsIndexed.<anonymous> (LazyGridDsl.kt:494)"
                )
            }
            // index comes from the grid, so items must hold at least as many entries as the grid
            // was told to show. Otherwise get throws.
            val msg2 = items.get(index)
            composer.startReplaceableGroup(273679406)
            // This runs for every cell before its content, with the cell's index. The end-of-list
            // check against reachItems happens as cells are composed.
            ContentTabReachEnd(
                hasMore,
                loadingMore,
                reachItems,
                onNeedMore,
                index,
                composer,
                (dirty and 126) shr 3 and 14
            )
            // Cells whose ids have the same string form share one menu state, because menuKey is
            // compared against this key.
            val key = msg2.id.toString()
            // selected holds raw ids, which are matched to msg2.id by equality.
            val isSel = selected.contains(msg2.id)
            val cellBg = composer.consume(LocalPelvevexColors).surfaceLight
            val cell =
                Modifier.padding(3.dp).aspectRatio(1f).clip(RoundedCornerShape(10.dp))
                    .background(cellBg)
            composer.startReplaceableGroup(1255766899)
            // The long-press lambda is rebuilt only when one of these inputs changes. Otherwise
            // the instance kept from the earlier pass is reused, so combinedClickable is not
            // handed a new lambda each time.
            val invalid = composer.changed(selectMode) or
                    composer.changed(onToggleSelect) or
                    composer.changed(msg2) or composer.changed(key)
            var remembered = composer.rememberedValue()
            // Composer.Empty means this slot has nothing stored yet, as on the first pass for this
            // cell.
            if (invalid || remembered == Composer.Empty) {
                // Long press toggles selection in select mode, otherwise opens the item menu
                remembered = {
                    if (selectMode) {
                        onToggleSelect(msg2.id)
                    } else {
                        menuKey.value = key
                    }
                }
                composer.updateRememberedValue(remembered)
            }
            val onLongClick = remembered as Function0<Unit>
            composer.endReplaceableGroup()
            composer.startReplaceableGroup(1255763567)
            // A tap toggles selection in select mode and opens the item otherwise. The lambda is
            // rebuilt when any of the inputs it reads changes.
            val invalid2 = composer.changed(selectMode) or
                    composer.changed(onToggleSelect) or
                    composer.changed(msg2) or composer.changed(onOpen)
            var remembered2 = composer.rememberedValue()
            if (invalid2 || remembered2 == Composer.Empty) {
                remembered2 = {
                    if (selectMode) {
                        onToggleSelect(msg2.id)
                    } else {
                        onOpen(msg2)
                    }
                }
                composer.updateRememberedValue(remembered2)
            }
            val onClick = remembered2 as Function0<Unit>
            composer.endReplaceableGroup()
            val mod1 = cell.combinedClickable(onLongClick = onLongClick, onClick = onClick)
            val alignment = Alignment.Center
            composer.startReplaceableGroup(733328855)
            val measurePolicy = rememberBoxMeasurePolicy(alignment, false, composer, 6)
            composer.startReplaceableGroup(-1323940314)
            val compositeKeyHash = composer.compoundKeyHash
            val localMap = composer.currentCompositionLocalMap
            val constructor = ComposeUiNode.Constructor
            val factory = modifierMaterializerOf(mod1)
            // Emits the cell's Box layout node. A new node is created when inserting, and the
            // existing one is reused on later passes.
            if (composer.applier !is Applier<*>) {
                invalidApplier()
            }
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(constructor)
            } else {
                composer.useNode()
            }
            Updater<ComposeUiNode>(composer).set(measurePolicy, ComposeUiNode.SetMeasurePolicy)
            Updater<ComposeUiNode>(composer).set(localMap, ComposeUiNode.SetResolvedCompositionLocals)
            val setCompositeKeyHash = ComposeUiNode.SetCompositeKeyHash
            // The key hash is written to the node only when it is new or differs from the stored
            // one, which avoids redundant node updates.
            if (composer.inserting || composer.rememberedValue() != compositeKeyHash) {
                composer.updateRememberedValue(compositeKeyHash)
                composer.apply(compositeKeyHash, setCompositeKeyHash)
            }
            factory(SkippableUpdater(composer), composer, 0)
            composer.startReplaceableGroup(2058660585)
            val boxScope: BoxScope = BoxScopeInstance
            // Photos use thumbUrl and fall back to mediaUrl when it is blank. Every other kind
            // uses poster.
            val thumb =
                if (msg2.kind == MsgKind.PHOTO) msg2.thumbUrl.ifBlank { msg2.mediaUrl } else msg2.poster
            // A group surrounds each optional block so the slots after it keep their positions
            // whether or not the block is emitted.
            composer.startReplaceableGroup(-1120989934)
            // With a blank thumb no image is drawn and the cell shows only its background color.
            if (!thumb.isBlank()) {
                Thumb(thumb, Modifier.fillMaxSize(), composer, 48, 0)
            }
            composer.endReplaceableGroup()
            composer.startReplaceableGroup(-1120986888)
            // The play badge depends on the tab type rather than the message kind. Every item in a
            // tab other than "photo" gets it.
            if (type != "photo") {
                val modifier =
                    Modifier.size(30.dp).clip(CircleShape)
                        .background(Color.Black.copy(alpha = 0.45f))
                val alignment2 = Alignment.Center
                composer.startReplaceableGroup(733328855)
                val measurePolicy2 = rememberBoxMeasurePolicy(alignment2, false, composer, 6)
                composer.startReplaceableGroup(-1323940314)
                val compositeKeyHash2 = composer.compoundKeyHash
                val localMap2 = composer.currentCompositionLocalMap
                val constructor2 = ComposeUiNode.Constructor
                val factory2 = modifierMaterializerOf(modifier)
                if (composer.applier !is Applier<*>) {
                    invalidApplier()
                }
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(constructor2)
                } else {
                    composer.useNode()
                }
                Updater<ComposeUiNode>(composer).set(measurePolicy2, ComposeUiNode.SetMeasurePolicy)
                Updater<ComposeUiNode>(composer).set(localMap2, ComposeUiNode.SetResolvedCompositionLocals)
                val setCompositeKeyHash2 = ComposeUiNode.SetCompositeKeyHash
                if (composer.inserting || composer.rememberedValue() != compositeKeyHash2) {
                    composer.updateRememberedValue(compositeKeyHash2)
                    composer.apply(compositeKeyHash2, setCompositeKeyHash2)
                }
                factory2(SkippableUpdater(composer), composer, 0)
                composer.startReplaceableGroup(2058660585)
                Icon(
                    painter = painterResource(R.drawable.ic_play, composer, 0),
                    contentDescription = null,
                    modifier = Modifier.size(15.dp),
                    tint = Color.White,
                    composer,
                    3512,
                    0
                )
                composer.endReplaceableGroup()
                composer.endNode()
                composer.endReplaceableGroup()
                composer.endReplaceableGroup()
            }
            composer.endReplaceableGroup()
            // Blank parts are dropped before joining. For example, duration "0:42" with a blank
            // size gives "0:42". When both parts are blank the result is empty and the label is
            // not drawn.
            val other =
                listOf(
                    msg2.duration,
                    formatFileSize(msg2.fileSize, composer, 0)
                ).filter { it.isNotBlank() }.joinToString(" · ")
            composer.startReplaceableGroup(-1120966957)
            if (!other.isBlank()) {
                // Modifier order matters here. The outer 4.dp padding is a margin outside the dark
                // rounded background, and the 4.dp by 1.dp padding after it sits inside.
                val modifier2 = with(boxScope) { Modifier.align(Alignment.BottomStart) }
                    .padding(4.dp).clip(
                        RoundedCornerShape(5.dp)
                    ).background(Color.Black.copy(alpha = 0.55f))
                    .padding(4.dp, 1.dp)
                val alignment3 = Alignment.TopStart
                composer.startReplaceableGroup(733328855)
                val measurePolicy3 = rememberBoxMeasurePolicy(alignment3, false, composer, 0)
                composer.startReplaceableGroup(-1323940314)
                val compositeKeyHash3 = composer.compoundKeyHash
                val localMap3 = composer.currentCompositionLocalMap
                val constructor3 = ComposeUiNode.Constructor
                val factory3 = modifierMaterializerOf(modifier2)
                if (composer.applier !is Applier<*>) {
                    invalidApplier()
                }
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(constructor3)
                } else {
                    composer.useNode()
                }
                Updater<ComposeUiNode>(composer).set(measurePolicy3, ComposeUiNode.SetMeasurePolicy)
                Updater<ComposeUiNode>(composer).set(localMap3, ComposeUiNode.SetResolvedCompositionLocals)
                val setCompositeKeyHash3 = ComposeUiNode.SetCompositeKeyHash
                if (composer.inserting || composer.rememberedValue() != compositeKeyHash3) {
                    composer.updateRememberedValue(compositeKeyHash3)
                    composer.apply(compositeKeyHash3, setCompositeKeyHash3)
                }
                factory3(SkippableUpdater(composer), composer, 0)
                composer.startReplaceableGroup(2058660585)
                // softWrap is false, so the duration and size label stays on one line.
                Text(
                    text = other,
                    modifier = null,
                    color = Color.White,
                    fontSize = 9.sp,
                    fontStyle = null,
                    fontWeight = null,
                    fontFamily = null,
                    letterSpacing = 0L,
                    textDecoration = null,
                    textAlign = null,
                    lineHeight = 0L,
                    overflow = 0,
                    softWrap = false,
                    maxLines = 0,
                    minLines = 0,
                    onTextLayout = null,
                    style = null,
                    composer,
                    3456,
                    0,
                    131058
                )
                composer.endReplaceableGroup()
                composer.endNode()
                composer.endReplaceableGroup()
                composer.endReplaceableGroup()
            }
            composer.endReplaceableGroup()
            composer.startReplaceableGroup(-1120952097)
            // The download button exists only outside select mode, so in select mode it cannot be
            // tapped and a tap anywhere toggles selection.
            if (!selectMode) {
                val downloadButton = with(boxScope) { Modifier.align(Alignment.BottomEnd) }
                    .padding(4.dp).size(22.dp).clip(CircleShape)
                    .background(Color.Black.copy(alpha = 0.5f))
                composer.startReplaceableGroup(-1120946707)
                // The click lambda captures msg2, so it is rebuilt when the item or actions
                // change.
                val invalidation =
                    composer.changed(actions) or composer.changed(msg2)
                var remembered3 = composer.rememberedValue()
                if (invalidation || remembered3 == Composer.Empty) {
                    remembered3 = { actions.onDownload(msg2) }
                    composer.updateRememberedValue(remembered3)
                }
                val onDownloadClick = remembered3 as Function0<Unit>
                composer.endReplaceableGroup()
                val mod4 = downloadButton.clickable(onClick = onDownloadClick)
                val alignment4 = Alignment.Center
                composer.startReplaceableGroup(733328855)
                val measurePolicy4 = rememberBoxMeasurePolicy(alignment4, false, composer, 6)
                composer.startReplaceableGroup(-1323940314)
                val compositeKeyHash4 = composer.compoundKeyHash
                val localMap4 = composer.currentCompositionLocalMap
                val constructor4 = ComposeUiNode.Constructor
                val factory4 = modifierMaterializerOf(mod4)
                if (composer.applier !is Applier<*>) {
                    invalidApplier()
                }
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(constructor4)
                } else {
                    composer.useNode()
                }
                Updater<ComposeUiNode>(composer).set(measurePolicy4, ComposeUiNode.SetMeasurePolicy)
                Updater<ComposeUiNode>(composer).set(localMap4, ComposeUiNode.SetResolvedCompositionLocals)
                val setCompositeKeyHash4 = ComposeUiNode.SetCompositeKeyHash
                if (composer.inserting || composer.rememberedValue() != compositeKeyHash4) {
                    composer.updateRememberedValue(compositeKeyHash4)
                    composer.apply(compositeKeyHash4, setCompositeKeyHash4)
                }
                factory4(SkippableUpdater(composer), composer, 0)
                composer.startReplaceableGroup(2058660585)
                // DownloadCenter is asked about this id on each pass. While a download is active
                // the progress badge replaces the download icon.
                if (DownloadCenter.isActive(msg2.id)) {
                    composer.startReplaceableGroup(-273954697)
                    ItemDownloadBadge(
                        msg2.id,
                        14.dp,
                        0L,
                        composer,
                        48,
                        4
                    )
                    composer.endReplaceableGroup()
                } else {
                    composer.startReplaceableGroup(97409853)
                    Icon(
                        painter = painterResource(R.drawable.ic_download, composer, 0),
                        contentDescription = stringResource(R.string.action_download, composer, 0),
                        modifier = Modifier.size(12.dp),
                        tint = Color.White,
                        composer,
                        3464,
                        0
                    )
                    composer.endReplaceableGroup()
                }
                composer.endReplaceableGroup()
                composer.endNode()
                composer.endReplaceableGroup()
                composer.endReplaceableGroup()
            }
            composer.endReplaceableGroup()
            // SelectDot and the menu button both sit at TopEnd, so only one of them is present at
            // a time. Each branch has its own group key, so switching mode replaces the slots
            // instead of reusing them.
            if (selectMode) {
                composer.startReplaceableGroup(-1120929156)
                SelectDot(
                    isSel,
                    with(boxScope) { Modifier.align(Alignment.TopEnd) }.padding(4.dp),
                    composer,
                    0,
                    0
                )
            } else {
                composer.startReplaceableGroup(-1120925426)
                // This top-end box holds both the menu button and ItemMenu, so the menu is emitted
                // next to the button that opens it.
                val modifier3 = with(boxScope) { Modifier.align(Alignment.TopEnd) }.padding(2.dp)
                composer.startReplaceableGroup(733328855)
                val measurePolicy5 = rememberBoxMeasurePolicy(
                    Alignment.TopStart,
                    false,
                    composer,
                    0
                )
                composer.startReplaceableGroup(-1323940314)
                val compositeKeyHash5 = composer.compoundKeyHash
                val localMap5 = composer.currentCompositionLocalMap
                val constructor5 = ComposeUiNode.Constructor
                val factory5 = modifierMaterializerOf(modifier3)
                if (composer.applier !is Applier<*>) {
                    invalidApplier()
                }
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(constructor5)
                } else {
                    composer.useNode()
                }
                Updater<ComposeUiNode>(composer).set(measurePolicy5, ComposeUiNode.SetMeasurePolicy)
                Updater<ComposeUiNode>(composer).set(localMap5, ComposeUiNode.SetResolvedCompositionLocals)
                val setCompositeKeyHash5 = ComposeUiNode.SetCompositeKeyHash
                if (composer.inserting || composer.rememberedValue() != compositeKeyHash5) {
                    composer.updateRememberedValue(compositeKeyHash5)
                    composer.apply(compositeKeyHash5, setCompositeKeyHash5)
                }
                factory5(SkippableUpdater(composer), composer, 0)
                composer.startReplaceableGroup(2058660585)
                val modifier4 =
                    Modifier.size(24.dp).clip(CircleShape)
                        .background(Color.Black.copy(alpha = 0.45f))
                composer.startReplaceableGroup(-273932982)
                // Setting menuKey to this cell's key opens its menu. A single shared state means
                // at most one cell's menu is open at once.
                val invalid3 = composer.changed(key)
                var remembered4 = composer.rememberedValue()
                if (invalid3 || remembered4 == Composer.Empty) {
                    remembered4 = { menuKey.value = key }
                    composer.updateRememberedValue(remembered4)
                }
                val onMenuClick = remembered4 as Function0<Unit>
                composer.endReplaceableGroup()
                val menuButton =
                    modifier4.clickable(onClick = onMenuClick)
                val alignment5 = Alignment.Center
                composer.startReplaceableGroup(733328855)
                val measurePolicy6 = rememberBoxMeasurePolicy(
                    alignment5,
                    false,
                    composer,
                    6
                )
                composer.startReplaceableGroup(-1323940314)
                val compositeKeyHash6 = composer.compoundKeyHash
                val localMap6 = composer.currentCompositionLocalMap
                val constructor6 = ComposeUiNode.Constructor
                val factory6 = modifierMaterializerOf(menuButton)
                if (composer.applier !is Applier<*>) {
                    invalidApplier()
                }
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(constructor6)
                } else {
                    composer.useNode()
                }
                Updater<ComposeUiNode>(composer).set(measurePolicy6, ComposeUiNode.SetMeasurePolicy)
                Updater<ComposeUiNode>(composer).set(localMap6, ComposeUiNode.SetResolvedCompositionLocals)
                val setCompositeKeyHash6 = ComposeUiNode.SetCompositeKeyHash
                if (composer.inserting || composer.rememberedValue() != compositeKeyHash6) {
                    composer.updateRememberedValue(compositeKeyHash6)
                    composer.apply(compositeKeyHash6, setCompositeKeyHash6)
                }
                factory6(SkippableUpdater(composer), composer, 0)
                composer.startReplaceableGroup(2058660585)
                Icon(
                    painter = painterResource(R.drawable.ic_more, composer, 0),
                    contentDescription = stringResource(R.string.cd_menu, composer, 0),
                    modifier = Modifier.size(14.dp),
                    tint = Color.White,
                    composer,
                    3464,
                    0
                )
                composer.endReplaceableGroup()
                composer.endNode()
                composer.endReplaceableGroup()
                composer.endReplaceableGroup()
                // The menu is open for this cell when its key is the active menu key
                val expanded = menuKey.value == key
                composer.startReplaceableGroup(-273922805)
                var remembered5 = composer.rememberedValue()
                // The stored lambda has no inputs because it only clears the shared menuKey. It is
                // created once and kept for the life of this slot.
                if (remembered5 == Composer.Empty) {
                    remembered5 = { menuKey.value = null }
                    composer.updateRememberedValue(remembered5)
                }
                val onDismiss = remembered5 as Function0<Unit>
                composer.endReplaceableGroup()
                ItemMenu(
                    msg2,
                    expanded,
                    onDismiss,
                    actions,
                    composer,
                    384
                )
                composer.endReplaceableGroup()
                composer.endNode()
                composer.endReplaceableGroup()
                composer.endReplaceableGroup()
            }
            // The groups and nodes opened above are closed here in reverse order. Every start must
            // stay matched by its end, or the composer's slot structure breaks.
            composer.endReplaceableGroup()
            composer.endReplaceableGroup()
            composer.endNode()
            composer.endReplaceableGroup()
            composer.endReplaceableGroup()
            composer.endReplaceableGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
