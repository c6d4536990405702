/*
 * Picks one dua per calendar day from a fixed list by taking the epoch day modulo the list size,
 * so the same date always yields the same entry and nothing needs storing. Callers may start from
 * a LocalDate, an epoch day, or epoch millis resolved in a time zone, and these date-based lookups
 * all end in forEpochDay. Each entry carries an English and a Bengali caption chosen by language.
 */
package com.dorrotec.islamicsleepwake.challenge

import com.dorrotec.islamicsleepwake.core.Lang
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

/**
 * A fixed list of short duas, one picked per day. Deterministic by date:
 * epochDay mod length, so there is nothing to persist.
 */
object DailyDua {

    data class Dua(val phrase: String, val captionEn: String, val captionBn: String) {
        /**
         * Only Lang.BN selects the Bengali caption; any other language gets the English one.
         */
        fun caption(lang: Lang) = if (lang == Lang.BN) captionBn else captionEn
    }

    /**
     * Order matters: adding, removing or reordering entries changes which dua each date maps to;
     * with these 15 entries, epoch day 20 gives 20 mod 15 = 5, the Hawqalah entry.
     */
    val ALL: List<Dua> = listOf(
        Dua("Audhu billahi minash shaitanir rajim", "Ta'awwudh", "তাআউউয"),
        Dua("Bismillahir rahmanir rahim", "Basmalah", "বাসমালাহ"),
        Dua("Alhamdu lillahil ladhi ahyana bada ma amatana wa ilaihin nushur",
            "Dua on waking · Bukhari 6312",
            "\u0998\u09c1\u09ae \u09a5\u09c7\u0995\u09c7 \u0993\u09a0\u09be\u09b0 \u09a6\u09cb\u09af\u09bc\u09be \u00b7 \u09ac\u09c1\u0996\u09be\u09b0\u09c0 \u09ec\u09e9\u09e7\u09e8"),
        Dua("Subhanallahi wa bihamdihi subhanallahil azim", "Bukhari 6406",
            "বুখারী ৬৪০৬"),
        Dua("La ilaha illallahu wahdahu la sharika lahu", "Tahlil", "তাহলীল"),
        Dua("La hawla wa la quwwata illa billah", "Hawqalah", "হাওকালাহ"),
        Dua("Hasbunallahu wa nimal wakil", "Surah Al Imran 173",
            "সূরা আলে ইমরান ১৭৩"),
        Dua("Astaghfirullaha wa atubu ilaih", "Istighfar", "ইস্তিগফার"),
        Dua("La ilaha illa anta subhanaka inni kuntu minaz zalimin",
            "Surah Al-Anbiya 87",
            "\u09b8\u09c2\u09b0\u09be \u0986\u09ae\u09cd\u09ac\u09bf\u09af\u09bc\u09be \u09ee\u09ed"),
        Dua("Rabbi zidni ilma", "Surah Ta-Ha 114", "সূরা ত্বহা ১১৪"),
        Dua("Allahumma salli ala Muhammadin wa ala ali Muhammad", "Salawat", "দরূদ"),
        Dua("Subhanallahi wal hamdu lillahi wa la ilaha illallahu wallahu akbar",
            "Muslim 2695", "মুসলিম ২৬৯৫"),
        Dua("Rabbana atina fid dunya hasanatan wa fil akhirati hasanatan wa qina adhaban nar",
            "Surah Al-Baqarah 201", "সূরা বাকারা ২০১"),
        Dua("Allahumma ainni ala dhikrika wa shukrika wa husni ibadatik",
            "Abu Dawud 1522", "আবু দাউদ ১৫২২"),
        Dua("Bismillahi tawakkaltu alallahi la hawla wa la quwwata illa billah",
            "Abu Dawud 5095", "আবু দাউদ ৫০৯৫"),
    )

    /** Index into [ALL] for an epoch day. */
    fun indexForEpochDay(epochDay: Long): Int =
        Math.floorMod(epochDay, ALL.size.toLong()).toInt()

    /**
     * floorMod keeps the index non-negative for dates before 1970, so epoch day -1 maps to index
     * 14.
     */
    fun forEpochDay(epochDay: Long): Dua = ALL[indexForEpochDay(epochDay)]

    fun forDate(date: LocalDate): Dua = forEpochDay(date.toEpochDay())

    /**
     * Day boundaries follow the given zone, defaulting to the device zone, so an instant near
     * midnight can fall on different days, and so different duas, in different zones.
     */
    fun epochDayOf(millis: Long, zone: ZoneId = ZoneId.systemDefault()): Long =
        Instant.ofEpochMilli(millis).atZone(zone).toLocalDate().toEpochDay()

    fun forMillis(millis: Long, zone: ZoneId = ZoneId.systemDefault()): Dua =
        forEpochDay(epochDayOf(millis, zone))

    /**
     * Uses the device zone's current date, the same day forMillis would give for the current time
     * with its default zone.
     */
    fun today(): Dua = forDate(LocalDate.now())
}
