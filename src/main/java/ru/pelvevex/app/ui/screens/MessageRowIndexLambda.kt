/*
 * Callback accepting an Int index and doing nothing with it.
 */
package ru.pelvevex.app.ui.screens

internal object MessageRowIndexLambda : (Int) -> Unit { override fun invoke(index: Int) {} }
