package ru.pelvevex.app.ui.screens

// compiler-synthesized auxiliary class
abstract class ChatScreenKtExternalSyntheticApiModelOutline2
