package ru.pelvevex.app.ui.navigation

// Slide offset: a sixth of the full height.
internal class DivideBySix : (Int) -> Int {

    /**
     * Integer division rounds down, e.g. height 1200 gives 200, 1205 gives 200.
     */
    override fun invoke(it: Int): Int = it / 6
}
