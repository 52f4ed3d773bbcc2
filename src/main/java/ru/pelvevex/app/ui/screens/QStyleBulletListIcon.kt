/*
 * Renders the ic_list drawable as an 18dp white icon, labelled for accessibility by the
 * qs_list_bullet string.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.ui.unit.dp

/**
 * This is a composable lambda stored as a value, so it can be passed straight into any parameter
 * typed as a composable () -> Unit. The white tint replaces the drawable's own colors.
 */
internal val QStyleBulletListIcon: @androidx.compose.runtime.Composable () -> Unit = {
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
                .painterResource(ru.pelvevex.app.R.drawable.ic_list),
        tint = androidx.compose.ui.graphics.Color.White,
        contentDescription =
            androidx
                .compose
                .ui
                .res
                .stringResource(ru.pelvevex.app.R.string.qs_list_bullet),
    )
}
