package com.dorrotec.islamicsleepwake.data.model

/**
 * Display + resolution metadata for a single audio track.
 *
 *  - **Bundled** ([rawName] non-null): id is `bundled:<rawName>`.
 *  - Otherwise the track is resolved through [uri].
 */
data class AudioTrack(
    val id: String,
    val displayName: String,
    val uri: String? = null,
    val rawName: String? = null,
    val durationMs: Long = 0L,
    val available: Boolean = true
) {
    /**
     * Only rawName is checked, so a track with both rawName and uri counts as bundled.
     */
    val isBundled: Boolean get() = rawName != null

    /**
     * DEFAULT_TRACK_ID keeps the bundled:<rawName> rule, so DEFAULT_TRACK reports isBundled true
     * and needs no uri.
     */
    companion object {
        /** Id of the default track. */
        const val DEFAULT_TRACK_ID = "bundled:matha_o_mostisker_jadur_bish_porishkarer_ruqyah"

        /** Fallback track descriptor. */
        val DEFAULT_TRACK = AudioTrack(
            id = DEFAULT_TRACK_ID,
            displayName = "\u09ae\u09be\u09a5\u09be \u0993 \u09ae\u09b8\u09cd\u09a4\u09bf\u09b7\u09cd\u0995\u09c7\u09b0 \u09b8\u09ac \u0997\u09bf\u0981\u099f \u0993 \u099c\u09be\u09a6\u09c1\u09b0 \u09ac\u09bf\u09b7 \u09aa\u09b0\u09bf\u09b7\u09cd\u0995\u09be\u09b0\u09c7\u09b0 \u09b0\u09c1\u0995\u09bf\u09af\u09bc\u09be\u09b9",
            uri = null,
            rawName = "matha_o_mostisker_jadur_bish_porishkarer_ruqyah"
        )
    }
}
