package ru.pelvevex.app.ui.screens

/** LazyGrid item key — the message's id */
internal object MsgIdKey : (Int, Msg) -> Any { override fun invoke(index: Int, m: Msg): Any = m.id }
