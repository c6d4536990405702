/*
 * Holds a constant list with one audio track identified by a raw resource name rather than a URI;
 * extraTracks returns that same list on every call.
 */
package com.dorrotec.islamicsleepwake.data.repo

import com.dorrotec.islamicsleepwake.data.model.AudioTrack

object BundledAudio {
    private val TRACKS: List<AudioTrack> = listOf(
        AudioTrack(
            id = "bundled:sharirer_bhetor_shoytan_hotta_korar_ruqyah",
            displayName = "শরীরের ভেতর শয়তান হত্যা করার রুকইয়াহ",
            rawName = "sharirer_bhetor_shoytan_hotta_korar_ruqyah",
        ),
    )

    fun extraTracks(): List<AudioTrack> = TRACKS
}
