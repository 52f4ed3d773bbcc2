/*
 * Click handler that picks which story to show: on the own profile the signed-in user's id from
 * TokenStorage, otherwise this profile's handle.
 */
package ru.pelvevex.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import ru.pelvevex.app.data.auth.TokenStorage

private class StoryOwnerAction(
    private val isOwn: Boolean,
    private val ctx: Context,
    private val handle: String,
    private val storyToShowState: MutableState<String?>,
) : Function0<Unit> {
  override operator fun invoke() {
                        storyToShowState.value = if (isOwn) TokenStorage.myPelvevexId(ctx) else handle
                    }
}
