package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** One row of a message/list drop-down menu: icon + text; [danger] draws it in the error colour. */
@Composable
fun MsgMenuItem(text: String, icon: Int, danger: Boolean = false, onClick: () -> Unit) {
    val tint = if (danger) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface
    DropdownMenuItem(
        text = { Text(text, color = tint, fontSize = 14.sp) },
        onClick = onClick,
        leadingIcon = { Icon(painterResource(icon), null, Modifier.size(20.dp), tint = tint) },
    )
}
