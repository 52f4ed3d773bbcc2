/*
 * Renders the ic_eye_off drawable as an 18dp white icon, labelled for accessibility by the
 * qs_scratch string.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.ui.unit.dp

/**
 * The arguments appear in a different order than in the sibling icons. They are all named, so the
 * order has no effect on the result.
 */
internal val QStyleSpoilerIcon: @androidx.compose.runtime.Composable () -> Unit = {
    androidx.compose.material3.Icon(
        painter =
            androidx
                .compose
                .ui
                .res
                .painterResource(ru.pelvevex.app.R.drawable.ic_eye_off),
        contentDescription =
            androidx
                .compose
                .ui
                .res
                .stringResource(ru.pelvevex.app.R.string.qs_scratch),
        tint = androidx.compose.ui.graphics.Color.White,
        modifier =
            androidx
                .compose
                .ui
                .Modifier
                .size(18.dp),
    )
}
