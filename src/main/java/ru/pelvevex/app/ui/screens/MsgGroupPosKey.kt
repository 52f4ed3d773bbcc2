package ru.pelvevex.app.ui.screens

/** Sort key selector: the message's position within its group. */
private object MsgGroupPosKey : (Msg) -> Comparable<*> {
    /**
     * Selector returns groupPos, ordering messages by their position within a group.
     */
    override fun invoke(p1: Msg): Comparable<*> = p1.groupPos
}
