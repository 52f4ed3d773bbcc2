/*
 * Saves a story scene to app-private storage and rebuilds it. save walks StoryCanvasState.objects
 * in Z order, copies each ready photo or video into the draft folder, and writes one JSON root
 * that holds savedAt and an objects array with one entry per saved object. restoreInto reads that
 * array in the same order and appends to the state, so the Z order survives a round trip; entries
 * of unknown type, or whose media file is gone, are skipped. peek and exists only inspect the
 * draft, and clear deletes it; placement is shared by every type through putCommon and readCommon.
 */
package ru.pelvevex.app.ui.qstory

import android.content.Context
import android.net.Uri
import androidx.compose.ui.geometry.Offset
import java.io.File
import java.io.FileOutputStream
import org.json.JSONArray
import org.json.JSONObject

private const val DRAFT_JSON = "qstory_draft.json"

private const val DRAFT_DIR = "qstory_draft"

/**
 * Черновик Сторис в приватной области приложения (`filesDir`):
 * JSON со всеми объектами и копии фото/видео в отдельной папке.
 */
object StoryDraft {
    private fun jsonFile(ctx: Context) = File(ctx.filesDir, "qstory_draft.json")
    private fun mediaDir(ctx: Context) = File(ctx.filesDir, "qstory_draft")

    /** Превью черновика: первое сохранённое фото/видео; null, если его нет или JSON не читается. */
    fun peek(ctx: Context): StoryDraftInfo? { return try {
        val f = jsonFile(ctx)
        if (!f.exists()) return null
        val raw = f.readText()
        val root = JSONObject(raw)
        val arr = root.optJSONArray("objects") ?: JSONArray()
        for (i in 0 until arr.length()) {
            val o = arr.optJSONObject(i) ?: continue
            val type = o.optString("type")
            if (type != "photo" && type != "video") continue
            // The entry's file name is resolved inside the draft folder, because save stores only
            // the bare name.
            val mf = java.io.File(mediaDir(ctx), o.optString("file"))
            if (!mf.exists()) continue
            // The first entry in the array is the lowest in Z, so the preview is the bottom-most
            // saved media whose file still exists; savedAt reads as 0 when the key is absent.
            return StoryDraftInfo(Uri.fromFile(mf), isVideo = type == "video", savedAt = root.optLong("savedAt"))
        }
        // Reached when no entry is a photo or video with an existing file.
        null
    } catch (_: Exception) { null } }

    fun exists(ctx: Context): Boolean = jsonFile(ctx).exists()

    /** Удаляет JSON и все файлы черновика. */
    fun clear(ctx: Context) {
        // Only the folder's files are deleted, not the folder itself; each failure is swallowed
        // separately, so a failed JSON delete does not stop the media cleanup.
        runCatching { jsonFile(ctx).delete() }
        runCatching { mediaDir(ctx).listFiles()?.forEach { it.delete() } }
    }

    /**
     * Returns false on any exception, or when a media stream cannot be opened; in both cases the
     * JSON is not rewritten, so the previous draft's JSON stays in place.
     */
    fun save(ctx: Context, state: StoryCanvasState): Boolean { return try {
        val dir = mediaDir(ctx).apply { if (!exists()) mkdirs() }
        val now = System.currentTimeMillis()
        val keep = mutableListOf<String>()
        val arr = JSONArray()
        var mediaIdx = 0
        for (obj in state.objects) when (obj) {
            is StoryMediaObject -> {
                // Media that is not ready is left out of the draft entirely and does not consume a
                // file index.
                if (!obj.ready) continue
                val ext = if (obj.isVideo) ".mp4" else ".jpg"
                // The index counts only saved media, so the third ready media item, if it is a
                // video, becomes "m<now>_2.mp4"; the shared timestamp keeps names from one save
                // distinct from names written by an earlier save.
                val fileName = "m${now}_$mediaIdx$ext"
                mediaIdx++
                val out = File(dir, fileName)
                // A null stream from the resolver ends the whole save with false instead of
                // writing a partial draft.
                ctx.contentResolver.openInputStream(obj.uri)?.use { input ->
                    FileOutputStream(out).use { input.copyTo(it) }
                } ?: return false
                keep += fileName
                val jo = JSONObject().apply {
                    put("type", if (obj.isVideo) "video" else "photo"); put("file", fileName)
                    // Trim bounds are written only for videos; restoreInto reads them with a
                    // default of 0.
                    if (obj.isVideo) { put("trimStart", obj.trimStartMs); put("trimEnd", obj.trimEndMs) }
                    putCommon(obj)
                }
                arr.put(jo)
            }
            is StoryTextObject -> {
                val jo = JSONObject().apply {
                    put("type", "text"); put("text", obj.text)
                    put("style", obj.style.name); put("color", obj.color.toInt())
                    put("align", obj.align)
                    // Null colours are omitted rather than written, so restoreInto's has() check
                    // turns them back into null.
                    obj.bgColor?.let { put("bgColor", it.toInt()) }
                    obj.strokeColor?.let { put("strokeColor", it.toInt()) }
                    put("sizeFrac", obj.sizeFrac.toDouble())
                    putCommon(obj)
                }
                arr.put(jo)
            }
            is StoryDrawingObject -> {
                val jo = JSONObject().apply {
                    put("type", "drawing")
                    val strks = JSONArray()
                    for (s in obj.strokes) {
                        val so = JSONObject().apply {
                            put("brush", s.brush.name); put("color", s.color.toInt())
                            put("widthFrac", s.widthFrac.toDouble()); put("fill", s.fill)
                            // Each point is stored as a two-element [x, y] array.
                            val pts = JSONArray(); for (p in s.points) pts.put(JSONArray().apply { put(p.x.toDouble()); put(p.y.toDouble()) })
                            put("points", pts)
                        }
                        strks.put(so)
                    }
                    put("strokes", strks)
                }
                arr.put(jo)
            }
        }
        // savedAt is read from a fresh clock call, not from now, so it can differ slightly from
        // the timestamp in the file names.
        val root = JSONObject().apply { put("savedAt", System.currentTimeMillis()); put("objects", arr) }
        // The JSON is written only after every media copy has succeeded.
        jsonFile(ctx).writeText(root.toString())
        // удалить файлы, не попавшие в этот черновик и не используемые объектами на сцене
        runCatching { dir.listFiles()?.forEach { f -> if (f.name !in keep && state.objects.none { (it as? StoryMediaObject)?.uri?.path == f.path }) f.delete() } }
        true
    } catch (_: Exception) { false } }

    /**
     * Appends to the given state without clearing it; if an exception occurs partway through, the
     * objects added before it stay on the scene.
     */
    fun restoreInto(ctx: Context, state: StoryCanvasState) {
        try {
            val f = jsonFile(ctx)
            if (!f.exists()) return
            val root = JSONObject(f.readText())
            val arr = root.optJSONArray("objects") ?: return
            val dir = mediaDir(ctx)
            for (i in 0 until arr.length()) {
                val o = arr.optJSONObject(i) ?: continue
                when (o.optString("type")) {
                    "photo", "video" -> {
                        val file = File(dir, o.optString("file"))
                        if (!file.exists()) continue
                        val uri = Uri.fromFile(file)
                        val isVid = o.optString("type") == "video"
                        // A missing trimEnd becomes 0.
                        val media = StoryMediaObject(uri, isVid).apply {
                            readCommon(o)
                            trimStartMs = o.optLong("trimStart", 0L)
                            trimEndMs = o.optLong("trimEnd", 0L)
                        }
                        state.objects.add(media)
                    }
                    "text" -> {
                        // An unknown or missing style falls back to CLASSIC. bgColor prefers an
                        // explicit value, then falls back to the colour default when the "plate"
                        // flag is true, and is null otherwise.
                        val t = StoryTextObject(
                            text = o.optString("text"),
                            style = runCatching { StoryTextStyle.valueOf(o.optString("style", "CLASSIC")) }.getOrDefault(StoryTextStyle.CLASSIC),
                            color = o.optInt("color", 0xFFFFFFFF.toInt()),
                            align = o.optInt("align", 1),
                            bgColor = if (o.has("bgColor")) o.optInt("bgColor") else if (o.optBoolean("plate")) 0xFFFFFFFF.toInt() else null,
                            strokeColor = if (o.has("strokeColor")) o.optInt("strokeColor") else null,
                            sizeFrac = o.optDouble("sizeFrac", 0.10).toFloat(),
                        ).apply { readCommon(o) }
                        state.objects.add(t)
                    }
                    "drawing" -> {
                        val d = StoryDrawingObject().apply {
                            val strks = o.optJSONArray("strokes") ?: JSONArray()
                            for (j in 0 until strks.length()) {
                                val so = strks.optJSONObject(j) ?: continue
                                val pts = mutableListOf<Offset>()
                                val pa = so.optJSONArray("points") ?: JSONArray()
                                for (k in 0 until pa.length()) {
                                    val p = pa.optJSONArray(k) ?: continue
                                    // optDouble returns NaN for a missing element, so a point
                                    // array shorter than two yields NaN coordinates.
                                    pts.add(Offset(p.optDouble(0).toFloat(), p.optDouble(1).toFloat()))
                                }
                                // An unknown brush name falls back to PEN, and a missing width
                                // falls back to 0.014.
                                strokes.add(
                                    StoryStroke(
                                        brush = runCatching { StoryBrush.valueOf(so.optString("brush", "PEN")) }.getOrDefault(StoryBrush.PEN),
                                        color = so.optInt("color", 0xFFFFFFFF.toInt()),
                                        widthFrac = so.optDouble("widthFrac", 0.014).toFloat(),
                                        fill = so.optBoolean("fill", false),
                                        points = pts,
                                    )
                                )
                            }
                        }
                        state.objects.add(d)
                    }
                }
            }
        } catch (_: Exception) { /* повреждённый черновик — пропускаем */ }
    }
}

// ---- сериализация ----
/** Размещение (позиция/масштаб/поворот) — общее для всех типов объекта. */
private fun JSONObject.putCommon(o: StoryObject) {
  // These placement keys are written for every object type and are read back by readCommon.
  put("cx", o.center.x.toDouble()); put("cy", o.center.y.toDouble())
  put("scale", o.scale.toDouble()); put("rotation", o.rotation.toDouble())
}

private fun StoryObject.readCommon(o: JSONObject) {
  // Missing keys default to a centre of (0.5, 0.5), a scale of 1 and a rotation of 0.
  center = Offset(o.optDouble("cx", 0.5).toFloat(), o.optDouble("cy", 0.5).toFloat())
  scale = o.optDouble("scale", 1.0).toFloat()
  rotation = o.optDouble("rotation", 0.0).toFloat()
}
