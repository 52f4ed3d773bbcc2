package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

/** Grid cell showing the CAMERA tile. */
fun cameraTileItem(onCamera: () -> Unit): @Composable LazyGridItemScope.() -> Unit = {
    CameraTile(onCamera)
}
