/*
 * Callback that writes each string it receives into linkUrl, so composables that read that state
 * recompose.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

private class LinkUrlSetter(
    private val linkUrl: MutableState<String>,
) : ((String) -> Unit) {
    override fun invoke(it: String) {
        linkUrl.value = it
    }
}
