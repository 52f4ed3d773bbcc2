/*
 * Wraps chatsScreenGroupKey as the key selector for visible group rows.
 */
package ru.pelvevex.app.ui.screens

internal object GroupKeyFunction : (Any) -> Any {
    override fun invoke(it: Any): Any = chatsScreenGroupKey(it)
}
