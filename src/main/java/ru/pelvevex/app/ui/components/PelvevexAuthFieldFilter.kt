package ru.pelvevex.app.ui.components

/**
 * Stateless, so one shared object instance can serve every caller.
 */
internal object PelvevexAuthFieldFilter {
    // Every character is accepted.
    operator fun invoke(character: Char): Boolean {
        return true
    }
}
