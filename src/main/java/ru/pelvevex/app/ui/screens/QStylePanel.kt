/*
 * Shows a style panel over a rich text field and keeps all its UI state in remembered
 * MutableStates: the open tool key, the presets-row flag, the collapsed flag, and the hint text
 * with its counter. A toolbar button sets `open` to a key, and the matching flyout inside
 * SideFlyout writes attributes into RichFieldState, then calls `close` to clear the key. A preset
 * tap gathers its styles and attributes into one applyPreset call, raises a hint through onHint
 * and hides the row. A background tap closes the panel through showPanel: it sets the flag false,
 * and a LaunchedEffect then calls onDismiss. syncHex, setStyles and setShowPanel are plain setters
 * that take the MutableState they write.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideInHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import ru.pelvevex.app.R
import ru.pelvevex.app.ui.components.HUE_STOPS

/** The style presets of the panel's presets row. */
private val QPRESETS = listOf(
    QPreset(R.string.qs_style_normal, emptySet(), align = "left"),
    QPreset(R.string.qs_style_heading, setOf(RichStyle.BOLD), size = "xxl"),
    QPreset(R.string.qs_style_subheading, setOf(RichStyle.BOLD), size = "xl"),
    QPreset(R.string.qs_style_important, setOf(RichStyle.BOLD), color = "ff4d4d"),
    QPreset(R.string.qs_style_warning, setOf(RichStyle.BOLD), color = "ffca3a"),
    QPreset(R.string.qs_style_quote, setOf(RichStyle.ITALIC), color = "c7ccdd", quote = true),
    QPreset(R.string.qs_style_code, setOf(RichStyle.MONO)),
    QPreset(R.string.qs_style_neon, setOf(RichStyle.BOLD), color = "00d4ff"),
    QPreset(R.string.qs_style_congrats, setOf(RichStyle.BOLD), color = "e83cff", size = "l", align = "center"),
    QPreset(R.string.qs_style_blink, emptySet(), blink = "ffe14d"),
)

/** The hex (six lower-case digits) of the colour [hue], [sat], [valv] pick. */
internal fun syncHex(hue: MutableState<Float>, sat: MutableState<Float>, valv: MutableState<Float>, hex: MutableState<String>) {
    // toArgb packs alpha into the top byte, and the 0xFFFFFF mask drops it, so only RGB is
    // printed; %06x zero-pads to six lower-case digits. For example, hue 0, sat 1, value 1 is
    // 0xFFFF0000, which masks to ff0000, and value 0 gives 000000.
    hex.value = "%06x".format(Color.hsv(hue.value, sat.value, valv.value).toArgb() and 0xFFFFFF)
}

/** Shows or hides the presets row; [lastStyleAt] keeps when it last changed. */
internal fun setStyles(lastStyleAt: MutableState<Long>, showStyles: MutableState<Boolean>, value: Boolean) {
    // The wall-clock stamp is written before the flag flips, so anything reading lastStyleAt sees
    // the time of this change.
    lastStyleAt.value = System.currentTimeMillis()
    showStyles.value = value
}

/**
 * When given QStylePanel's showPanel, setting it false makes that panel's LaunchedEffect call
 * onDismiss.
 */
internal fun setShowPanel(showPanel: MutableState<Boolean>, value: Boolean) { showPanel.value = value }

/**
 * The style panel over an editor: it lies at the bottom of the screen over the content it is drawn
 * after, a tap on the background closes it ([onDismiss]). The format bar, then the tools (colour, font,
 * size, alignment, spacing, spoiler, link, lists, quote) whose flyout opens above them, the presets
 * row and a hint that rises over the panel after each style. Collapsed, only the format bar shows.
 */
@Composable
internal fun QStylePanel(state: RichFieldState, onDismiss: () -> Unit) {
    // The Context serves QStylePrefs and the getString calls inside click and semantics lambdas,
    // where stringResource cannot be called because those lambdas are not composable.
    val ctx = LocalContext.current
    val showPanel = remember { mutableStateOf(true) }
    // The effect restarts each time showPanel changes, and it calls onDismiss only when the value
    // has turned false. Nothing here sets it back to true.
    LaunchedEffect(showPanel.value) { if (!showPanel.value) onDismiss() }
    // The remember has no key, so the collapsed pref is read once on first composition, and later
    // changes to the pref are not picked up.
    val collapsed = remember { mutableStateOf(QStylePrefs.collapsed(ctx)) }
    // Holds the key of the open flyout, or null. The when below handles color, font, size, align,
    // spacing and link; any other key would show an empty flyout.
    val open = remember { mutableStateOf<String?>(null) }
    val showStyles = remember { mutableStateOf(false) }
    val lastStyleAt = remember { mutableStateOf(0L) }
    val hint = remember { mutableStateOf<String?>(null) }
    // The counter rises on every hint, so StyleHint, which is keyed on it, replays even when the
    // same text repeats. Applying Heading twice gives counter values 1 and then 2.
    val hintNonce = remember { mutableStateOf(0) }
    val onHint: (String) -> Unit = { hint.value = it; hintNonce.value++ }
    val close = { open.value = null }
    // Tapping the open tool closes it, and tapping another tool switches to that one. With open =
    // "font", tool("font") gives null and tool("size") gives "size".
    fun tool(key: String) { open.value = if (open.value == key) null else key }
    // If the current line already has this list kind, it is set to "" to clear it; otherwise the
    // kind is written, so going from bullet to number replaces it in one tap.
    fun list(kind: String) = state.setLineAttr("list", if (state.lineAttrValue("list") == kind) "" else kind)
    // The full-screen box catches taps outside the panel for PanelDismisser and pins the panel to
    // the bottom.
    Box(Modifier.fillMaxSize().pointerInput(Unit) { detectTapGestures(onTap = PanelDismisser(showPanel)) }, contentAlignment = Alignment.BottomCenter) {
        // The empty detectTapGestures on the panel consumes its taps, so they never reach the
        // outer dismiss detector. The outer 8 dp is the margin, and the inner 8 dp pads the
        // content inside the rounded background.
        Column(
            Modifier.fillMaxWidth().navigationBarsPadding().imePadding().padding(8.dp)
                .clip(RoundedCornerShape(16.dp)).background(Color(0xF21A2028)).pointerInput(Unit) { detectTapGestures { } }
                .padding(8.dp),
        ) {
            // Placed first in the column, so the hint sits on top of everything else in the panel.
            StyleHint(hint, hintNonce)
            // When collapsed, the flyout, the presets row and the tool row are skipped, and only
            // the format-bar row and the Reset/Done row remain.
            if (!collapsed.value) {
                open.value?.let { key ->
                    SideFlyout(key) {
                        when (key) {
                            "color" -> ColorFlyout(state) { close(); onHint(ctx.getString(R.string.qs_color)) }
                            "font" -> Column {
                                // Each font is listed under its own family so it previews itself;
                                // an empty name is shown as "Sans".
                                RICH_FONTS.forEach { (k, name) ->
                                    Text(
                                        name.ifEmpty { "Sans" }, Modifier.fillMaxWidth().clickable(onClick = FontPickAction(state, k, close)).padding(8.dp),
                                        color = Color.White, fontSize = 15.sp, fontFamily = richFontFamily(k),
                                    )
                                }
                            }
                            "size" -> FlyoutRow { RICH_SIZES.forEach { (k, _) -> Box(Modifier.clickable(onClick = SizeFlyoutPickAction(state, k, close)).padding(10.dp)) { sizeFlyoutLabel(k) } } }
                            "align" -> FlyoutRow {
                                // Each triple is the attribute value, its icon and its
                                // accessibility label; a pick writes the value and closes the
                                // flyout.
                                listOf(
                                    Triple("left", R.drawable.ic_align_left, R.string.qs_align_left), Triple("center", R.drawable.ic_align_center, R.string.qs_align_center),
                                    Triple("right", R.drawable.ic_align_right, R.string.qs_align_right),
                                ).forEach { (a, ico, desc) ->
                                    Icon(painterResource(ico), stringResource(desc), Modifier.clickable(onClick = AlignPickAction(state, a, close)).padding(10.dp).size(20.dp), tint = Color.White)
                                }
                            }
                            "spacing" -> FlyoutRow {
                                // "normal" is stored as "" to clear the ls attribute, while tight
                                // and wide are stored by key. Each label previews its own spacing
                                // through richLetterSpacingEm.
                                listOf("tight" to R.string.qs_tight, "normal" to R.string.qs_style_normal, "wide" to R.string.qs_wide).forEach { (k, label) ->
                                    Text(
                                        stringResource(label), Modifier.clickable { state.setAttr("ls", if (k == "normal") "" else k); close() }.padding(10.dp),
                                        color = Color.White, fontSize = 14.sp, letterSpacing = richLetterSpacingEm(k).em,
                                    )
                                }
                            }
                            "link" -> LinkFlyout(state, close)
                        }
                    }
                }
                // The presets row shows only while showStyles is true and the panel is expanded.
                if (showStyles.value) FlyoutRow {
                    QPRESETS.forEach { p ->
                        val name = stringResource(p.nameRes)
                        Text(
                            name,
                            Modifier.clip(RoundedCornerShape(10.dp)).background(Color.White.copy(alpha = 0.08f)).clickable {
                                // Only the preset's non-null fields become entries. Congrats gives
                                // color=e83cff and size=l, while Normal gives an empty map. Align
                                // and quote are passed separately.
                                val attrs = listOfNotNull(p.color?.let { "color" to it }, p.size?.let { "size" to it }, p.blink?.let { "blink" to it }).toMap()
                                state.applyPreset(p.styles, attrs, p.align, p.quote)
                                onHint(name)
                                // The StylesHide object is built and invoked at once, after the
                                // preset and the hint, instead of being handed over as a click
                                // handler.
                                StylesHide(lastStyleAt, showStyles)()
                            }.padding(horizontal = 12.dp, vertical = 8.dp),
                            color = p.color?.let { Color(richColorArgb(it)) } ?: Color.White, fontSize = 14.sp,
                            fontWeight = if (RichStyle.BOLD in p.styles) FontWeight.Bold else FontWeight.Normal,
                        )
                    }
                }
                // The tool row scrolls sideways, so every button stays reachable on narrow
                // screens.
                Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), verticalAlignment = Alignment.CenterVertically) {
                    // The presets button is highlighted only while no flyout is open, even though
                    // the presets row can still show under an open flyout.
                    ToolBtn(open.value == null && showStyles.value, { StylesToggle(lastStyleAt, showStyles)() }, QStyleStylesIcon)
                    ToolBtn(open.value == "color", { tool("color") }) {
                        // When the selection has no color attribute, the swatch is white.
                        val cur = state.attrValue("color")
                        // The label comes from ctx.getString because the semantics block cannot
                        // call stringResource.
                        Box(Modifier.size(18.dp).clip(CircleShape).background(if (cur != null) Color(richColorArgb(cur)) else Color.White).border(1.dp, Color.White, CircleShape)
                            .semantics { contentDescription = ctx.getString(R.string.qs_text_color) })
                    }
                    ToolBtn(open.value == "font", { tool("font") }, QStyleFontIcon)
                    ToolBtn(open.value == "size", { tool("size") }, QStyleSizeIcon)
                    ToolBtn(open.value == "align", { tool("align") }) {
                        Icon(painterResource(R.drawable.ic_align_left), stringResource(R.string.qs_align), Modifier.size(18.dp), tint = Color.White)
                    }
                    ToolBtn(open.value == "spacing", { tool("spacing") }, QStyleSpacingIcon)
                    // Spoiler toggles at once, with no flyout, and still raises a hint.
                    ToolBtn(state.isOn(RichStyle.SPOILER), { state.toggle(RichStyle.SPOILER); onHint(ctx.getString(R.string.qs_scratch)) }, QStyleSpoilerIcon)
                    ToolBtn(open.value == "link", { tool("link") }, QStyleLinkIcon)
                    // Highlighted when the current line's list attribute equals bullet; the next
                    // line does the same for number.
                    ToolBtn(state.lineAttrValue("list") == "bullet", { list("bullet") }, QStyleBulletListIcon)
                    ToolBtn(state.lineAttrValue("list") == "number", { list("number") }, QStyleNumberListIcon)
                    // Quote toggles directly and, unlike spoiler, raises no hint.
                    ToolBtn(state.isQuoteOn(), { state.toggleQuote() }, QStyleQuoteIcon)
                }
            }
            // The format bar takes all width left over by the expand or collapse button, and it
            // shows whether or not the panel is collapsed.
            Row(verticalAlignment = Alignment.CenterVertically) {
                RichFormatBar(state, Modifier.weight(1f), compact = true, onHint = onHint)
                // The collapse action also gets `open`, while the expand action only gets the
                // collapsed flag.
                if (collapsed.value) ToolBtn(false, ExpandStylePanel(ctx, collapsed)) { Icon(painterResource(R.drawable.ic_plus), stringResource(R.string.qs_all), Modifier.size(16.dp), tint = Color.White) }
                else ToolBtn(false, CollapseStylePanel(ctx, collapsed, open)) { Icon(painterResource(R.drawable.ic_minus), stringResource(R.string.qs_compact), Modifier.size(16.dp), tint = Color.White) }
            }
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                // Reset clears formatting but leaves the panel open.
                TextButton(onClick = { state.clearFormatting() }) { Text(stringResource(R.string.qs_reset)) }
                // Done calls onDismiss directly, without going through showPanel.
                TextButton(onClick = onDismiss) { Text(stringResource(R.string.action_done)) }
            }
        }
    }
}

@Composable
private fun ToolBtn(on: Boolean, onClick: () -> Unit, icon: @Composable () -> Unit) {
    // Clip comes before background and clickable, so both the highlight and the ripple stay inside
    // the rounded corners. The 18% white marks a button that is on.
    Box(
        Modifier.clip(RoundedCornerShape(8.dp)).background(if (on) Color.White.copy(alpha = 0.18f) else Color.Transparent).clickable(onClick = onClick).padding(8.dp),
        contentAlignment = Alignment.Center,
    ) { icon() }
}

@Composable
private fun FlyoutRow(content: @Composable () -> Unit) {
    // Every call gets its own scroll state, with 6 dp gaps between items and 6 dp below the row.
    Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(bottom = 6.dp), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) { content() }
}

/** A tool's flyout: it slides in from the side once shown, anew for each tool. */
@Composable
private fun SideFlyout(key: String, content: @Composable () -> Unit) {
    // The flag is remembered per key and starts false. Switching tools resets it, and the effect,
    // also keyed on key, runs again. AnimatedVisibility only animates the false-to-true change, so
    // the slide-in replays for each tool.
    val visible = remember(key) { mutableStateOf(false) }
    LaunchedEffect(key, block = SideFlyoutShowEffect(visible))
    AnimatedVisibility(visible.value, enter = slideInHorizontally(initialOffsetX = SideFlyoutOffset) + fadeIn()) { SideFlyoutBody(content) }
}

/** The hint that rises and fades over the panel after a style was applied. */
@Composable
private fun StyleHint(hint: MutableState<String?>, nonce: MutableState<Int>) {
    // The Animatables outlive single hints. Fade starts at 0, and riseY starts at an 8 dp downward
    // offset.
    val fade = remember { Animatable(0f) }
    val riseY = remember { Animatable(8f) }
    val visible = remember { mutableStateOf(false) }
    // With counter 0 no hint has been raised yet, so nothing shows until the first onHint.
    LaunchedEffect(nonce.value) { if (nonce.value > 0) visible.value = true }
    if (visible.value) {
        // Keyed on the counter, so each new hint restarts the bubble effect, which also receives
        // `visible`.
        LaunchedEffect(nonce.value, block = StyleHintBubbleEffect(fade, riseY, visible))
        Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            // The offset lambda reads riseY while the text is being placed, so the rising motion
            // moves it without recomposing the text.
            Text(
                hint.value.orEmpty(),
                Modifier.offset { IntOffset(0, riseY.value.dp.roundToPx()) }.graphicsLayer(StyleHintGraphicsLayer(fade))
                    .clip(RoundedCornerShape(10.dp)).background(Color.Black.copy(alpha = 0.6f)).padding(horizontal = 10.dp, vertical = 4.dp),
                color = Color.White, fontSize = 13.sp,
            )
        }
    }
}

/**
 * Swatches (recent colours first, then the palette) and a custom colour from the hue strip and the
 * saturation/value square; the picked colour goes to the recent ones.
 */
@Composable
private fun ColorFlyout(state: RichFieldState, onPicked: () -> Unit) {
    val ctx = LocalContext.current
    // The custom picker starts at hue 200 with full saturation and value.
    val hue = remember { mutableStateOf(200f) }
    val sat = remember { mutableStateOf(1f) }
    val valv = remember { mutableStateOf(1f) }
    // hex is filled inside remember, so the first frame already shows the starting colour.
    val hex = remember { mutableStateOf("").also { syncHex(hue, sat, valv, it) } }
    // Both sizes start at 1 px until onSizeChanged reports the measured size.
    val hueW = remember { mutableStateOf(1) }
    val svSize = remember { mutableStateOf(IntOffset(1, 1)) }
    Column {
        // Recent colours come first. distinct keeps the first occurrence, so a palette colour that
        // is also recent shows once, in the recent position.
        FlyoutRow {
            (QStylePrefs.recentColors(ctx) + RICH_COLORS.map { it.first }).distinct().forEach { h ->
                Box(Modifier.size(26.dp).clip(CircleShape).background(Color(richColorArgb(h))).clickable(onClick = ColorPickAction(state, h) { QStylePrefs.addRecentColor(ctx, h); onPicked() }))
            }
        }
        // Two layers make the square. The horizontal white-to-hue layer sets saturation from left
        // to right, and the vertical transparent-to-black layer lowers value going down. The
        // gesture handler gets hex so it can keep it in step.
        Box(
            Modifier.fillMaxWidth().height(110.dp).clip(RoundedCornerShape(8.dp))
                .background(Brush.horizontalGradient(listOf(Color.White, Color.hsv(hue.value, 1f, 1f))))
                .background(Brush.verticalGradient(listOf(Color.Transparent, Color.Black)))
                .onSizeChanged(SvSizeCallback(svSize)).pointerInput(Unit) { svGestures(svSize, sat, valv, hue, hex) }
                .semantics { contentDescription = ctx.getString(R.string.qs_custom_color) },
        ) {
            // The thumb is 14 px converted to dp, so it is 14 physical pixels on any density.
            val thumb = with(LocalDensity.current) { 14.toDp() }
            Box(Modifier.offset(SvThumbOffset(sat, svSize, valv)).size(thumb).border(2.dp, Color.White, CircleShape))
        }
        // The hue strip also gets sat, valv and hex, so dragging it can refresh the hex for the
        // current saturation and value.
        Box(
            Modifier.padding(vertical = 8.dp).fillMaxWidth().height(18.dp).clip(RoundedCornerShape(9.dp)).background(Brush.horizontalGradient(HUE_STOPS))
                .onSizeChanged(HueWidthCallback(hueW)).pointerInput(Unit) { hueGestures(hueW, hue, sat, valv, hex) }
                .semantics { contentDescription = ctx.getString(R.string.qs_color) },
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The preview swatch and the label follow hex, so they update after every drag.
            Box(Modifier.size(22.dp).clip(CircleShape).background(Color(richColorArgb(hex.value))))
            Text("#" + hex.value, Modifier.padding(horizontal = 8.dp).weight(1f), color = Color.White, fontSize = 14.sp)
            // Apply uses the hex in the current composition and saves it among the recent colours
            // before closing.
            TextButton(onClick = ColorPickAction(state, hex.value) { QStylePrefs.addRecentColor(ctx, hex.value); onPicked() }) { Text(stringResource(R.string.qs_apply)) }
        }
    }
}

/**
 * The link's address; the selection the flyout was opened with becomes the link (the message field's
 * selection collapses once the address field takes focus), or the address is inserted at the caret.
 */
@Composable
private fun LinkFlyout(state: RichFieldState, onDone: () -> Unit) {
    val url = remember { mutableStateOf("") }
    // The selection is captured on first composition, before the address field takes focus and
    // collapses the message field's selection.
    val sel = remember { state.value.selection }
    Row(Modifier.fillMaxWidth().padding(bottom = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.weight(1f).clip(RoundedCornerShape(8.dp)).background(Color.White.copy(alpha = 0.08f)).padding(10.dp)) {
            // The placeholder sits under the field in the same box and shows only while the
            // address is empty.
            if (url.value.isEmpty()) Text(stringResource(R.string.qs_link_url), color = Color.White.copy(alpha = 0.5f), fontSize = 14.sp)
            BasicTextField(url.value, { url.value = it }, Modifier.fillMaxWidth(), singleLine = true, textStyle = TextStyle(color = Color.White, fontSize = 14.sp), cursorBrush = SolidColor(Color.White))
        }
        // A blank address applies nothing but still closes the flyout; otherwise the address is
        // trimmed first.
        TextButton(onClick = { if (url.value.isNotBlank()) state.applyLink(url.value.trim(), sel); onDone() }) { Text(stringResource(R.string.qs_apply)) }
    }
}
