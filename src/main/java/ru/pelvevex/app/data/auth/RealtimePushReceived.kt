package ru.pelvevex.app.data.auth

/**
 * A realtime event that only announces a new profile notification, so the root bumps the unread
 * notifications counter; the socket's own "notification" events reach [Realtime.notifications].
 */
interface RealtimePushReceived
