/*
 * Exports a chat's full message history as a single HTML, TXT or PDF file and saves it to the
 * shared Downloads collection. run drives the work: fetchAll pages backwards through the
 * repository into an id-sorted list, a builder renders that list, and save writes the bytes. All
 * three builders walk the messages in the same order and emit a day heading whenever dayOf yields
 * a new non-blank date. They build media links with absUrl, and timestamps come from timeOf. The
 * object keeps no state between calls; each builder holds its cursors (lastDay, and in PDF the
 * page, canvas and y) in locals.
 */
package ru.pelvevex.app.ui.screens

import android.content.ContentValues
import android.content.Context
import android.graphics.Paint
import android.graphics.RectF
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.text.StaticLayout
import android.text.TextPaint
import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import ru.pelvevex.app.R
import ru.pelvevex.app.data.auth.ApiResult
import ru.pelvevex.app.data.auth.AuthRepository
import ru.pelvevex.app.data.auth.MessageDto
import ru.pelvevex.app.data.auth.MessagesResult

/**
 * Экспорт всей истории чата в HTML, TXT или PDF с сохранением в «Загрузки».
 * HTML: разметка сообщений, ответы, медиа (файлы — ссылки), спойлеры (клик — раскрыть),
 * дата/время, реакции, имена отправителей.
 */
object ChatExport {
    /**
     * "&" must be replaced first. Otherwise the "&" inside "&lt;" would itself become "&amp;lt;".
     */
    private fun esc(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

    /**
     * Absolute http(s) URLs pass through unchanged and blank input gives an empty string. Any
     * other value is treated as a path on the app host and joined with exactly one slash, so both
     * "media/a.jpg" and "/media/a.jpg" end in "/media/a.jpg".
     */
    private fun absUrl(url: String): String = when {
        url.isBlank() -> ""
        url.startsWith("http://") || url.startsWith("https://") -> url
        else -> "https://app.example/".trimEnd('/') + "/" + url.trimStart('/')
    }

    /**
     * take(19) keeps only the seconds-precision part of the timestamp and drops any fraction or
     * zone suffix. A null or unparseable value makes parse throw, and runCatching then returns "".
     * Callers treat that as "no day heading", so such messages never change lastDay.
     */
    private fun dayOf(iso: String?): String = runCatching {
        val src = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse((iso ?: "").take(19)) ?: Date()
        SimpleDateFormat("d MMMM yyyy", Locale("ru")).format(src)
    }.getOrDefault("")

    /** Достать историю чата постранично (не более 401 страницы). */
    private suspend fun fetchAll(repo: AuthRepository, chatId: Long, onProgress: (Int) -> Unit): Result<List<MessageDto>> {
        // Keyed by message id, so a message that appears in two overlapping pages is stored once,
        // and onProgress reports distinct messages rather than rows received.
        val all = LinkedHashMap<Long, MessageDto>()
        var before: Long? = null
        // Sends at most 401 requests. If hasMore is still true after the last one, the history
        // returned is silently partial rather than a failure.
        for (attempt in 0..400) {
            when (val r = repo.getMessages(chatId, before = before)) {
                is ApiResult.Err -> return Result.failure(IllegalStateException(r.message))
                is ApiResult.Ok -> {
                    val res: MessagesResult = r.data
                    // An empty page ends paging even if hasMore was not checked yet.
                    if (res.messages.isEmpty()) break
                    res.messages.forEach { all[it.id] = it }
                    onProgress(all.size)
                    if (!res.hasMore) break
                    // The smallest id on the page becomes the next cursor. For example, a page
                    // with ids 120..101 makes the next request ask for messages before 101.
                    val oldest = res.messages.minOf { it.id }
                    // Защита от зацикливания, если курсор перестал сдвигаться назад.
                    if (before != null && oldest >= before!!) break
                    before = oldest
                }
            }
        }
        // Insertion order follows the paging, which runs newest first. Sorting by id puts the
        // export in ascending id order, which the builders rely on for day grouping.
        return Result.success(all.values.sortedBy { it.id })
    }

    // ── bodyHtml ──────────────────────────────────────────────────────────
    private fun bodyHtml(ctx: Context, m: MessageDto): String {
        val b = StringBuilder()
        val url = absUrl(m.body)
        // Every URL placed in an attribute goes through esc, so quotes or angle brackets in a
        // stored path cannot break out of the attribute. Text and any unknown kind fall to the
        // else branch, where the raw body is passed to richMarkupToHtml.
        val core = when (m.kind) {
            "photo" -> "<img class=\"ph\" src=\"${esc(url)}\" alt=\"${ctx.getString(R.string.kind_photo)}\" loading=\"lazy\">"
            "file" -> "<a class=\"file\" href=\"${esc(url)}\" target=\"_blank\">📎 ${esc(m.fileName ?: "Файл")}</a>"
            "video" -> "<video class=\"ph\" src=\"${esc(url)}\" controls preload=\"none\"${m.poster?.let { " poster=\"${esc(absUrl(it))}\"" } ?: ""}></video>"
            "voice" -> "<audio src=\"${esc(url)}\" controls preload=\"none\"></audio>"
            else -> richMarkupToHtml(m.body)
        }
        b.append(core)
        // Captions are added for every kind except "text", which includes unknown kinds rendered
        // through the else branch above.
        if (m.kind != "text") {
            val cap = m.caption
            if (!cap.isNullOrBlank()) b.append("<div class=\"cap\">" + richMarkupToHtml(cap) + "</div>")
        }
        return b.toString()
    }

    // ── Самодостаточный HTML-файл архива ──────────────────────────────────
    private fun buildHtml(ctx: Context, title: String, isGroup: Boolean, msgs: List<MessageDto>): String {
        val sb = StringBuilder()
        // The header, inline stylesheet and summary line are written in one append. The file
        // therefore needs no external CSS, although images, video and audio still load from their
        // absolute URLs. The export time in the summary uses the device clock at build time.
        sb.append(
            "<!DOCTYPE html><html lang=\"ru\"><head><meta charset=\"utf-8\">\n" +
                "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">\n" +
                "<title>PelveVex — ${esc(title)}</title><style>\n" +
                ":root{--bg:#070A18;--card:#0B1024;--bub:#141A33;--me:#1B2350;--line:#232B4D;--txt:#EDF0FF;--mut:#8C94B8;--cyan:#39E6C3}\n" +
                "*{box-sizing:border-box}\nbody{margin:0;background:var(--bg);color:var(--txt);font:15px/1.45 system-ui,-apple-system,Segoe UI,Roboto,sans-serif}\n" +
                ".wrap{max-width:820px;margin:0 auto;padding:16px}\n" +
                ".head{position:sticky;top:0;background:var(--card);border:1px solid var(--line);border-radius:16px;padding:16px 18px;margin-bottom:16px;z-index:2}\n" +
                ".head h1{margin:0 0 4px;font-size:20px}\n.head .sub{color:var(--mut);font-size:13px}\n" +
                ".head .bar{height:3px;border-radius:3px;margin-top:12px;background:linear-gradient(90deg,#8A2CFF,#B14DFF,#39E6C3)}\n" +
                ".day{text-align:center;margin:18px 0 10px}\n.day span{background:var(--card);border:1px solid var(--line);color:var(--mut);font-size:12px;padding:4px 12px;border-radius:20px}\n" +
                ".sys{text-align:center;margin:10px 0}\n.sys span{background:rgba(255,255,255,.05);border:1px solid var(--line);color:var(--mut);font-size:12px;padding:4px 12px;border-radius:20px}\n" +
                ".row{display:flex;margin:6px 0}\n.row.me{justify-content:flex-end}\n" +
                ".bub{max-width:76%;background:var(--bub);border:1px solid var(--line);border-radius:16px;padding:9px 12px;overflow-wrap:anywhere}\n" +
                ".row.me .bub{background:var(--me)}\n" +
                ".who{color:var(--cyan);font-size:12px;font-weight:600;margin-bottom:3px}\n" +
                ".rep{border-left:2px solid var(--cyan);padding-left:8px;margin-bottom:5px;color:var(--mut);font-size:13px}\n" +
                ".meta{color:var(--mut);font-size:11px;text-align:right;margin-top:4px}\n" +
                ".cap{margin-top:6px}\n.rx{margin-top:5px;display:flex;gap:5px;flex-wrap:wrap}\n.rx span{background:rgba(255,255,255,.06);border:1px solid var(--line);border-radius:12px;padding:1px 7px;font-size:12px}\n" +
                ".ph{max-width:100%;border-radius:10px;display:block}\n.file{color:var(--cyan);text-decoration:none}\n" +
                ".txt .p{margin:0}\n.txt .q{border-left:3px solid var(--cyan);padding-left:9px;margin:3px 0;color:#C7CCDD}\n.txt .li{margin:1px 0}\n" +
                "a{color:var(--cyan)}\n.sp{filter:blur(5px);cursor:pointer;transition:filter .15s}\n.sp.on{filter:none}\n" +
                "/* «Лампочка»: фон мигает и в выгруженном файле — steps(1) даёт честное вкл/выкл, как в приложении. */\n" +
                ".bl{animation:vqblink 1.2s steps(1,end) infinite}\n@keyframes vqblink{50%{background-color:transparent}}\n" +
                ".foot{color:var(--mut);font-size:12px;text-align:center;margin:22px 0 6px}\n" +
                "</style></head><body><div class=\"wrap\">\n" +
                "<div class=\"head\"><h1>${esc(title)}</h1>\n" +
                "<div class=\"sub\">${ctx.getString(if (isGroup) R.string.chat_group else R.string.chat_direct)} · сообщений: ${msgs.size} · выгружено ${SimpleDateFormat("d MMMM yyyy, HH:mm", Locale("ru")).format(Date())}</div>\n" +
                "<div class=\"bar\"></div></div>\n"
        )
        // Holds the last day heading written. A heading is emitted only when a message's non-blank
        // day differs from it, so consecutive messages on one day share one heading.
        var lastDay = ""
        for (m in msgs) {
            val d = dayOf(m.createdAt)
            if (d.isNotBlank() && d != lastDay) {
                sb.append("<div class=\"day\"><span>").append(d).append("</span></div>")
                lastDay = d
            }
            sb.append(messageHtml(ctx, m, isGroup))
        }
        sb.append("<div class=\"foot\">Экспортировано из PelveVex · app.example</div></div>\n")
        // Toggles the "on" class on click. The .sp.on rule removes the blur, so spoilers rendered
        // with class "sp" stay hidden until clicked and can be hidden again.
        sb.append("<script>document.querySelectorAll('.sp').forEach(function(e){e.addEventListener('click',function(){e.classList.toggle('on')})})</script>\n</body></html>")
        return sb.toString()
    }

    private fun messageHtml(ctx: Context, m: MessageDto, isGroup: Boolean): String {
        // System messages skip the bubble, sender, reply, reactions and time, and their body is
        // escaped as plain text rather than passed through the markup renderer.
        if (m.kind == "system") return "<div class=\"sys\"><span>" + esc(m.body) + "</span></div>"
        val side = if (m.mine) "me" else "you"
        val b = StringBuilder("<div class=\"row $side\"><div class=\"bub\">")
        // The sender name appears only in group chats and only on other people's messages,
        // mirroring the showName rule in buildPdf.
        if (isGroup && !m.mine && !m.senderName.isNullOrBlank()) b.append("<div class=\"who\">").append(esc(m.senderName!!)).append("</div>")
        // A reply quote needs both a non-zero replyTo and non-blank replyText. The quote is
        // escaped plain text, not rendered markup.
        if (m.replyTo != 0L && !m.replyText.isNullOrBlank())
            b.append("<div class=\"rep\">").append(esc(m.replyText!!)).append("</div>")
        b.append("<div class=\"txt\">").append(bodyHtml(ctx, m)).append("</div>")
        val reactions = m.reactions ?: emptyList()
        if (reactions.isNotEmpty()) b.append("<div class=\"rx\">").append(reactions.joinToString("") { "<span>" + esc(it.emoji) + " " + it.count + "</span>" }).append("</div>")
        // The time is empty when createdAt cannot be parsed, leaving only the edited mark or an
        // empty meta line.
        b.append("<div class=\"meta\">").append(timeOf(m.createdAt)).append(if (m.edited) " · изм." else "").append("</div>")
        b.append("</div></div>")
        return b.toString()
    }

    /**
     * Parses the same 19 characters as dayOf and formats only hour and minute. Both formatters use
     * the default time zone, so the shown digits come from the stored string. Failure yields "".
     */
    private fun timeOf(iso: String?): String = runCatching {
        val src = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.US).parse((iso ?: "").take(19)) ?: Date()
        java.text.SimpleDateFormat("HH:mm", java.util.Locale.US).format(src)
    }.getOrDefault("")

    // ── Нативный конструктор PDF (android.graphics.pdf.PdfDocument) ───────
    // Страницы A4. Сообщения — скруглённые облачка шириной по содержимому (до 74%),
    // сгруппированные по дням, с шапкой на первой странице. Медиа и файлы — строкой со ссылкой.
    private fun buildPdf(ctx: Context, title: String, isGroup: Boolean, msgs: List<MessageDto>): ByteArray {
        // Sizes are in PDF points. A 595 x 842 page with a 34 pt margin leaves 527 pt of usable
        // width and content down to y = 808.
        val W = 595; val H = 842; val M = 34 // A4 in points
        val bg = 0xFF070A18.toInt(); val bub = 0xFF141A33.toInt(); val me = 0xFF1B2350.toInt()
        val txt = 0xFFEDF0FF.toInt(); val mut = 0xFF8C94B8.toInt()
        val doc = android.graphics.pdf.PdfDocument()
        var pageNo = 0
        // canvas, pg and y are shared by startPage, endPage, need and the drawing code below. y is
        // the top of the next free area on the current page, and every draw must advance it.
        var canvas: android.graphics.Canvas? = null
        var y = 0f
        var pg: android.graphics.pdf.PdfDocument.Page? = null

        val bgPaint = Paint().apply { color = bg }
        val paintMine = Paint().apply { color = me; isAntiAlias = true }
        val paintOth = Paint().apply { color = bub; isAntiAlias = true }
        val metaPaint = TextPaint().apply { color = mut; textSize = 8f; isAntiAlias = true }

        // Each page is filled with the dark background before anything is drawn, and y resets to
        // the top margin.
        fun startPage() {
            pageNo++
            val p = doc.startPage(android.graphics.pdf.PdfDocument.PageInfo.Builder(W, H, pageNo).create())
            pg = p; canvas = p.canvas
            canvas!!.drawRect(0f, 0f, W.toFloat(), H.toFloat(), bgPaint)
            y = M.toFloat()
        }
        fun endPage() { doc.finishPage(pg); pg = null }
        // Breaks to a new page when a block of height h would cross the bottom margin. It must be
        // called before drawing, with the full height of what follows.
        fun need(h: Float) { if (y + h > H - M) { endPage(); startPage() } }

        // The first page has to exist before the header is drawn, because canvas is null until
        // startPage runs.
        startPage()

        // Верхний колонтитул
        val h1 = TextPaint().apply { color = txt; textSize = 17f; isFakeBoldText = true; isAntiAlias = true }
        // drawText positions by baseline, so the 17 pt title is drawn at y + 14 and then 24 pt are
        // reserved for it.
        canvas!!.drawText(title, M.toFloat(), y + 14f, h1); y += 24f
        canvas!!.drawText(
            "${ctx.getString(if (isGroup) R.string.chat_group else R.string.chat_direct)}${
                ctx.getString(R.string.export_messages_count, msgs.size)
            } · ${ctx.getString(R.string.export_header)} " +
                SimpleDateFormat("d MMMM yyyy, HH:mm", Locale.getDefault()).format(Date()),
            M.toFloat(), y, metaPaint
        )
        y += 10f
        canvas!!.drawRect(M.toFloat(), y, (W - M).toFloat(), y + 2f,
            Paint().apply { color = 0xFFB14DFF.toInt() }); y += 18f

        // Day headings follow the same rule as in the HTML builder. Each reserves 24 pt via need
        // and then advances 22 pt.
        var lastDay = ""
        for (m in msgs) {
            // Группировка по дням: разделяющая метка, когда наступает новый день.
            val d = dayOf(m.createdAt)
            if (d.isNotBlank() && d != lastDay) {
                need(24f)
                val dayPaint = TextPaint().apply { color = mut; textSize = 9f; isAntiAlias = true; textAlign = Paint.Align.CENTER }
                canvas!!.drawText(d, W / 2f, y + 9f, dayPaint); y += 22f; lastDay = d
            }

            val isSys = m.kind == "system"
            // In the PDF the current user's own name comes from a string resource, and a missing
            // senderName falls back to peer_default. System messages have no sender.
            val who = if (isSys) "" else (if (m.mine) ctx.getString(R.string.info_you) else m.senderName ?: ctx.getString(R.string.peer_default))
            // Unlike the HTML export, media become a labelled line with the absolute URL, and only
            // text and unknown kinds keep rich styling through a spannable.
            val body: CharSequence = if (isSys) m.body else when (m.kind) {
                "photo" -> "${ctx.getString(R.string.export_kind_photo)} ${absUrl(m.body)}"
                "video" -> "${ctx.getString(R.string.export_kind_video)} ${absUrl(m.body)}"
                "voice" -> "${ctx.getString(R.string.export_kind_voice)} ${absUrl(m.body)}"
                "file" -> "${ctx.getString(R.string.export_kind_file, m.fileName ?: "")} ${absUrl(m.body)}"
                else -> richMarkupToSpannable(m.body)
            }
            // Подпись к медиа — отдельной строкой под ссылкой.
            val full: CharSequence = if (isSys || m.kind == "text" || m.caption.isNullOrBlank()) body
                else android.text.SpannableStringBuilder(body).append("\n").let { it.append(richMarkupToPlain(m.caption!!)) }

            // Пузыри: ширина текста до 74% (системные — на всю ширину), высота по содержимому.
            val paint = TextPaint().apply { color = if (isSys) mut else txt; textSize = if (isSys) 8.5f else 10.5f; isAntiAlias = true }
            // For example, (595 - 68) * 0.74 = 389.98, which truncates to 389 pt for normal
            // bubbles. System lines may use the full 527 pt.
            val maxBubW = ((W - 2 * M) * (if (isSys) 1.0f else 0.74f)).toInt()
            val layout = StaticLayout.Builder.obtain(full, 0, full.length, paint, maxBubW).setLineSpacing(1.5f, 1f).build()
            // The extra 26 pt covers 8 pt top padding plus room for the time line at the bottom.
            // System lines get only 6 pt.
            // A shown sender name adds a 12 pt line above the text.
            val showName = !isSys && isGroup && !m.mine && who.isNotBlank()
            val bubH = layout.height + (if (isSys) 6f else 26f) + (if (showName) 12f else 0f)
            // The extra 8 pt is the gap below the bubble, matching the y advance after drawing, so
            // a bubble plus its gap never starts on one page and ends on the next.
            need(bubH + 8f)
            if (isSys) {
                // System lines are drawn without a bubble at the left margin, and the translate is
                // undone with restore so later drawing keeps page coordinates.
                canvas!!.save(); canvas!!.translate(M.toFloat(), y); layout.draw(canvas!!); canvas!!.restore()
                y += layout.height + 10f
            } else {
                val name = TextPaint().apply { color = 0xFF39E6C3.toInt(); textSize = 8.5f; isFakeBoldText = true; isAntiAlias = true }
                // Пометка времени в правом нижнем углу пузыря.
                val t = TextPaint().apply { color = mut; textSize = 7.5f; isAntiAlias = true; textAlign = Paint.Align.RIGHT }
                val time = timeOf(m.createdAt) + if (m.edited) ctx.getString(R.string.edited_mark_suffix) else ""
                // This adds 9 pt padding on each side of the widest of the text lines, sender name and
                // time, capped at the usable width. For example, 389 + 18 = 407 pt.
                val textW = (0 until layout.lineCount).maxOfOrNull { layout.getLineWidth(it) } ?: 0f
                val bubW = (maxOf(textW, if (showName) name.measureText(who) else 0f, t.measureText(time)) + 18f).coerceAtMost((W - 2 * M).toFloat())
                // Own messages are right-aligned by subtracting the bubble width from the right
                // margin, and others start at the left margin.
                val left = if (m.mine) (W - M - bubW) else M.toFloat()
                val right = left + bubW
                val rect = RectF(left, y, right, y + bubH)
                canvas!!.drawRoundRect(rect, 10f, 10f, if (m.mine) paintMine else paintOth)
                // Text starts 8 pt below the bubble top. It moves down 12 pt when the name line is
                // drawn, matching the 12 pt added to bubH.
                var ty = y + 8f
                if (showName) {
                    canvas!!.drawText(who, left + 9f, ty + 7f, name); ty += 12f
                }
                canvas!!.save(); canvas!!.translate(left + 9f, ty); layout.draw(canvas!!); canvas!!.restore()
                // The time is right-aligned 9 pt inside the bubble edge with its baseline 5 pt
                // above the bottom.
                canvas!!.drawText(time, right - 9f, y + bubH - 5f, t)
                y += bubH + 8f
            }
        }
        // The page still open after the loop must be finished before writeTo, or it would be
        // missing from the output.
        endPage()
        // The document is closed only after its bytes are copied into memory, and the whole PDF is
        // returned as one array.
        val out = ByteArrayOutputStream(); doc.writeTo(out); doc.close()
        return out.toByteArray()
    }

    /**
     * Returns a failure if fetching fails or the chat has no messages. Otherwise it builds the
     * chosen format and hands the bytes to save, whose Result is returned as is. onProgress is
     * called during fetching with running message counts.
     */
    suspend fun run(ctx: Context, repo: AuthRepository, chatId: Long, title: String, isGroup: Boolean, format: ExportFormat, onProgress: (Int) -> Unit = {}): Result<ExportResult> {
        val msgsR = fetchAll(repo, chatId, onProgress)
        // A paging error is passed through unchanged, so the caller sees the repository's message.
        msgsR.exceptionOrNull()?.let { return Result.failure(it) }
        val msgs = msgsR.getOrThrow()
        // An empty history is reported as a failure rather than producing a file with only a
        // header.
        if (msgs.isEmpty()) return Result.failure(IllegalStateException(ctx.getString(R.string.chat_no_messages_lower)))
        return when (format) {
            ExportFormat.HTML -> save(ctx, safeName(title, "html"), "text/html", buildHtml(ctx, title, isGroup, msgs).toByteArray(Charsets.UTF_8))
            ExportFormat.TXT -> save(ctx, safeName(title, "txt"), "text/plain", buildTxt(ctx, title, isGroup, msgs).toByteArray(Charsets.UTF_8))
            // Only PDF building is wrapped in runCatching, so an exception from the PDF canvas or
            // layout code becomes a failed Result instead of propagating.
            ExportFormat.PDF -> runCatching { buildPdf(ctx, title, isGroup, msgs) }.fold(
                onSuccess = { save(ctx, safeName(title, "pdf"), "application/pdf", it) },
                onFailure = { Result.failure(it) }
            )
        }
    }

    // ── Простой текстовый формат: [время] отправитель: текст сообщения (без стилей) ──
    // Медиа и файлы — строкой со ссылкой. Дата — отдельным заголовком дня.
    private fun buildTxt(ctx: Context, title: String, isGroup: Boolean, msgs: List<MessageDto>): String {
        val sb = StringBuilder()
        sb.append("$title\n")
        sb.append("${ctx.getString(if (isGroup) R.string.chat_group else R.string.chat_direct)}${ctx.getString(R.string.export_messages_count, msgs.size)}\n")
        sb.append("${ctx.getString(R.string.export_header)} ${SimpleDateFormat("d MMMM yyyy, HH:mm", Locale.getDefault()).format(Date())}\n")
        // A line of 48 "=" separates the title, chat type, message count and export time from the
        // messages.
        sb.append("=".repeat(48)).append("\n\n")
        var lastDay = ""
        for (m in msgs) {
            val d = dayOf(m.createdAt)
            // Day headings get a blank line before and after, so each day stands out as a separate
            // block.
            if (d.isNotBlank() && d != lastDay) { sb.append("\n— $d —\n\n"); lastDay = d }
            // System messages are written as "* body" with no time or sender, and continue skips
            // the formatting below.
            if (m.kind == "system") { sb.append("* ").append(m.body).append("\n"); continue }
            // Unlike HTML and PDF, TXT names the sender on every line in both group and direct
            // chats.
            val who = if (m.mine) ctx.getString(R.string.info_you) else m.senderName ?: ctx.getString(R.string.peer_default)
            val body = when (m.kind) {
                "photo" -> "${ctx.getString(R.string.export_kind_photo)} ${absUrl(m.body)}"
                "video" -> "${ctx.getString(R.string.export_kind_video)} ${absUrl(m.body)}"
                "voice" -> "${ctx.getString(R.string.export_kind_voice)} ${absUrl(m.body)}"
                "file" -> "${ctx.getString(R.string.export_kind_file, m.fileName ?: "")} ${absUrl(m.body)}"
                else -> richMarkupToPlain(m.body)
            }
            sb.append("[").append(timeOf(m.createdAt)).append("] ").append(who).append(": ").append(body).append("\n")
            // Captions go on their own line indented by four spaces under the media link, for
            // every kind except "text".
            if (m.kind != "text" && !m.caption.isNullOrBlank()) sb.append("    ").append(richMarkupToPlain(m.caption!!)).append("\n")
        }
        return sb.toString()
    }

    /**
     * Drops every character that is not a letter, digit, hyphen, underscore or space, trims, keeps
     * 40 characters and turns spaces into underscores. A title that ends up blank becomes "chat".
     * For example, "Team: plans!" becomes "PelveVex_Team_plans_" plus the minute-precision stamp
     * and extension. Two exports of one chat in the same minute get the same name.
     */
    private fun safeName(title: String, ext: String) =
        "PelveVex_" + title.replace(Regex("[^\\p{L}\\p{N}\\-_ ]"), "").trim().take(40).ifBlank { "chat" }.replace(' ', '_') +
            "_" + SimpleDateFormat("yyyy-MM-dd_HHmm", Locale.US).format(Date()) + ".$ext"

    /** Сохраняет готовый файл в общедоступные «Загрузки»: до Android 10 — напрямую в папку, начиная с 10 — через MediaStore. */
    private fun save(ctx: Context, name: String, mime: String, bytes: ByteArray): Result<ExportResult> = runCatching {
        // Below API 29 the file is written straight into the public Downloads directory, and the
        // result carries no Uri.
        if (Build.VERSION.SDK_INT < 29) {
            val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            if (!dir.exists()) dir.mkdirs()
            java.io.File(dir, name).writeBytes(bytes)
            ExportResult(name, null, mime)
        } else {
            val cv = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, name)
                put(MediaStore.MediaColumns.MIME_TYPE, mime)
                // IS_PENDING = 1 keeps the new entry hidden from other apps until the bytes are
                // fully written.
                put(MediaStore.MediaColumns.IS_PENDING, 1)
            }
            val resolver = ctx.contentResolver
            val dest: Uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, cv)
                ?: throw IllegalStateException(ctx.getString(R.string.media_downloads_failed))
            // use closes the stream before the pending flag is cleared. A null stream throws
            // inside runCatching, so it becomes a failed Result.
            resolver.openOutputStream(dest).use { out ->
                out ?: throw IllegalStateException(ctx.getString(R.string.media_no_file_access))
                out.write(bytes)
            }
            // Clearing and refilling cv sends only the pending flag in the update, which publishes
            // the finished file.
            cv.clear(); cv.put(MediaStore.MediaColumns.IS_PENDING, 0)
            resolver.update(dest, cv, null, null)
            ExportResult(name, dest, mime)
        }
    }
}
