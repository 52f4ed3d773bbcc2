/*
 * Function object mapping a Msg to its groupPos, typed as a nullable Comparable key.
 */
package ru.pelvevex.app.ui.screens

private object BuildRowsByGroupPos : (Msg) -> Comparable<*>? {
    override fun invoke(it: Msg): Comparable<*>? = it.groupPos
}
