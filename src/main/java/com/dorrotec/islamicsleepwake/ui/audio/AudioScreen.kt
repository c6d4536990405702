/*
 * Shows the audio library: lists tracks, lets the user pick audio files through the system
 * document picker, previews any track, and hands add, remove and rename requests to the caller's
 * callbacks. Picked URIs get a persistable read grant, then resolveTrack reads each file's name
 * and duration and builds an AudioTrack with a fresh "lib:" id for onAdd. Preview uses one
 * MediaPlayer held in composable state together with playingId, and stopPreview runs before any
 * new player starts, so at most one preview plays. TrackRow keeps its own editing state, and
 * bundled tracks get null remove and rename callbacks, which hides those buttons.
 */
package com.dorrotec.islamicsleepwake.ui.audio

import android.content.Context
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.net.Uri
import android.provider.OpenableColumns
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dorrotec.islamicsleepwake.core.LocalStrings
import com.dorrotec.islamicsleepwake.data.model.AudioTrack
import com.dorrotec.islamicsleepwake.ui.common.SectionCard
import com.dorrotec.islamicsleepwake.ui.common.SectionTitle
import com.dorrotec.islamicsleepwake.ui.schedule.TopBar
import kotlinx.coroutines.launch

/**
 * Audio library.
 *
 * - Lists all available tracks: bundled samples + user-picked audio.
 * - Add audio via the system file picker (content:// URIs).
 * - Preview any track with play/pause.
 * - Remove user-picked entries (bundled samples are protected).
 */
@Composable
fun AudioLibraryScreen(
    tracks: List<AudioTrack>,
    selectedForNewAlarm: Set<String>,
    onBack: () -> Unit,
    onAdd: (List<AudioTrack>) -> Unit,
    onRemove: (String) -> Unit,
    onRename: (id: String, newName: String) -> Unit,
) {
    val context = LocalContext.current
    val s = LocalStrings.current
    val scope = rememberCoroutineScope()

    // ---- Preview playback ----
    var playingId by remember { mutableStateOf<String?>(null) }
    // Holds the single active preview player; playingId is set and cleared together with it, so a
    // row's pause glyph matches the player that is actually running.
    var player by remember { mutableStateOf<MediaPlayer?>(null) }

    // Keyed on Unit, so the effect runs once, and onDispose releases whatever player is current
    // when the screen leaves composition; without it a preview would keep playing after navigating
    // away.
    DisposableEffect(Unit) {
        onDispose {
            player?.runCatching { stop(); release() }
        }
    }

    // runCatching swallows errors from stop or release on a player in a bad state, and both fields
    // are cleared regardless, so the UI always returns to the stopped state.
    fun stopPreview() {
        player?.runCatching { stop(); release() }
        player = null
        playingId = null
    }

    // Toggles the preview. If A is playing and the user taps A, it stops; if they tap B, A is
    // released first and then B is loaded and started.
    fun preview(track: AudioTrack) {
        if (playingId == track.id) {
            stopPreview()
            return
        }
        stopPreview()
        val mp = MediaPlayer()
        val ok = runCatching {
            if (track.isBundled) {
                // getIdentifier returns 0 when no raw resource has that name; openRawResourceFd
                // then throws, runCatching catches it, and the player is released below.
                val resId = context.resources
                    .getIdentifier(track.rawName, "raw", context.packageName)
                context.resources.openRawResourceFd(resId).use { afd ->
                    mp.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
                }
            } else {
                // Picked tracks are read from their stored content URI, which depends on the read
                // permission taken when the file was picked.
                mp.setDataSource(context, Uri.parse(track.uri))
            }
            // prepare must complete before start, and the completion listener is attached before
            // playback begins, so the row resets to play when the track finishes.
            mp.prepare()
            mp.setOnCompletionListener { stopPreview() }
            mp.start()
        }
        // Player and id are stored only on success, so a track that failed to load never shows as
        // playing; its player is released instead.
        if (ok.isSuccess) {
            player = mp
            playingId = track.id
        } else {
            mp.release()
        }
    }

    // ---- SAF picker ----
    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.OpenMultipleDocuments(),
    ) { uris: List<Uri> ->
        if (uris.isEmpty()) return@rememberLauncherForActivityResult
        // Runs in a coroutine so the picker callback returns immediately; each URI becomes exactly
        // one track, because resolveTrack always returns a value.
        scope.launch {
            val resolver = context.contentResolver
            val resolved = uris.mapNotNull { uri ->
                runCatching {
                    // Keeps read access to the file after the app restarts; if the provider
                    // refuses a persistable grant, the error is ignored and the track is still
                    // added.
                    resolver.takePersistableUriPermission(
                        uri, Intent.FLAG_GRANT_READ_URI_PERMISSION,
                    )
                }
                resolveTrack(resolver, uri, s.pickedAudioFallbackName)
            }
            if (resolved.isNotEmpty()) onAdd(resolved)
        }
    }

    Box(
        Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
    ) {
        Column(Modifier.fillMaxSize().safeDrawingPadding()) {
            TopBar(title = s.audioTitle, onBack = onBack)

            // Add panel
            SectionCard(Modifier.padding(horizontal = 16.dp)) {
                SectionTitle(s.audioAddTitle)
                Spacer(Modifier.height(8.dp))
                Text(
                    s.audioAddBody,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
                Spacer(Modifier.height(12.dp))
                Button(
                    onClick = { launcher.launch(arrayOf("audio/*")) },
                    modifier = Modifier.fillMaxWidth(),
                ) { Text(s.audioPick) }
            }

            Spacer(Modifier.height(12.dp))

            // Track list
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Keying rows by id keeps each row's remembered state, such as the rename draft,
                // tied to its track when the list changes; ids must be unique or LazyColumn
                // throws. Bundled tracks get null callbacks, so they have no rename or remove
                // buttons.
                items(tracks, key = { it.id }) { t ->
                    TrackRow(
                        track = t,
                        playing = playingId == t.id,
                        onPreview = { preview(t) },
                        onRemove = if (t.isBundled) null else ({ onRemove(t.id) }),
                        onRename = if (t.isBundled) null else ({ newName -> onRename(t.id, newName) }),
                    )
                }
                // Trailing space so the last card isn't flush with the bottom edge.
                item { Spacer(Modifier.height(40.dp)) }
            }
        }
    }
}

/**
 * Best-effort metadata read from a SAF content:// URI:
 * - "displayName" from OpenableColumns (filename without extension)
 * - duration from MediaMetadataRetriever METADATA_KEY_DURATION
 */
private fun resolveTrack(
    resolver: android.content.ContentResolver,
    uri: Uri,
    fallbackName: String,
): AudioTrack {
    // The fallback is replaced only when the query returns a row whose DISPLAY_NAME is non-null;
    // the text after the last dot is dropped, so "fajr.mp3" becomes "fajr", "a.b.mp3" becomes
    // "a.b", and a name without a dot is kept whole.
    var name = fallbackName
    resolver.query(uri, null, null, null, null)?.use { cur ->
        val col = cur.getColumnIndex(OpenableColumns.DISPLAY_NAME)
        if (cur.moveToFirst() && col >= 0) {
            cur.getString(col)?.let { name = it.substringBeforeLast('.') }
        }
    }
    // Stays 0 when the file cannot be opened or carries no readable duration.
    var duration = 0L
    runCatching {
        // finally releases the retriever even when setDataSource or extractMetadata throws;
        // runCatching then discards the exception, leaving duration at 0.
        val mmr = MediaMetadataRetriever()
        try {
            // use closes the descriptor even when reading throws.
            resolver.openFileDescriptor(uri, "r")?.use { pfd ->
                mmr.setDataSource(pfd.fileDescriptor)
                // The duration metadata is a millisecond string, so a missing or non-numeric value
                // also gives 0.
                duration = mmr.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_DURATION,
                )?.toLongOrNull() ?: 0L
            }
        } finally {
            mmr.release()
        }
    }
    // The id is random, so picking the same file twice adds two separate entries that share one
    // URI.
    return AudioTrack(
        id = "lib:" + java.util.UUID.randomUUID(),
        displayName = name,
        uri = uri.toString(),
        durationMs = duration,
    )
}

@Composable
private fun TrackRow(
    track: AudioTrack,
    playing: Boolean,
    onPreview: () -> Unit,
    onRemove: (() -> Unit)?,
    onRename: ((String) -> Unit)?,
) {
    val s = LocalStrings.current
    var editing by remember { mutableStateOf(false) }
    // Keyed on track.id, so the draft name resets when this row is reused for a different track;
    // editing itself is not keyed.
    var name by remember(track.id) { mutableStateOf(track.displayName) }
    SectionCard {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onPreview) {
                PlayPauseIcon(playing = playing)
            }
            Column(Modifier.weight(1f).padding(start = 4.dp)) {
                // Unavailable tracks are shown in the error colour, and the missing notice takes
                // priority over the bundled label; an available picked track shows no subtitle.
                Text(
                    text = s.trackLabel(track),
                    color = if (track.available) MaterialTheme.colorScheme.onSurface
                            else MaterialTheme.colorScheme.error,
                    fontWeight = FontWeight.Bold,
                )
                if (!track.available) {
                    Text(
                        s.audioMissing,
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall,
                    )
                } else if (track.isBundled) {
                    Text(
                        s.audioBundled,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
            // Only picked tracks can be renamed.
            if (onRename != null && !editing) {
                // The pencil hides while the editor is open, so it cannot be pressed twice.
                IconButton(onClick = { editing = true }) { Text("✎", fontSize = 18.sp) }
            }
            if (onRemove != null) {
                IconButton(onClick = onRemove) { RemoveIcon() }
            }
        }
        if (editing && onRename != null) {
            OutlinedTextField(
                value = name,
                onValueChange = { name = it },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            Row {
                // Save sends the trimmed name, so "  Fajr " becomes "Fajr", and it is disabled
                // while the draft is blank, so an empty name is never sent.
                TextButton(
                    onClick = { onRename(name.trim()); editing = false },
                    enabled = name.isNotBlank(),
                ) { Text(s.save) }
                // Cancel discards the draft by restoring the current display name before closing
                // the editor.
                TextButton(onClick = { name = track.displayName; editing = false }) { Text(s.cancel) }
            }
        }
    }
}

@Composable
private fun PlayPauseIcon(playing: Boolean) {
    // Play/pause text glyph on a round background.
    Box(
        Modifier.size(34.dp).clip(CircleShape)
            .background(MaterialTheme.colorScheme.primaryContainer),
        contentAlignment = Alignment.Center,
    ) {
        Text(if (playing) "⏸" else "▶", fontSize = 15.sp)
    }
}

@Composable
internal fun RemoveIcon() {
    // Draws a 16 dp square with rounded corners in the error colour as the remove glyph; it is
    // internal, so other screens in the module can use it.
    Box(
        Modifier.size(16.dp).background(
            MaterialTheme.colorScheme.error, androidx.compose.foundation.shape.RoundedCornerShape(4.dp)
        ),
    )
}
