package ru.pelvevex.app.ui.screens

/**
 * Количество страниц пейджера — по числу вкладок CG_TABS.
 */
internal object CreateGroupPagerCount : () -> Int {
    /**
     * Reads CG_TABS on every call rather than caching its size once.
     */
    override fun invoke() = CG_TABS.size
}
