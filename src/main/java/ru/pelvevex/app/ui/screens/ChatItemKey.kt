/*
 * Wraps keyOf as a function object so it can serve as an item key mapper.
 */
package ru.pelvevex.app.ui.screens

internal object ChatItemKey : (Any) -> Any {
    override fun invoke(item: Any): Any {
        return keyOf(item)
    }
}
