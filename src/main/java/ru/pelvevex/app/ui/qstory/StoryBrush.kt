package ru.pelvevex.app.ui.qstory

import androidx.annotation.StringRes

import ru.pelvevex.app.R

// Кисть рукописи.
enum class StoryBrush(@StringRes val titleRes: Int) { PEN(R.string.tool_brush), MARKER(R.string.tool_marker), NEON(R.string.tool_neon), ERASER(R.string.tool_eraser) }
