/*
 * Holds seventeen composable lambdas as fields of one object, so each is built once and the same
 * instance is handed out on every use. Each field wraps a referenced INSTANCE holder with
 * composableLambdaInstance, passing a fixed integer key and false for tracking. Callers invoke the
 * result with a Composer and an Int and get Any? back.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * Singleton composable lambdas of the QStylePanel screen.
 */
object `ComposableSingletons$QStylePanelKt` {
    /**
     * All fields are initialized in declaration order when the object is first accessed, so each
     * lambda is created exactly once and shared by every caller.
     */
    internal val lambda_1: Function2<Composer, Int, Any?> =
        composableLambdaInstance(1670023386, false, `ComposableSingletons$QStylePanelKt$1`.INSTANCE)
    /**
     * Field numbers and holder suffixes follow different orders: lambda_2 wraps the $10 holder
     * while lambda_10 wraps $2, and only lambda_1 pairs with the same number, so look up a
     * lambda's content by its initializer, never by its field number.
     */
    internal val lambda_2: Function2<Composer, Int, Any?> =
        composableLambdaInstance(-1917739055, false, `ComposableSingletons$QStylePanelKt$10`.INSTANCE)
    internal val lambda_3: Function2<Composer, Int, Any?> =
        composableLambdaInstance(-1736005806, false, `ComposableSingletons$QStylePanelKt$11`.INSTANCE)
    internal val lambda_4: Function2<Composer, Int, Any?> =
        composableLambdaInstance(-1554272557, false, `ComposableSingletons$QStylePanelKt$12`.INSTANCE)
    internal val lambda_5: Function2<Composer, Int, Any?> =
        composableLambdaInstance(-1372539308, false, `ComposableSingletons$QStylePanelKt$13`.INSTANCE)
    internal val lambda_6: Function2<Composer, Int, Any?> =
        composableLambdaInstance(-1190806059, false, `ComposableSingletons$QStylePanelKt$14`.INSTANCE)
    internal val lambda_7: Function2<Composer, Int, Any?> =
        composableLambdaInstance(-1009072810, false, `ComposableSingletons$QStylePanelKt$15`.INSTANCE)
    internal val lambda_8: Function2<Composer, Int, Any?> =
        composableLambdaInstance(-827339561, false, `ComposableSingletons$QStylePanelKt$16`.INSTANCE)
    internal val lambda_9: Function2<Composer, Int, Any?> =
        composableLambdaInstance(918295997, false, `ComposableSingletons$QStylePanelKt$17`.INSTANCE)
    internal val lambda_10: Function2<Composer, Int, Any?> =
        composableLambdaInstance(2144541788, false, `ComposableSingletons$QStylePanelKt$2`.INSTANCE)
    internal val lambda_11: Function2<Composer, Int, Any?> =
        composableLambdaInstance(-924179717, false, `ComposableSingletons$QStylePanelKt$3`.INSTANCE)
    internal val lambda_12: Function2<Composer, Int, Any?> =
        composableLambdaInstance(302066074, false, `ComposableSingletons$QStylePanelKt$4`.INSTANCE)
    internal val lambda_13: Function2<Composer, Int, Any?> =
        composableLambdaInstance(1528311865, false, `ComposableSingletons$QStylePanelKt$5`.INSTANCE)
    internal val lambda_14: Function2<Composer, Int, Any?> =
        composableLambdaInstance(399003710, false, `ComposableSingletons$QStylePanelKt$6`.INSTANCE)
    internal val lambda_15: Function2<Composer, Int, Any?> =
        composableLambdaInstance(1625249501, false, `ComposableSingletons$QStylePanelKt$7`.INSTANCE)
    internal val lambda_16: Function2<Composer, Int, Any?> =
        composableLambdaInstance(-217226213, false, `ComposableSingletons$QStylePanelKt$8`.INSTANCE)
    internal val lambda_17: Function2<Composer, Int, Any?> =
        composableLambdaInstance(-2059701927, false, `ComposableSingletons$QStylePanelKt$9`.INSTANCE)
}
