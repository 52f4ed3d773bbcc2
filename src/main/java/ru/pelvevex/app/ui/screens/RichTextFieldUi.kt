/*
 * Shows editable rich text and the bar that formats it, both working on one RichFieldState.
 * RichTextField draws the state's value through a visual transformation that swaps in the styled
 * text. It passes each new layout into a shared state that the marker drawer reads when markers
 * are on. RichFormatBar's buttons call actions on that same state and read isOn to highlight
 * themselves. The case menu's open flag lives only in the bar, and each case action resets it
 * after transforming the selection.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.pelvevex.app.R
import ru.pelvevex.app.ui.theme.LocalPelvevexColors

/**
 * Rich-text input over [RichFieldState]: the text is shown with its spans (the state's styledText),
 * list markers are drawn over the layout, and [hint] shows while the field is empty.
 */
@Composable
internal fun RichTextField(
    state: RichFieldState,
    hint: String,
    color: Color,
    modifier: Modifier = Modifier,
    maxLines: Int = 5,
    fontSizeSp: Int = 15,
    markers: Boolean = true,
    blink: Boolean = false,
    onFocusChanged: (Boolean) -> Unit = {},
) {
    // Last text layout, written by RichTextFieldLayoutListener on every layout and read by
    // RichTextFieldMarkers when it draws, so markers line up with the text the field actually laid
    // out.
    val layout = remember { mutableStateOf<TextLayoutResult?>(null) }
    // One style serves the field and the marker measurer, so markers are measured at the same size
    // and colour as the text.
    val style = TextStyle(color = color, fontSize = fontSizeSp.sp)
    // rememberBlinkPhase gets true only when blinking is enabled and at least one attr has kind
    // "blink"; otherwise it is passed false.
    val blinkOn = rememberBlinkPhase(blink && state.attrs.any { it.kind == "blink" })
    val measurer = rememberTextMeasurer()
    // OffsetMapping.Identity maps each offset to itself, so styledText must return text as long as
    // the input or cursor and selection positions no longer match.
    val visual = VisualTransformation { t -> TransformedText(state.styledText(t.text, blinkOn), OffsetMapping.Identity) }
    // Edits go through RichTextFieldValueChange into the state. The marker drawing is added only
    // when markers is true.
    BasicTextField(
        value = state.value,
        onValueChange = RichTextFieldValueChange(state),
        modifier = modifier.onFocusChanged(RichTextFieldFocusChanged(onFocusChanged))
            .then(if (markers) Modifier.drawWithContent(RichTextFieldMarkers(state, measurer, style, layout)) else Modifier),
        textStyle = style,
        maxLines = maxLines,
        visualTransformation = visual,
        onTextLayout = RichTextFieldLayoutListener(layout),
        cursorBrush = SolidColor(LocalPelvevexColors.current.primary),
        decorationBox = { inner ->
            Box {
                // Drawn before inner so the field's text and cursor sit above it; shown only for
                // an empty string, so a lone space already hides the hint.
                if (state.value.text.isEmpty()) Text(hint, color = LocalPelvevexColors.current.textMuted, fontSize = fontSizeSp.sp)
                // The actual editable text; decorationBox must compose it exactly once.
                inner()
            }
        },
    )
}

/** The formatting bar: bold, italic, underline, strike toggles and the case menu for the selection. */
@Composable
internal fun RichFormatBar(state: RichFieldState, modifier: Modifier = Modifier, compact: Boolean = false, onHint: (String) -> Unit = {}) {
    // Handed to the style toggles along with onHint.
    val ctx = LocalContext.current
    val c = LocalPelvevexColors.current
    // Whether the case menu is open. It is kept only while the bar stays composed and starts
    // closed.
    val showCase = remember { mutableStateOf(false) }
    // Local button that closes over the theme colours and compact, so every button shares one look
    // and only its label, style and action differ.
    @Composable
    fun Btn(label: String, desc: String, on: Boolean, st: TextStyle, onClick: () -> Unit) {
        // The label is short, so desc becomes the accessibility description; on tints the
        // background to mark an active style.
        Text(
            label,
            Modifier.clip(RoundedCornerShape(8.dp)).background(if (on) c.primary.copy(alpha = 0.3f) else Color.Transparent)
                .semantics { contentDescription = desc }.clickable(onClick = onClick)
                .padding(horizontal = if (compact) 8.dp else 12.dp, vertical = 6.dp),
            color = c.textPrimary, fontSize = 15.sp, style = st,
        )
    }
    // Scrolls sideways so all buttons stay reachable when the bar is narrower than its contents.
    Row(modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(2.dp)) {
        // Each style button is highlighted while state.isOn reports that style for the selection.
        Btn(stringResource(R.string.qs_bold_short), stringResource(R.string.qs_bold), state.isOn(RichStyle.BOLD), TextStyle(fontWeight = FontWeight.Bold), BoldToggleAction(state, onHint, ctx))
        Btn(stringResource(R.string.qs_italic_short), stringResource(R.string.qs_italic), state.isOn(RichStyle.ITALIC), TextStyle(fontStyle = FontStyle.Italic), ItalicToggleAction(state, onHint, ctx))
        Btn(stringResource(R.string.qs_underline_short), stringResource(R.string.qs_underline), state.isOn(RichStyle.UNDERLINE), TextStyle(textDecoration = TextDecoration.Underline), UnderlineToggleAction(state, onHint, ctx))
        Btn(stringResource(R.string.qs_strike_short), stringResource(R.string.qs_strike), state.isOn(RichStyle.STRIKE), TextStyle(textDecoration = TextDecoration.LineThrough), StrikeToggleAction(state, onHint, ctx))
        // Opens or closes the case menu and stays highlighted while it is open.
        Btn("Aa", "Aa", showCase.value, TextStyle()) { showCase.value = !showCase.value }
        // The case buttons are added to the same row after "Aa", so opening the menu widens the
        // scrolling row.
        if (showCase.value) {
            // Never highlighted; each case action closes the menu after applying.
            Btn("AA", "AA", false, TextStyle(), UpperCaseAction(state, showCase))
            Btn("aa", "aa", false, TextStyle(), LowerCaseAction(state, showCase))
            Btn("Aa.", "Aa.", false, TextStyle(), SentenceCaseAction(state, showCase))
        }
    }
}

/** Case transforms from the format bar; close the case menu after applying. */
private class UpperCaseAction(private val state: RichFieldState, private val showCase: MutableState<Boolean>) : () -> Unit {
    /**
     * Transforms the selection first, then closes the menu.
     */
    override fun invoke() { state.transformSelectionCase(CaseMode.UPPER); showCase.value = false }
}
