package ru.pelvevex.app.ui.screens

/** LazyList item key — id and link joined by ':' */
internal object LinkMsgKey : (Int, Msg) -> Any { override fun invoke(index: Int, m: Msg): Any = "${m.id}:${m.link}" }
