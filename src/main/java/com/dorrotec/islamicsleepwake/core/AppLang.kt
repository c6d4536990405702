package com.dorrotec.islamicsleepwake.core

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.staticCompositionLocalOf
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The language toggle. Holds the active [Lang] as a single source of truth
 * (observed through [flow]) and persists the choice in plain prefs.
 */
object AppLang {
    private const val PREFS = "islamic_sleep_wake_lang"
    private const val KEY = "lang"

    /**
     * Stays EN until init runs.
     */
    private val _flow = MutableStateFlow(Lang.EN)
    val flow: StateFlow<Lang> = _flow.asStateFlow()
    val current: Lang get() = _flow.value
    val strings: Strings get() = Strings.of(_flow.value)

    /** Apply the saved choice, or a first-run default off the device locale. */
    fun init(context: Context) {
        // If reading or parsing the saved code throws or yields null, the device-locale default is
        // used instead.
        val saved = runCatching {
            Lang.fromCode(prefs(context).getString(KEY, null))
        }.getOrNull()
        _flow.value = saved ?: defaultFor(Locale.getDefault().language)
    }

    fun set(context: Context, lang: Lang) {
        // A failed write is swallowed, so the language still switches for this session but may not
        // survive a restart.
        runCatching {
            prefs(context).edit().putString(KEY, lang.code).apply()
        }
        _flow.value = lang
        // Recreate the notification channels so their names follow the new language.
        Notifications.createChannels(context.applicationContext)
    }

    /**
     * This accepts both the two-letter and the three-letter Bengali code, and every other language
     * falls back to EN.
     */
    fun defaultFor(language: String): Lang = if (language == "bn" || language == "ben") Lang.BN else Lang.EN

    private fun prefs(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
}

/**
 * EN is used only where no ProvideStrings sits above the caller. Being static, a new value
 * recomposes the whole provided subtree.
 */
val LocalStrings: ProvidableCompositionLocal<Strings> = staticCompositionLocalOf { Strings.of(Lang.EN) }

/** Provide the reactive active-language [Strings] to the whole composition. */
@Composable
fun ProvideStrings(content: @Composable () -> Unit) {
    // Collecting the flow makes every AppLang.set recompose the tree with the new strings.
    val lang by AppLang.flow.collectAsState()
    CompositionLocalProvider(LocalStrings provides Strings.of(lang), content = content)
}
