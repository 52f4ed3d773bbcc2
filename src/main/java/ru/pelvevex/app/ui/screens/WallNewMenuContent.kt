package ru.pelvevex.app.ui.screens

import android.content.Context

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.res.stringResource

import ru.pelvevex.app.R

// Содержимое меню «+» стены: новый пост и новый раздел.
internal class WallNewMenuContent(private val ctx: Context, private val plusMenu: MutableState<Boolean>, private val notice: MutableState<String?>, private val sections: SnapshotStateList<String>, private val current: MutableState<Int>) : (ColumnScope, Composer, Int) -> Unit {
    override fun invoke(
        menu: ColumnScope,
        `$composer`: Composer,
        `$changed`: Int
    ) {
        // The body runs unless the composer is skipping and the changed bits show no change;
        // otherwise the whole group is skipped.
        if ((`$changed` and 0x51) != 16 || !`$composer`.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(1802938061, `$changed`, -1, "ru.pelvevex.app.ui.screens.WallScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ChatScreen.kt:1740)")
            }
            // Closes the menu and only shows a notice; no post is created here.
            MsgMenuItem(label = stringResource(R.string.wall_new_post), icon = R.drawable.ic_edit, onClick = { plusMenu.value = false
                notice.value = ctx.getString(R.string.wall_new_post_wip) }, `$composer` = `$composer`, `$changed` = 0)
            // Adding comes before the index update, so current points at the new last item: with 2
            // sections, the new one is numbered 3 and current becomes 2.
            MsgMenuItem(label = stringResource(R.string.wall_new_section), icon = R.drawable.ic_folder, onClick = { plusMenu.value = false
                sections.add(ctx.getString(R.string.wall_section_n, sections.size + 1))
                current.value = sections.size - 1
                notice.value = ctx.getString(R.string.wall_section_added) }, `$composer` = `$composer`, `$changed` = 0)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            `$composer`.skipToGroupEnd()
        }
    }
}
