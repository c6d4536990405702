package com.dorrotec.islamicsleepwake.core

object Bangla {
    private val DIGITS = charArrayOf('০', '১', '২', '৩', '৪', '৫', '৬', '৭', '৮', '৯')

    /** ASCII digits → Bangla digits. Non-digits pass through unchanged. */
    fun num(value: Int): String = num(value.toString())
    fun num(value: Long): String = num(value.toString())
    fun num(text: String): String = buildString(text.length) {
        // Only ASCII digits are mapped, so a minus sign passes through: num(-5) gives "-৫".
        for (ch in text) append(if (ch in '0'..'9') DIGITS[ch - '0'] else ch)
    }

    fun num2(value: Int): String = num(value.toString().padStart(2, '0'))

    /** Short weekday name; [isoDay] is ISO week value: 1 = Monday … 7 = Sunday. */
    fun weekdayShort(isoDay: Int): String = WEEKDAY_SHORT[(isoDay - 1).coerceIn(0, 6)]

    fun weekdayLong(isoDay: Int): String = WEEKDAY_LONG[(isoDay - 1).coerceIn(0, 6)]

    val WEEKDAY_SHORT = listOf("সোম", "মঙ্গল", "বুধ", "বৃহঃ", "শুক্র", "শনি", "রবি")
    val WEEKDAY_LONG = listOf("সোমবার", "মঙ্গলবার", "বুধবার", "বৃহস্পতিবার", "শুক্রবার", "শনিবার", "রবিবার")

    /** 12-hour clock with a Bangla day-period label: "ভোর ৫:০৪". */
    fun time(minuteOfDay: Int): String {
        // This double modulo wraps any value into 0..1439: -60 gives 1380 (রাত ১১:০০) and 1500
        // gives 60.
        val m = ((minuteOfDay % 1440) + 1440) % 1440
        val h24 = m / 60
        val min = m % 60
        val h12 = h24 % 12
        // Hours 0 and 12 both show as 12.
        val mer = if (h12 == 0) 12 else h12
        return "${dayPart(h24)} ${num(mer)}:${num2(min)}"
    }

    /** 12-hour clock WITHOUT the AM/PM marker: "৫:০৪" (hour has no leading zero). */
    fun timeBare(minuteOfDay: Int): String {
        val m = ((minuteOfDay % 1440) + 1440) % 1440
        val h12 = m / 60 % 12
        val hour = if (h12 == 0) 12 else h12
        val min = m % 60
        return "${num(hour)}:${num2(min)}"
    }

    /** Bangla part-of-day label from an hour-of-day 0..23 (used by [time]). */
    fun dayPart(hour24: Int): String {
        // Hours 20..23 and any value outside 0..23 also fall to night.
        val night = "রাত"       // night
        return when (hour24) {
            in 0..3 -> night
            in 4..5 -> "ভোর"    // dawn
            in 6..11 -> "সকাল"  // morning
            in 12..14 -> "দুপুর" // noon
            in 15..17 -> "বিকাল" // afternoon
            in 18..19 -> "সন্ধ্যা" // evening
            else -> night
        }
    }

    /** Duration, Bangla: "৯ ঘণ্টা", "১ ঘণ্টা ৩০ মিনিট", "৪৫ মিনিট". */
    fun duration(totalMinutes: Int): String {
        // Zero gives "০ মিনিট". Whole hours omit the minutes part.
        val h = totalMinutes / 60
        val m = totalMinutes % 60
        return when {
            h > 0 && m > 0 -> "${num(h)} ঘণ্টা ${num(m)} মিনিট"
            h > 0 -> "${num(h)} ঘণ্টা"
            else -> "${num(m)} মিনিট"
        }
    }

    /** Compact h/m duration: "৯ ঘ ৩০ মি" / "৯ ঘ". */
    fun durationShort(totalMinutes: Int): String {
        val h = totalMinutes / 60
        val m = totalMinutes % 60
        // Under an hour still shows the hour, so 0 gives "০ ঘ" and 30 gives "০ ঘ ৩০ মি".
        return if (m > 0) "${num(h)} ঘ ${num(m)} মি" else "${num(h)} ঘ"
    }

    /** Countdown as "০১:০৫:০৩" (already Bangla digits). */
    fun countdown(totalSeconds: Long): String {
        // Negative remainders show as "০০:০০:০০".
        val s = totalSeconds.coerceAtLeast(0)
        val h = s / 3600
        val m = (s % 3600) / 60
        val sec = s % 60
        // Hours are not wrapped at 24, and padStart only sets a minimum width, so 100 hours print
        // three digits.
        return "${num(h.toInt().toString().padStart(2, '0'))}:${num2(m.toInt())}:${num2(sec.toInt())}"
    }

    /** Relative-day label: today, tomorrow, or "N days later". */
    fun relativeDay(daysAhead: Int): String = when (daysAhead) {
        0 -> "আজ"
        1 -> "আগামীকাল"
        else -> "${num(daysAhead)} দিন পর"
    }
}
