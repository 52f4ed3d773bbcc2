/*
 * Defines a file-private lambda that does nothing when invoked.
 */
package ru.pelvevex.app.ui.qstory

private val EmptyAction: () -> Unit = {}
