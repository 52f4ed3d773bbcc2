/*
 * Renders the ic_letter_spacing drawable as an 18dp white icon, labelled for accessibility by the
 * qs_spacing string.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.ui.unit.dp

/**
 * This is a val rather than a function, so callers pass the value itself instead of a lambda that
 * wraps a call. Each invocation still reads its resources inside the current composition.
 */
internal val QStyleSpacingIcon: @androidx.compose.runtime.Composable () -> Unit = {
    androidx.compose.material3.Icon(
        modifier =
            androidx
                .compose
                .ui
                .Modifier
                .size(18.dp),
        painter =
            androidx
                .compose
                .ui
                .res
                .painterResource(ru.pelvevex.app.R.drawable.ic_letter_spacing),
        tint = androidx.compose.ui.graphics.Color.White,
        contentDescription =
            androidx
                .compose
                .ui
                .res
                .stringResource(ru.pelvevex.app.R.string.qs_spacing),
    )
}
