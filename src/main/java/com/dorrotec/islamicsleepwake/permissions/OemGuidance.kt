/*
 * Joins Build.BRAND and Build.MANUFACTURER into one lowercase string and picks the first brand
 * group with a keyword that appears in it as a substring. It pairs that group's display label with
 * the matching step list from the given Strings. Checks run top to bottom, so their order decides
 * ties, and unmatched devices get null.
 */
package com.dorrotec.islamicsleepwake.permissions

import android.os.Build
import com.dorrotec.islamicsleepwake.core.AppLang
import com.dorrotec.islamicsleepwake.core.Strings

/**
 * Detects the device brand (Xiaomi/Samsung/Realme/Oppo/OnePlus/Vivo/Huawei/Honor)
 * and returns the device-specific steps the user must do manually, or null for
 * other brands.
 */
object OemGuidance {

    data class Guidance(val brandLabel: String, val steps: List<String>)

    fun forThisDevice(s: Strings = AppLang.strings): Guidance? {
        val brand =
            (Build.BRAND + " " + Build.MANUFACTURER).lowercase()
        return when {
            // For example, BRAND "Redmi" and MANUFACTURER "Xiaomi" give "redmi xiaomi", which
            // matches this first branch.
            listOf("xiaomi", "redmi", "poco").any { brand.contains(it) } ->
                Guidance("Xiaomi / Redmi / POCO", s.oemXiaomi)
            brand.contains("samsung") ->
                Guidance("Samsung", s.oemSamsung)
            listOf("realme", "oppo", "oneplus").any { brand.contains(it) } ->
                Guidance("Realme / Oppo / OnePlus", s.oemRealme)
            brand.contains("vivo") || brand.contains("iqoo") ->
                Guidance("Vivo / iQOO", s.oemVivo)
            brand.contains("huawei") || brand.contains("honor") ->
                Guidance("Huawei / Honor", s.oemHuawei)
            else -> null
        }
    }
}
