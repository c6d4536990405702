package com.dorrotec.islamicsleepwake

import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Starts the app: Robolectric plays Android's part and launches MainActivity, then this prints
 * what the first screen shows. Run with the README's start command.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        rule.waitFor { rule.activity.run { !isFinishing } && rule.screenTexts().size > 1 }
        rule.waitForIdle()
        println("=== ${rule.activity.packageName}: MainActivity shows ===")
        rule.screenTexts().forEach(::println)
    }
}
