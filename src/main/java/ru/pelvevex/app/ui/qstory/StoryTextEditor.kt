/*
 * Edits a story text caption: every setting lives in remembered state, and the result goes to
 * onDone on «Done», or to onCancel if the text is blank or Back is pressed. The caption is drawn
 * as stacked layers that share one TextStyle: a Canvas for per-line plates, an outlined Text for
 * the stroke, and the BasicTextField on top. The field's TextLayoutResult is fed back so the
 * plates match the real line geometry. The keyboard height is read from IME insets and saved
 * through EmojiPrefs, and the emoji panel uses it as its height. Palette expansion, the emoji
 * toggle and eyedropper mode each show or hide the keyboard and are unwound by Back.
 */
package ru.pelvevex.app.ui.qstory

import android.content.res.Configuration
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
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
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.TextUnitType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import ru.pelvevex.app.R
import ru.pelvevex.app.ui.components.QPalette
import ru.pelvevex.app.ui.screens.EmojiPanel
import ru.pelvevex.app.ui.screens.EmojiPrefs
import ru.pelvevex.app.ui.screens.eatTouches
import ru.pelvevex.app.ui.screens.prevGraphemeStart

/**
 * Редактор текстовой подписи сториса: полупрозрачный фон, поле ввода,
 * сверху — «Готово» (пустой текст + «Готово» ≡ отмена), снизу над
 * клавиатурой — панель текущего инструмента и полоса инструментов:
 * ШРИФТ, ЦВЕТ (палитра + пипетка), ПЛАШКА, ОБВОДКА, ВЫРАВНИВАНИЕ,
 * плюс переключатель панели эмодзи. Слева — вертикальный слайдер размера.
 */
@Composable
fun StoryTextEditor(
    initial: StoryTextObject?,
    canvasWidthPx: Int,
    /** Пипетка для ЦВЕТА ТЕКСТА: экранная (x,y) → цвет. null = без пипетки. */
    pickColorAt: ((Float, Float) -> Int)?,
    onCancel: () -> Unit,
    onDone: (String, StoryTextStyle, Int, Int, Int?, Int?, Float) -> Unit,
) {
    // A blank string opens an empty editor; all fields below fall back to defaults only when no
    // initial object is given.
    var text by remember { mutableStateOf(initial?.text ?: "") }
    var style by remember { mutableStateOf(initial?.style ?: StoryTextStyle.CLASSIC) }
    // Colors are ARGB ints passed to Color(Int), so -1 (0xFFFFFFFF) is opaque white.
    var color by remember { mutableStateOf(initial?.color ?: -1) }
    // Alignment code: 0 = start, 1 = center, 2 = end; any other value falls through to center in
    // both mappings below.
    var align by remember { mutableStateOf(initial?.align ?: 1) }
    var bgColor by remember { mutableStateOf(initial?.bgColor) }
    var strokeColor by remember { mutableStateOf(initial?.strokeColor) }
    // Font size as a fraction of the canvas width; 0.10 on a 1080 px canvas gives 108 px text.
    var sizeFrac by remember { mutableStateOf(initial?.sizeFrac ?: 0.10f) }
    var tool by remember { mutableStateOf(TextTool.FONT) }
    var picking by remember { mutableStateOf(false) }
    var paletteOpen by remember { mutableStateOf(false) }
    var emojiOpen by remember { mutableStateOf(false) }
    /** Геометрия раскладки — рисовать плашку ПОД РЕАЛЬНЫЙ текст, любой шрифт. */
    var textLayout by remember { mutableStateOf<TextLayoutResult?>(null) }

    // Shared by the initial focus, the palette effect and the emoji toggle to put the caret back
    // in the field.
    val fr = remember { FocusRequester() }
    val keyboard = LocalSoftwareKeyboardController.current
    val ctx = LocalContext.current
    val density = LocalDensity.current
    // The saved keyboard height is kept separately per orientation.
    val isLand = LocalConfiguration.current.orientation == Configuration.ORIENTATION_LANDSCAPE

    val imeBottomPx = WindowInsets.ime.getBottom(density)
    val navBottomPx = WindowInsets.navigationBars.getBottom(density)
    val navBottomDp = with(density) { navBottomPx.toDp() }
    // The starting guess is the saved keyboard height plus the navigation bar, in dp; the IME
    // effect below replaces it once a real keyboard is measured.
    var kbContentHeight by remember {
        mutableStateOf(
            (EmojiPrefs.keyboardHeight(ctx, isLand).dp + navBottomDp)
        )
    }

    // Re-keyed on every IME inset change, so the 140 ms delay is cancelled and restarted while the
    // keyboard animates, and only a settled height is recorded.
    LaunchedEffect(imeBottomPx) {
        // Insets within 100 px of the nav bar are treated as "no keyboard" and ignored.
        if (imeBottomPx > navBottomPx + 100) {
            delay(140)
            // Keyboard-only height in dp, e.g. (1000 − 126) px / 2.625 ≈ 332 dp, which is in range
            // and saved.
            val h = ((imeBottomPx - navBottomPx) / density.density).toInt()
            if (h in 150..520) {
                EmojiPrefs.setKeyboardHeight(ctx, isLand, h)
                // The whole inset, nav bar included, becomes the emoji panel height; it is left
                // alone while the panel is open so the panel does not resize under the user.
                if (!emojiOpen) kbContentHeight = with(density) { imeBottomPx.toDp() }
            }
        }
    }

    LaunchedEffect(Unit) {
        // runCatching absorbs the exception requestFocus throws if the requester is not attached
        // to a node yet.
        runCatching { fr.requestFocus() }
    }
    // Also runs once on first composition with false, which focuses the field and raises the
    // keyboard.
    LaunchedEffect(paletteOpen) {
        if (paletteOpen) {
            emojiOpen = false
            keyboard?.hide()
        } else {
            runCatching { fr.requestFocus() }
            keyboard?.show()
        }
    }

    // Back closes the innermost mode first: eyedropper, then expanded palette, and only then
    // cancels the whole editor.
    BackHandler {
        when {
            picking -> picking = false
            paletteOpen -> paletteOpen = false
            else -> onCancel()
        }
    }

    // Whitespace-only text counts as blank, so «Done» on it behaves like cancel; the argument
    // order must match the onDone signature.
    fun commit() {
        if (text.isBlank()) onCancel() else onDone(text, style, color, align, bgColor, strokeColor, sizeFrac)
    }

    val textAlign = when (align) {
        0 -> TextAlign.Start
        2 -> TextAlign.End
        else -> TextAlign.Center
    }

    // The translucent black layer dims the story canvas behind the editor.
    Box(
        modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.35f)),
    ) {
        // Поглощение тапов мимо панелей.
        Box(modifier = Modifier.matchParentSize().eatTouches())

        // Пипетка поверх всего: тап выбирает цвет текста под пальцем.
        if (picking && pickColorAt != null) {
            // The tap offset is local to this full-size overlay box and is passed unchanged to
            // pickColorAt; picking is then cleared, which brings the normal editor back.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .pointerInput(Unit) {
                        detectTapGestures { offset ->
                            color = pickColorAt(offset.x, offset.y)
                            picking = false
                        }
                    },
            ) {
                Text(
                    stringResource(R.string.tool_eyedropper_hint),
                    color = Color.White,
                    fontSize = 13.sp,
                    modifier = Modifier
                        .align(Alignment.TopCenter)
                        .statusBarsPadding()
                        .padding(top = 24.dp),
                )
            }
            // While picking, nothing after this line is composed: the field, toolbars and slider
            // disappear until a tap picks a color.
            return@Box
        }

        // Контейнер контента. Слева 64dp — место под вертикальный слайдер
        // размера; снизу — место под полосу инструментов.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(start = 64.dp, end = 24.dp, top = 160.dp, bottom = if (paletteOpen) 380.dp else 320.dp),
            contentAlignment = Alignment.TopCenter,
        ) {
            // Слои текста (плашка, обводка, поле ввода) с одинаковой раскладкой,
            // чтобы плашка совпадала с реальным текстом.
            val textOnColor = StoryPlate.textColorOn(color, bgColor)
            // Neon adds a glow in the chosen text color: a shadow with zero offset and blur radius
            // 24.
            val neonGlow = if (style == StoryTextStyle.NEON)
                androidx.compose.ui.graphics.Shadow(Color(color), androidx.compose.ui.geometry.Offset.Zero, 24f)
            else null
            // The stroke Text and the field both use this style, so their glyphs and line breaks
            // coincide; the px size is converted to sp through the current density.
            val baseStyle = TextStyle(
                fontSize = with(density) { (sizeFrac * canvasWidthPx).toSp() },
                color = Color(textOnColor),
                background = Color.Transparent,
                textAlign = textAlign,
                fontFamily = if (style == StoryTextStyle.TYPEWRITER) FontFamily.Monospace else FontFamily.SansSerif,
                fontWeight = when (style) {
                    StoryTextStyle.STRONG -> FontWeight.Bold
                    StoryTextStyle.MODERN -> FontWeight.Light
                    StoryTextStyle.NEON -> FontWeight.Medium
                    else -> FontWeight.Normal
                },
                letterSpacing = if (style == StoryTextStyle.MODERN) 0.14f.em else TextUnit.Unspecified,
                shadow = neonGlow,
            )

            // Plates need the last layout from the field, so they show up one frame after it and
            // are skipped for blank text; the Canvas is composed first, so it paints under the
            // text.
            bgColor?.let { plate ->
                textLayout?.takeIf { text.isNotBlank() }?.let { layout ->
                    androidx.compose.foundation.Canvas(modifier = Modifier.matchParentSize()) {
                        val px = sizeFrac * canvasWidthPx
                        val r = StoryPlate.radius(px)
                        val hPad = StoryPlate.sidePad(px)
                        val vPad = StoryPlate.vPad(px)
                        // Each line gets its own rounded rectangle, widened by hPad on both sides
                        // and vPad above and below its real bounds, so lines of different length
                        // get plates of different width.
                        for (i in 0 until layout.lineCount) {
                            val l = layout.getLineLeft(i)
                            val rr = layout.getLineRight(i)
                            val w = rr - l
                            // Empty lines have zero width and get no plate.
                            if (w <= 0f) continue
                            val top = layout.getLineTop(i) - vPad
                            val bot = layout.getLineBottom(i) + vPad
                            drawRoundRect(
                                color = Color(plate),
                                topLeft = androidx.compose.ui.geometry.Offset(l - hPad, top),
                                size = androidx.compose.ui.geometry.Size(w + 2f * hPad, bot - top),
                                cornerRadius = androidx.compose.ui.geometry.CornerRadius(r, r),
                            )
                        }
                    }
                }
            }

            strokeColor?.let { stroke ->
                if (text.isNotBlank()) {
                    // The outline is 8% of the font size in px, at least 1 px; e.g. 108 px text
                    // gives an 8.64 px stroke.
                    val strokePx = (sizeFrac * canvasWidthPx * 0.08f).coerceAtLeast(1f)
                    // Same text and style as the field, drawn with a Stroke draw style in the
                    // stroke color; it sits under the field, so the filled glyphs cover its inner
                    // half.
                    Text(
                        text = text,
                        style = baseStyle.copy(
                            color = Color(stroke),
                            background = Color.Transparent,
                            drawStyle = androidx.compose.ui.graphics.drawscope.Stroke(width = strokePx),
                        ),
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            }

            // onTextLayout stores each new layout in state, which recomposes the plate Canvas with
            // the current line geometry.
            BasicTextField(
                value = text,
                onValueChange = { text = it },
                textStyle = baseStyle,
                onTextLayout = { textLayout = it },
                cursorBrush = SolidColor(Color(textOnColor)),
                modifier = Modifier.fillMaxWidth().focusRequester(fr),
            )
        }

        // «Готово» сверху справа.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The weighted spacer pushes «Done» to the right edge.
            Spacer(Modifier.weight(1f))
            Text(
                stringResource(R.string.action_done),
                color = Color.White,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier
                    .clickable { commit() }
                    .padding(horizontal = 8.dp, vertical = 10.dp),
            )
        }

        // Снизу над клавиатурой: панель текущего инструмента, полоса
        // инструментов и, по запросу, панель эмодзи.
        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .then(
                    if (emojiOpen) Modifier
                    else Modifier.navigationBarsPadding().imePadding().padding(bottom = 10.dp)
                ),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top,
        ) {
            // The panel above the tool strip changes with the selected tool; each one writes
            // straight into the editor state, so the preview updates live.
            when (tool) {
                TextTool.FONT -> LazyRow(
                    contentPadding = PaddingValues(horizontal = 16.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // One button per StoryTextStyle value, all with the same icon and label; only
                    // the active highlight tells them apart.
                    items(StoryTextStyle.values().size) { i ->
                        val st = StoryTextStyle.values()[i]
                        ToolButton(
                            R.drawable.ic_font,
                            stringResource(R.string.qs_font),
                            active = style == st,
                        ) { style = st }
                    }
                }
                // The eyedropper button is offered only when the caller gave a picker; it switches
                // on picking mode.
                TextTool.COLOR -> QPalette(
                    selected = color,
                    onColor = { c -> color = c },
                    expanded = paletteOpen,
                    onExpandedChange = { o -> paletteOpen = o },
                    withEyedropper = pickColorAt != null,
                    onEyedropper = { picking = true },
                )
                TextTool.ALIGN -> Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Pairs of alignment code and icon; the codes match the textAlign mapping
                    // above.
                    listOf(
                        0 to R.drawable.ic_align_left,
                        1 to R.drawable.ic_align_center,
                        2 to R.drawable.ic_align_right,
                    ).forEach { (a, ico) ->
                        ToolButton(ico, stringResource(R.string.qs_align), active = align == a) { align = a }
                    }
                }
                // The plate palette allows alpha and a "none" entry that removes the plate by
                // setting bgColor to null.
                TextTool.BG -> QPalette(
                    selected = bgColor,
                    onColor = { c -> bgColor = c },
                    expanded = paletteOpen,
                    onExpandedChange = { o -> paletteOpen = o },
                    withAlpha = true,
                    withNone = true,
                    onNone = { bgColor = null },
                    noneLabel = stringResource(R.string.tool_plate),
                )
                // Like the plate palette but without alpha; "none" removes the outline.
                TextTool.STROKE -> QPalette(
                    selected = strokeColor,
                    onColor = { c -> strokeColor = c },
                    expanded = paletteOpen,
                    onExpandedChange = { o -> paletteOpen = o },
                    withNone = true,
                    onNone = { strokeColor = null },
                    noneLabel = stringResource(R.string.tool_stroke),
                )
            }

            Spacer(Modifier.height(10.dp))

            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Opening the emoji panel hides the keyboard; closing it refocuses the field first
                // so show() has a target.
                ToolButton(
                    if (emojiOpen) R.drawable.ic_keyboard else R.drawable.ic_emoji,
                    stringResource(if (emojiOpen) R.string.cd_keyboard else R.string.cd_emoji),
                ) {
                    emojiOpen = !emojiOpen
                    if (emojiOpen) {
                        keyboard?.hide()
                    } else {
                        runCatching { fr.requestFocus() }
                        keyboard?.show()
                    }
                }
                Spacer(Modifier.weight(1f))

                // Смена инструмента закрывает развёрнутую палитру.
                val pick: (TextTool) -> Unit = remember {
                    { t ->
                        paletteOpen = false
                        tool = t
                    }
                }
                ToolButton(
                    R.drawable.ic_font,
                    stringResource(R.string.qs_font),
                    active = tool == TextTool.FONT,
                ) { pick(TextTool.FONT) }
                ToolButton(
                    R.drawable.ic_text_color,
                    stringResource(R.string.qs_color),
                    active = tool == TextTool.COLOR,
                ) { pick(TextTool.COLOR) }
                ToolButton(
                    R.drawable.ic_text_bg,
                    stringResource(R.string.tool_plate),
                    active = tool == TextTool.BG,
                ) { pick(TextTool.BG) }
                ToolButton(
                    R.drawable.ic_text_stroke,
                    stringResource(R.string.tool_stroke),
                    active = tool == TextTool.STROKE,
                ) { pick(TextTool.STROKE) }
                // The align button's icon shows the current alignment, not just the tool.
                val alignIcon = when (align) {
                    0 -> R.drawable.ic_align_left
                    2 -> R.drawable.ic_align_right
                    else -> R.drawable.ic_align_center
                }
                ToolButton(
                    alignIcon,
                    stringResource(R.string.qs_align),
                    active = tool == TextTool.ALIGN,
                ) { pick(TextTool.ALIGN) }
            }

            // The panel takes kbContentHeight, so it fills the space the keyboard used; the Column
            // drops its IME padding while the panel is open.
            if (emojiOpen) {
                Spacer(Modifier.height(10.dp))
                // Picked emoji are appended to the end of the text, not at the caret. Backspace
                // cuts the text at the index prevGraphemeStart returns for its end and leaves
                // empty text as it is.
                EmojiPanel(
                    height = kbContentHeight,
                    onPick = { text += it },
                    onBackspace = { if (text.isNotEmpty()) text = text.substring(0, prevGraphemeStart(text, text.length)) },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }

        // Вертикальный слайдер размера текста слева.
        StoryVerticalSlider(
            value = sizeFrac,
            onValue = { sizeFrac = it },
            modifier = Modifier
                .align(Alignment.CenterStart)
                .padding(start = 4.dp, bottom = 260.dp),
        )
    }
}

/**
 * Turns a Float into an em unit, relative to font size; the MODERN style uses it for 0.14 em
 * letter spacing.
 */
private val Float.em: TextUnit get() = TextUnit(this, TextUnitType.Em)

@Composable
private fun TextTool(icon: Int, description: String, active: Boolean = false, onClick: () -> Unit) {
    val interaction = remember { MutableInteractionSource() }
    Box(
        modifier = Modifier
            .size(44.dp).clip(CircleShape)
            .background(if (active) Color.White else Color.Black.copy(alpha = 0.3f))
            .clickable(interactionSource = interaction, indication = null, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(painterResource(icon), description, modifier = Modifier.size(20.dp), tint = if (active) Color.Black else Color.White)
    }
}

/**
 * A 44 dp round toggle: white with a black icon when active, dark translucent with a white icon
 * otherwise; indication is null, so taps show no ripple.
 */
@Composable
private fun ToolButton(icon: Int, desc: String, active: Boolean = false, onClick: () -> Unit) {
    val interaction = remember { MutableInteractionSource() }
    Box(
        modifier = Modifier
            .size(44.dp).clip(CircleShape)
            .background(if (active) Color.White else Color.Black.copy(alpha = 0.3f))
            .clickable(interactionSource = interaction, indication = null, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(painterResource(icon), desc, modifier = Modifier.size(20.dp), tint = if (active) Color.Black else Color.White)
    }
}

/**
 * Vertical drag slider mapping finger height to a value in [min, max], with min at the bottom; the
 * editor uses it for sizeFrac.
 */
@Composable
fun StoryVerticalSlider(
    value: Float,
    onValue: (Float) -> Unit,
    modifier: Modifier = Modifier,
    min: Float = 0.04f,
    max: Float = 0.26f,
) {
    // The touch area has the same height as the drawn track, so the pointer math and the thumb
    // position share one scale.
    val track = 190.dp
    Box(
        modifier = modifier
            .width(56.dp)
            .height(track)
            .pointerInput(Unit) {
                // A hand-written press-and-drag loop: it waits for a pressed first pointer, then
                // follows it until it is released or a frame has no changes.
                awaitPointerEventScope {
                    // Высота пальца на дорожке → значение в [min, max], низ = min.
                    fun setFrom(py: Float) {
                        val trackPx = size.height.toFloat()
                        // The y position is measured from the top, so it is inverted and clamped;
                        // e.g. on a 380 px track, y = 95 gives f = 0.75, i.e. 0.04 + 0.75 × 0.22 =
                        // 0.205.
                        val f = ((trackPx - py) / trackPx).coerceIn(0f, 1f)
                        onValue(min + f * (max - min))
                    }
                    while (true) {
                        // Only the first change of each event is read, so extra fingers are
                        // ignored.
                        val c = awaitPointerEvent().changes.firstOrNull() ?: continue
                        if (!c.pressed) continue
                        // Consuming the change keeps parents and siblings from also handling the
                        // drag.
                        c.consume()
                        setFrom(c.position.y)
                        while (true) {
                            val ch = awaitPointerEvent().changes.firstOrNull() ?: break
                            if (!ch.pressed) break
                            ch.consume()
                            setFrom(ch.position.y)
                        }
                    }
                }
            },
        contentAlignment = Alignment.Center,
    ) {
        // The thin track line, centered in the 56 dp touch column.
        Box(
            Modifier.width(3.dp).height(track)
                .clip(RoundedCornerShape(2.dp)).background(Color.White.copy(alpha = 0.35f))
        )
        // Reverse of setFrom: the value is normalized to 0..1 and clamped, so out-of-range values
        // pin the thumb to an end.
        val f = ((value - min) / (max - min)).coerceIn(0f, 1f)
        // The thumb is lifted by bottom padding; e.g. value 0.10 gives f ≈ 0.273 and a lift of 190
        // × 0.273 × 0.92 ≈ 47.7 dp.
        val filled = track * f * 0.92f
        Box(
            Modifier.padding(bottom = filled).align(Alignment.BottomCenter)
                .size(16.dp).clip(androidx.compose.foundation.shape.CircleShape)
                .background(Color.White)
        )
    }
}
