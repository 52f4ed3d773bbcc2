/*
 * Returns minus half the width, truncated toward zero: 300 gives -150, and 301 also gives -150.
 */
package ru.pelvevex.app.ui.screens

internal object SideFlyoutOffset : (Int) -> Int {
    override fun invoke(fullWidth: Int): Int = -fullWidth / 2
}
