/*
 * Suspends while animating the profile list back to its first item.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.lazy.LazyListState

private suspend fun scrollProfileListToTop(profileListState: LazyListState) {
        profileListState.animateScrollToItem(0)
    }
