package ru.pelvevex.app.ui.screens

/** Тип содержимого слота ленивого списка закреплённых (как в LazyDsl). */
fun pinnedListItemType(contentType: (Msg) -> Any?, items: List<Msg>): (Int) -> Any? =
  { index -> contentType(items[index]) }
