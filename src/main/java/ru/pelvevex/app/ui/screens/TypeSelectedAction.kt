/*
 * Handler for a chosen list type that opens the users screen on that tab.
 */
package ru.pelvevex.app.ui.screens

private class TypeSelectedAction(
    private val onOpenUsers: (tab: String, authorHandle: String) -> Unit,
    private val isOwn: Boolean,
    private val handle: String,
) : (String) -> Unit {
  override operator fun invoke(type: String) {
                      // On someone else's profile with handle bob the callback gets the type and
                      // bob; on the own profile the handle is empty.
                      onOpenUsers(type, if (isOwn) "" else handle)
                  }
}
