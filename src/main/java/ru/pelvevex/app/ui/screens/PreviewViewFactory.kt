/*
 * Returns the same held PreviewView for any context it is given.
 */
package ru.pelvevex.app.ui.screens

import android.content.Context
import androidx.camera.view.PreviewView

class PreviewViewFactory(private val previewView: PreviewView) {
    operator fun invoke(ctx: Context) = previewView
}
