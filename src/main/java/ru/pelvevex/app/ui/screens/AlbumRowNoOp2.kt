/*
 * Another empty no-argument callback; calling it has no effect at all.
 */
package ru.pelvevex.app.ui.screens

private object AlbumRowNoOp2 : () -> Unit {
    override fun invoke() {
    }
}
