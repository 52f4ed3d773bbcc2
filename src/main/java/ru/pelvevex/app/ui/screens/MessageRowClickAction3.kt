/*
 * No-argument callback singleton that performs no action when it runs.
 */
package ru.pelvevex.app.ui.screens

internal object MessageRowClickAction3 : () -> Unit { override fun invoke() {} }
