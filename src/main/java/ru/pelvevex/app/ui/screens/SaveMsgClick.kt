package ru.pelvevex.app.ui.screens

/** Save menu action: saves [m]. */
private class SaveMsgClick(private val actions: ItemActions, private val m: Msg) : () -> Unit {
    /**
     * m is fixed when the click is built, not looked up at tap time.
     */
    override fun invoke() { actions.save(m) }
}
