package com.dorrotec.islamicsleepwake.data.model

/** Where a selected sound comes from. */
enum class SoundKind {
    /**
     * Every selected sound comes from exactly one of these two sources.
     */
    BUNDLED,   // a sound shipped inside the app
    LIBRARY,   // a sound from the local library
}
