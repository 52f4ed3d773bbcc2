package ru.pelvevex.app.ui.screens

import ru.pelvevex.app.data.auth.ForwardBus

/** Очистка шины пересылки. */
internal object ClearForwardAction : () -> Unit by fun() { ForwardBus.clear() }
