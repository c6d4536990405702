/*
 * Robolectric UI test of the audio library screen: a file is picked through a faked
 * document-picker result, then played, renamed, kept across a relaunch and removed. After each
 * step it checks the library flow and the stored schedules, not only the screen. The shadow media
 * player is given fixed media info so that playback works on a placeholder file.
 */
package com.dorrotec.islamicsleepwake

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.dorrotec.islamicsleepwake.data.model.AlarmConfig
import com.dorrotec.islamicsleepwake.data.model.AlarmSound
import com.dorrotec.islamicsleepwake.data.model.AudioTrack
import com.dorrotec.islamicsleepwake.data.model.SleepSchedule
import com.dorrotec.islamicsleepwake.data.repo.BundledAudio
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

/** Job 11: the audio library. */
@RunWith(RobolectricTestRunner::class)
class AudioTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Before
    fun setUp() {
        clearStore()
        // Every source the shadow player loads reports a 60 000 ms duration and a 0 ms preparation
        // delay.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
    }

    /**
     * Starts past Setup and opens the audio screen, returning the scenario so the caller can feed
     * activity results to it or close it.
     */
    private fun openAudio(): ActivityScenario<MainActivity> =
        rule.launchHome().also {
            rule.tap("Ruqyah audio")
            rule.waitForText("Add new audio")
        }

    /**
     * Takes one snapshot of the library flow, blocking, so that waitFor can poll it.
     */
    private fun library() = runBlocking { container.audio.libraryTracks.first() }

    @Test
    fun pickedTrackIsAddedPreviewedRenamedAndRemovedFromSchedulesToo() {
        val screen = openAudio()
        // Bundled tracks can be neither renamed nor removed.
        assertTrue(rule.screenTexts().containsAll(listOf(AudioTrack.DEFAULT_TRACK.displayName + " (default)", "Comes with the app")))
        // No ✎ shows while only bundled tracks are listed.
        assertFalse("✎" in rule.screenTexts())

        rule.tap("Choose audio files")
        // The file only has to exist with some content; the shadow player supplies its duration.
        val file = File(appContext.filesDir, "yasin.mp3").apply { writeBytes(ByteArray(16)) }
        screen.onActivity {
            // The screen asked for ACTION_OPEN_DOCUMENT with a result, and receiveResult answers
            // with a file URI, as the picker would.
            val request = shadowOf(it).nextStartedActivityForResult
            assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.action)
            shadowOf(it).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }
        // The track is added in the background, so the flow is polled.
        rule.waitFor { library().isNotEmpty() }
        val picked = library().single()
        rule.reveal("Audio")
        // The row's first button plays it.
        rule.onAllNodes(hasClickAction() and hasAnySibling(hasText("Audio")))[0].performClick()
        rule.waitForText("⏸")

        runBlocking {
            // Schedule 5 is given the picked track's id, so that removing the track can be shown
            // to clear the reference.
            container.schedules.upsert(SleepSchedule(id = 5, alarm = AlarmConfig(sound = AlarmSound(trackIds = listOf(picked.id)))))
        }
        // Only the user's track has ✎, so the first match is its rename button.
        rule.tap("✎")
        rule.onNode(hasSetTextAction()).performTextReplacement("Surah Yasin")
        rule.tap("Save")
        rule.waitForText("Surah Yasin")
        // Closing and reopening shows that the rename was stored, not only shown.
        screen.close()

        openAudio()
        rule.reveal("Surah Yasin")
        assertEquals("Surah Yasin", library().single().displayName)
        // onLast takes the row's last clickable node, its remove button.
        rule.onAllNodes(hasClickAction() and hasAnySibling(hasText("Surah Yasin"))).onLast().performClick()
        rule.waitFor { library().isEmpty() }
        // Removing the track also strips its id from schedule 5's alarm sound; the schedule itself
        // stays.
        rule.waitFor { runBlocking { container.schedules.byId(5) }!!.alarm.sound.trackIds.isEmpty() }
        assertFalse("Surah Yasin" in rule.screenTexts())
        // The bundled extra track is still listed after the removal.
        rule.reveal(BundledAudio.extraTracks().single().displayName)
    }
}
