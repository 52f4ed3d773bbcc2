/*
 * Returns a DisposableEffect body that observes the owner's lifecycle: each ON_RESUME refreshes
 * the access flag and bumps the reload counter, and disposal removes the observer.
 */
package ru.pelvevex.app.ui.screens

import android.content.Context
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/** Re-check permission and bump the reload tick whenever the screen RESUMES. */
fun galleryPickerLifecycleEffect(
    lifecycleOwner: LifecycleOwner,
    context: Context,
    access: MutableState<Boolean>,
    reloadTick: MutableState<Int>,
): DisposableEffectScope.() -> DisposableEffectResult = {
    val observer = LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_RESUME) {
            // Access is re-read on each resume, since permission can change while the screen is
            // paused.
            access.value = hasMediaAccess(context)
            // Incrementing always yields a new value (3 becomes 4), so readers of the tick see a
            // change even when access is unchanged.
            reloadTick.value = reloadTick.value + 1
        }
    }
    lifecycleOwner.lifecycle.addObserver(observer)
    onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
}
