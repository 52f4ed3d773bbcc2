/*
 * Draws the ic_text_size drawable at 18 dp, tinted white over its own colors, with the
 * qs_text_size string as the description accessibility services read; same content as
 * richTextFieldLambda5.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ru.pelvevex.app.R

internal val richTextFieldLambda2: @Composable () -> Unit = {
    Icon(
        painter = painterResource(R.drawable.ic_text_size),
        contentDescription = stringResource(R.string.qs_text_size),
        modifier = Modifier.size(18.dp),
        tint = Color.White,
    )
}
