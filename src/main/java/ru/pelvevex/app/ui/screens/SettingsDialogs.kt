/*
 * Two settings pickers share one dialog shell, SettingsPickDialog, which shows a title above the
 * option cards. LanguageDialog lists every AppLang and marks the current one. A pick closes the
 * dialog, then applies the language through the Activity found behind the context, or only saves
 * it when there is none. ThemeDialog lists every AppTheme against AppThemeStore's current value
 * and sets the pick before closing.
 */
package ru.pelvevex.app.ui.screens

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import ru.pelvevex.app.R
import ru.pelvevex.app.data.locale.AppLang
import ru.pelvevex.app.data.locale.AppLocale
import ru.pelvevex.app.data.theme.AppTheme
import ru.pelvevex.app.data.theme.AppThemeStore
import ru.pelvevex.app.ui.theme.LocalPelvevexColors

/** Settings → Language: RU / EN / KA. Picking another language saves it and recreates the activity. */
@Composable
fun LanguageDialog(onDismiss: () -> Unit) {
    val ctx = LocalContext.current
    // Read once per composition to mark the current language's card.
    val current = AppLocale.current(ctx)
    SettingsPickDialog(stringResource(R.string.settings_language), onDismiss) {
        // Cards follow the enum's declaration order.
        AppLang.values().forEach { lang ->
            SettingsChoiceCard(R.drawable.ic_language, lang.title, lang.code.uppercase(), lang == current) {
                // Closes the dialog before the language is applied.
                onDismiss()
                // LocalContext may be a wrapper, so the Activity is looked up through it; without
                // one, the choice is only saved.
                val activity = ctx.findActivity()
                if (activity != null) AppLocale.apply(activity, lang) else AppLocale.save(ctx, lang)
            }
        }
    }
}

/** Settings → Theme: PelveVex / Dark (graphite) / Light; [AppThemeStore] switches the whole UI at once. */
@Composable
fun ThemeDialog(onDismiss: () -> Unit) {
    val ctx = LocalContext.current
    // Reading the store's state during composition recomposes the dialog when the theme changes.
    val current = AppThemeStore.state.value
    SettingsPickDialog(stringResource(R.string.settings_theme), onDismiss) {
        // One card per theme entry, in declaration order, with no subtitle.
        AppTheme.entries.forEach { theme ->
            SettingsChoiceCard(R.drawable.ic_palette_outline, stringResource(theme.titleRes), "", theme == current) {
                // The store is updated before the dialog closes.
                AppThemeStore.set(ctx, theme)
                onDismiss()
            }
        }
    }
}

/**
 * The shared shell: rounded surface with a border, bold title, then the caller's option cards.
 */
@Composable
private fun SettingsPickDialog(title: String, onDismiss: () -> Unit, options: @Composable () -> Unit) {
    // Tapping outside or pressing back calls onDismiss.
    Dialog(onDismissRequest = onDismiss) {
        val shape = RoundedCornerShape(22.dp)
        Column(
            Modifier.fillMaxWidth().clip(shape).background(MaterialTheme.colorScheme.surface)
                .border(1.dp, LocalPelvevexColors.current.border, shape).padding(vertical = 16.dp),
        ) {
            Text(
                title, color = MaterialTheme.colorScheme.onSurface, fontSize = 17.sp, fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(start = 20.dp, end = 20.dp, bottom = 10.dp),
            )
            // Options are composed inside the column, below the title.
            options()
        }
    }
}

/** The Activity behind a (possibly wrapped) context, or null. */
private tailrec fun Context.findActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> null
}
