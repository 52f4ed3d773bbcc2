/*
 * Returns the style's enum constant name, so BOLD gives "BOLD".
 */
package ru.pelvevex.app.ui.screens

internal object RichMarkupSigStyleName : (RichStyle) -> CharSequence {
    override fun invoke(it: RichStyle): CharSequence = it.name
}
