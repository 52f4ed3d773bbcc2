/*
 * The whole action is to write the captured style into the shared state, and each chip in the
 * style list holds its own instance.
 */
package ru.pelvevex.app.ui.qstory

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Lambda

// Click handler: selects the given text style.
internal class StoryTextEditorStyleClickLambda(private val style: StoryTextStyle, private val styleDelegate: MutableState<StoryTextStyle>
) : Lambda<Unit>(0), Function0<Unit> {
            override fun invoke() {
styleDelegate.value = style
            }
}
