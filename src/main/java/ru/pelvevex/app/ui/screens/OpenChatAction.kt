/*
 * Click handler that passes its stored handle and display name unchanged to the host's open-chat
 * callback.
 */
package ru.pelvevex.app.ui.screens

internal class OpenChatAction(
    private val onOpenChat: (handle: String, displayName: String) -> Unit,
    private val handle: String,
    private val displayName: String,
) : Function0<Unit> {
  override operator fun invoke() {
          onOpenChat(handle, displayName)
      }
}
