/*
 * Function object mapping a Msg to its id, typed as a nullable Comparable key.
 */
package ru.pelvevex.app.ui.screens

private object BuildRowsById : (Msg) -> Comparable<*>? {
    override fun invoke(it: Msg): Comparable<*>? = it.id
}
