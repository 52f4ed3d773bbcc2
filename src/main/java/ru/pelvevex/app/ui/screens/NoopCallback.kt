package ru.pelvevex.app.ui.screens

/** Callback that ignores both of its arguments. */
object NoopCallback : (Long, String) -> Unit {
    /**
     * As an object, one shared instance serves every caller needing no action.
     */
    override fun invoke(p1: Long, p2: String) = Unit
}
