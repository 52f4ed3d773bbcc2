/*
 * Renders the ic_text_size_arrow drawable as a white icon, labelled for accessibility by the
 * qs_text_size string.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.ui.unit.dp

/**
 * It is sized at 19dp, one step above the 18dp most sibling icons use. Modifier.size fixes both
 * width and height, so the drawable is scaled to fit that square.
 */
internal val QStyleSizeIcon: @androidx.compose.runtime.Composable () -> Unit = {
    androidx.compose.material3.Icon(
        modifier =
            androidx
                .compose
                .ui
                .Modifier
                .size(19.dp),
        painter =
            androidx
                .compose
                .ui
                .res
                .painterResource(ru.pelvevex.app.R.drawable.ic_text_size_arrow),
        tint = androidx.compose.ui.graphics.Color.White,
        contentDescription =
            androidx
                .compose
                .ui
                .res
                .stringResource(ru.pelvevex.app.R.string.qs_text_size),
    )
}
