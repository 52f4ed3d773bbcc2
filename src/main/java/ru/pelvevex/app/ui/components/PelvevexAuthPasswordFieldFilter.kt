package ru.pelvevex.app.ui.components

/**
 * Behaves the same as PelvevexAuthFieldFilter; stateless, so one instance suffices.
 */
internal object PelvevexAuthPasswordFieldFilter {
    // Every character is accepted.
    operator fun invoke(character: Char): Boolean {
        return true
    }
}
