package ru.pelvevex.app.ui.screens

/** HorizontalPager page count: the number of tabs. */
private object PagerPageCount : () -> Int { override fun invoke(): Int = TABS.size }
