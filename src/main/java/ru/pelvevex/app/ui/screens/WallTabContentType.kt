/*
 * Tab content-type lambda that reads items[i] and returns null for every index.
 */
package ru.pelvevex.app.ui.screens

private class WallTabContentType(
    private val items: List<String>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? { items[i]; return null }
}
