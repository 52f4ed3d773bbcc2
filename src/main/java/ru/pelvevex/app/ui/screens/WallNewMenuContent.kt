/*
 * Renders the two entries of the wall plus menu; each click first closes the menu through the
 * shared flag, then posts a notice.
 */
package ru.pelvevex.app.ui.screens

import android.content.Context

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.res.stringResource

import ru.pelvevex.app.R

// Содержимое меню «+» стены: новый пост и новый раздел.
internal class WallNewMenuContent(private val ctx: Context, private val plusMenu: MutableState<Boolean>, private val notice: MutableState<String?>, private val sections: SnapshotStateList<String>, private val current: MutableState<Int>) {
    @Composable
    operator fun invoke(menu: ColumnScope) {
            // New post only shows a work-in-progress notice.
            MsgMenuItem(stringResource(R.string.wall_new_post), R.drawable.ic_edit, onClick = { plusMenu.value = false
                notice.value = ctx.getString(R.string.wall_new_post_wip) })
            // The section is numbered size+1 before the add and selected as size-1 after it, so
            // with two sections the new one is named 3 and gets index 2.
            MsgMenuItem(stringResource(R.string.wall_new_section), R.drawable.ic_folder, onClick = { plusMenu.value = false
                sections.add(ctx.getString(R.string.wall_section_n, sections.size + 1))
                current.value = sections.size - 1
                notice.value = ctx.getString(R.string.wall_section_added) })
    }
}
