package ru.pelvevex.app.ui.navigation

// Slide offset: a sixth of the full height.
internal class DivideBySixExit : (Int) -> Int {

    /**
     * Integer division rounds down, e.g. height 900 gives 150, 905 gives 150.
     */
    override fun invoke(it: Int): Int = it / 6
}
