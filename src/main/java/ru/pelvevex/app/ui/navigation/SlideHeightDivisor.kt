package ru.pelvevex.app.ui.navigation

// Смещение для вертикального сдвига: 1/6 высоты.
internal object SlideHeightDivisor : (Int) -> Int {

    /**
     * Truncates toward zero: 1000 gives 166, and heights under 6 give 0.
     */
    override fun invoke(fullHeight: Int): Int = fullHeight / 6
}
