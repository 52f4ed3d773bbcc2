/*
 * Shared row callback that does nothing when invoked and returns Unit.
 */
package ru.pelvevex.app.ui.screens

private object ChatRowNoOp : () -> Unit { override fun invoke() = Unit }
