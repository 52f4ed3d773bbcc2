package ru.pelvevex.app.ui.screens

/** Sort key selector: the message id. */
private object MsgIdKey : (Msg) -> Comparable<*> {
    /**
     * Selector returns the message id as the sort key.
     */
    override fun invoke(p1: Msg): Comparable<*> = p1.id
}
