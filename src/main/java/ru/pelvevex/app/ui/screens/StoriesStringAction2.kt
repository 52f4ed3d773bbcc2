/*
 * Declares a file-private callback that takes one string and ignores it.
 */
package ru.pelvevex.app.ui.screens

private object StoriesStringAction2 : (String) -> Unit {
    override fun invoke(it: String) = Unit
}
