/*
 * Declares a file-private no-argument callback that simply returns Unit.
 */
package ru.pelvevex.app.ui.screens

private object StoriesEmptyAction5 : () -> Unit { override fun invoke() = Unit }
