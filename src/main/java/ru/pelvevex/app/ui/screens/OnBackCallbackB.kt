/*
 * Function object that invokes the wrapped back handler on each call, unchanged.
 */
package ru.pelvevex.app.ui.screens

class OnBackCallbackB(
    private val onBack: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        onBack()
    }
}
