package ru.pelvevex.app.push

/**
 * Process-level foreground flag.
 *
 * The WebSocket owns chat delivery while the app is in use. FCM push must NOT
 * also notify in that state (double delivery), so
 * [PelvevexMessagingService.onMessageReceived] no-ops while [isForeground] is
 * true.
 *
 * Process-scoped: the FCM service runs in the same process, so a backgrounded
 * app that stays resident keeps this false → push keeps working.
 */
object AppState {
    /** True only while the app is in the foreground. */
    @Volatile
    var isForeground: Boolean = false
}
