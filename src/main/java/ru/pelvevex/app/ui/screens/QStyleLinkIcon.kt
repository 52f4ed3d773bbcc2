/*
 * Renders the ic_link drawable as an 18dp white icon, labelled for accessibility by the qs_link
 * string.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.ui.unit.dp

/**
 * The painter and the label are both resolved during composition, so the label follows the
 * resources of the current locale and configuration.
 */
internal val QStyleLinkIcon: @androidx.compose.runtime.Composable () -> Unit = {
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
                .painterResource(ru.pelvevex.app.R.drawable.ic_link),
        tint = androidx.compose.ui.graphics.Color.White,
        contentDescription =
            androidx
                .compose
                .ui
                .res
                .stringResource(ru.pelvevex.app.R.string.qs_link),
    )
}
