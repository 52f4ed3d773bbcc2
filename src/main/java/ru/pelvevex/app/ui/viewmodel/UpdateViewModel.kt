package ru.pelvevex.app.ui.viewmodel

/**
 * A const, so the address is fixed at build time.
 */
private const val LATEST_URL = "https://updates.example/downloads/android/latest.json"

/** Интервал повторной проверки обновлений, 15 минут. */
private const val RECHECK_INTERVAL_MS = 900_000L
