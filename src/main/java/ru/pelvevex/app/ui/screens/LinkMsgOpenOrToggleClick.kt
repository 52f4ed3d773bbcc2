package ru.pelvevex.app.ui.screens

/** Tap in select mode toggles selection; otherwise opens the link message. */
private class LinkMsgOpenOrToggleClick(private val selectMode: Boolean, private val onToggleSelect: (Msg) -> Unit, private val m: Msg, private val onOpen: (Msg) -> Unit) : () -> Unit {
    /**
     * Select mode takes priority, so onOpen never runs while selecting.
     */
    override fun invoke() { if (selectMode) onToggleSelect(m) else onOpen(m) }
}
