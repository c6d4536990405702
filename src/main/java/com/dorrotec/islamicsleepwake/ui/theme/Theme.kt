/*
 * Defines the app's dark and light color palettes, its bundled Bangla and Arabic font families and
 * a Bangla-based Material typography, and wraps content in a composable theme. The theme turns a
 * ThemeMode into a dark or light flag and picks the matching color scheme. After each composition
 * it sets the status-bar icon contrast for that flag. It then places MaterialTheme inside
 * ProvideStrings, so everything in the content gets both the colors and fonts and the app's
 * strings.
 */
package com.dorrotec.islamicsleepwake.ui.theme

import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.core.view.WindowCompat
import com.dorrotec.islamicsleepwake.R
import com.dorrotec.islamicsleepwake.core.ProvideStrings
import com.dorrotec.islamicsleepwake.data.model.ThemeMode

// ARGB — calming dark palette + gold accent
val NightBg         = Color(0xFF0B1220)
val NightSurface    = Color(0xFF141F35)
val NightSurfaceHigh= Color(0xFF1C2A45)
val Gold            = Color(0xFFE8C56A)
val GoldDim         = Color(0xFFC9A24A)
val Green           = Color(0xFF2FBF92)
val GreenDeep       = Color(0xFF0F6B52)
val NightText       = Color(0xFFE9EEF8)
val NightTextDim    = Color(0xFF9AA8C0)

// Bright (light theme) palette — same green brand, easy to read
val DayBg           = Color(0xFFF8F6F0)
val DaySurface      = Color(0xFFFFFFFF)
val DaySurfaceHigh  = Color(0xFFF0ECE1)
val DayText         = Color(0xFF141C2B)
val DayTextDim      = Color(0xFF5C687C)

/**
 * Gold is the primary color and Green the secondary. Any role not passed here, such as tertiary,
 * keeps the Material default value from darkColorScheme.
 */
private val DarkScheme = darkColorScheme(
    primary = Gold,
    onPrimary = Color(0xFF2A1F05),
    primaryContainer = Color(0xFF3A2E10),
    onPrimaryContainer = Gold,
    secondary = Green,
    onSecondary = Color(0xFF00281C),
    secondaryContainer = Color(0xFF10352A),
    onSecondaryContainer = Green,
    error = Color(0xFFFF8A80),
    onError = Color(0xFF3A0A05),
    background = NightBg,
    onBackground = NightText,
    surface = NightSurface,
    onSurface = NightText,
    surfaceVariant = NightSurfaceHigh,
    onSurfaceVariant = NightTextDim,
    outline = Color(0xFF33405A),
)

/**
 * The brand roles swap from the dark scheme: deep green becomes primary and dimmed gold becomes
 * secondary, so accents keep readable contrast on the pale day background.
 */
private val LightScheme = lightColorScheme(
    primary = GreenDeep,
    onPrimary = Color.White,
    primaryContainer = Color(0xFFCFE9DF),
    onPrimaryContainer = Color(0xFF06281E),
    secondary = GoldDim,
    onSecondary = Color(0xFF221900),
    secondaryContainer = Color(0xFFF6EACB),
    onSecondaryContainer = Color(0xFF3A2E10),
    error = Color(0xFFB3261E),
    onError = Color.White,
    background = DayBg,
    onBackground = DayText,
    surface = DaySurface,
    onSurface = DayText,
    surfaceVariant = DaySurfaceHigh,
    onSurfaceVariant = DayTextDim,
    outline = Color(0xFFD3CDBE),
)

/**
 * Only the Normal and Bold weights are bundled. A style asking for another weight, such as Medium,
 * is matched by Compose to the closer of these two.
 */
val BanglaFont = FontFamily(
    Font(R.font.hind_siliguri_regular, FontWeight.Normal),
    Font(R.font.hind_siliguri_bold, FontWeight.Bold)
)

// Bundled Noto Naskh Arabic for Arabic script.
val ArabicFont = FontFamily(
    Font(R.font.noto_naskh_arabic, FontWeight.Normal)
)

// Material typography with the Bangla font on every style and taller body line heights.
private fun banglaTypography(): Typography {
    // The copy replaces only the font family, so each style keeps its size, weight and letter
    // spacing from the base style.
    fun bn(style: TextStyle): TextStyle = style.copy(fontFamily = BanglaFont)
    // This default Material3 Typography is read only as the source of the stock style metrics.
    val base = Typography()
    return Typography(
        displayLarge = bn(base.displayLarge),
        displayMedium = bn(base.displayMedium),
        displaySmall = bn(base.displaySmall),
        headlineLarge = bn(base.headlineLarge),
        headlineMedium = bn(base.headlineMedium),
        headlineSmall = bn(base.headlineSmall),
        titleLarge = bn(base.titleLarge),
        titleMedium = bn(base.titleMedium),
        titleSmall = bn(base.titleSmall),
        bodyLarge = bn(base.bodyLarge).copy(lineHeight = 26.sp),
        bodyMedium = bn(base.bodyMedium).copy(lineHeight = 23.sp),
        bodySmall = bn(base.bodySmall),
        labelLarge = bn(base.labelLarge),
        labelMedium = bn(base.labelMedium),
        labelSmall = bn(base.labelSmall),
    )
}

@Composable
fun IslamicSleepWakeTheme(
    mode: ThemeMode = ThemeMode.SYSTEM,
    content: @Composable () -> Unit
) {
    // Resolve the requested mode to a concrete light/dark scheme choice.
    val darkTheme = when (mode) {
        // The device setting is read during composition, so a system dark-mode switch recomposes
        // the theme with the new value.
        ThemeMode.SYSTEM -> isSystemInDarkTheme()
        ThemeMode.DARK -> true
        ThemeMode.LIGHT -> false
    }
    // DARK and LIGHT override the device setting here.
    val colors = if (darkTheme) DarkScheme else LightScheme

    // Adapt status-bar icons to the resolved scheme.
    val activity = LocalActivity.current
    // The lambda is keyed on the activity and the resolved flag, so it is rebuilt only when one of
    // them changes. Going from DARK to LIGHT yields a lambda that sets light status bars to true,
    // which gives dark icons on the light background.
    val applyBars = remember(activity, darkTheme) {
        {
            // With no hosting activity, for example in a preview, the call does nothing.
            activity?.window?.let { window ->
                WindowCompat.getInsetsController(window, window.decorView)
                    .isAppearanceLightStatusBars = !darkTheme
            }
        }
    }
    // SideEffect runs after every composition that commits, so the window keeps matching the
    // current scheme.
    SideEffect { applyBars() }

    // ProvideStrings inside the theme so every in-app string resolves.
    ProvideStrings {
        // The typography carries only the Bangla family, so Arabic text must ask for ArabicFont
        // itself.
        MaterialTheme(
            colorScheme = colors,
            typography = banglaTypography(),
            content = content
        )
    }
}
