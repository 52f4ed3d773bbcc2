package ru.pelvevex.app.ui.screens

/** Заглушка действия. */
internal object NoOpAction : () -> Unit by fun() {}
