/*
 * Streams an in-memory byte array as an OkHttp request body in 16384-byte chunks, passing the
 * written fraction to onProgress.
 */
package ru.pelvevex.app.data.auth

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink

/**
 * RequestBody, который пишет байты чанками (≤16 КБ) и сообщает прогресс
 * примерно каждые 4 % и обязательно по окончании.
 */
internal class ProgressRequestBody(
    private val bytes: ByteArray,
    private val contentType: MediaType?,
    private val onProgress: (Float) -> Unit,
) : RequestBody() {

    override fun contentLength(): Long = bytes.size.toLong()

    override fun contentType(): MediaType? = contentType

    override fun writeTo(sink: BufferedSink) {
        val length = bytes.size
        // An empty array writes nothing but still reports 1f, so callers see completion.
        if (length == 0) {
            onProgress(1f)
            return
        }
        var offset = 0
        var lastReportedPercent = -4  // старт с -4, чтобы первая порция сразу прошла
        while (offset < length) {
            val chunk = minOf(16384, length - offset)
            sink.write(bytes, offset, chunk)
            offset += chunk
            val percent = (offset.toLong() * 100 / length).toInt()
            // Skips reporting until percent reaches the last reported value plus 4, except on the
            // final chunk; for 1000000 bytes, 1% is reported, 3% and 4% skipped, 6% reported.
            if (percent < lastReportedPercent + 4 && offset != length) {
                continue
            }
            onProgress(offset.toFloat() / length)
            lastReportedPercent = percent
        }
    }
}
