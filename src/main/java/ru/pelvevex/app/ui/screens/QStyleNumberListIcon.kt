/*
 * Renders the ic_list_numbered drawable as an 18dp white icon, labelled for accessibility by the
 * qs_list_number string.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.ui.unit.dp

/**
 * The size and tint match the bullet list icon. Because the tint recolors the whole drawable, none
 * of its original colors show.
 */
internal val QStyleNumberListIcon: @androidx.compose.runtime.Composable () -> Unit = {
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
                .painterResource(ru.pelvevex.app.R.drawable.ic_list_numbered),
        tint = androidx.compose.ui.graphics.Color.White,
        contentDescription =
            androidx
                .compose
                .ui
                .res
                .stringResource(ru.pelvevex.app.R.string.qs_list_number),
    )
}
