/*
 * Chooses the app's color theme from the stored setting and applies it to the Compose content
 * tree. PelvevexTheme first initializes AppThemeStore with the current context and then reads its
 * state. It maps the chosen AppTheme to a custom palette and a matching Material 3 color scheme.
 * It then exposes the palette through LocalPelvevexColors and passes the scheme to MaterialTheme,
 * so custom and Material components draw from the same colors.
 */
package ru.pelvevex.app.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalContext

import ru.pelvevex.app.data.theme.AppTheme
import ru.pelvevex.app.data.theme.AppThemeStore

/**
 * Each scheme is built once at file level from one palette object, so switching themes reuses an
 * existing scheme instead of building a new one on every recomposition.
 */
private val SystemColorScheme = darkColorScheme(
    primary = systemColors.primary, onPrimary = systemColors.onBrand,
    secondary = systemColors.secondary, onSecondary = systemColors.onBrand,
    tertiary = systemColors.accent,
    background = systemColors.background, onBackground = systemColors.textPrimary,
    surface = systemColors.surface, onSurface = systemColors.textPrimary, surfaceVariant = systemColors.surfaceLight,
    onSurfaceVariant = systemColors.textSecondary,
    error = systemColors.error, onError = systemColors.onBrand,
    outline = systemColors.border
)

private val GraphiteColorScheme = darkColorScheme(
    primary = graphiteColors.primary, onPrimary = graphiteColors.onBrand,
    secondary = graphiteColors.secondary, onSecondary = graphiteColors.onBrand,
    tertiary = graphiteColors.accent,
    background = graphiteColors.background, onBackground = graphiteColors.textPrimary,
    surface = graphiteColors.surface, onSurface = graphiteColors.textPrimary,
    surfaceVariant = graphiteColors.surfaceLight, onSurfaceVariant = graphiteColors.textSecondary,
    error = graphiteColors.error, onError = graphiteColors.onBrand,
    outline = graphiteColors.border
)

private val LightColorScheme = lightColorScheme(
    primary = lightColors.primary, onPrimary = lightColors.onBrand,
    secondary = lightColors.secondary, onSecondary = lightColors.onBrand,
    tertiary = lightColors.accent,
    background = lightColors.background, onBackground = lightColors.textPrimary,
    surface = lightColors.surface, onSurface = lightColors.textPrimary,
    surfaceVariant = lightColors.surfaceLight, onSurfaceVariant = lightColors.textSecondary,
    error = lightColors.error, onError = lightColors.onBrand,
    outline = lightColors.border
)

@Composable fun PelvevexTheme(content: @Composable () -> Unit) {
    // Runs on every composition of this function and comes before the state read below, which
    // depends on the store being set up with a context.
    AppThemeStore.init(LocalContext.current)
    // The when has no else branch, so each AppTheme value needs its own pairing here; a new value
    // without one will not compile.
    val (colors, scheme) = when (AppThemeStore.state.value) {
        AppTheme.PELVEVEX -> systemColors to SystemColorScheme
        AppTheme.DARK -> graphiteColors to GraphiteColorScheme
        AppTheme.LIGHT -> lightColors to LightColorScheme
    }
    // The palette is provided outside MaterialTheme, so content inside sees both the custom colors
    // and the Material scheme built from the same palette.
    CompositionLocalProvider(LocalPelvevexColors provides colors) { MaterialTheme(scheme, typography = PelvevexTypography, content = content) }
}
