package ru.pelvevex.app.push

import android.content.Context
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import ru.pelvevex.app.data.auth.AuthRepository

object DeviceRegistrar {
    // App-lived scope: token-rotation callbacks (MessagingService.onNewToken)
    // arrive outside any ViewModel, so the scope must not tie to a screen.
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun onNewToken(context: Context, token: String) {
        // Only the application context is captured, so the launched coroutine never keeps a
        // short-lived service or activity alive.
        val app = context.applicationContext
        scope.launch {
            // Registration runs on IO; runCatching swallows any failure so a
            // missed registration never crashes the app.
            runCatching { AuthRepository(app).registerDevice(token) }
        }
    }

    /** Fetch the device's FCM token and sync it to the server. */
    fun register(context: Context) {
        val app = context.applicationContext
        // Channels exist from the session's start, so the settings can open them before any push.
        PelvevexMessagingService.ensureChannels(app)
        // The token arrives asynchronously. A failed fetch has no listener here, so nothing is
        // registered until the next call or a token rotation.
        FirebaseMessaging.getInstance().token.addOnSuccessListener { token ->
            if (!token.isNullOrBlank()) {
                scope.launch {
                    runCatching { AuthRepository(app).registerDevice(token) }
                }
            }
        }
    }
}
