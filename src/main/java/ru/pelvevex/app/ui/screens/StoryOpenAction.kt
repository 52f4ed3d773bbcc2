/*
 * Shows the story overlay starting at the given story, but only for a positive id and a non-blank
 * author.
 */
package ru.pelvevex.app.ui.screens

internal object StoryOpenAction : (Long, String) -> Unit {
    override fun invoke(storyId: Long, author: String) {
        if (storyId > 0L && author.isNotBlank()) {
            StoryOverlay.show(author, startStoryId = storyId)
        }
    }
}
