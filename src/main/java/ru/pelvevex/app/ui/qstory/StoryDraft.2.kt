package ru.pelvevex.app.ui.qstory

import androidx.compose.ui.geometry.Offset

import org.json.JSONObject

private const val DRAFT_JSON = "qstory_draft.json"

private const val DRAFT_DIR = "qstory_draft"

/** Размещение (позиция/масштаб/поворот) — общее для всех типов объекта. */
private fun JSONObject.putCommon(o: StoryObject) {
  put("cx", o.center.x.toDouble()); put("cy", o.center.y.toDouble())
  put("scale", o.scale.toDouble()); put("rotation", o.rotation.toDouble())
}

private fun StoryObject.readCommon(o: JSONObject) {
  // Missing keys fall back to 0.5/0.5, scale 1 and rotation 0, so objects saved without placement
  // still load.
  center = Offset(o.optDouble("cx", 0.5).toFloat(), o.optDouble("cy", 0.5).toFloat())
  scale = o.optDouble("scale", 1.0).toFloat()
  rotation = o.optDouble("rotation", 0.0).toFloat()
}
