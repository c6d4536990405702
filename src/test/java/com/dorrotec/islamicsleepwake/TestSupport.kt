package com.dorrotec.islamicsleepwake

import android.content.Context
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsNodeInteractionsProvider
import androidx.compose.ui.test.isRoot
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import com.dorrotec.islamicsleepwake.data.repo.appDataStore
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf

val appContext: Context get() = ApplicationProvider.getApplicationContext()
val container: AppContainer get() = App.container(appContext)

/** The DataStore singleton outlives a test: each test starts from an empty store. */
fun clearStore() = runBlocking<Unit> { appContext.appDataStore.edit { it.clear() } }

/** Runs the main looper and waits for background work until [done] holds (5 s at most). */
fun waitUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 5_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        check(System.currentTimeMillis() < end) { "condition not reached in time" }
        Thread.sleep(20)
    }
}

/** Every text on the screen, in order: what a user reads. */
fun SemanticsNodeInteractionsProvider.screenTexts(): List<String> {
    val texts = mutableListOf<String>()
    fun walk(node: androidx.compose.ui.semantics.SemanticsNode) {
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += it.text }
        node.config.getOrNull(SemanticsProperties.EditableText)?.let { texts += it.text }
        node.children.forEach(::walk)
    }
    onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEach(::walk)
    return texts
}
