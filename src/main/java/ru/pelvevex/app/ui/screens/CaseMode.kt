package ru.pelvevex.app.ui.screens

/** Letter-case modes for text. */
enum class CaseMode { SENTENCE, LOWER, UPPER, TITLE }
