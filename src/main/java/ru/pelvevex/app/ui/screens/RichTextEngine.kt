/*
 * Parses a small tag markup into a ParsedModel of decoded text plus index ranges, then renders
 * that model in several forms. The markup has inline tags such as <b>, attribute tags such as
 * <color=...>, block tags such as <blockquote>, <align=...> and <list=...>, links and four HTML
 * entities. The renderers produce a Compose AnnotatedString, per-line RichBlock lists, a one-line
 * preview, an Android Spannable, HTML and plain text. Every renderer starts with
 * parseMarkupToModel, so all ranges are half-open [start, end) offsets into the decoded text, not
 * into the markup. Spoiler masking replaces characters one for one, so the same ranges fit masked
 * and unmasked text. The remap, merge and remove helpers edit these range lists after a text edit
 * or a style toggle.
 */
package ru.pelvevex.app.ui.screens

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.text.style.CharacterStyle
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.TypefaceSpan
import android.text.style.UnderlineSpan
import android.util.Patterns

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.ParagraphStyle
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.em

import java.text.BreakIterator
import java.util.Locale

import ru.pelvevex.app.R

const val LIST_INDENT_SP = 20f

// Палитра цветов текста: id -> ARGB
val RICH_COLORS: List<Pair<String, Long>> = listOf(
    "ffffff" to 0xFFFFFFFF,
    "c7ccdd" to 0xFFC7CCDD,
    "00d4ff" to 0xFF00D4FF,
    "3ab0ff" to 0xFF3AB0FF,
    "3a86ff" to 0xFF3A86FF,
    "8a2cff" to 0xFF8A2CFF,
    "e83cff" to 0xFFE83CFF,
    "ff5da2" to 0xFFFF5DA2,
    "ff4d4d" to 0xFFFF4D4D,
    "ff9f1c" to 0xFFFF9F1C,
    "ffca3a" to 0xFFFFCA3A,
    "ffe14d" to 0xFFFFE14D,
    "a3e635" to 0xFFA3E635,
    "34c759" to 0xFF34C759,
    "2dd4bf" to 0xFF2DD4BF,
    "b5651d" to 0xFFB5651D,
)

// Размер (em-множитель): id -> множитель, лейбл px — см. richSizeLabel ниже
val RICH_SIZES: List<Pair<String, Float>> = listOf(
    "xs" to 0.85f,
    "s" to 0.92f,
    "m" to 1.00f,
    "l" to 1.15f,
    "xl" to 1.40f,
    "xxl" to 1.70f,
)

// Шрифты тела: id -> имя шрифта (пусто = системный)
val RICH_FONTS: List<Pair<String, String>> = listOf(
    "sans" to "",
    "montserrat" to "Montserrat",
    "golos" to "Golos Text",
    "noto" to "Noto Sans",
    "lato" to "Lato",
    "source" to "Source Sans",
    "robotomono" to "Roboto Mono",
    "bonanova" to "Bona Nova",
    "comfortaa" to "Comfortaa",
)

/**
 * The bundled families are built once at file level and returned by richFontFamily, so every span
 * with the same font key shares one FontFamily instance.
 */
private val fMontserrat = FontFamily(Font(R.font.montserrat))
private val fGolos = FontFamily(Font(R.font.golos))
private val fNoto = FontFamily(Font(R.font.noto))
private val fLato = FontFamily(Font(R.font.lato))
private val fSource = FontFamily(Font(R.font.source))
private val fRobotoMono = FontFamily(Font(R.font.robotomono))
private val fBonaNova = FontFamily(Font(R.font.bonanova))
private val fComfortaa = FontFamily(Font(R.font.comfortaa))

// Маркеры-фон: id -> ARGB
val RICH_MARKERS: List<Pair<String, Long>> = listOf(
    "ffe14d" to 0xFFFFE14D,
    "ff9f1c" to 0xFFFF9F1C,
    "ff4d4d" to 0xFFFF4D4D,
    "ff5da2" to 0xFFFF5DA2,
    "8a2cff" to 0xFF8A2CFF,
    "3a86ff" to 0xFF3A86FF,
    "00d4ff" to 0xFF00D4FF,
    "34c759" to 0xFF34C759,
)

private const val QUOTE_TINT_ARGB = 0xFF9AA6C8
/**
 * Used for explicit links and bare URLs in buildAnnotated.
 */
private const val LINK_ARGB = 0xFF00D4FF
/**
 * Used as both text and background color for hidden spoilers, so the block characters that masking
 * puts in their place merge into a solid bar.
 */
private const val SPOILER_MASK_ARGB = 0xFF3A4160
const val BLINK_PERIOD_MS = 600L
/**
 * Background alpha of a blink span in the on and off phases, chosen through the blinkOn flag
 * passed to blinkSpanStyle.
 */
private const val BLINK_ALPHA_ON = 0.85f
private const val BLINK_ALPHA_OFF = 0.10f
/**
 * Refers to the same list as RICH_MARKERS, so blink colors are exactly the marker colors.
 */
val RICH_BLINKS = RICH_MARKERS

// Межбуквенный интервал: ключ -> em
val RICH_LETTER_SPACINGS: List<Pair<String, Float>> = listOf(
    "tight" to -0.03f,
    "normal" to 0f,
    "wide" to 0.12f,
)

// Межстрочный интервал: ключ -> множитель
val RICH_LINE_HEIGHTS: List<Pair<String, Float>> = listOf(
    "compact" to 1.00f,
    "normal" to 1.25f,
    "loose" to 1.60f,
)

/**
 * The six kinds that parseMarkupToModel records through pushAttr; "lh" and "list" are kept apart
 * as line attributes and are not in this list.
 */
val ATTR_KINDS: List<String> = listOf("color", "size", "font", "mark", "ls", "blink")

/**
 * Splits the rendered text into RichBlock entries: each list line becomes its own block with a
 * bullet or "N." marker, and runs of plain lines sharing one quote flag become one block. Blocks
 * are cut out of the fully built AnnotatedString with subSequence, so they keep all styles and
 * annotations.
 */
fun parseRichBlocks(markup: String, reveal: Boolean = false, blinkOn: Boolean = true): List<RichBlock> {
    val model = parseMarkupToModel(markup)
    // reveal and blinkOn are passed through, so blocks show the same spoiler state and blink phase
    // as parseRich would.
    val full = buildAnnotated(model, reveal, blinkOn)
    val n = model.text.length
    // Empty text still yields one empty block, so the caller never gets an empty list.
    if (n == 0) return listOf(RichBlock(false, null, full))
    // Per-character maps of quote membership and list kind; each line is classified by the entry
    // at its first character, which for an empty line is its own '\n'.
    val q = BooleanArray(n)
    model.quotes.forEach { b ->
        for (i in b.start.coerceIn(0, n) until b.end.coerceIn(0, n)) q[i] = true
    }
    val lineList = arrayOfNulls<String>(n)
    model.lineAttrs.filter { it.kind == "list" }.forEach { a ->
        for (i in a.start.coerceIn(0, n) until a.end.coerceIn(0, n)) lineList[i] = a.value
    }
    val blocks = mutableListOf<RichBlock>()
    // Подряд идущие строки без списка с одинаковым признаком цитаты сливаются
    // в один блок; каждая строка списка — отдельный блок со своим маркером.
    var runStart = -1
    var runQ = false
    // Strips only leading and trailing newlines of [a, b); inner blank lines stay. For example
    // "\n\nab\n\ncd\n" over the whole range gives "ab\n\ncd".
    fun trimNl(a: Int, b: Int): AnnotatedString {
        var s0 = a
        var e0 = b
        while (s0 < e0 && model.text[s0] == '\n') s0++
        while (e0 > s0 && model.text[e0 - 1] == '\n') e0--
        return if (e0 > s0) full.subSequence(s0, e0) else AnnotatedString("")
    }
    // Closes the open run at end, drops it if it held only newlines, and resets runStart so the
    // next plain line opens a new run.
    fun flush(end: Int) {
        if (runStart < 0) return
        val txt = trimNl(runStart, end)
        if (txt.length > 0) blocks += RichBlock(runQ, null, txt)
        runStart = -1
    }
    var num = 0
    var pos = 0
    while (pos < n) {
        val nl = model.text.indexOf('\n', pos)
        val lineEnd = if (nl < 0) n else nl
        // nlEnd steps past the newline; for a last line without '\n' it equals n and ends the
        // loop.
        val nlEnd = if (lineEnd < n) lineEnd + 1 else n
        val list = lineList[pos]
        val isQ = q[pos]
        if (list != null) {
            flush(pos)
            // Lines number, number, bullet, number get "1.", "2.", "•", "1.", because a bullet or
            // plain line resets num to 0. The counter advances before the emptiness check, so a
            // numbered line that trims to nothing still uses up a number.
            num = if (list == "number") num + 1 else 0
            val line = trimNl(pos, lineEnd)
            // A list block takes the quote flag of its line's first character, so a quoted list
            // line is both quoted and marked.
            if (line.length > 0) blocks += RichBlock(isQ, if (list == "number") "$num." else "•", line)
        } else {
            num = 0
            if (runStart < 0) {
                runStart = pos; runQ = isQ
            } else if (runQ != isQ) {
                flush(pos); runStart = pos; runQ = isQ
            }
            // isQ совпадает — пустые строки (\n) внутри run'а остаются в тексте блока
        }
        pos = nlEnd
    }
    // Closes the last run at the end of the text.
    flush(n)
    // Fallback when every line trimmed to nothing, e.g. text of only newlines: one unquoted block
    // holding the full text.
    if (blocks.isEmpty()) blocks += RichBlock(false, null, full)
    return blocks
}

// FontFamily по ключу шрифта
fun richFontFamily(key: String): FontFamily = when (key) {
    "montserrat" -> fMontserrat
    "golos" -> fGolos
    "noto" -> fNoto
    "lato" -> fLato
    "source" -> fSource
    "robotomono", "mono" -> fRobotoMono
    "bonanova", "serif" -> fBonaNova
    "comfortaa", "cursive" -> fComfortaa
    else -> FontFamily.Default
}

// Цвет по id палитры или по hex; не распознан — белый
fun richColorArgb(hex: String): Long {
    // Palette ids are stored lower-case without '#', so "#3A86FF" finds "3a86ff". A value outside
    // the palette is parsed as hex behind an "ff" alpha byte, e.g. "123456" gives 0xFF123456;
    // non-hex input falls back to white.
    val k = hex.removePrefix("#").lowercase()
    RICH_COLORS.firstOrNull { it.first == k }?.let { return it.second }
    return ("ff" + hex.removePrefix("#")).toLongOrNull(16) ?: 0xFFFFFFFF
}

/**
 * Unknown keys give 1f, the same as "m".
 */
fun richSizeEm(key: String): Float = RICH_SIZES.firstOrNull { it.first == key }?.second ?: 1f

/**
 * Unknown keys give 0f, the same as "normal".
 */
fun richLetterSpacingEm(key: String): Float =
    RICH_LETTER_SPACINGS.firstOrNull { it.first == key }?.second ?: 0f

/**
 * Unknown keys give 1.25f, the same as "normal".
 */
fun richLineHeightMul(key: String): Float =
    RICH_LINE_HEIGHTS.firstOrNull { it.first == key }?.second ?: 1.25f

// Атрибутный спан в SpanStyle
fun attrSpanStyle(kind: String, value: String): SpanStyle = when (kind) {
    "color" -> SpanStyle(color = Color(richColorArgb(value)))
    "size" -> SpanStyle(fontSize = richSizeEm(value).em)
    "mark" -> SpanStyle(background = Color(richColorArgb(value)).copy(alpha = 0.38f))
    "font" -> SpanStyle(fontFamily = richFontFamily(value))
    "ls" -> SpanStyle(letterSpacing = richLetterSpacingEm(value).em)
    else -> SpanStyle()
}

// Мигающий фон: альфа BLINK_ALPHA_ON во включённой фазе, BLINK_ALPHA_OFF — в выключенной
fun blinkSpanStyle(hex: String, on: Boolean): SpanStyle =
    SpanStyle(background = Color(richColorArgb(hex)).copy(
        alpha = if (on) BLINK_ALPHA_ON else BLINK_ALPHA_OFF))

// Однострочное превью: переводы строк заменены пробелами, спойлеры замаскированы;
// цвет/маркер/шрифт и базовые стили сохраняются.
fun parseRichPreview(markup: String): AnnotatedString {
    // The preview keeps only color, mark and font attributes, inline styles and explicit links;
    // size, letter spacing, blink, quotes, alignment, line height and bare URLs are not rendered.
    val model = parseMarkupToModel(markup)
    // Masking runs before newlines become spaces, and both are one-for-one replacements, so model
    // ranges still index the preview text.
    val text = maskScratch(model.text, model.spans).replace('\n', ' ')
    val n = text.length
    if (n == 0) return AnnotatedString("")
    val b = AnnotatedString.Builder()
    b.append(text)
    model.attrs.forEach { a ->
        val s0 = a.start.coerceIn(0, n); val e0 = a.end.coerceIn(0, n)
        if (e0 <= s0) return@forEach
        when (a.kind) {
            "color" -> b.addStyle(SpanStyle(color = Color(richColorArgb(a.value))), s0, e0)
            "mark" -> b.addStyle(SpanStyle(
                background = Color(richColorArgb(a.value)).copy(alpha = 0.38f)), s0, e0)
            "font" -> b.addStyle(SpanStyle(fontFamily = richFontFamily(a.value)), s0, e0)
        }
    }
    // SPOILER adds nothing in this pass because the mask style is applied after all others.
    model.spans.forEach { s ->
        val s0 = s.start.coerceIn(0, n); val e0 = s.end.coerceIn(0, n)
        if (e0 <= s0) return@forEach
        when (s.style) {
            RichStyle.BOLD -> b.addStyle(SpanStyle(fontWeight = FontWeight.Bold), s0, e0)
            RichStyle.ITALIC -> b.addStyle(SpanStyle(fontStyle = FontStyle.Italic), s0, e0)
            RichStyle.UNDERLINE -> b.addStyle(
                SpanStyle(textDecoration = TextDecoration.Underline), s0, e0)
            RichStyle.STRIKE -> b.addStyle(
                SpanStyle(textDecoration = TextDecoration.LineThrough), s0, e0)
            RichStyle.MONO -> b.addStyle(SpanStyle(fontFamily = richFontFamily("mono")), s0, e0)
            RichStyle.SPOILER -> {}
        }
    }
    // Only explicit links are styled here, with the same color value as LINK_ARGB; no URL
    // annotation is attached.
    model.links.forEach { l ->
        val s0 = l.start.coerceIn(0, n); val e0 = l.end.coerceIn(0, n)
        if (e0 <= s0) return@forEach
        b.addStyle(SpanStyle(color = Color(0xFF00D4FF),
            textDecoration = TextDecoration.Underline), s0, e0)
    }
    // Спойлер закрашивается сплошным цветом маски (текст и фон)
    model.spans.filter { it.style == RichStyle.SPOILER }.forEach { sp ->
        val s0 = sp.start.coerceIn(0, n); val e0 = sp.end.coerceIn(0, n)
        if (e0 <= s0) return@forEach
        // Added last, so the mask color lies over any color, marker or link style on the same
        // range.
        b.addStyle(SpanStyle(color = Color(SPOILER_MASK_ARGB), background = Color(SPOILER_MASK_ARGB)), s0, e0)
    }
    return b.toAnnotatedString()
}

/**
 * A raw substring test on the markup. An escaped "&lt;blink=" does not match, while any literal
 * "<blink=" does, closed or not.
 */
fun hasBlink(markup: String): Boolean = markup.contains("<blink=")

// Позиция после правки: внутри удалённого диапазона схлопывается в delStart,
// после него сдвигается на delta
private fun mapIndex(x: Int, delStart: Int, delEnd: Int, delta: Int): Int = when {
    // Deleting [5,8) and inserting 1 char gives delta -2: x=3 stays 3, x=6 collapses to 5, x=10
    // becomes 8. In a pure insertion (delStart == delEnd) a position equal to delStart stays put,
    // so a range starting at the insertion point grows over the new text while a range ending
    // there does not.
    x <= delStart -> x
    x >= delEnd -> x + delta
    else -> delStart
}

/**
 * Moves both ends of each align block through mapIndex for an edit that replaces [delStart,
 * delEnd) with insLen chars, and drops blocks that collapse to zero length; block [6,7) under a
 * deletion of [5,8) becomes [5,5) and is dropped.
 */
internal fun remapAligns(aligns: List<AlignBlock>, delStart: Int, delEnd: Int, insLen: Int): List<AlignBlock> {
    val d = insLen - (delEnd - delStart)
    return aligns.mapNotNull {
        val ns = mapIndex(it.start, delStart, delEnd, d); val ne = mapIndex(it.end, delStart, delEnd, d)
        if (ne > ns) it.copy(start = ns, end = ne) else null
    }
}

/**
 * Merges overlapping or touching blocks with the same alignment value, e.g. center [0,4) and
 * center [4,9) become [0,9); blocks with different values stay separate even if they overlap.
 * Output is grouped by value, not sorted by position.
 */
internal fun mergeAligns(aligns: List<AlignBlock>): List<AlignBlock> {
    val out = ArrayList<AlignBlock>()
    aligns.filter { it.end > it.start }.groupBy { it.align }.forEach { (_, sp) ->
        var cur: AlignBlock? = null
        for (sp2 in sp.sortedBy { it.start }) {
            cur = when {
                cur == null -> sp2
                sp2.start <= cur.end -> cur.copy(end = maxOf(cur.end, sp2.end))
                else -> { out += cur; sp2 }
            }
        }
        cur?.let { out += it }
    }
    return out
}

// Слияние перекрывающихся и соприкасающихся атрибутных спанов одного (kind, value)
internal fun mergeAttrs(attrs: List<AttrSpan>): List<AttrSpan> {
    // Grouping by (kind, value) keeps two colors with different values apart; within a group [0,3)
    // and [3,5) become [0,5). Zero-length spans are filtered out first.
    val out = ArrayList<AttrSpan>()
    attrs.filter { it.end > it.start }
        .groupBy { it.kind to it.value }
        .forEach { (_, sp) ->
            var cur: AttrSpan? = null
            for (s in sp.sortedBy { it.start }) {
                cur = when {
                    cur == null -> s
                    s.start <= cur.end -> cur.copy(end = maxOf(cur.end, s.end))
                    else -> { out += cur; s }
                }
            }
            cur?.let { out += it }
        }
    return out
}

/**
 * Same mapping as remapAligns, applied to quote blocks.
 */
internal fun remapBlocks(blocks: List<QuoteBlock>, delStart: Int, delEnd: Int, insLen: Int): List<QuoteBlock> {
    val d = insLen - (delEnd - delStart)
    return blocks.mapNotNull {
        val ns = mapIndex(it.start, delStart, delEnd, d); val ne = mapIndex(it.end, delStart, delEnd, d)
        if (ne > ns) it.copy(ns, ne) else null
    }
}

/**
 * Kind and value are kept and only positions move, so text inserted at the start of an attribute
 * span takes that attribute while text inserted at its end does not.
 */
internal fun remapAttrs(attrs: List<AttrSpan>, delStart: Int, delEnd: Int, insLen: Int): List<AttrSpan> {
    val d = insLen - (delEnd - delStart)
    return attrs.mapNotNull {
        val ns = mapIndex(it.start, delStart, delEnd, d); val ne = mapIndex(it.end, delStart, delEnd, d)
        if (ne > ns) it.copy(start = ns, end = ne) else null
    }
}

/**
 * A link whose whole text is deleted collapses and is dropped together with its URL.
 */
internal fun remapLinks(links: List<LinkSpan>, delStart: Int, delEnd: Int, insLen: Int): List<LinkSpan> {
    val d = insLen - (delEnd - delStart)
    return links.mapNotNull {
        val ns = mapIndex(it.start, delStart, delEnd, d); val ne = mapIndex(it.end, delStart, delEnd, d)
        if (ne > ns) it.copy(start = ns, end = ne) else null
    }
}

/**
 * Same mapping for inline style spans; each span keeps its style.
 */
internal fun remapSpans(spans: List<RichSpan>, delStart: Int, delEnd: Int, insLen: Int): List<RichSpan> {
    val d = insLen - (delEnd - delStart)
    return spans.mapNotNull {
        val ns = mapIndex(it.start, delStart, delEnd, d); val ne = mapIndex(it.end, delStart, delEnd, d)
        if (ne > ns) it.copy(start = ns, end = ne) else null
    }
}

// Слияние перекрывающихся и соприкасающихся цитат
internal fun mergeBlocks(blocks: List<QuoteBlock>): List<QuoteBlock> {
    // Quotes have no kind or value, so all blocks are merged in one pass sorted by start; a block
    // starting inside or at the end of the current one extends it.
    val out = ArrayList<QuoteBlock>()
    var cur: QuoteBlock? = null
    for (b in blocks.filter { it.end > it.start }.sortedBy { it.start }) {
        cur = when {
            cur == null -> b
            b.start <= cur.end -> cur.copy(end = maxOf(cur.end, b.end))
            else -> { out += cur; b }
        }
    }
    cur?.let { out += it }
    return out
}

/**
 * Renders the markup as HTML: one div per text line, with class "q" for quoted lines, "li" for
 * list lines and "p" otherwise. Inside each div, runs of characters with the same styles,
 * attributes and link become one span or anchor. All text and attribute values pass through
 * htmlEscape.
 */
fun richMarkupToHtml(markup: String): String {
    val model = parseMarkupToModel(markup)
    val text = model.text
    val n = text.length
    // Empty text gives an empty string, not one empty div.
    if (n == 0) return ""
    // Посимвольные карты стилей и атрибутов
    val styles = Array(n) { mutableSetOf<RichStyle>() }
    model.spans.forEach { s ->
        for (i in s.start.coerceIn(0, n) until s.end.coerceIn(0, n)) styles[i].add(s.style)
    }
    val attrMaps = Array(n) { HashMap<String, String>() }
    model.attrs.forEach { a ->
        for (i in a.start.coerceIn(0, n) until a.end.coerceIn(0, n)) attrMaps[i][a.kind] = a.value
    }
    val linkAt = arrayOfNulls<String>(n)
    model.links.forEach { l ->
        for (i in l.start.coerceIn(0, n) until l.end.coerceIn(0, n)) linkAt[i] = l.url
    }
    val q = BooleanArray(n)
    model.quotes.forEach { b ->
        for (i in b.start.coerceIn(0, n) until b.end.coerceIn(0, n)) q[i] = true
    }
    val alignAt = arrayOfNulls<String>(n)
    model.aligns.forEach { a ->
        for (i in a.start.coerceIn(0, n) until a.end.coerceIn(0, n)) alignAt[i] = a.align
    }
    val lineMaps = Array(n) { HashMap<String, String>() }
    model.lineAttrs.forEach { a ->
        for (i in a.start.coerceIn(0, n) until a.end.coerceIn(0, n)) lineMaps[i][a.kind] = a.value
    }
    // Сигнатура символа: стили, атрибуты и ссылка; соседи с одинаковой сигнатурой идут одним прогоном
    fun sig(i: Int): String {
        // Sorting makes the signature independent of set and map iteration order. Quote, alignment
        // and line attributes are not part of it because they are applied per line.
        val st = styles[i].sortedBy { it.name }.joinToString(",") { it.name }
        val at = attrMaps[i].entries.sortedBy { it.key }.joinToString(",") { "${it.key}=${it.value}" }
        return st + "|" + at + "|" + (linkAt[i] ?: "")
    }
    fun runHtml(a: Int, e: Int): String {
        // The run's CSS comes from its first character alone, which holds because every character
        // in the run has the same signature.
        val st = styles[a]
        val at = attrMaps[a]
        val css = ArrayList<String>()
        if (RichStyle.BOLD in st) css += "font-weight:700"
        if (RichStyle.ITALIC in st) css += "font-style:italic"
        val deco = ArrayList<String>()
        if (RichStyle.UNDERLINE in st) deco += "underline"
        if (RichStyle.STRIKE in st) deco += "line-through"
        if (deco.isNotEmpty()) css += "text-decoration:" + deco.joinToString(" ")
        // <code> takes precedence over a font attribute, since both would write font-family.
        if (RichStyle.MONO in st) {
            css += "font-family:" + htmlFontFamily("mono")
        } else {
            at["font"]?.let { css += "font-family:" + htmlFontFamily(it) }
        }
        // Color values are resolved through richColorArgb and written as six hex digits, so
        // palette ids, "#"-prefixed and bare hex all give a valid CSS color.
        at["color"]?.let { css += "color:#" + htmlColorHex(it) }
        at["size"]?.let { css += "font-size:${richSizeEm(it)}em" }
        // The appended "61" is an alpha byte that makes an eight-digit CSS color; 0x61 is 97, and
        // 97/255 is about 0.38, the marker alpha that attrSpanStyle uses. Blink is written at full
        // alpha together with class "bl".
        at["mark"]?.let { css += "background:#" + htmlColorHex(it) + "61;border-radius:3px;padding:0 2px" }
        at["blink"]?.let { css += "background:#" + htmlColorHex(it) + ";border-radius:3px;padding:0 2px" }
        at["ls"]?.let { css += "letter-spacing:${richLetterSpacingEm(it)}em" }
        val spoiler = RichStyle.SPOILER in st
        var body = htmlEscape(text.substring(a, e)).replace("\n", "<br>")
        // Class "sp" marks spoilers, whose text is written unmasked, and "bl" marks blink runs. A
        // span is written when either the CSS or the class list is non-empty, so a spoiler with no
        // other styles gets an empty style attribute.
        val cls = listOfNotNull(if (spoiler) "sp" else null, if (at["blink"] != null) "bl" else null)
            .joinToString(" ")
        if (css.isNotEmpty() || cls.isNotEmpty()) {
            body = "<span class=\"$cls\" style=\"${css.joinToString(";")}\">$body</span>"
        }
        // htmlHref returns null for a rejected scheme, and the run is then written without an
        // anchor.
        val url = linkAt[a]?.let { htmlHref(it) }
        return if (url != null) "<a href=\"${htmlEscape(url)}\" target=\"_blank\">$body</a>" else body
    }
    val sb = StringBuilder()
    var lineStart = 0
    var numPos = 0
    var prevList: String? = null
    // The loop runs to n inclusive so the last line is written even without a trailing newline;
    // "a\n" yields two divs, the second holding only <br>.
    for (i in 0..n) {
        if (i == n || text[i] == '\n') {
            // safeStart is read only when i > lineStart, and then lineStart < n, so there it
            // equals lineStart; the other branch only keeps the index in range.
            val safeStart = if (lineStart < n) lineStart else (lineStart - 1).coerceAtLeast(0)
            val isQ = i > lineStart && q[safeStart]
            val list = if (i > lineStart) lineMaps[safeStart]["list"] else null
            val align = if (i > lineStart) alignAt[safeStart] else null
            val lh = if (i > lineStart) lineMaps[safeStart]["lh"] else null
            // Позиция в нумерации: нумерованный после нумерованного растёт,
            // первый номер — 1, не номер — 0
            numPos = if (list == "number") (if (prevList == "number") numPos + 1 else 1) else 0
            // Lines number, number, plain, number get "1.", "2.", nothing, "1.", since a plain or
            // empty line sets prevList to null.
            prevList = list
            val styleAttr = buildList {
                // "left" is the default and writes no CSS; any other value is escaped and written
                // as given, e.g. text-align:center.
                if (align != null && align != "left") add("text-align:${htmlEscape(align)}")
                // Goes through richLineHeightMul, so an unknown key is written as 1.25.
                if (lh != null) add("line-height:${richLineHeightMul(lh)}")
            }.let { if (it.isEmpty()) "" else " style=\"${it.joinToString(";")}\"" }
            // Строка режется на прогоны с одинаковой сигнатурой
            val inner = StringBuilder()
            if (i > lineStart) {
                var k = lineStart
                while (k < i) {
                    val sig = sig(k)
                    var e = k + 1
                    while (e < i && sig(e) == sig) e++
                    inner.append(runHtml(k, e))
                    k = e
                }
            } else {
                inner.append("<br>") // пустая строка держится высотой
            }
            // A quoted list line gets class "q" but still gets its marker.
            val cls = if (isQ) "q" else if (list != null) "li" else "p"
            val marker = when (list) { "bullet" -> "•&nbsp;"; "number" -> "$numPos.&nbsp;"; else -> "" }
            sb.append("<div class=\"$cls\"$styleAttr>$marker")
            sb.append(inner)
            sb.append("</div>")
            lineStart = i + 1
        }
    }
    return sb.toString()
}

/**
 * '&' is replaced first so the entities made by the later replacements are not escaped again; "<"
 * becomes "&lt;", not "&amp;lt;".
 */
private fun htmlEscape(s: String): String =
    s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

// Цвет для CSS: шесть hex-цифр RGB без '#'
private fun htmlColorHex(value: String): String =
    String.format(Locale.ROOT, "%06x", richColorArgb(value) and 0xFFFFFFL)

// Адрес ссылки для href; схемы, исполняющие код в браузере, не выводятся
private fun htmlHref(url: String): String? {
    // Every char up to and including space, tabs and newlines among them, is removed, and the rest
    // is lower-cased only for the test, so " Java\tScript:x" is rejected; an accepted url is
    // returned unchanged.
    val probe = url.filter { it > ' ' }.lowercase(Locale.ROOT)
    return if (probe.startsWith("javascript:") || probe.startsWith("vbscript:") ||
        probe.startsWith("data:")) null else url
}

// Ключ шрифта → CSS font-family
private fun htmlFontFamily(key: String): String = when (key) {
    "montserrat" -> "Montserrat, system-ui, sans-serif"
    "golos" -> "'Golos Text', system-ui, sans-serif"
    "noto" -> "'Noto Sans', system-ui, sans-serif"
    "lato" -> "Lato, system-ui, sans-serif"
    "source" -> "'Source Sans 3', system-ui, sans-serif"
    "robotomono", "mono" -> "ui-monospace, SFMono-Regular, Consolas, monospace"
    "bonanova" -> "'Bona Nova', Georgia, serif"
    "serif" -> "Georgia, serif"
    "comfortaa" -> "Comfortaa, system-ui, sans-serif"
    "cursive" -> "cursive"
    else -> "inherit"
}

// Покрыт ли весь диапазон [a, b) спанами стиля style
internal fun fullyStyled(spans: List<RichSpan>, a: Int, b: Int, style: RichStyle): Boolean {
    // Walks the spans of this style by start and extends cov while a span starts at or before it:
    // [0,3) and [3,6) cover [1,5) with cov reaching 6, but [0,2) and [3,6) stop at cov 2 and give
    // false. An empty range gives false.
    if (b <= a) return false
    var cov = a
    spans.filter { it.style == style }.sortedBy { it.start }.forEach { s ->
        if (s.start <= cov && s.end > cov) cov = maxOf(cov, s.end)
    }
    return cov >= b
}

/**
 * Cuts [a, b) out of every block: a block spanning the whole range splits in two, e.g. [2,10)
 * minus [4,6) gives [2,4) and [6,10), and blocks inside the range vanish.
 */
internal fun removeBlock(blocks: List<QuoteBlock>, a: Int, b: Int): List<QuoteBlock> {
    val out = ArrayList<QuoteBlock>()
    for (bl in blocks) {
        if (bl.end <= a || bl.start >= b) { out += bl; continue }
        if (bl.start < a) out += bl.copy(end = a)
        if (bl.end > b) out += bl.copy(start = b)
    }
    return out.filter { it.end > it.start }
}

/**
 * The same cut as removeBlock, but only for spans of the given kind; other kinds pass through
 * untouched even where they overlap [a, b).
 */
internal fun removeAttrKind(attrs: List<AttrSpan>, a: Int, b: Int, kind: String): List<AttrSpan> {
    val out = ArrayList<AttrSpan>()
    for (at in attrs) {
        if (at.kind != kind || at.end <= a || at.start >= b) { out += at; continue }
        if (at.start < a) out += at.copy(end = a)
        if (at.end > b) out += at.copy(start = b)
    }
    return out.filter { it.end > it.start }
}

/**
 * Cuts [a, b) out of align blocks of every value.
 */
internal fun removeAlign(aligns: List<AlignBlock>, a: Int, b: Int): List<AlignBlock> {
    val out = ArrayList<AlignBlock>()
    for (al in aligns) {
        if (al.end <= a || al.start >= b) { out += al; continue }
        if (al.start < a) out += al.copy(end = a)
        if (al.end > b) out += al.copy(start = b)
    }
    return out.filter { it.end > it.start }
}

/**
 * Cuts [a, b) out of spans of the given style only.
 */
internal fun removeStyle(spans: List<RichSpan>, a: Int, b: Int, style: RichStyle): List<RichSpan> {
    val out = ArrayList<RichSpan>()
    for (s in spans) {
        if (s.style != style || s.end <= a || s.start >= b) { out += s; continue }
        if (s.start < a) out += s.copy(end = a)
        if (s.end > b) out += s.copy(start = b)
    }
    return out.filter { it.end > it.start }
}

// SpanStyle для стиля спана
fun spanStyleFor(style: RichStyle): SpanStyle = when (style) {
    // SPOILER yields an empty style because its look comes from masking and the spoiler pass in
    // buildAnnotated. MONO uses the platform monospace family here, while the preview uses
    // richFontFamily("mono").
    RichStyle.BOLD -> SpanStyle(fontWeight = FontWeight.Bold)
    RichStyle.ITALIC -> SpanStyle(fontStyle = FontStyle.Italic)
    RichStyle.UNDERLINE -> SpanStyle(textDecoration = TextDecoration.Underline)
    RichStyle.STRIKE -> SpanStyle(textDecoration = TextDecoration.LineThrough)
    RichStyle.MONO -> SpanStyle(fontFamily = FontFamily.Monospace)
    RichStyle.SPOILER -> SpanStyle()
}

/**
 * Display labels for the RICH_SIZES keys; an unknown key shows "18", the label of "m".
 */
fun richSizeLabel(key: String): String = when (key) {
    "xs" -> "14"
    "s" -> "16"
    "m" -> "18"
    "l" -> "20"
    "xl" -> "24"
    "xxl" -> "28"
    else -> "18"
}

/**
 * Escapes '&' first, as htmlEscape does, but leaves double quotes; escAttr adds "&quot;" on top,
 * and unescAttr undoes escAttr.
 */
internal fun esc(s: String): String =
    s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")

internal fun escAttr(s: String): String = esc(s).replace("\"", "&quot;")

/**
 * "&amp;" is replaced last so that "&amp;lt;" decodes to "&lt;" rather than "<". This is the
 * inverse of escAttr.
 */
private fun unescAttr(s: String): String =
    s.replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&")

/**
 * Works one RichStyle entry at a time, so output is ordered by enum entry and then by start;
 * overlapping or touching spans of one style merge, e.g. BOLD [0,2) and [1,4) become [0,4).
 */
internal fun mergeSpans(spans: List<RichSpan>): List<RichSpan> {
    val out = ArrayList<RichSpan>()
    for (st in RichStyle.entries) {
        val sp = spans.filter { it.style == st && it.end > it.start }.sortedBy { it.start }
        var cur: RichSpan? = null
        for (s in sp) {
            cur = when {
                cur == null -> s
                s.start <= cur!!.end -> cur!!.copy(end = maxOf(cur!!.end, s.end))
                else -> { out += cur!!; s }
            }
        }
        cur?.let { out += it }
    }
    return out
}

/**
 * The whole text as one AnnotatedString, with no block splitting and no list markers.
 */
fun parseRich(markup: String, reveal: Boolean = false, blinkOn: Boolean = true): AnnotatedString =
    buildAnnotated(parseMarkupToModel(markup), reveal, blinkOn)

/**
 * Single left-to-right scan in which plain characters go to text and tags only record positions in
 * text. Each inline style, attribute kind and line kind has at most one open start: a second
 * opening is ignored and the first closing tag ends the range, so "<b>a<b>b</b>c</b>" makes "ab"
 * bold and leaves "c" plain. A closing tag with nothing open is dropped, starts still open at the
 * end are discarded, and empty ranges are never recorded.
 */
internal fun parseMarkupToModel(markup: String): ParsedModel {
    val text = StringBuilder()
    val spansStart = HashMap<RichStyle, Int>()
    // Holds the value from the opening tag, since closing tags carry none.
    val attrsStart = HashMap<String, Pair<Int, String>>() // kind -> (start, value)
    val spans = ArrayList<RichSpan>()
    val links = ArrayList<LinkSpan>()
    // Открытая цитата; после закрывающего тега уходит в quotes
    var quoteStart = -1
    val quotes = ArrayList<QuoteBlock>()
    val attrs = ArrayList<AttrSpan>()
    // Выравнивание блочное: диапазон от <align=..> до </align>
    var alignStart = -1
    var alignVal = ""
    val aligns = ArrayList<AlignBlock>()
    // Построчные атрибуты (<lh>, <list>)
    val lineStarts = HashMap<String, Pair<Int, String>>()
    val lineAttrs = ArrayList<AttrSpan>()
    // -1 means no open link; an "<a href" while a link is open replaces its start and URL.
    var linkStart = -1
    var linkUrl = ""
    val n = markup.length
    var i = 0
    fun push(s: RichStyle) {
        if (!spansStart.containsKey(s)) spansStart[s] = text.length
    }
    fun pop(s: RichStyle) {
        val st = spansStart.remove(s) ?: return
        if (text.length > st) spans += RichSpan(st, text.length, s)
    }
    fun pushAttr(kind: String, value: String) {
        if (!attrsStart.containsKey(kind)) attrsStart[kind] = text.length to value
    }
    fun popAttr(kind: String) {
        val (st, value) = attrsStart.remove(kind) ?: return
        if (text.length > st) attrs += AttrSpan(st, text.length, kind, value)
    }
    // Построчный атрибут; kind — "lh" или "list"
    fun pushLine(kind: String, value: String) {
        if (!lineStarts.containsKey(kind)) lineStarts[kind] = text.length to value
    }
    fun popLine(kind: String) {
        val (st, value) = lineStarts.remove(kind) ?: return
        if (text.length > st) lineAttrs += AttrSpan(st, text.length, kind, value)
    }
    // <color=hex> / <size=key> / ...: значение и позиция после '>'
    fun tagValue(prefix: String, at: Int): Pair<String, Int>? {
        // The value is everything up to the first '>' after the prefix, unchecked:
        // "<color=#3a86ff>" at 0 gives ("#3a86ff", 15). Without any '>' the prefix is not a tag.
        if (!markup.startsWith(prefix, at)) return null
        val end = markup.indexOf('>', at + prefix.length)
        if (end < 0) return null
        return markup.substring(at + prefix.length, end) to (end + 1)
    }
    while (i < n) {
        val ch = markup[i]
        // Fixed tags are tested before the value tags; "<s>" cannot match "<spoiler>" or "<size="
        // because its third char must be '>'.
        when {
            markup.startsWith("<b>", i) -> { push(RichStyle.BOLD); i += 3 }
            markup.startsWith("</b>", i) -> { pop(RichStyle.BOLD); i += 4 }
            markup.startsWith("<i>", i) -> { push(RichStyle.ITALIC); i += 3 }
            markup.startsWith("</i>", i) -> { pop(RichStyle.ITALIC); i += 4 }
            markup.startsWith("<u>", i) -> { push(RichStyle.UNDERLINE); i += 3 }
            markup.startsWith("</u>", i) -> { pop(RichStyle.UNDERLINE); i += 4 }
            markup.startsWith("<s>", i) -> { push(RichStyle.STRIKE); i += 3 }
            markup.startsWith("</s>", i) -> { pop(RichStyle.STRIKE); i += 4 }
            markup.startsWith("<spoiler>", i) -> { push(RichStyle.SPOILER); i += 9 }
            markup.startsWith("</spoiler>", i) -> { pop(RichStyle.SPOILER); i += 10 }
            markup.startsWith("<code>", i) -> { push(RichStyle.MONO); i += 6 }
            markup.startsWith("</code>", i) -> { pop(RichStyle.MONO); i += 7 }
            markup.startsWith("</color>", i) -> { popAttr("color"); i += 8 }
            markup.startsWith("</size>", i) -> { popAttr("size"); i += 7 }
            markup.startsWith("</mark>", i) -> { popAttr("mark"); i += 7 }
            markup.startsWith("</font>", i) -> { popAttr("font"); i += 7 }
            markup.startsWith("</ls>", i) -> { popAttr("ls"); i += 5 }
            markup.startsWith("</blink>", i) -> { popAttr("blink"); i += 8 }
            markup.startsWith("</a>", i) -> {
                if (linkStart >= 0 && text.length > linkStart)
                    links += LinkSpan(linkStart, text.length, linkUrl)
                linkStart = -1
                i += 4
            }
            markup.startsWith("<blockquote>", i) -> {
                if (quoteStart < 0) quoteStart = text.length // вложенность — внешний блок
                i += 12
            }
            markup.startsWith("</blockquote>", i) -> {
                // The first </blockquote> ends the quote even when nested:
                // "<blockquote>a<blockquote>b</blockquote>c</blockquote>" quotes only "ab".
                if (quoteStart >= 0 && text.length > quoteStart)
                    quotes += QuoteBlock(quoteStart, text.length)
                quoteStart = -1
                i += 13
            }
            markup.startsWith("</align>", i) -> {
                if (alignStart >= 0 && text.length > alignStart)
                    aligns += AlignBlock(alignStart, text.length, alignVal)
                alignStart = -1; i += 8
            }
            markup.startsWith("</lh>", i) -> { popLine("lh"); i += 5 }
            markup.startsWith("</list>", i) -> { popLine("list"); i += 7 }
            else -> {
                val c = tagValue("<color=", i)
                val sz = tagValue("<size=", i)
                val mk = tagValue("<mark=", i)
                val fn = tagValue("<font=", i)
                val ls = tagValue("<ls=", i)
                val blink = tagValue("<blink=", i)
                val al = tagValue("<align=", i)
                val lh = tagValue("<lh=", i)
                val lst = tagValue("<list=", i)
                when {
                    c != null -> { pushAttr("color", c.first); i = c.second }
                    sz != null -> { pushAttr("size", sz.first); i = sz.second }
                    mk != null -> { pushAttr("mark", mk.first); i = mk.second }
                    fn != null -> { pushAttr("font", fn.first); i = fn.second }
                    ls != null -> { pushAttr("ls", ls.first); i = ls.second }
                    blink != null -> { pushAttr("blink", blink.first); i = blink.second }
                    al != null -> {
                        // As with quotes, only the first open align counts, and a nested align's
                        // value is ignored.
                        if (alignStart < 0) { alignStart = text.length; alignVal = al.first }
                        i = al.second
                    }
                    lh != null -> { pushLine("lh", lh.first); i = lh.second }
                    lst != null -> { pushLine("list", lst.first); i = lst.second }
                    markup.startsWith("<a href=\"", i) -> {
                        val start = i + "<a href=\"".length
                        val close = markup.indexOf("\">", start)
                        if (close >= 0) {
                            // The URL runs to the first '">' and is decoded with unescAttr;
                            // without a closing '">' the '<' is kept as text.
                            linkUrl = unescAttr(markup.substring(start, close))
                            linkStart = text.length
                            i = close + 2
                        } else { text.append(ch); i++ }
                    }
                    // Only these four entities are decoded, and others such as "&#39;" stay
                    // literal. Model indices count a decoded "<" as one char.
                    markup.startsWith("&lt;", i) -> { text.append('<'); i += 4 }
                    markup.startsWith("&gt;", i) -> { text.append('>'); i += 4 }
                    markup.startsWith("&quot;", i) -> { text.append('"'); i += 6 }
                    markup.startsWith("&amp;", i) -> { text.append('&'); i += 5 }
                    // Неизвестный тег выкусывается, если '>' не дальше 80 символов
                    ch == '<' && markup.indexOf('>', i).let { it in 1..(i + 80) } ->
                        i = markup.indexOf('>', i) + 1
                    else -> { text.append(ch); i++ }
                }
            }
        }
    }
    // Spans, quotes, attributes, aligns and line attributes are merged before returning; links are
    // kept as recorded.
    return ParsedModel(
        text.toString(), mergeSpans(spans), links,
        mergeBlocks(quotes), mergeAttrs(attrs), mergeAligns(aligns), mergeAttrs(lineAttrs),
    )
}

// Значение атрибута kind в позиции pos
internal fun attrValueAt(attrs: List<AttrSpan>, pos: Int, kind: String): String? =
    attrs.firstOrNull { it.kind == kind && it.start <= pos && pos < it.end }?.value

// Спойлеры заменяются блоками █ (переводы строк сохраняются)
private fun maskScratch(text: String, spans: List<RichSpan>): String {
    // Every spoiler char except '\n' becomes U+2588 one for one, so length and line breaks stay
    // and all model ranges remain valid.
    val sp = spans.filter { it.style == RichStyle.SPOILER && it.end > it.start }
    if (sp.isEmpty()) return text
    val sb = StringBuilder(text)
    val n = text.length
    sp.forEach { s ->
        for (i in s.start.coerceIn(0, n) until s.end.coerceIn(0, n)) {
            if (sb[i] != '\n') sb.setCharAt(i, '\u2588')
        }
    }
    return sb.toString()
}

/**
 * "right" maps to TextAlign.End, which follows layout direction; any other value, "left" included,
 * gives Start.
 */
fun textAlignOf(align: String): TextAlign = when (align) {
    "center" -> TextAlign.Center
    "right" -> TextAlign.End
    else -> TextAlign.Start
}

// Абзацные стили (выравнивание, межстрочный интервал) построчно
internal fun AnnotatedString.Builder.applyParagraphs(
    text: String,
    n: Int,
    alignAt: (Int) -> String?,
    lhAt: (Int) -> String?,
) {
    // Gives each line, together with its trailing '\n', at most one ParagraphStyle, chosen from
    // the alignment and line height at the line's first char, so the ranges never overlap. For
    // "ab\ncd" centered over [0,5), [0,3) and [3,5) are both centered.
    var i = 0
    while (i < n) {
        var end = text.indexOf('\n', i)
        if (end < 0) end = n
        val align = alignAt(i)
        val lh = lhAt(i)
        // Taking the newline into the range puts the paragraph boundary after it; for an empty
        // line, i sits on its '\n' and the range is [i, i+1).
        if (end < n && text[end] == '\n') end++
        if (align != null || lh != null) {
            val style = when {
                align != null && lh != null ->
                    ParagraphStyle(textAlign = textAlignOf(align), lineHeight = richLineHeightMul(lh).em)
                align != null -> ParagraphStyle(textAlign = textAlignOf(align))
                else -> ParagraphStyle(lineHeight = richLineHeightMul(lh!!).em)
            }
            addStyle(style, i, end)
        }
        // end is always past i at this point, and the else branch only guards the loop.
        i = if (end > i) end else i + 1
    }
}

/**
 * Passes run in a fixed order: attributes, inline styles, paragraph styles, explicit links, bare
 * URLs and then spoilers, so the spoiler mask and annotation apply over everything else on their
 * range.
 */
private fun buildAnnotated(model: ParsedModel, reveal: Boolean = false, blinkOn: Boolean = true): AnnotatedString {
    val b = AnnotatedString.Builder()
    val text = model.text
    // Hidden spoilers are masked in the text itself, not only by color.
    b.append(if (!reveal) maskScratch(text, model.spans) else text)
    val n = model.text.length
    // Blink attributes take the phase-dependent alpha from blinkSpanStyle, and every other kind
    // goes through attrSpanStyle.
    model.attrs.forEach { a ->
        if (a.end > a.start) {
            val s0 = a.start.coerceIn(0, n); val e0 = a.end.coerceIn(0, n)
            b.addStyle(
                if (a.kind == "blink") blinkSpanStyle(a.value, blinkOn) else attrSpanStyle(a.kind, a.value),
                s0, e0,
            )
        }
    }
    model.spans.forEach { s ->
        if (s.end > s.start) {
            b.addStyle(spanStyleFor(s.style), s.start.coerceIn(0, n), s.end.coerceIn(0, n))
        }
    }
    // Each lambda takes the first align range, or the first "lh" range, that contains pos, with
    // end exclusive.
    b.applyParagraphs(
        model.text, n,
        { pos -> model.aligns.firstOrNull { it.start <= pos && pos < it.end }?.align },
        { pos -> model.lineAttrs.firstOrNull { it.kind == "lh" && it.start <= pos && pos < it.end }?.value },
    )
    model.links.forEach { l ->
        val s0 = l.start.coerceIn(0, n); val e0 = l.end.coerceIn(0, n)
        if (e0 > s0) {
            b.addStyle(SpanStyle(color = Color(LINK_ARGB), textDecoration = TextDecoration.Underline), s0, e0)
            // A "URL" annotation carries the address over the same range as the link style.
            b.addStringAnnotation("URL", l.url, s0, e0)
        }
    }
    // Голые URL в тексте, не перекрытые явными ссылками
    val matcher = Patterns.WEB_URL.matcher(model.text)
    while (matcher.find()) {
        val start = matcher.start()
        val end = matcher.end()
        if (model.links.any { it.start < end && start < it.end }) continue
        b.addStyle(SpanStyle(color = Color(LINK_ARGB), textDecoration = TextDecoration.Underline), start, end)
        var url: String = matcher.group()
        if (!url.startsWith("http", ignoreCase = true)) url = "https://$url"
        b.addStringAnnotation("URL", url, start, end)
    }
    model.spans.filter { it.style == RichStyle.SPOILER }.forEach { sp ->
        val s0 = sp.start.coerceIn(0, n); val e0 = sp.end.coerceIn(0, n)
        if (e0 > s0) {
            if (reveal) {
                // Revealed spoilers keep their text and get a faint mask-color background at alpha
                // 0.22.
                b.addStyle(SpanStyle(background = Color(SPOILER_MASK_ARGB).copy(alpha = 0.22f)), s0, e0)
            } else {
                b.addStyle(
                    SpanStyle(color = Color(SPOILER_MASK_ARGB), background = Color(SPOILER_MASK_ARGB)),
                    s0, e0,
                )
                // Hidden spoilers carry a "SPOILER" annotation with value "1" over their range.
                b.addStringAnnotation("SPOILER", "1", s0, e0)
            }
        }
    }
    return b.toAnnotatedString()
}

/**
 * Tags are removed and the four entities decoded; spoiler text is not masked.
 */
fun richMarkupToPlain(markup: String): String = parseMarkupToModel(markup).text

/**
 * Builds an Android Spannable with bold, italic, underline, strike, monospace, color, size and
 * marker. Spoilers, fonts, letter spacing, blink, quotes, alignment and line attributes are not
 * rendered, and spoiler text stays unmasked.
 */
fun richMarkupToSpannable(markup: String): Spannable {
    val model = parseMarkupToModel(markup)
    val sb = SpannableStringBuilder(model.text)
    val n = model.text.length
    // Clamps a range to the text and returns null when it is empty, so that span is skipped
    // instead of set with an invalid range.
    fun safe(s: Int, e: Int): Pair<Int, Int>? {
        val s0 = s.coerceIn(0, n); val e0 = e.coerceIn(0, n)
        return if (e0 > s0) s0 to e0 else null
    }
    model.spans.forEach { s ->
        val (s0, e0) = safe(s.start, s.end) ?: return@forEach
        val span: CharacterStyle? = when (s.style) {
            RichStyle.BOLD -> StyleSpan(Typeface.BOLD)
            RichStyle.ITALIC -> StyleSpan(Typeface.ITALIC)
            RichStyle.UNDERLINE -> UnderlineSpan()
            RichStyle.STRIKE -> StrikethroughSpan()
            RichStyle.MONO -> TypefaceSpan("monospace")
            RichStyle.SPOILER -> null
        }
        if (span != null) sb.setSpan(span, s0, e0, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    model.attrs.forEach { a ->
        val (s0, e0) = safe(a.start, a.end) ?: return@forEach
        val span: CharacterStyle = when (a.kind) {
            "color" -> ForegroundColorSpan(richColorArgb(a.value).toInt())
            "size" -> RelativeSizeSpan(richSizeEm(a.value))
            "mark" -> BackgroundColorSpan(((richColorArgb(a.value) and 0xFFFFFFL) or 0x66000000L).toInt())
            else -> return@forEach
        }
        sb.setSpan(span, s0, e0, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    model.links.forEach { l ->
        val (s0, e0) = safe(l.start, l.end) ?: return@forEach
        // Links are only styled here, and no click span is attached.
        sb.setSpan(UnderlineSpan(), s0, e0, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        sb.setSpan(ForegroundColorSpan(0xFF39E6C3.toInt()), s0, e0, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    return sb
}

// Начало предыдущей графемы; без BreakIterator — шаг на суррогатную пару или символ
fun prevGraphemeStart(text: String, pos: Int): Int {
    // BreakIterator.preceding gives the last character boundary before pos, so with a surrogate
    // pair at [3,5), pos 5 gives 3; pos 0 or less gives 0.
    if (pos <= 0) return 0
    return try {
        val it = BreakIterator.getCharacterInstance()
        it.setText(text)
        val p = it.preceding(pos)
        if (p != BreakIterator.DONE) p else 0
    } catch (e: Exception) {
        // Used only if the iterator throws: steps back over a high/low surrogate pair or else one
        // char.
        if (pos >= 2 && Character.isLowSurrogate(text[pos - 1]) && Character.isHighSurrogate(text[pos - 2])) {
            pos - 2
        } else {
            pos - 1
        }
    }
}

/**
 * remember keeps one RichFieldState across recompositions of the calling composable.
 */
@Composable
internal fun rememberRichFieldState(): RichFieldState = remember { RichFieldState() }

/**
 * Locale.ROOT makes case mapping independent of the device language, so rules such as the Turkish
 * dotted and dotless i do not apply.
 */
fun applyCase(s: String, mode: CaseMode): String = when (mode) {
    CaseMode.LOWER -> s.lowercase(Locale.ROOT)
    CaseMode.UPPER -> s.uppercase(Locale.ROOT)
    // Заглавная в начале каждого слова
    CaseMode.TITLE -> {
        val sb = StringBuilder(s.length)
        var up = true
        // The whole string is lower-cased first, then each letter or digit after a
        // non-letter-or-digit is upper-cased: "hELLO-wORLD 2go" becomes "Hello-World 2go".
        for (c in s.lowercase(Locale.ROOT)) {
            if (c.isLetterOrDigit()) {
                sb.append(if (up) c.uppercaseChar() else c)
                up = false
            } else {
                sb.append(c)
                up = true
            }
        }
        sb.toString()
    }
    // Заглавная в начале текста и после . ! ? … и перевода строки
    CaseMode.SENTENCE -> {
        val sb = StringBuilder(s.length)
        var up = true
        // up stays set through spaces until the next letter or digit, so "hi. THERE" becomes "Hi.
        // There"; other punctuation neither sets nor clears it.
        for (c in s.lowercase(Locale.ROOT)) {
            if (c.isLetterOrDigit()) {
                sb.append(if (up) c.uppercaseChar() else c)
                up = false
            } else {
                sb.append(c)
                if (c == '.' || c == '!' || c == '?' || c == '\n' || c == '\u2026') up = true
            }
        }
        sb.toString()
    }
}
