/*
 * Renders caption strings that may carry inline tags. CaptionText uses hasRich to choose between
 * plain Text and RichBlocksView. RichBlocksView keeps a per-text spoiler flag and a blink phase,
 * and re-parses the text into blocks whenever either changes. Each block is drawn with tappable
 * links, tap-to-reveal spoilers, an optional list marker and a gradient bar for quotes.
 * rememberBlinkPhase drives blinking by toggling state from a coroutine.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.ClickableText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun CaptionText(text: String, color: Color, fontSizeSp: Int = 14, modifier: Modifier = Modifier) {
    // Untagged strings skip parsing entirely, so a tag that hasRich does not list would be shown
    // as raw markup.
    if (hasRich(text)) {
        RichBlocksView(text, color, fontSizeSp, modifier)
    } else {
        androidx.compose.material3.Text(
            text = text, modifier = modifier, color = color,
            fontSize = fontSizeSp.sp,
        )
    }
}

@Composable
internal fun RichBlocksView(text: String, color: Color, fontSizeSp: Int = 15, modifier: Modifier = Modifier) {
    // Keyed on text, so a new caption starts hidden again. One flag serves all blocks, so
    // revealing any spoiler reveals every spoiler in the caption.
    var revealed by androidx.compose.runtime.remember(text) { mutableStateOf(false) }
    val hasBlink = androidx.compose.runtime.remember(text) { hasBlink(text) }
    // Called on every composition to keep composable call order stable. Without blink it stays
    // true, so the blocks below are not re-parsed.
    val blinkPhase = rememberBlinkPhase(hasBlink)
    // revealed and blinkPhase are keys, so each 500 ms blink flip re-parses the whole text.
    val blocks = androidx.compose.runtime.remember(text, revealed, blinkPhase) {
        parseRichBlocks(text, revealed, blinkPhase)
    }
    val uriHandler = androidx.compose.ui.platform.LocalUriHandler.current
    val textStyle = androidx.compose.ui.text.TextStyle(
        color = color, fontSize = fontSizeSp.sp,
    )
    Column(modifier = modifier) {
        for (block in blocks) {
            // These two checks pick one of three renderers per block: link-capable, whole-block
            // spoiler tap, or plain.
            val hasUrl = block.text.getStringAnnotations("URL", 0, block.text.length).isNotEmpty()
            val hasSpoiler = block.text.getStringAnnotations("SPOILER", 0, block.text.length).isNotEmpty()
            val content: @Composable () -> Unit = {
                if (hasUrl) {
                    // onClick gets a character offset. Querying annotations over the range
                    // off..off finds the one covering the tapped character. A link at that offset
                    // wins over a spoiler.
                    ClickableText(
                        text = block.text,
                        style = textStyle,
                        onClick = { off ->
                            val ann = block.text.getStringAnnotations("URL", off, off).firstOrNull()
                            if (ann != null) {
                                // runCatching absorbs failures from openUri, such as a URI no app
                                // can handle, so a bad link does not crash the screen.
                                runCatching { uriHandler.openUri(ann.item) }
                            } else if (!revealed &&
                                block.text.getStringAnnotations("SPOILER", off, off).isNotEmpty()
                            ) {
                                // A spoiler inside a block that also has a link is only revealed
                                // by tapping the spoiler's own characters.
                                revealed = true
                            }
                        },
                    )
                } else if (hasSpoiler && !revealed) {
                    // Once revealed is true, this block falls through to the plain Text branch and
                    // stops being clickable.
                    androidx.compose.material3.Text(
                        text = block.text,
                        modifier = Modifier.clickable { revealed = true },
                        style = textStyle,
                    )
                } else {
                    androidx.compose.material3.Text(text = block.text, style = textStyle)
                }
            }
            val body: @Composable () -> Unit = {
                if (block.listMarker != null) {
                    // The marker is a separate Text in a Row, so wrapped lines of the content stay
                    // indented past the marker.
                    Row(modifier = Modifier.padding(vertical = 1.dp)) {
                        androidx.compose.material3.Text(
                            text = block.listMarker + " ", style = textStyle,
                        )
                        content()
                    }
                } else {
                    content()
                }
            }
            if (block.quote) {
                // IntrinsicSize.Min sizes the Row to its content, so fillMaxHeight on the bar
                // matches the quoted text's height instead of being unbounded.
                Row(modifier = Modifier.padding(vertical = 3.dp).height(IntrinsicSize.Min)) {
                    Box(
                        modifier = Modifier
                            .width(3.dp)
                            .fillMaxHeight()
                            .clip(RoundedCornerShape(2.dp))
                            .background(ru.pelvevex.app.ui.theme.LocalPelvevexColors.current.brandGradient),
                    )
                    Spacer(Modifier.width(8.dp))
                    body()
                }
            } else {
                body()
            }
        }
    }
}

// Учитываем все обрабатываемые теги, включая <a href> и <spoiler>,
// иначе текст пойдёт простым путём и покажет сырые теги.
fun hasRich(text: String): Boolean =
    text.contains("<b>")
        || text.contains("<i>")
        || text.contains("<u>")
        || text.contains("<s>")
        || text.contains("<code>")
        || text.contains("<blockquote>")
        || text.contains("<a href=\"")
        || text.contains("<spoiler>")
        || text.contains("<list=")
        || text.contains("<align=")
        || text.contains("<lh=")
        || ATTR_KINDS.any { text.contains("<$it=") }

/** Blink phase for blinking text: flips every 500 ms while [enabled], steady "on" otherwise. */
@Composable
internal fun rememberBlinkPhase(enabled: Boolean): Boolean {
    var on by androidx.compose.runtime.remember { mutableStateOf(true) }
    androidx.compose.runtime.LaunchedEffect(enabled) {
        // Reset on each change of enabled, so turning blinking off leaves the text visible rather
        // than stuck hidden.
        on = true
        // The loop only ends when the effect is cancelled, either by enabled changing or by
        // leaving composition.
        if (enabled) while (true) { kotlinx.coroutines.delay(500); on = !on }
    }
    return on
}
