/*
 * Renders the ic_quote drawable as an 18dp white icon, labelled for accessibility by the
 * qs_style_quote string.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.ui.unit.dp

/**
 * Because contentDescription is non-null, screen readers announce this icon instead of treating it
 * as decoration.
 */
internal val QStyleQuoteIcon: @androidx.compose.runtime.Composable () -> Unit = {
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
                .painterResource(ru.pelvevex.app.R.drawable.ic_quote),
        tint = androidx.compose.ui.graphics.Color.White,
        contentDescription =
            androidx
                .compose
                .ui
                .res
                .stringResource(ru.pelvevex.app.R.string.qs_style_quote),
    )
}
