/*
 * A shared callback that ignores the string it receives.
 */
package ru.pelvevex.app.ui.screens

object NoOpStringCallback : (String) -> Unit { override fun invoke(it: String) {} }
