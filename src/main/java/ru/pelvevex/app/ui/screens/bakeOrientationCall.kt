package ru.pelvevex.app.ui.screens

import android.content.Context
import android.net.Uri

/**
 * A Uri missing from rotations is baked with rotation 0.
 */
private fun bakeOrientationCall(context: Context, uri: Uri, rotations: Map<Uri, Int>) =
    bakeOrientation(context, uri, rotations[uri] ?: 0)
