/*
 * Callback that stores the updated pair, or null, as the new value of styleClip.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

private class StyleClipUpdate(private val styleClip: MutableState<*>) : (Pair<*, *>?) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(updated: Pair<*, *>?) { (styleClip as MutableState<Pair<*, *>?>).value = updated }
}
