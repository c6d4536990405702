package com.dorrotec.islamicsleepwake.data.repo

import android.content.Context
import androidx.datastore.preferences.core.edit
import com.dorrotec.islamicsleepwake.data.model.AudioTrack
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * Persisted audio library, stored as JSON in DataStore.
 *
 * [tracks] is the built-in default, the tracks from [BundledAudio], and the
 * user's library. [libraryTracks] is the stored library alone.
 */
class AudioRepository(private val context: Context) {

    /**
     * Default and bundled tracks are rebuilt on every emission and never written, so remove and
     * rename cannot affect them.
     */
    val tracks: Flow<List<AudioTrack>> = context.appDataStore.data.map { prefs ->
        listOf(AudioTrack.DEFAULT_TRACK) +
            BundledAudio.extraTracks() +
            Json.tracksFromJson(prefs[Keys.TRACKS])
    }

    val libraryTracks: Flow<List<AudioTrack>> = context.appDataStore.data.map {
        Json.tracksFromJson(it[Keys.TRACKS])
    }

    suspend fun all(): List<AudioTrack> = tracks.first()

    /**
     * First match wins, and built-in tracks come first, so a stored track reusing a built-in id is
     * never returned here.
     */
    suspend fun byId(id: String): AudioTrack? = all().firstOrNull { it.id == id }

    /**
     * Upserts by id: a stored track with the same id is replaced in place,
     * otherwise the new track is appended.
     */
    suspend fun add(newTracks: List<AudioTrack>) = writeLibrary { stored ->
        val current = stored.toMutableList()
        newTracks.forEach { track ->
            val index = current.indexOfFirst { it.id == track.id }
            // Within one batch, a later track with a repeated id replaces the earlier one, keeping
            // the earlier position.
            if (index >= 0) current[index] = track else current.add(track)
        }
        current
    }

    suspend fun remove(id: String) {
        // An unknown id still rewrites the unchanged list.
        writeLibrary { stored -> stored.filterNot { it.id == id } }
    }

    suspend fun rename(id: String, name: String) {
        writeLibrary { stored ->
            stored.map { if (it.id == id) it.copy(displayName = name) else it }
        }
    }

    /**
     * Sets a track's availability flag. Nothing is written if the track is not
     * in the library or already has that value.
     */
    suspend fun markAvailability(id: String, available: Boolean) {
        val current = libraryTracks.first()
        val track = current.firstOrNull { it.id == id } ?: return
        if (track.available == available) return
        writeLibrary { stored ->
            stored.map { if (it.id == id) it.copy(available = available) else it }
        }
    }

    /**
     * [change] gets the library as stored inside the edit, so edits made at once each keep the
     * other's result.
     */
    private suspend fun writeLibrary(change: (List<AudioTrack>) -> List<AudioTrack>) {
        context.appDataStore.edit {
            it[Keys.TRACKS] = Json.tracksToJson(change(Json.tracksFromJson(it[Keys.TRACKS])))
        }
    }
}
