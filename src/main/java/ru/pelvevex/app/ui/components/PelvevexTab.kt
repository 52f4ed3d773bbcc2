/*
 * Holds one tab's route string, display label and integer icon value.
 */
package ru.pelvevex.app.ui.components

data class PelvevexTab(val route: String, val label: String, val icon: Int)
