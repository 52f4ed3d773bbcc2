package ru.pelvevex.app.ui.screens

/** Число страниц пейджера в списке чатов. */
internal object ChatsScreenPagerLambda : () -> Int {
    /**
     * Always two pages, so pager indices are only 0 and 1.
     */
    override fun invoke(): Int = 2
}
