/*
 * Passes the minimize callback unchanged to QStoryPublishBar inside an animated visibility scope.
 */
package ru.pelvevex.app.ui.qstory

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable

@Composable
internal fun AnimatedVisibilityScope.QStoryPublishBarSlot(
    onMinimize: () -> Unit,
) {
    QStoryPublishBar(onMinimize)
}
