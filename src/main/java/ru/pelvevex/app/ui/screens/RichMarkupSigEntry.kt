/*
 * Formats a map entry as "key=value", so key a with value 1 gives a=1.
 */
package ru.pelvevex.app.ui.screens

internal object RichMarkupSigEntry : (Map.Entry<String, String>) -> CharSequence {
    override fun invoke(it: Map.Entry<String, String>): CharSequence = """${it.key}=${it.value}"""
}
