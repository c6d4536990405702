@file:JvmName("AppLangKt")

package com.dorrotec.islamicsleepwake.core

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue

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
