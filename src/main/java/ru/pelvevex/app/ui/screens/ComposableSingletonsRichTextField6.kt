/*
 * Same ic_font icon as richTextFieldLambda3: 18 dp, white tint, and a qs_font description resolved
 * from resources on each composition, so it follows the current locale.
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

internal val richTextFieldLambda6: @Composable () -> Unit = {
    Icon(
        painter = painterResource(R.drawable.ic_font),
        contentDescription = stringResource(R.string.qs_font),
        modifier = Modifier.size(18.dp),
        tint = Color.White,
    )
}
