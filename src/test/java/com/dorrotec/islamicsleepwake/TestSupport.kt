package com.dorrotec.islamicsleepwake

import android.app.AlarmManager
import android.app.Application
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsNodeInteractionsProvider
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.datastore.preferences.core.edit
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.dorrotec.islamicsleepwake.data.repo.appDataStore
import com.dorrotec.islamicsleepwake.sleep.SleepModeService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.android.controller.ServiceController
import org.robolectric.Shadows.shadowOf

val appContext: Context get() = ApplicationProvider.getApplicationContext()
val container: AppContainer get() = App.container(appContext)

/**
 * The DataStore singleton outlives a test: each test starts from an empty store, and no Sleep Mode
 * work of an earlier test runs on into it.
 */
fun clearStore() = runBlocking<Unit> {
    finishSleepModeWork()
    startedServices.clear()
    appContext.appDataStore.edit { it.clear() }
}

/**
 * Runs the main looper and waits for background work until [done] holds (15 s at most). A look
 * that throws counts as not yet: a DataStore read that races a write can find the file between
 * the unlink and the rename of its replacement, and so an empty store.
 */
fun waitUntil(idle: () -> Unit = { shadowOf(Looper.getMainLooper()).idle() }, done: () -> Boolean) {
    val end = System.currentTimeMillis() + 15_000
    while (true) {
        idle()
        val failure = runCatching { if (done()) return }.exceptionOrNull()
        if (System.currentTimeMillis() >= end) throw IllegalStateException("condition not reached in time", failure)
        Thread.sleep(20)
    }
}

/** Like [waitUntil], letting Compose finish its frames between looks. */
fun ComposeTestRule.waitFor(done: () -> Boolean) = waitUntil({ waitForIdle() }, done)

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

/** Brings [text] into a lazy list's view when it is not composed yet. */
fun SemanticsNodeInteractionsProvider.reveal(text: String) {
    if (onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()) {
        onNode(hasScrollToIndexAction()).performScrollToNode(hasText(text))
    }
}

/** Scrolls [text] into view, in a plain or a lazy list, and taps it. */
fun SemanticsNodeInteractionsProvider.tap(text: String, index: Int = 0) {
    reveal(text)
    val node = onAllNodesWithText(text)[index]
    // Headers and floating buttons sit outside any scrolling parent.
    runCatching { node.performScrollTo() }
    node.performClick()
}

/**
 * Starts the app past Setup, as a returning user does, and waits for Home. The first start's
 * default schedule is stored beforehand: a DataStore write racing a new collector can reach it
 * only with the next write.
 */
fun ComposeTestRule.launchHome(): ActivityScenario<MainActivity> {
    runBlocking {
        container.settings.update { it.copy(setupCompleted = true) }
        container.schedules.ensureDefault()
    }
    return ActivityScenario.launch(MainActivity::class.java).also { waitForText("Night schedule") }
}

fun ComposeTestRule.waitForText(text: String) = waitFor { text in screenTexts() }

/** An armed alarm as the app set it: when, which receiver action, for which schedule. */
data class Armed(val at: Long, val action: String, val scheduleId: Long, val intent: Intent, val operation: PendingIntent)

fun armedAlarms(): List<Armed> =
    shadowOf(appContext.getSystemService(AlarmManager::class.java)).scheduledAlarms.map {
        val intent = shadowOf(it.operation!!).savedIntent
        Armed(it.triggerAtTime, intent.action!!, intent.getLongExtra("schedule_id", -1), intent, it.operation!!)
    }

private val startedServices = mutableListOf<Intent>()

/** Waits until the app starts [cls] and takes that intent. */
fun startedIntent(cls: Class<*>): Intent {
    var intent: Intent? = null
    waitUntil {
        generateSequence { shadowOf(appContext as Application).nextStartedService }.forEach { startedServices += it }
        intent = startedServices.firstOrNull { it.component?.className == cls.name }
        intent != null
    }
    startedServices.remove(intent)
    return intent!!
}

/** Waits until the app starts [cls], then hands that intent to it as Android would. */
fun <T : Service> startedService(cls: Class<T>, running: ServiceController<T>? = null): ServiceController<T> {
    val intent = startedIntent(cls)
    val service = running ?: Robolectric.buildService(cls, intent).create()
    if (running == null && cls == SleepModeService::class.java) sleepModeServices += service
    return service.withIntent(intent).startCommand(0, 1)
}

private val sleepModeServices = mutableListOf<ServiceController<*>>()

/**
 * Waits until the Sleep Mode services started so far have done what they began in the background
 * (the language collector runs as long as a service does), then destroys them as Android does.
 */
fun finishSleepModeWork() {
    val scope = SleepModeService::class.java.getDeclaredField("scope").apply { isAccessible = true }
    sleepModeServices.forEach { service ->
        val job = (scope.get(service.get()) as CoroutineScope).coroutineContext.job
        waitUntil { job.children.count() <= 1 }
        service.destroy()
        runBlocking { job.join() }
    }
    sleepModeServices.clear()
}
