/*
 * Exposes StoryOverlay.openCloseFriends as one shared, file-private no-argument function object.
 */
package ru.pelvevex.app.ui.screens

private object OpenCloseFriendsAction : () -> Unit {
    override fun invoke() = StoryOverlay.openCloseFriends()
}
