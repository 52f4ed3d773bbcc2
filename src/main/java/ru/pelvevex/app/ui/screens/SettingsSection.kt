/*
 * Immutable settings entry: an id, an icon, texts, and a danger flag that defaults to false.
 */
package ru.pelvevex.app.ui.screens

internal data class SettingsSection(
    val id: String,
    val icon: Int,
    val title: String,
    val subtitle: String,
    val danger: Boolean = false,
)
