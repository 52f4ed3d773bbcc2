package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.ParagraphStyle
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextIndent
import androidx.compose.ui.unit.sp

/**
 * Editor state holding the text plus parallel range lists (spans, links, quotes, attrs, aligns,
 * line attrs). Every edit remaps and re-merges all of them together so their offsets stay valid
 * for the new text. All public fields are Compose state, so the UI recomposes on each assignment.
 */
internal class RichFieldState(
    initial: TextFieldValue = TextFieldValue(""),
    initSpans: List<RichSpan> = emptyList(),
    initLinks: List<LinkSpan> = emptyList(),
    initQuotes: List<QuoteBlock> = emptyList(),
    initAttrs: List<AttrSpan> = emptyList(),
    initAligns: List<AlignBlock> = emptyList(),
    initLineAttrs: List<AttrSpan> = emptyList(),
) {
    var value: TextFieldValue by mutableStateOf(initial)
        private set

    var spans: List<RichSpan> by mutableStateOf(mergeSpans(initSpans))
        private set

    var links by mutableStateOf(initLinks)
        private set

    var quotes by mutableStateOf(mergeBlocks(initQuotes))
        private set
    var attrs by mutableStateOf(mergeAttrs(initAttrs))
        private set
    var aligns by mutableStateOf(mergeAligns(initAligns))
        private set
    /** Line-level attributes (`lh`, `list`). */
    var lineAttrs by mutableStateOf(mergeAttrs(initLineAttrs))
        private set
    var active by mutableStateOf<Set<RichStyle>>(emptySet())
        private set

    /** Attributes active at the caret for the next insertion, keyed by kind. */
    var activeAttrs by mutableStateOf<Map<String, String>>(emptyMap())
        private set

    /** Line-level attrs pending for the caret line (`lh`, `list`). */
    var activeLine by mutableStateOf<Map<String, String>>(emptyMap())
        private set

    /** Optional length cap (0 = unlimited). */
    var maxLen = 0

    val text: String get() = value.text

    // ---- undo / redo ----
    private val undoStack = ArrayDeque<RichSnapshot>()
    private val redoStack = ArrayDeque<RichSnapshot>()
    private var lastEditMs = 0L
    private var lastWasText = false
    var canUndo by mutableStateOf(false)
        private set
    var canRedo by mutableStateOf(false)
        private set

    private fun snap() =
        RichSnapshot(value, spans, links, quotes, attrs, aligns, lineAttrs, active, activeAttrs)

    private fun restore(s: RichSnapshot) {
        value = s.value; spans = s.spans; links = s.links; quotes = s.quotes
        attrs = s.attrs; aligns = s.aligns; lineAttrs = s.lineAttrs; active = s.active
        activeAttrs = s.activeAttrs
    }

    /** Capture the current state BEFORE a mutation. Text edits within 600 ms of the previous one coalesce. */
    private fun pushUndo(coalesceText: Boolean) {
        val now = System.currentTimeMillis()
        // Only a text edit that follows another text edit within 600 ms reuses the previous
        // snapshot. For example, typing "abc" quickly is undone in one step, while a pause of 600
        // ms or more, or any formatting action in between, starts a new entry.
        val coalesce = coalesceText && lastWasText && undoStack.isNotEmpty() && (now - lastEditMs) < 600
        if (!coalesce) {
            undoStack.addLast(snap())
            // History is capped at 120 entries; the oldest is dropped first.
            while (undoStack.size > 120) undoStack.removeFirst()
            // Any new recorded change invalidates the redo chain.
            redoStack.clear()
        }
        lastEditMs = now
        // Formatting actions pass false here, so the next keystroke after them always opens a
        // fresh undo entry.
        lastWasText = coalesceText
        refreshHistFlags()
    }

    private fun refreshHistFlags() {
        canUndo = undoStack.isNotEmpty()
        canRedo = redoStack.isNotEmpty()
    }

    private fun resetHistory() {
        undoStack.clear(); redoStack.clear(); lastWasText = false; refreshHistFlags()
    }

    fun undo() {
        if (undoStack.isEmpty()) return
        redoStack.addLast(snap())
        restore(undoStack.removeLast())
        // After undo or redo the next typed text starts its own entry instead of merging into the
        // restored one.
        lastWasText = false
        refreshHistFlags()
    }

    fun redo() {
        if (redoStack.isEmpty()) return
        undoStack.addLast(snap())
        restore(redoStack.removeLast())
        lastWasText = false
        refreshHistFlags()
    }

    // ---- keyboard editing ----

    /**
     * Insert typed text, replacing the selection. The active styles and attributes
     * are applied to the inserted text.
     */
    fun insert(str: String) {
        val sel = value.selection
        val a = minOf(sel.start, sel.end)
        val b = maxOf(sel.start, sel.end)
        // Resulting length is old length minus the replaced selection plus the insertion. For
        // example, 10 chars with 3 selected and "hello" typed gives 12. The check runs before
        // pushUndo, so a rejected insert leaves no history entry.
        if (maxLen > 0 && value.text.length - (b - a) + str.length > maxLen) return
        pushUndo(coalesceText = true)
        val t = value.text
        val nt = t.substring(0, a) + str + t.substring(b)
        var ns = remapSpans(spans, a, b, str.length)
        val nl = remapLinks(links, a, b, str.length)
        val nq = remapBlocks(quotes, a, b, str.length)
        var na = remapAttrs(attrs, a, b, str.length)
        val nAli = remapAligns(aligns, a, b, str.length)
        val nLine = remapAttrs(lineAttrs, a, b, str.length)
        // Pending styles cover exactly the inserted range; mergeSpans then joins them with equal
        // neighbours.
        if (active.isNotEmpty()) ns = ns + active.map { RichSpan(a, a + str.length, it) }
        if (activeAttrs.isNotEmpty()) na = na + activeAttrs.map { (k, v) -> AttrSpan(a, a + str.length, k, v) }
        spans = mergeSpans(ns); links = nl; quotes = mergeBlocks(nq); attrs = mergeAttrs(na)
        aligns = mergeAligns(nAli); lineAttrs = mergeAttrs(nLine)
        // caret after the inserted text
        value = TextFieldValue(nt, TextRange(a + str.length))
    }

    /** Backspace: remove the selection, or the single grapheme before the caret. */
    fun backspaceGrapheme() {
        val sel = value.selection
        var a = minOf(sel.start, sel.end)
        var b = maxOf(sel.start, sel.end)
        val t = value.text
        if (a == b) {
            // Caret at the very start: nothing to delete and no undo entry.
            if (a == 0) return
            // Steps back a whole grapheme so that surrogate pairs or combined sequences are
            // removed together. With a collapsed selection the end is the caret itself.
            a = prevGraphemeStart(t, a)
            b = value.selection.start
        }
        pushUndo(coalesceText = true)
        val nt = t.substring(0, a) + t.substring(b)
        spans = mergeSpans(remapSpans(spans, a, b, 0))
        links = remapLinks(links, a, b, 0)
        quotes = mergeBlocks(remapBlocks(quotes, a, b, 0))
        attrs = mergeAttrs(remapAttrs(attrs, a, b, 0))
        aligns = mergeAligns(remapAligns(aligns, a, b, 0))
        lineAttrs = mergeAttrs(remapAttrs(lineAttrs, a, b, 0))
        value = TextFieldValue(nt, TextRange(a))
    }

    /** Reconcile with an edit applied to the underlying text (diff-detect prefix/suffix). */
    fun onValueChange(new: TextFieldValue) {
        val old = value.text
        val nw = new.text
        // The whole change is dropped, so the field keeps its previous value rather than a
        // truncated one.
        if (maxLen > 0 && nw.length > maxLen) return // keep within the cap
        // Same text means only the selection or composition moved. Moving the caret discards
        // pending styles and attrs, and no undo entry is made.
        if (old == nw) { value = new; active = emptySet(); activeAttrs = emptyMap(); return }
        pushUndo(coalesceText = true)
        var p = 0
        // p is the length of the common prefix of the old and new text.
        while (p < old.length && p < nw.length && old[p] == nw[p]) p++
        var s = 0
        // The suffix scan is bounded by what remains after the prefix, so prefix and suffix never
        // overlap. For example, "abc" to "abXc" gives p=2, s=1, oldEnd=2, newLen=1: one char
        // inserted at 2. With repeated chars ("aa" to "aaa") the change is placed at the end.
        while (
            s < old.length - p && s < nw.length - p &&
            old[old.length - 1 - s] == nw[nw.length - 1 - s]
        ) s++
        val oldEnd = old.length - s
        val newLen = nw.length - s - p
        var ns = remapSpans(spans, p, oldEnd, newLen)
        val nl = remapLinks(links, p, oldEnd, newLen)
        val nq = remapBlocks(quotes, p, oldEnd, newLen)
        var na = remapAttrs(attrs, p, oldEnd, newLen)
        val nAli = remapAligns(aligns, p, oldEnd, newLen)
        var nLine = remapAttrs(lineAttrs, p, oldEnd, newLen)
        // text typed while a style/attr is active inherits it
        if (newLen > 0 && active.isNotEmpty()) ns = ns + active.map { RichSpan(p, p + newLen, it) }
        if (newLen > 0 && activeAttrs.isNotEmpty()) na = na + activeAttrs.map { (k, v) -> AttrSpan(p, p + newLen, k, v) }
        // Enter while a list is active inherits the marker onto the new line;
        // Enter on an EMPTY item ends the list.
        if (newLen == 1 && nw.getOrNull(p) == '\n') {
            // Looked up in the pre-edit lineAttrs with an inclusive end, so a caret at the end of
            // a list line still finds its list.
            val enclosing = lineAttrs.firstOrNull { it.kind == "list" && it.start <= p && p <= it.end }
            val marker = enclosing?.value ?: activeLine["list"]
            if (marker != null) {
                // Line start is taken from the old text. Checking p == 0 avoids searching from
                // index -1.
                val lineStart = if (p == 0) 0 else old.lastIndexOf('\n', p - 1) + 1
                // The item is empty when no characters lie between its line start and the caret.
                val empty = old.substring(minOf(lineStart, p), p).isEmpty()
                if (empty) {
                    // Drops the list from the empty line and from the newline just typed, so the
                    // new line is not a list item.
                    nLine = removeAttrKind(nLine, lineStart, p + 1, "list") // end the list
                    activeLine = activeLine - "list"
                } else {
                    // Stretches the enclosing list span over the new newline; mergeAttrs joins it
                    // with the remapped span.
                    if (enclosing != null) nLine = nLine + AttrSpan(enclosing.start, p + 1, "list", marker)
                    activeLine = activeLine + ("list" to marker)
                }
            }
        } else if (newLen > 0) {
            // typing inside a list line keeps the marker extended over the typed text
            val enclosing = lineAttrs.firstOrNull { it.kind == "list" && it.start <= p && p <= it.end }
            val marker = enclosing?.value ?: activeLine["list"]
            // Typed text on a list line is covered by the list span, so the line stays one list
            // item.
            if (marker != null) nLine = nLine + AttrSpan(p, p + newLen, "list", marker)
        }
        spans = mergeSpans(ns); links = nl; quotes = mergeBlocks(nq); attrs = mergeAttrs(na)
        aligns = mergeAligns(nAli); lineAttrs = mergeAttrs(nLine)
        value = new
    }

    // ---- formatting ----

    /** Whether [style] is on at the caret, or across the whole selection. */
    fun isOn(style: RichStyle): Boolean {
        val sel = value.selection
        // Strict bounds: a caret exactly at a span's start or end does not count as inside it.
        if (sel.collapsed) return style in active || spans.any {
            it.style == style && it.start < sel.start && sel.start < it.end
        }
        return fullyStyled(spans, minOf(sel.start, sel.end), maxOf(sel.start, sel.end), style)
    }

    /**
     * Toggle a style over the selection. Collapsed selection flips `active` (applies to the
     * next inserted text); a ranged selection toggles the mark fully on/off.
     */
    fun toggle(style: RichStyle) {
        val sel = value.selection
        if (sel.collapsed) {
            // Only pending formatting changes here, so no undo entry is recorded.
            active = if (style in active) active - style else active + style
            return
        }
        val a = minOf(sel.start, sel.end)
        val b = maxOf(sel.start, sel.end)
        pushUndo(coalesceText = false)
        spans = if (fullyStyled(spans, a, b, style)) removeStyle(spans, a, b, style)
        else mergeSpans(spans + RichSpan(a, b, style))
    }

    /**
     * Apply a whole preset (styles + attrs + alignment + quote) to the selection
     * in ONE undo step.
     */
    fun applyPreset(
        styles: Set<RichStyle>,
        attrMap: Map<String, String>,
        align: String?,
        quote: Boolean,
    ) {
        val sel = value.selection
        val lo = minOf(sel.start, sel.end)
        val hi = maxOf(sel.start, sel.end)
        // one undo step for the whole preset
        pushUndo(coalesceText = false)
        // The undo entry is pushed even with a collapsed caret, because alignment and quote below
        // may still change the lines.
        if (lo >= hi) {
            // nothing selected: the preset becomes the active formatting for the next typed text
            active = styles
            activeAttrs = attrMap
        } else {
            // styles: remove every style in the range, then add exactly the preset's
            var ns = spans
            // Replace semantics: every style is cleared on the range first, so the range ends with
            // exactly the preset's styles.
            for (st in RichStyle.entries) ns = removeStyle(ns, lo, hi, st)
            for (st in styles) ns = ns + RichSpan(lo, hi, st)
            spans = mergeSpans(ns)
            // attrs: same — drop the old ones, apply the preset's
            var na = attrs
            for (k in ATTR_KINDS) na = removeAttrKind(na, lo, hi, k)
            for ((k, v) in attrMap) na = na + AttrSpan(lo, hi, k, v)
            attrs = mergeAttrs(na)
        }
        // alignment/quote operate on whole lines
        val t = value.text
        if (t.isNotEmpty()) {
            // Expands the selection to whole lines. ls is the start of lo's line, and le is the
            // next '\n' at or after hi (exclusive), or the text end. For example, in "ab\ncd\nef"
            // with lo=hi=4, ls=3 and le=5.
            val ls = if (lo == 0) 0 else (t.lastIndexOf('\n', lo - 1) + 1)
            val le0 = t.indexOf('\n', hi)
            val le = if (le0 < 0) t.length else le0
            if (align != null) {
                val rest = removeAlign(aligns, ls, le)
                // "left" is the default and is represented by the absence of a block.
                aligns = mergeAligns(if (align == "left") rest else rest + AlignBlock(ls, le, align))
            }
            if (quote) {
                // A line range already inside a single quote block is not quoted again.
                if (quotes.any { it.start <= ls && it.end >= le }) return // already quoted
                quotes = mergeBlocks(quotes + QuoteBlock(ls, le))
            }
        }
    }

    /**
     * Apply one style SNAPSHOT (styles + attrs, as returned by [styleSnapshot]) to the
     * current selection in a SINGLE undo step. Remove-then-add per axis makes the
     * snapshot replace the range's formatting (like [applyPreset]). With a collapsed
     * caret it becomes the active formatting.
     */
    fun applyStyleSnapshot(snap: Pair<Set<RichStyle>, Map<String, String>>) {
        val (aStyles, aAttrs) = snap
        val sel = value.selection
        val a = minOf(sel.start, sel.end)
        val b = maxOf(sel.start, sel.end)
        // With a collapsed caret only pending formatting changes, so no undo entry is made.
        if (a >= b) {
            active = aStyles
            activeAttrs = aAttrs
            return
        }
        pushUndo(coalesceText = false)
        var ns = spans
        for (st in RichStyle.entries) ns = removeStyle(ns, a, b, st)
        for (st in aStyles) ns = ns + RichSpan(a, b, st)
        spans = mergeSpans(ns)
        var na = attrs
        for (k in ATTR_KINDS) na = removeAttrKind(na, a, b, k)
        for ((k, v) in aAttrs) na = na + AttrSpan(a, b, k, v)
        attrs = mergeAttrs(na)
    }

    /** Value of attribute [kind] at the caret/selection, else null. */
    fun attrValue(kind: String): String? {
        val sel = value.selection
        val a = minOf(sel.start, sel.end)
        // Left-biased: a caret reads the character before it, so a caret right after styled text
        // reports that text's attr. Pending attrs take precedence.
        val pos = if (sel.collapsed && a > 0) a - 1 else a
        return activeAttrs[kind] ?: attrValueAt(attrs, pos, kind)
    }

    /** Reset the field to empty text without formatting and drop the undo history. */
    fun clear() {
        value = TextFieldValue("")
        spans = emptyList(); links = emptyList(); quotes = emptyList()
        attrs = emptyList(); aligns = emptyList(); lineAttrs = emptyList()
        active = emptySet(); activeAttrs = emptyMap(); activeLine = emptyMap()
        // History is dropped so undo cannot bring back the cleared content.
        resetHistory()
    }

    /** Clear style marks, attributes, links, quotes, aligns and line attrs over the selection (text kept). */
    fun clearFormatting() {
        val sel = value.selection
        val a = minOf(sel.start, sel.end)
        val b = maxOf(sel.start, sel.end)
        // With nothing selected only pending formatting is cleared.
        if (a >= b) { active = emptySet(); activeAttrs = emptyMap(); return }
        pushUndo(coalesceText = false)
        var ns = spans
        for (st in RichStyle.entries) ns = removeStyle(ns, a, b, st)
        spans = mergeSpans(ns)
        var na = attrs
        for (k in ATTR_KINDS) na = removeAttrKind(na, a, b, k)
        attrs = mergeAttrs(na)
        // also strip links in the selection (keep their text)
        links = links.flatMap { l ->
            if (l.end <= a || l.start >= b) listOf(l)
            else buildList {
                if (l.start < a) add(l.copy(end = a))
                if (l.end > b) add(l.copy(start = b))
            }
        }.filter { it.end > it.start }
        quotes = mergeBlocks(removeBlock(quotes, a, b))
        aligns = mergeAligns(removeAlign(aligns, a, b))
        // Only the "lh" and "list" kinds are stripped from line attrs.
        lineAttrs = mergeAttrs(listOf("lh", "list").fold(lineAttrs) { acc, k -> removeAttrKind(acc, a, b, k) })
    }

    // ---- attributes ----

    /**
     * Applied to a live selection (one undo entry) or, with a collapsed caret, set the
     * active attribute for typing. An empty [v] removes the attribute.
     */
    fun setAttr(kind: String, v: String) {
        val sel = value.selection
        val a = minOf(sel.start, sel.end)
        val b = maxOf(sel.start, sel.end)
        if (a == b) {
            activeAttrs = if (v.isEmpty()) activeAttrs - kind else activeAttrs + (kind to v)
            return
        }
        pushUndo(coalesceText = false)
        val cleaned = removeAttrKind(attrs, a, b, kind)
        attrs = mergeAttrs(if (v.isEmpty()) cleaned else cleaned + AttrSpan(a, b, kind, v))
    }

    /** Value of line attribute [kind] at the caret, else the pending one for the caret line. */
    fun lineAttrValue(kind: String): String? {
        val sel = value.selection
        val a = minOf(sel.start, sel.end)
        // Inclusive end, so a caret at the end of an attributed line still reports its value.
        return lineAttrs.firstOrNull { it.kind == kind && a in it.start..it.end }?.value ?: activeLine[kind]
    }

    // ---- alignment / quote ----

    fun currentAlign(): String {
        val sel = value.selection
        val a = minOf(sel.start, sel.end)
        return aligns.firstOrNull { a in it.start..it.end }?.align ?: "left"
    }

    fun isQuoteOn(): Boolean {
        val sel = value.selection
        val a = minOf(sel.start, sel.end)
        return quotes.any { a in it.start..it.end }
    }

    /** Toggle a blockquote over the selected line range (undoable, one entry). */
    fun toggleQuote() {
        val t = value.text
        if (t.isEmpty()) return
        val sel = value.selection
        // Offsets are clamped in case the selection lies beyond the current text.
        val a = minOf(sel.start, sel.end).coerceIn(0, t.length)
        val b = maxOf(sel.start, sel.end).coerceIn(0, t.length)
        val ls = if (a == 0) 0 else (t.lastIndexOf('\n', a - 1) + 1)
        val le = t.indexOf('\n', b).let { if (it < 0) t.length else it }
        pushUndo(coalesceText = false)
        // Counts as quoted only when one block covers the whole line range. A partial overlap adds
        // a block, which mergeBlocks joins with its neighbours.
        val existing = quotes.any { it.start <= ls && it.end >= le }
        quotes = if (existing) removeBlock(quotes, ls, le)
        else mergeBlocks(quotes + QuoteBlock(ls, le))
    }

    /**
     * Set block alignment for the lines covered by the selection.
     * Undoable; "left" clears the align block.
     */
    fun setAlign(align: String) {
        val t = value.text
        if (t.isEmpty()) return
        val sel = value.selection
        val cs = minOf(sel.start, sel.end).coerceIn(0, t.length)
        val ce = maxOf(sel.start, sel.end).coerceIn(0, t.length)
        val ls = if (cs == 0) 0 else (t.lastIndexOf('\n', cs - 1) + 1)
        val le = t.indexOf('\n', ce).let { if (it < 0) t.length else it }
        pushUndo(coalesceText = false)
        val rest = removeAlign(aligns, ls, le)
        aligns = mergeAligns(if (align == "left") rest else rest + AlignBlock(ls, le, align))
    }

    /**
     * Transform the selection's case in place (undoable). The transform must be
     * length-preserving so all offsets/spans stay valid.
     */
    fun transformSelectionCase(mode: CaseMode) {
        val sel = value.selection
        val a = minOf(sel.start, sel.end)
        val b = maxOf(sel.start, sel.end)
        if (a >= b) return
        val t = value.text
        val mid = t.substring(a, b)
        val transformed = applyCase(mid, mode)
        // Some case mappings change the length, e.g. "ß" uppercases to "SS". Such a transform is
        // refused entirely, because every stored offset assumes an unchanged length.
        if (transformed.length != mid.length) return // safety: keep offsets valid
        pushUndo(coalesceText = false)
        val nt = t.substring(0, a) + transformed + t.substring(b)
        // Keeps the same range selected so the transform can be repeated or undone visibly.
        value = value.copy(text = nt, selection = TextRange(a, b))
    }

    fun isBlank(): Boolean = value.text.isBlank()

    /**
     * Turn the selected text into a link to [rawUrl], or insert the URL as linked text
     * at the caret. [sel] is the selection it acts on.
     */
    fun applyLink(rawUrl: String, sel: TextRange) {
        // prefix a scheme when missing
        val safeUrl = if (rawUrl.startsWith("http", true)) rawUrl else "https://$rawUrl"
        val a = minOf(sel.start, sel.end)
        val b = maxOf(sel.start, sel.end)
        if (a == b) {
            // nothing selected: insert the URL as the link text
            if (maxLen > 0 && value.text.length + safeUrl.length > maxLen) return
            pushUndo(coalesceText = false)
            val t = value.text
            val nt = t.substring(0, a) + safeUrl + t.substring(a)
            spans = mergeSpans(remapSpans(spans, a, a, safeUrl.length))
            quotes = mergeBlocks(remapBlocks(quotes, a, a, safeUrl.length))
            attrs = mergeAttrs(remapAttrs(attrs, a, a, safeUrl.length))
            aligns = mergeAligns(remapAligns(aligns, a, a, safeUrl.length))
            lineAttrs = mergeAttrs(remapAttrs(lineAttrs, a, a, safeUrl.length))
            // Links overlapping the inserted URL are removed before the new link is added; the
            // links list is never merged.
            links = remapLinks(links, a, a, safeUrl.length).filterNot { it.end > a && it.start < a + safeUrl.length } + LinkSpan(a, a + safeUrl.length, safeUrl)
            value = TextFieldValue(nt, TextRange(a + safeUrl.length))
        } else {
            // text selected: that text becomes the link
            pushUndo(coalesceText = false)
            // Existing links overlapping the selection are replaced by the new one.
            links = links.filterNot { it.end > a && it.start < b } + LinkSpan(a, b, safeUrl)
        }
    }

    // ---- serialization: markup <-> model ----

    /** Build a display [AnnotatedString]: list indents, quotes, attrs, styles, spoilers, links, paragraphs. */
    fun styledText(raw: String, blinkOn: Boolean = true): AnnotatedString {
        // Styles are added in a fixed order. For conflicting properties the later one applies, so
        // attr colours override the quote colour and link colour and underline override both.
        val b = AnnotatedString.Builder()
        b.append(raw)
        val n = raw.length
        for (l in lineAttrs.filter { it.kind == "list" }) {
            val s = l.start.coerceIn(0, n)
            val e = l.end.coerceIn(0, n)
            // Every list range is indented by 20.sp on its first and following lines.
            if (e > s) b.addStyle(ParagraphStyle(textIndent = TextIndent(firstLine = 20.sp, restLine = 20.sp)), s, e)
        }
        for (q in quotes) {
            val s = q.start.coerceIn(0, n)
            val e = q.end.coerceIn(0, n)
            if (e > s) b.addStyle(SpanStyle(color = Color(0xFF9AA6C8)), s, e)
        }
        for (at in attrs) {
            val s = at.start.coerceIn(0, n)
            val e = at.end.coerceIn(0, n)
            if (e > s) b.addStyle(
                if (at.kind == "blink") blinkSpanStyle(at.value, blinkOn) else attrSpanStyle(at.kind, at.value),
                s, e,
            )
        }
        for (r in spans) {
            val s = r.start.coerceIn(0, n)
            val e = r.end.coerceIn(0, n)
            if (e > s) b.addStyle(spanStyleFor(r.style), s, e)
        }
        for (r in spans.filter { it.style == RichStyle.SPOILER }) {
            val s = r.start.coerceIn(0, n)
            val e = r.end.coerceIn(0, n)
            if (e > s) b.addStyle(SpanStyle(background = Color(0xFF3A4160).copy(alpha = 0.5f)), s, e)
        }
        for (l in links) {
            val s = l.start.coerceIn(0, n)
            val e = l.end.coerceIn(0, n)
            if (e > s) b.addStyle(SpanStyle(color = Color(0xFF00D4FF), textDecoration = TextDecoration.Underline), s, e)
        }
        // Alignment and line height are looked up per character with half-open ranges.
        b.applyParagraphs(
            raw, n,
            { i: Int -> aligns.firstOrNull { it.start <= i && i < it.end }?.align },
            { i: Int -> lineAttrs.firstOrNull { it.kind == "lh" && it.start <= i && i < it.end }?.value },
        )
        return b.toAnnotatedString()
    }

    /** Replace the content with the model parsed from [markup] and drop the undo history. */
    fun setFromMarkup(markup: String) {
        val parsed = parseMarkupToModel(markup)
        // The caret is placed at the end of the parsed text.
        value = TextFieldValue(parsed.text, TextRange(parsed.text.length))
        spans = mergeSpans(parsed.spans); links = parsed.links; quotes = mergeBlocks(parsed.quotes)
        attrs = mergeAttrs(parsed.attrs); aligns = mergeAligns(parsed.aligns)
        lineAttrs = mergeAttrs(parsed.lineAttrs)
        active = emptySet(); activeAttrs = emptyMap(); activeLine = emptyMap()
        resetHistory()
    }

    /** Serialize the model to markup; plain text is returned as is when there is no formatting. */
    fun toMarkup(): String {
        val t = value.text
        if (t.isEmpty()) return ""
        if (spans.isEmpty() && links.isEmpty() && quotes.isEmpty() && attrs.isEmpty() &&
            aligns.isEmpty() && lineAttrs.isEmpty()
        ) return t
        val n = t.length
        // per-character formatting tables
        val styleAt = Array<MutableSet<RichStyle>>(n) { LinkedHashSet() }
        for (r in spans) {
            for (i in r.start.coerceIn(0, n) until r.end.coerceIn(0, n)) styleAt[i].add(r.style)
        }
        val linkAt = arrayOfNulls<String>(n)
        for (l in links) {
            for (i in l.start.coerceIn(0, n) until l.end.coerceIn(0, n)) linkAt[i] = l.url
        }
        val attrAt = ATTR_KINDS.associateWith { arrayOfNulls<String>(n) }
        for (at in attrs) {
            val arr = attrAt[at.kind] ?: continue
            for (i in at.start.coerceIn(0, n) until at.end.coerceIn(0, n)) arr[i] = at.value
        }
        val quoted = BooleanArray(n)
        for (q in quotes) {
            for (i in q.start.coerceIn(0, n) until q.end.coerceIn(0, n)) quoted[i] = true
        }
        val alignAt = arrayOfNulls<String>(n)
        for (al in aligns) {
            for (i in al.start.coerceIn(0, n) until al.end.coerceIn(0, n)) alignAt[i] = al.align
        }
        val lhAt = arrayOfNulls<String>(n)
        val listAt = arrayOfNulls<String>(n)
        for (la in lineAttrs) {
            for (i in la.start.coerceIn(0, n) until la.end.coerceIn(0, n)) {
                when (la.kind) {
                    "lh" -> lhAt[i] = la.value
                    "list" -> listAt[i] = la.value
                }
            }
        }

        // inline markup for [from, to): runs of equal styles, link and attrs
        fun inlineSeg(from: Int, to: Int): String {
            val sb = StringBuilder()
            var i = from
            while (i < to) {
                val st = styleAt[i]
                val url = linkAt[i]
                val at = ATTR_KINDS.associateWith { attrAt[it]!![i] }
                var j = i + 1
                // A run extends while styles, link and every attr kind match. Each run gets a
                // complete open/close set, so tags are closed and reopened at run boundaries. For
                // example, "ab" bold followed by "c" bold+italic gives "<b>ab</b><b><i>c</i></b>".
                while (j < to && styleAt[j] == st && linkAt[j] == url &&
                    ATTR_KINDS.all { attrAt[it]!![j] == at[it] }
                ) j++
                val open = StringBuilder()
                val close = StringBuilder()
                if (url != null) {
                    // Closing tags are prepended, so they come out in reverse opening order and
                    // nest correctly.
                    open.append("<a href=\"").append(escAttr(url)).append("\">")
                    close.insert(0, "</a>")
                }
                for (k in ATTR_KINDS) {
                    val v = at[k]
                    if (v != null) {
                        // Attr values are written verbatim, while the link URL goes through
                        // escAttr.
                        open.append("<").append(k).append("=").append(v).append(">")
                        close.insert(0, "</$k>")
                    }
                }
                if (RichStyle.BOLD in st) { open.append("<b>"); close.insert(0, "</b>") }
                if (RichStyle.ITALIC in st) { open.append("<i>"); close.insert(0, "</i>") }
                if (RichStyle.UNDERLINE in st) { open.append("<u>"); close.insert(0, "</u>") }
                if (RichStyle.STRIKE in st) { open.append("<s>"); close.insert(0, "</s>") }
                if (RichStyle.MONO in st) { open.append("<code>"); close.insert(0, "</code>") }
                if (RichStyle.SPOILER in st) { open.append("<spoiler>"); close.insert(0, "</spoiler>") }
                sb.append(open)
                sb.append(esc(t.substring(i, j)))
                sb.append(close)
                i = j
            }
            return sb.toString()
        }

        // block markup: runs of equal quote/align/line attrs wrap the inline segments
        val sb = StringBuilder()
        var i = 0
        while (i < n) {
            val q = quoted[i]
            val al = alignAt[i]
            val lh = lhAt[i]
            val li = listAt[i]
            var j = i + 1
            // Block runs compare every character, newlines included, so a run can span several
            // lines with the same block formatting.
            while (j < n && quoted[j] == q && alignAt[j] == al && lhAt[j] == lh && listAt[j] == li) j++
            var seg = inlineSeg(i, j)
            if (al != null) seg = "<align=$al>$seg</align>"
            if (lh != null) seg = "<lh=$lh>$seg</lh>"
            if (li != null) seg = "<list=$li>$seg</list>"
            // Nesting from outer to inner is blockquote, list, lh, align, then the inline markup.
            if (q) seg = "<blockquote>$seg</blockquote>"
            sb.append(seg)
            i = j
        }
        return sb.toString()
    }

    /** Set a line-level attribute ("lh", "list") on the lines covered by the selection. */
    fun setLineAttr(kind: String, v: String) {
        val t = value.text
        val sel = value.selection
        val a = minOf(sel.start, sel.end).coerceIn(0, t.length)
        val b = maxOf(sel.start, sel.end).coerceIn(0, t.length)
        val ls = if (a == 0) 0 else (t.lastIndexOf('\n', a - 1) + 1)
        var le = t.indexOf('\n', b)
        if (le < 0) le = t.length
        // An empty line, or empty text, has no range to mark, so the value is only kept pending
        // for the next typed text, without an undo entry.
        if (ls == le) {
            // caret on an empty line — applies to the NEXT typed text
            activeLine = if (v.isEmpty()) activeLine - kind else activeLine + (kind to v)
            return
        }
        pushUndo(coalesceText = false)
        // The pending value is updated as well, so text typed later on these lines keeps the
        // attribute.
        activeLine = if (v.isEmpty()) activeLine - kind else activeLine + (kind to v)
        lineAttrs = mergeAttrs(removeAttrKind(lineAttrs, ls, le, kind)
            .let { if (v.isEmpty()) it else it + AttrSpan(ls, le, kind, v) })
    }

    /** Marker of the list attr whose span covers line [lineStart, lineEnd) — if any. */
    fun listMarkerAt(lineStart: Int, lineEnd: Int): String? =
        lineAttrs.firstOrNull { it.kind == "list" && it.start <= lineStart && lineStart < it.end }?.value
            ?: if (lineStart == lineEnd && lineStart <= value.selection.start && value.selection.start <= lineEnd)
                activeLine["list"] else null

    /** Styles and attributes at the start of the selection. */
    fun styleSnapshot(): Pair<Set<RichStyle>, Map<String, String>> =
        styleSnapshotAt(minOf(value.selection.start, value.selection.end))

    /** Styles and attributes of the character at position [pos] (left-biased for a caret). */
    fun styleSnapshotAt(pos: Int): Pair<Set<RichStyle>, Map<String, String>> {
        // Left-biased: reads the character before pos, or index 0 at the start. For example, pos 5
        // reads the char at 4.
        val p = pos.coerceIn(0, value.text.length).let { if (it > 0) it - 1 else it }
        val st = RichStyle.entries.filterTo(mutableSetOf()) { s ->
            spans.any { it.style == s && it.start <= p && p < it.end }
        }
        val at = HashMap<String, String>()
        for (k in ATTR_KINDS) attrValueAt(attrs, p, k)?.let { at[k] = it }
        return st to at
    }
}
