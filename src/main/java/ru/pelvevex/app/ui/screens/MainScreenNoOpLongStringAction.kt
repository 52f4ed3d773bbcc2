/*
 * Singleton callback taking a Long and a String that ignores both.
 */
package ru.pelvevex.app.ui.screens

private object MainScreenNoOpLongStringAction : (Long, String) -> Unit {
    override fun invoke(chatId: Long, name: String) = Unit
}
