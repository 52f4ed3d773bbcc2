package ru.pelvevex.app.ui.screens

/**
 * Grant and denial take the same path; nothing is retried or stored afterwards.
 */
internal object NotifPermissionCallback : (Boolean) -> Unit {
    override fun invoke(granted: Boolean) {
        // The permission result is ignored.
    }
}
