package ru.pelvevex.app.ui.screens

import androidx.annotation.StringRes

/** One emoji category with its id, title, icon and items. */
data class EmojiCategory(val id: String, @StringRes val titleRes: Int, val icon: Int, val items: List<EmojiItem>)
