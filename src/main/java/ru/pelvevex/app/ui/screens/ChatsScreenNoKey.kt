/*
 * Function that takes any argument and always returns null.
 */
package ru.pelvevex.app.ui.screens

object ChatsScreenNoKey : (Any?) -> Void? {
    override fun invoke(it: Any?): Void? = null
}
