/*
 * Composable rights entry for the wall's more-menu; clicking it closes the menu and shows a
 * localized placeholder text through the shared notice state.
 */
package ru.pelvevex.app.ui.screens

import android.content.Context

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource

import ru.pelvevex.app.R

/** «Права» — пока заглушка (содержимое ещё нет). */
private class WallRightsMenuItem(
    private val ctx: Context,
    private val moreMenu: MutableState<Boolean>,
    private val notice: MutableState<String?>,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        MsgMenuItem(stringResource(R.string.wall_rights), R.drawable.ic_shield_outline) {
            // The text comes from ctx.getString rather than stringResource because stringResource
            // is composable and cannot be called inside this click lambda.
            moreMenu.value = false; notice.value = ctx.getString(R.string.wall_rights_wip)
        }
    }
}
