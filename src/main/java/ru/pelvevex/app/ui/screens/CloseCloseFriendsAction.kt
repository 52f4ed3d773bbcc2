/*
 * Exposes StoryOverlay.closeCloseFriends as one shared, file-private no-argument function object.
 */
package ru.pelvevex.app.ui.screens

private object CloseCloseFriendsAction : () -> Unit {
    override fun invoke() = StoryOverlay.closeCloseFriends()
}
