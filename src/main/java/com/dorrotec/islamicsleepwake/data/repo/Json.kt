/*
 * Converts the app's models to and from org.json text by hand, using short fixed key names that
 * must match between each writer and reader pair. Readers fill absent or invalid fields with
 * defaults, often taken from a default-constructed model, and clamp a few ranges. Nested objects
 * are built by composition: a schedule embeds an alarm config, which embeds an alarm sound.
 * Top-level list readers return an empty list for null, blank or unparsable text, so one bad
 * element discards the whole list, and the settings reader likewise falls back to defaults.
 */
package com.dorrotec.islamicsleepwake.data.repo

import com.dorrotec.islamicsleepwake.data.model.AlarmConfig
import com.dorrotec.islamicsleepwake.data.model.AlarmSound
import com.dorrotec.islamicsleepwake.data.model.AppSettings
import com.dorrotec.islamicsleepwake.data.model.AudioTrack
import com.dorrotec.islamicsleepwake.data.model.SleepRecord
import com.dorrotec.islamicsleepwake.data.model.SleepSchedule
import com.dorrotec.islamicsleepwake.data.model.SoundKind
import com.dorrotec.islamicsleepwake.data.model.ThemeMode
import com.dorrotec.islamicsleepwake.data.model.WakeRecord

import org.json.JSONArray
import org.json.JSONObject

/** Manual JSON (de)serialization. */
internal object Json {

    /**
     * Nullable uri and raw name are written only when set, so the reader can tell their absence
     * from a value.
     */
    fun trackToJson(t: AudioTrack): JSONObject = JSONObject().apply {
        put("id", t.id)
        put("name", t.displayName)
        t.uri?.let { put("uri", it) }
        t.rawName?.let { put("raw", it) }
        put("dur", t.durationMs)
        put("ok", t.available)
    }

    /**
     * A missing id or name becomes an empty string through optString, a missing or empty uri or
     * raw becomes null, and a missing ok flag counts as available.
     */
    fun trackFromJson(o: JSONObject): AudioTrack = AudioTrack(
        id = o.optString("id"),
        displayName = o.optString("name"),
        uri = o.optString("uri").ifEmpty { null },
        rawName = o.optString("raw").ifEmpty { null },
        durationMs = o.optLong("dur", 0L),
        available = o.optBoolean("ok", true),
    )

    fun tracksToJson(list: List<AudioTrack>): String =
        JSONArray().apply { list.forEach { put(trackToJson(it)) } }.toString()

    /**
     * Any exception while parsing, including a non-object element, is caught by runCatching and
     * yields an empty list rather than a partial one.
     */
    fun tracksFromJson(text: String?): List<AudioTrack> {
        if (text.isNullOrBlank()) return emptyList()
        return runCatching {
            val a = JSONArray(text)
            (0 until a.length()).map { trackFromJson(a.getJSONObject(it)) }
        }.getOrDefault(emptyList())
    }

    // --- AlarmSound / AlarmConfig -------------------------------------------------

    private fun soundToJson(s: AlarmSound): JSONObject = JSONObject().apply {
        // The enum is stored by name, so renaming a SoundKind constant makes older data fall back
        // to BUNDLED on read.
        put("kind", s.kind.name)
        put("tracks", JSONArray().apply { s.trackIds.forEach { put(it) } })
        put("shuffle", s.shuffle)
        put("loop", s.loop)
    }

    /**
     * A missing sound object gives a default AlarmSound; when their keys are absent, loop defaults
     * to true and shuffle to false.
     */
    private fun soundFromJson(o: JSONObject?): AlarmSound {
        if (o == null) return AlarmSound()
        val arr = o.optJSONArray("tracks")
        // Failures reading elements are not caught here; they propagate to the list reader's
        // runCatching and empty the whole schedule list.
        val ids = if (arr != null) (0 until arr.length()).map { arr.getString(it) } else emptyList()
        return AlarmSound(
            kind = runCatching { SoundKind.valueOf(o.optString("kind")) }.getOrDefault(SoundKind.BUNDLED),
            trackIds = ids,
            shuffle = o.optBoolean("shuffle", false),
            loop = o.optBoolean("loop", true),
        )
    }

    /**
     * Keys here pair one-to-one with configFromJson; changing one side alone loses that setting on
     * the next read.
     */
    fun configToJson(c: AlarmConfig): JSONObject = JSONObject().apply {
        put("sound", soundToJson(c.sound))
        put("vibrate", c.vibrate)
        put("ramp", c.rampSeconds)
        put("raiseVol", c.raiseSystemVolume)
        put("chalOn", c.challengeEnabled)
        put("chalCount", c.challengeCount)
        put("snoozeOn", c.snoozeEnabled)
        put("snoozeMin", c.snoozeMinutes)
        put("snoozeMax", c.maxSnoozes)
    }

    fun configFromJson(o: JSONObject?): AlarmConfig {
        if (o == null) return AlarmConfig()
        // A default AlarmConfig supplies the fallback for each missing field, so defaults come
        // from the model rather than from literals here.
        val d = AlarmConfig()
        // Only the challenge count is clamped, to 1..20: a stored 0 reads as 1 and 25 as 20, while
        // snooze values are taken as stored.
        return AlarmConfig(
            sound = soundFromJson(o.optJSONObject("sound")),
            vibrate = o.optBoolean("vibrate", d.vibrate),
            rampSeconds = o.optInt("ramp", d.rampSeconds),
            raiseSystemVolume = o.optBoolean("raiseVol", d.raiseSystemVolume),
            challengeEnabled = o.optBoolean("chalOn", d.challengeEnabled),
            challengeCount = o.optInt("chalCount", d.challengeCount).coerceIn(1, 20),
            snoozeEnabled = o.optBoolean("snoozeOn", d.snoozeEnabled),
            snoozeMinutes = o.optInt("snoozeMin", d.snoozeMinutes),
            maxSnoozes = o.optInt("snoozeMax", d.maxSnoozes),
        )
    }

    // --- SleepSchedule ----------------------------------------------------------

    fun scheduleToJson(s: SleepSchedule): JSONObject = JSONObject().apply {
        put("id", s.id)
        put("name", s.name)
        put("on", s.enabled)
        put("sleep", s.sleepTime)
        put("wake", s.wakeTime)
        // Days are written sorted, so equal sets always produce the same text regardless of set
        // iteration order.
        put("days", JSONArray().apply { s.days.sorted().forEach { put(it) } })
        put("sleepMode", s.sleepModeEnabled)
        put("alarm", configToJson(s.alarm))
    }

    /**
     * Times are minutes after midnight clamped to 0..1439, so 1500 reads as 1439; the defaults are
     * 1380 (23:00) for sleep and 300 (05:00) for wake.
     */
    fun scheduleFromJson(o: JSONObject): SleepSchedule {
        val arr = o.optJSONArray("days")
        // Duplicate days collapse in the set, and values outside 1..7 are dropped below, so [0, 3,
        // 3, 8] yields {3}.
        val days = if (arr != null) (0 until arr.length()).map { arr.getInt(it) }.toSet() else emptySet()
        // A missing id reads as 0, an empty or missing name becomes SleepSchedule.DEFAULT_NAME,
        // and enabled and sleep mode default to true.
        return SleepSchedule(
            id = o.optLong("id"),
            name = o.optString("name").ifEmpty { SleepSchedule.DEFAULT_NAME },
            enabled = o.optBoolean("on", true),
            sleepTime = o.optInt("sleep", 23 * 60).coerceIn(0, 24 * 60 - 1),
            wakeTime = o.optInt("wake", 5 * 60).coerceIn(0, 24 * 60 - 1),
            days = days.filter { it in 1..7 }.toSet(),
            sleepModeEnabled = o.optBoolean("sleepMode", true),
            alarm = configFromJson(o.optJSONObject("alarm")),
        )
    }

    fun schedulesToJson(list: List<SleepSchedule>): String =
        JSONArray().apply { list.forEach { put(scheduleToJson(it)) } }.toString()

    /**
     * getJSONObject throws on a non-object element; that and any nested failure are caught,
     * returning an empty list.
     */
    fun schedulesFromJson(text: String?): List<SleepSchedule> {
        if (text.isNullOrBlank()) return emptyList()
        return runCatching {
            val a = JSONArray(text)
            (0 until a.length()).map { scheduleFromJson(a.getJSONObject(it)) }
        }.getOrDefault(emptyList())
    }

    // --- AppSettings ------------------------------------------------------------

    fun settingsToJson(s: AppSettings): String = JSONObject().apply {
        put("setup", s.setupCompleted)
        put("theme", s.themeMode.name)
        put("dnd", s.sleepModeUsesDnd)
        put("remind", s.bedtimeReminderMinutes)
        put("keepOn", s.keepScreenOnAtAlarm)
    }.toString()

    /**
     * Blank or unparsable text returns the default AppSettings, but an invalid theme name falls
     * back on its own without discarding the other fields.
     */
    fun settingsFromJson(text: String?): AppSettings {
        val d = AppSettings()
        if (text.isNullOrBlank()) return d
        return runCatching {
            val o = JSONObject(text)
            AppSettings(
                setupCompleted = o.optBoolean("setup", d.setupCompleted),
                themeMode = runCatching { ThemeMode.valueOf(o.optString("theme")) }
                    .getOrDefault(d.themeMode),
                sleepModeUsesDnd = o.optBoolean("dnd", d.sleepModeUsesDnd),
                bedtimeReminderMinutes = o.optInt("remind", d.bedtimeReminderMinutes),
                keepScreenOnAtAlarm = o.optBoolean("keepOn", d.keepScreenOnAtAlarm),
            )
        }.getOrDefault(d)
    }

    // --- WakeRecord ---------------------------------------------------------------

    fun wakeRecordsToJson(list: List<WakeRecord>): String =
        JSONArray().apply {
            // Each record becomes one object with abbreviated keys that wakeRecordsFromJson reads
            // back.
            list.forEach {
                put(JSONObject().apply {
                    put("id", it.id)
                    put("sid", it.scheduleId)
                    put("plan", it.plannedAt)
                    put("off", it.dismissedAt)
                    put("snz", it.snoozeCount)
                    put("chal", it.challengeCompleted)
                    put("emg", it.emergencyStop)
                })
            }
        }.toString()

    /**
     * Missing numeric fields read as 0 and missing flags as false, since optLong, optInt and
     * optBoolean are called without explicit defaults.
     */
    fun wakeRecordsFromJson(text: String?): List<WakeRecord> {
        if (text.isNullOrBlank()) return emptyList()
        return runCatching {
            val a = JSONArray(text)
            (0 until a.length()).map {
                val o = a.getJSONObject(it)
                WakeRecord(
                    id = o.optLong("id"),
                    scheduleId = o.optLong("sid"),
                    plannedAt = o.optLong("plan"),
                    dismissedAt = o.optLong("off"),
                    snoozeCount = o.optInt("snz"),
                    challengeCompleted = o.optBoolean("chal"),
                    emergencyStop = o.optBoolean("emg"),
                )
            }
        }.getOrDefault(emptyList())
    }

    // --- SleepRecord --------------------------------------------------------------

    fun sleepRecordsToJson(list: List<SleepRecord>): String =
        JSONArray().apply {
            list.forEach {
                put(JSONObject().apply {
                    put("id", it.id)
                    put("sid", it.scheduleId)
                    put("plan", it.plannedAt)
                    put("start", it.startedAt)
                    // A record whose endedAt is null omits the key, which the reader maps back to
                    // null.
                    it.endedAt?.let { end -> put("end", end) }
                })
            }
        }.toString()

    /**
     * Unlike the other fields, end is checked with has(), so an absent key yields null instead of
     * 0 and unfinished records stay distinguishable.
     */
    fun sleepRecordsFromJson(text: String?): List<SleepRecord> {
        if (text.isNullOrBlank()) return emptyList()
        return runCatching {
            val a = JSONArray(text)
            (0 until a.length()).map {
                val o = a.getJSONObject(it)
                SleepRecord(
                    id = o.optLong("id"),
                    scheduleId = o.optLong("sid"),
                    plannedAt = o.optLong("plan"),
                    startedAt = o.optLong("start"),
                    endedAt = if (o.has("end")) o.optLong("end") else null,
                )
            }
        }.getOrDefault(emptyList())
    }
}
