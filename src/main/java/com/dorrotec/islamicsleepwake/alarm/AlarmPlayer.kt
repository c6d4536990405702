package com.dorrotec.islamicsleepwake.alarm

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.util.Log
import com.dorrotec.islamicsleepwake.core.Notifications
import com.dorrotec.islamicsleepwake.data.model.AudioTrack
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Handles the audio side of ringing: playing the queue through the alarm audio stream and
 * ramping its volume up from a low start so the wake-up is gentle rather than a jolt.
 *
 * A single [MediaPlayer] walks the queue: on completion it advances to the next track, wrapping
 * around only when [loop] is on. If a track cannot be opened it is skipped rather than
 * silencing the alarm. When every track is unavailable the bundled chime plays instead, so the
 * alarm always makes a sound.
 */
class AlarmPlayer(
    private val context: Context,
    private val scope: CoroutineScope,
    /** Fired with a track the player could not open. */
    private val onTrackUnavailable: (AudioTrack) -> Unit = {},
    /** Fired with the name of the track that just started, or null when playback stops. */
    private val onNowPlaying: (String?) -> Unit = {},
) {

    private val audioManager = context.getSystemService(AudioManager::class.java)

    private var player: MediaPlayer? = null
    private var queue: List<AudioTrack> = emptyList()
    private var index = 0
    private var loop = true
    private var rampJob: Job? = null
    private var restoreStreamVolume: Int? = null

    /** Current playback volume, 0f..1f. */
    private var currentVolume: Float = MIN_VOLUME

    /** Start the queue and the volume ramp. */
    fun start(
        tracks: List<AudioTrack>,
        loop: Boolean,
        shuffle: Boolean,
        rampSeconds: Int,
        raiseSystemVolume: Boolean,
    ) {
        // Clears any earlier ring first: cancels its ramp, releases its player and puts the stream
        // back, so the raise below records the user's own level rather than the raised one.
        stop()
        this.loop = loop
        queue = if (shuffle) tracks.shuffled() else tracks
        // An empty selection still rings, using the bundled chime.
        if (queue.isEmpty()) queue = listOf(AudioTrack.DEFAULT_TRACK)
        index = 0

        // Reset before the first track opens so each ring starts quiet.
        currentVolume = MIN_VOLUME

        if (raiseSystemVolume) raiseAlarmStream()
        playCurrent()
        startRamp(rampSeconds)
    }

    /** Stop playback, cancel the ramp, and put the alarm stream's volume back where it was. */
    fun stop() {
        rampJob?.cancel()
        rampJob = null

        player?.runCatching {
            if (isPlaying) stop()
            release()
        }
        player = null
        onNowPlaying(null)

        restoreAlarmStream()
    }

    // ---- queue ---------------------------------------------------------------

    private fun playCurrent() {
        if (queue.isEmpty()) return

        // Try each track once before giving up, starting from [index]. This skips over files
        // that have gone away without the whole alarm falling silent.
        for (attempt in queue.indices) {
            // The modulo lets the scan wrap. For example, with index 2 in a 3-track queue, the
            // attempts are tracks 2, 0, 1.
            val track = queue[index % queue.size]
            val mp = openPlayer(track)
            if (mp != null) {
                player = mp
                onNowPlaying(track.displayName)
                // A track change mid-ramp picks up the ramp's current level instead of dropping
                // back to MIN_VOLUME.
                mp.setVolume(currentVolume, currentVolume)
                mp.setOnCompletionListener { advance() }
                mp.setOnErrorListener { _, what, extra ->
                    Log.w(TAG, "playback error what=$what extra=$extra on ${track.id}")
                    // Report it and move on; treat the error as an early "completion".
                    advance()
                    // Returning true marks the error handled, so MediaPlayer does not also call
                    // the completion listener and advance twice.
                    true
                }
                // A single-track queue loops on the player itself when loop is on.
                // Multi-track queues advance on completion.
                mp.isLooping = queue.size == 1 && loop
                // A failed start is swallowed; the ramp and queue state stay as they are.
                mp.runCatching { start() }
                return
            }
            onTrackUnavailable(track)
            index++
        }

        // Nothing in the queue could be opened. Fall back to the bundled chime so the alarm
        // still sounds.
        Log.w(TAG, "no usable track in queue, falling back to the bundled chime")
        // From here on the queue holds only the chime, so later advance() calls stay on it.
        queue = listOf(AudioTrack.DEFAULT_TRACK)
        index = 0
        openPlayer(AudioTrack.DEFAULT_TRACK)?.let { mp ->
            player = mp
            onNowPlaying(AudioTrack.DEFAULT_TRACK.displayName)
            mp.setVolume(currentVolume, currentVolume)
            mp.isLooping = true
            mp.runCatching { start() }
        }
    }

    private fun advance() {
        val next = index + 1
        // With loop off, the last track is replayed. For example, at index 2 of 3, next is 3, so
        // index stays 2.
        if (next >= queue.size && !loop) {
            // Finished the queue with loop off: hold on the last track, so the alarm keeps
            // ringing instead of stopping silently when the playlist runs out.
            index = queue.size - 1
        } else {
            // Wraps to the start. For example, at index 2 of 3, the next index is 0.
            index = next % queue.size
        }
        // The finished player is released before the next one opens, so only one is held at a
        // time.
        player?.runCatching { release() }
        player = null
        playCurrent()
    }

    /**
     * Open the player over whatever [track] points at.
     *
     * A bundled track is a `res/raw` resource and is played from the APK. Anything else is
     * opened from its URI. Returns null when the track cannot be opened.
     */
    private fun openPlayer(track: AudioTrack): MediaPlayer? {
        // Released on every path that does not hand it back.
        val mp = MediaPlayer()
        return try {
            mp.apply {
                setAudioAttributes(Notifications.ALARM_AUDIO_ATTRIBUTES)
                if (track.isBundled) {
                    val resId = context.resources.getIdentifier(track.rawName, "raw", context.packageName)
                    // 0 means there is no raw resource by that name; the track counts as
                    // unavailable.
                    if (resId == 0) { release(); return null }
                    // The descriptor is closed once the data source is set.
                    context.resources.openRawResourceFd(resId).use { afd ->
                        setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
                    }
                } else {
                    val uri = track.uri ?: run { release(); return null }
                    setDataSource(context, Uri.parse(uri))
                }
                // Synchronous prepare, so a broken file throws here, lands in the catch and is
                // skipped.
                prepare()
            }
        } catch (t: Throwable) {
            Log.w(TAG, "cannot open ${track.id}", t)
            mp.release()
            null
        }
    }

    // ---- volume ramp ---------------------------------------------------------

    private fun startRamp(rampSeconds: Int) {
        // A negative ramp is treated as 0, which jumps straight to full volume.
        val totalMs = rampSeconds.coerceAtLeast(0) * 1000L

        rampJob = scope.launch {
            if (totalMs == 0L) {
                currentVolume = 1f
                player?.runCatching { setVolume(1f, 1f) }
                return@launch
            }

            val started = System.currentTimeMillis()
            while (isActive) {
                val elapsed = System.currentTimeMillis() - started
                // Progress comes from the clock, so late ticks don't stretch the ramp. For
                // example, 15 s into a 30 s ramp gives progress 0.5 and volume 0.06 × (1/0.06)^0.5
                // ≈ 0.245.
                val progress = (elapsed.toFloat() / totalMs).coerceIn(0f, 1f)

                // Exponential ramp: climbs from MIN_VOLUME up to 1f, evenly in perceived
                // loudness rather than in raw amplitude.
                currentVolume = MIN_VOLUME * Math.pow((1f / MIN_VOLUME).toDouble(), progress.toDouble()).toFloat()
                player?.runCatching { setVolume(currentVolume, currentVolume) }

                // Stop once full volume is reached, so the job ends.
                if (progress >= 1f) break
                delay(TICK_MS)
            }
        }
    }

    // ---- alarm stream safety -------------------------------------------------

    /**
     * Raise the alarm stream to its maximum so the ramp has somewhere to go, remembering the
     * previous volume so it can be restored on stop.
     */
    private fun raiseAlarmStream() {
        runCatching {
            val max = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM)
            val current = audioManager.getStreamVolume(AudioManager.STREAM_ALARM)
            // The old level is saved only when the stream is actually raised, so a stream already
            // at max is never touched on stop.
            if (current < max) {
                restoreStreamVolume = current
                audioManager.setStreamVolume(AudioManager.STREAM_ALARM, max, 0)
            }
        }.onFailure { Log.w(TAG, "could not raise the alarm stream", it) }
    }

    private fun restoreAlarmStream() {
        // Cleared first, so the stream is restored only once.
        restoreStreamVolume?.let { previous ->
            restoreStreamVolume = null
            runCatching {
                audioManager.setStreamVolume(AudioManager.STREAM_ALARM, previous, 0)
            }
        }
    }

    private companion object {
        const val TAG = "AlarmPlayer"

        /** Where the ramp starts. */
        const val MIN_VOLUME = 0.06f

        const val TICK_MS = 200L
    }
}
