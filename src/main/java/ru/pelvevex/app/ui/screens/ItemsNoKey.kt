package ru.pelvevex.app.ui.screens

// Тип содержимого по умолчанию: у всех элементов он не задан.
internal val ItemsNoContentType: (Any?) -> Any? = { null }
