/*
 * Renders the block menu entry's label in the theme's error colour at 14 sp.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp

import ru.pelvevex.app.R

@Composable
private fun UserRowBlockLabel(blocked: Boolean) {
    // A blocked user gets the unblock string, and anyone else gets the block string.
    Text(
        if (blocked) stringResource(R.string.action_unblock) else stringResource(R.string.action_block),
        color = MaterialTheme.colorScheme.error,
        fontSize = 14.sp,
    )
}
