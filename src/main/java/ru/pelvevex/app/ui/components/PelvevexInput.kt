package ru.pelvevex.app.ui.components

/**
 * Ready-made character filters for text inputs. All are pure functions.
 */
object PelvevexInput {

    /** Allowed chars for a scenario ID: Latin letters, digits, underscore. */
    val idChar: (Char) -> Boolean = { it in 'A'..'Z' || it in 'a'..'z' || it in '0'..'9' || it == '_' }

    /** Rejects Cyrillic characters (Cyrillic and Cyrillic Supplement blocks). */
    val noCyrillic: (Char) -> Boolean = { it !in '\u0400'..'\u04FF' && it !in '\u0500'..'\u052F' }

    /** Allowed chars for an e-mail address: Latin letters, digits and @._%+- */
    val emailChar: (Char) -> Boolean = {
        it in 'A'..'Z' || it in 'a'..'z' || it in '0'..'9' || it in "@._%+-"
    }
}
