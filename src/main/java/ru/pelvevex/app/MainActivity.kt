package ru.pelvevex.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.enableEdgeToEdge
import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableStateOf
import androidx.core.view.WindowCompat
import ru.pelvevex.app.data.locale.AppLocale
import ru.pelvevex.app.push.AppState
import ru.pelvevex.app.ui.PelveVexApp

class MainActivity : ComponentActivity() {

    // Реактивная переменная — чтобы новый deep link ререндерил UI.
    private val deepLinkUri = mutableStateOf<Uri?>(null)
    // Тап по push-уведомлению → чат из extras (chatVid/chatName).
    private val pushChat = mutableStateOf<Pair<String, String>?>(null)

    private fun handlePush(intent: Intent?) {
        // Missing extras or a blank vid leave pushChat unchanged. A missing name falls back to
        // vid.
        val vid = intent?.getStringExtra("chatVid") ?: return
        if (vid.isBlank()) return
        val name = intent.getStringExtra("chatName") ?: vid
        pushChat.value = vid to name
    }

    /** Навязывает язык приложения из [AppLocale]. */
    override fun attachBaseContext(newBase: Context) {
        // Wrapped before super so resources resolve with the chosen locale from the start.
        super.attachBaseContext(AppLocale.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Захватываем начальный URI deep link до setContent
        deepLinkUri.value = intent?.data
        // Тап по push-уведомлению при cold-start — extras уже в intent
        handlePush(intent)

        // Edge-to-Edge — рисуем контент под системными bar'ами, ИКОНКИ БЕЛЫЕ (тёмная тема).
        // isAppearanceLightBars=false гарантирует light icons (для тёмного bg).
        enableEdgeToEdge()
        // Runs after enableEdgeToEdge, so these values override the bar appearance it chose.
        WindowCompat.getInsetsController(window, window.decorView).apply {
            isAppearanceLightStatusBars = false
            isAppearanceLightNavigationBars = false
        }
        JankMonitor.attach(window)  // jank-метрика в logcat

        setContent {
            PelveVexApp(deepLinkUri = deepLinkUri, pushChat = pushChat)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the launch intent so later reads of intent see this one.
        setIntent(intent)
        // Assigned even when data is null, so an intent without a link clears the previous deep
        // link.
        deepLinkUri.value = intent.data  // recomposition подхватит новый URI
        // Тап по push при открытом приложении
        handlePush(intent)
    }

    // Отмечаем, видно ли приложение пользователю.
    override fun onStart() { super.onStart(); AppState.isForeground = true }
    /**
     * foreground stays true between onStart and onStop, so it also covers paused but visible
     * states.
     */
    override fun onStop() { super.onStop(); AppState.isForeground = false }
}
