package ru.pelvevex.app.ui.screens

/** HorizontalPager page count: the number of tabs. */
internal object PagerPageCount : () -> Int { override fun invoke(): Int = TABS.size }
