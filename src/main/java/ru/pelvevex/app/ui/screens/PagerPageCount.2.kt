package ru.pelvevex.app.ui.screens

/**
 * Reads TABS.size on every call, so the page count follows TABS.
 */
internal object PagerPageCount : () -> Int {
    override fun invoke(): Int = TABS.size
}
