/*
 * Gathers the values richTextFieldLambda1 to richTextFieldLambda6 into one object so callers reach
 * them by field; the six form three identical pairs (1 and 4, 2 and 5, 3 and 6).
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.Composable

/**
 * Singleton composable lambdas of the rich text field toolbar.
 */
object `ComposableSingletons$RichTextFieldKt` {
    internal val lambda_1: @Composable () -> Unit = richTextFieldLambda1
    internal val lambda_2: @Composable () -> Unit = richTextFieldLambda2
    internal val lambda_3: @Composable () -> Unit = richTextFieldLambda3
    internal val lambda_4: @Composable () -> Unit = richTextFieldLambda4
    internal val lambda_5: @Composable () -> Unit = richTextFieldLambda5
    internal val lambda_6: @Composable () -> Unit = richTextFieldLambda6
}
