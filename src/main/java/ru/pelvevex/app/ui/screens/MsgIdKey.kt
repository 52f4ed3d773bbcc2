package ru.pelvevex.app.ui.screens

/** LazyGrid item key — the message's id */
internal object MsgIdKey : (Int, Msg) -> Any { override fun invoke(index: Int, m: Msg): Any = m.id }

/** Sort key selector: the message id. */
private object MsgIdSortKey : (Msg) -> Comparable<*> {
    /**
     * Selector returns the message id as the sort key.
     */
    override fun invoke(p1: Msg): Comparable<*> = p1.id
}
