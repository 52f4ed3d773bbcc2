/*
 * Click handler that leaves following or unfollowing entirely to the view model's toggleFollow.
 */
package ru.pelvevex.app.ui.screens

import ru.pelvevex.app.ui.viewmodel.OtherUserViewModel

private class ToggleFollowAction(
    private val otherVm: OtherUserViewModel,
) : Function0<Unit> {
  override operator fun invoke() {
                otherVm.toggleFollow()
            }
}
