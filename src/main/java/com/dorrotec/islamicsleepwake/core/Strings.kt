/*
 * Supplies every user-facing text of the app in English or Bangla, together with helpers that
 * format numbers, clock times, durations, countdowns and weekdays for the active language. Each
 * instance is bound to one language for its whole life. Each stored text is picked once by t when
 * the instance is built, so a language change means calling of again and using the other instance.
 * The formatting helpers hand off to Bangla when the language is Bangla and build the English form
 * inline. Some texts are getters that reuse another text, so the two always show the same words.
 */
package com.dorrotec.islamicsleepwake.core

import com.dorrotec.islamicsleepwake.data.model.AudioTrack
import com.dorrotec.islamicsleepwake.data.model.SleepSchedule

/**
 * User-facing strings for the app, isolated in one place.
 *
 * Every text has an English and a Bangla form; numbers, times and durations
 * are formatted by the Bangla helpers when the active language is Bangla.
 */
class Strings private constructor(val lang: Lang) {

    /**
     * A getter, so lang is compared on every call rather than once; the result never changes for
     * an instance.
     */
    private val isBn get() = lang == Lang.BN

    /** Picks the English or Bangla text for the active language. */
    private fun t(en: String, bn: String) = if (isBn) bn else en

    // ---- numerals ----
    fun num(value: Int): String = if (isBn) Bangla.num(value) else value.toString()
    /**
     * Long overload for large counts, with the same choice between plain digits and the Bangla
     * helper.
     */
    fun num(value: Long): String = if (isBn) Bangla.num(value) else value.toString()

    // ---- time, day and duration formatting ----
    fun time(minuteOfDay: Int): String = if (isBn) Bangla.time(minuteOfDay) else {
        "${timeBare(minuteOfDay)} ${dayPart(norm(minuteOfDay) / 60)}"
    }

    /**
     * The English branch wraps the minute into one day with norm, then maps 0–23 to a 12-hour hour
     * with 0 shown as 12. For example 1395 gives h = 23 % 12 = 11, so "11:15", and time adds "PM".
     * A minute of 30 gives h = 0, so "12:30", and time adds "AM".
     */
    fun timeBare(minuteOfDay: Int): String = if (isBn) Bangla.timeBare(minuteOfDay) else {
        val m = norm(minuteOfDay); val h = (m / 60) % 12
        "${if (h == 0) 12 else h}:${(m % 60).toString().padStart(2, '0')}"
    }

    /** English: AM before noon, PM after, by the 24-hour hour. */
    fun dayPart(hour24: Int): String = if (isBn) Bangla.dayPart(hour24) else
        if (hour24 in 0..11) "AM" else "PM"

    /**
     * Splits minutes into whole hours and the remainder with no wrapping, so lengths over a day
     * stay as hours. For example 90 gives "1 hr 30 min" and 120 gives "2 hr". Zero falls through
     * to "0 min".
     */
    fun duration(totalMinutes: Int): String = if (isBn) Bangla.duration(totalMinutes) else {
        val h = totalMinutes / 60; val m = totalMinutes % 60
        when {
            h > 0 && m > 0 -> "$h hr $m min"
            h > 0 -> "$h hr"
            else -> "$m min"
        }
    }

    /**
     * Always shows the hour part, even when it is zero, and drops only a zero minute part. For
     * example 450 gives "7h 30m", 45 gives "0h 45m" and 60 gives "1h".
     */
    fun durationShort(totalMinutes: Int): String = if (isBn) Bangla.durationShort(totalMinutes) else {
        val h = totalMinutes / 60; val m = totalMinutes % 60
        if (m > 0) "${h}h ${m}m" else "${h}h"
    }

    /**
     * Negative input is clamped to zero, so an overdue target shows "00:00:00". Hours are not
     * wrapped at 24, so 90000 seconds gives "25:00:00". Each part is padded to at least two
     * digits.
     */
    fun countdown(totalSeconds: Long): String = if (isBn) Bangla.countdown(totalSeconds) else {
        val s = totalSeconds.coerceAtLeast(0)
        "${(s / 3600).toString().padStart(2, '0')}:${(s % 3600 / 60).toString().padStart(2, '0')}:${(s % 60).toString().padStart(2, '0')}"
    }

    /**
     * Only 0 and 1 get named days; every other value is shown as a count, for example 3 gives "In
     * 3 days".
     */
    fun relativeDay(daysAhead: Int): String = if (isBn) Bangla.relativeDay(daysAhead) else when (daysAhead) {
        0 -> "Today"; 1 -> "Tomorrow"; else -> "In $daysAhead days"
    }

    /**
     * The English branch clamps out-of-range days to the ends of the list, so 0 shows Mon and 9
     * shows Sun.
     */
    fun weekdayShort(isoDay: Int): String     // 1 = Mon
        = if (isBn) Bangla.weekdayShort(isoDay) else EN_WEEKDAY_SHORT[(isoDay - 1).coerceIn(0, 6)]

    /**
     * Same ISO numbering and clamping as weekdayShort, with the full names.
     */
    fun weekdayLong(isoDay: Int): String      // 1 = Mon
        = if (isBn) Bangla.weekdayLong(isoDay) else EN_WEEKDAY_LONG[(isoDay - 1).coerceIn(0, 6)]

    /** A compact list of schedule days, in the active language. */
    fun daysLabel(days: Set<Int>): String {
        // Days are sorted by ISO number before joining, so {7, 1, 3} gives "Mon, Wed, Sun nights"
        // whatever the set's order. The separator and the suffix both follow the language. An
        // empty set yields only the suffix.
        return days.sorted().joinToString(t(", ", "، ")) { weekdayShort(it) } + t(" nights", " রাত")
    }

    // ---- home screen ----
    val tonight: String = t("Tonight", "আজ রাতে")
    /**
     * Like every plain val in this class, this is fixed when the instance is built and is not
     * re-read later.
     */
    val tonightRunning: String = t("Running now", "এখন চলছে")
    val noSchedule: String = t("No schedule yet. Create one from “Schedules & alarms” below.",
        "কোনো সূচি নেই। নিচের “সূচি ও অ্যালার্ম” থেকে একটি তৈরি করুন।")
    val sleep: String = t("Sleep", "ঘুম")
    val wake: String = t("Wake", "ওঠা")
    val duration: String = t("Duration", "সময়কাল")
    val everyNight: String = t("Every night", "প্রতি রাতে")
    val scheduleIsOff: String = t("Schedule off", "সূচি বন্ধ আছে")
    val sleepModeIsOn: String = t("Sleep Mode on", "ঘুমের মোড চালু")
    val nextAlarm: String = t("Next alarm", "পরবর্তী অ্যালার্ম")
    val noAlarmOn: String = t("No alarm is on", "কোনো অ্যালার্ম চালু নেই")
    /**
     * Stop and start labels for the same button; the caller picks one by whether Sleep Mode is
     * running.
     */
    val homeStopSleep: String = t("Stop Sleep Mode", "ঘুমের মোড বন্ধ করুন")
    val homeStartSleep: String = t("Start Sleep Mode", "ঘুমের মোড চালু করুন")
    val navSchedules: String = t("Schedules & alarms", "সূচি ও অ্যালার্ম")
    val navAudio: String = t("Ruqyah audio", "রুকইয়াহ অডিও")
    val navSettings: String = t("Settings", "সেটিংস")
    /**
     * English picks singular or plural from the count, so 1 gives "1 permission still needed" and
     * 3 gives "3 permissions still needed". The Bangla form is the same for any count and only the
     * numeral changes.
     */
    fun permissionsRemaining(count: Int): String =
        if (isBn) "${Bangla.num(count)}টি অনুমতি বাকি আছে"
        else if (count == 1) "1 permission still needed" else "$count permissions still needed"
    val permissionsRemainingBody: String = t(
        "Without these the alarm may not ring on time. Tap to fix.",
        "এগুলো ছাড়া অ্যালার্ম সঠিক সময়ে না-ও বাজতে পারে। ঠিক করতে চাপ দিন।",
    )

    // ---- alarm screen ----
    val alarmHeadline: String = t("Prayer is better than sleep", "ঘুমের চেয়ে নামাজ উত্তম")
    val alarmStop: String = t("Stop alarm", "অ্যালার্ম বন্ধ করুন")
    val alarmSnooze: String = t("Snooze", "স্নুজ")
    /**
     * Kotlin evaluates both arguments before t picks one, so Bangla.num also runs when the
     * language is English. The English text uses plain digits, so 7 gives "Type this 7 times to
     * stop the alarm".
     */
    fun alarmChallengeIntro(required: Int): String =
        t("Type this $required times to stop the alarm", "অ্যালার্ম বন্ধ করতে ${Bangla.num(required)} বার লিখুন")
    val alarmSubmit: String = t("Submit", "জমা দিন")
    val alarmCorrect: String = t("Correct ✓", "সঠিক হয়েছে ✓")
    val alarmTypeHere: String = t("Type this in English letters:", "ইংরেজি অক্ষরে লিখুন:")
    /**
     * The index is shown as passed, so the caller must already count words from 1.
     */
    fun alarmWrongFromWord(oneBasedIndex: Int): String =
        t("(does not match from word $oneBasedIndex)", "(${Bangla.num(oneBasedIndex)} নম্বর শব্দ থেকে মেলেনি)")
    val alarmWrong: String = t("That is not correct. Try again.", "লেখাটি সঠিক হয়নি। আবার চেষ্টা করুন।")
    /**
     * For example (3, 7) gives "3 / 7 done" in English.
     */
    fun alarmProgress(done: Int, required: Int): String = t(
        "$done / $required done",
        "${Bangla.num(done)} / ${Bangla.num(required)} সম্পন্ন",
    )
    /**
     * For example (10, 2) gives "Snooze · 10 min  (2 left)", with two spaces before the bracket
     * kept in both languages.
     */
    fun alarmSnoozeLine(minutes: Int, left: Int): String = t(
        "Snooze · $minutes min  ($left left)",
        "স্নুজ · ${Bangla.num(minutes)} মিনিট  (${Bangla.num(left)} বার বাকি)",
    )

    // ---- notification channels ----
    val chanAlarmName: String = t("Alarm", "অ্যালার্ম")
    /**
     * The channel names and descriptions are built once per language, like the other texts.
     */
    val chanAlarmDesc: String = t("Full-screen alarm that wakes you at the set time", "নির্ধারিত সময়ে জাগানোর পূর্ণ-পর্দা অ্যালার্ম")
    val chanSleepName: String = t("Sleep Mode", "ঘুমের মোড")
    val chanSleepDesc: String = t("Notification shown while Sleep Mode is on", "ঘুমের মোড চালু থাকার সময় দেখানো বিজ্ঞপ্তি")
    val chanUpcomingName: String = t("Upcoming alarms", "আসন্ন অ্যালার্ম")
    val chanUpcomingDesc: String = t("Quiet reminders for the next alarm and bedtime", "পরবর্তী অ্যালার্ম ও ঘুমের সময়ের নীরব স্মারক")

    // ---- notification strings ----
    val notifAlarmTitle: String get() = alarmHeadline
    /**
     * The alarm notification title is not stored here; notifAlarmTitle reads alarmHeadline.
     */
    val notifAlarmText: String = t("Open the app to stop the alarm", "অ্যালার্ম বন্ধ করতে অ্যাপটি খুলুন")
    val notifSleepTitle: String = t("Sleep Mode is on", "ঘুমের মোড চালু")
    /**
     * time already follows the active language, so only the words around it differ. For example
     * 330 gives "Until 5:30 AM" in English.
     */
    fun notifSleepUntil(minuteOfDay: Int): String =
        t("Until ${time(minuteOfDay)}", "${time(minuteOfDay)} পর্যন্ত")
    fun notifSnoozeAction(minutes: Int): String = t("Snooze $minutes min", "স্নুজ ${Bangla.num(minutes)} মিনিট")
    /**
     * The minute goes through time, so values past midnight or below zero are wrapped by norm
     * first.
     */
    fun notifSnoozedText(minuteOfDay: Int): String = t("Rings again at ${time(minuteOfDay)}", "আবার বাজবে ${time(minuteOfDay)}")
    val notifBedtimeTitle: String = t("Almost time to sleep", "ঘুমের সময় হয়ে আসছে")
    /**
     * For example (15, 1350) gives "In 15 min, at 10:30 PM — Sleep Mode will start". The minute
     * count is not checked against the bedtime, so both values must come from the same
     * calculation.
     */
    fun notifBedtimeText(minutes: Int, bedtimeMinuteOfDay: Int): String = t(
        "In $minutes min, at ${time(bedtimeMinuteOfDay)} — Sleep Mode will start",
        "আর ${Bangla.num(minutes)} মিনিট পর ${time(bedtimeMinuteOfDay)} — ঘুমের মোড চালু হবে",
    )

    // ---- settings ----
    val settingsTitle: String get() = navSettings
    val settingsTheme: String = t("Theme", "থিম")
    val themeSystem: String = t("Match phone", "ফোনের মতো")
    val themeLight: String = t("Light", "দিনের আলো")
    val themeDark: String = t("Dark", "রাতের অন্ধকার")
    /**
     * Not passed through t: both language names are always shown, so the setting can be found in
     * either language.
     */
    val settingsLanguage: String = "Language / ভাষা"
    val settingsDnd: String = t("Do Not Disturb in Sleep Mode", "ঘুমের মোডে ডু নট ডিস্টার্ব")
    val settingsDndDesc: String = t("The phone goes silent by itself during sleep", "ঘুমের সময় ফোন নিজে থেকে নীরব হয়ে যাবে")
    val settingsReminder: String = t("Remind me before bedtime", "ঘুমের আগে মনে করিয়ে দেওয়া")
    /**
     * For example 15 gives "15 min before" in English.
     */
    fun minutesBefore(n: Int): String = t("$n min before", "${Bangla.num(n)} মি. আগে")
    /**
     * Shown in place of a minutes value when the reminder is disabled.
     */
    val off: String = t("Off", "বন্ধ")
    val settingsSetupLink: String = t("Setup & permissions", "প্রস্তুতি ও অনুমতি")
    val aboutTitle: String = t("About the app", "অ্যাপ সম্পর্কে")

    // ---- onboarding ----
    val setupTitle: String get() = settingsSetupLink
    val setupBeforeStart: String = t("Before you start", "শুরু করার আগে")
    val setupIntro: String = t(
        "A few permissions are needed so the alarm rings reliably even when the phone is locked. Each one says why it is needed. No unnecessary permission is ever asked for.",
        "অ্যালার্ম যেন ফোন লক থাকা অবস্থায়ও নির্ভরযোগ্যভাবে বাজে, তার জন্য কয়েকটি অনুমতি লাগবে। প্রতিটির পাশে কেন দরকার লেখা আছে। অপ্রয়োজনীয় কোনো অনুমতি চাওয়া হয় না।",
    )
    /**
     * The brand text is inserted unchanged in both languages.
     */
    fun setupOemTitle(brand: String): String =
        t("Extra steps for your phone — $brand", "আপনার ফোনের জন্য অতিরিক্ত ধাপ — $brand")
    val setupOemNote: String = t(
        "These phones are stricter than stock Android about apps running in the background, so these extra steps are needed even after the permissions above.",
        "এই ফোনগুলো নিজেদের ব্যাটারি ব্যবস্থাপনায় সাধারণ অ্যান্ড্রয়েডের চেয়ে কড়াকড়ি করে, তাই উপরের অনুমতিগুলোর পরেও এই বাড়তি ধাপ লাগে।",
    )
    /**
     * The start label closes the setup page; setupLater tells the user how to get back to it.
     */
    val setupStart: String = t("Get started", "শুরু করুন")
    val setupLater: String = t("You can come back to this page any time from Settings.", "পরে সেটিংস থেকে যেকোনো সময় এই পাতায় ফিরে আসতে পারবেন।")
    val typingNote: String = t(
        "To stop the alarm you type the day's dua in English letters. The dua changes every day.",
        "অ্যালার্ম বন্ধ করতে প্রতিদিনের দোয়াটি ইংরেজি অক্ষরে টাইপ করতে হয়। দোয়াটি প্রতিদিন বদলায়।",
    )
    val guideTitle: String = t("How the alarm stops — usage guide", "অ্যালার্ম কীভাবে বন্ধ হবে — ব্যবহার বিধি")
    /**
     * The guide paragraphs are separate values so a screen can place today's dua, under
     * guideToday, between them.
     */
    val guideP1: String = t(
        "When the alarm rings, a dua is shown on the screen, written in English letters. Do not type from memory: type exactly what the screen shows into the box and submit it — seven times.",
        "সকালে অ্যালার্ম বাজলে স্ক্রিনে একটা দোয়া ইংরেজি অক্ষরে লেখা দেখাবে। মুখস্থ থেকে না লিখে স্ক্রিনে যা দেখাচ্ছে ঠিক সেটাই বক্সে লিখে জমা দিতে হবে — এভাবে সাতবার।",
    )
    val guideP2: String = t(
        "The dua changes every day, so your fingers cannot learn it by heart and you have to read it. On one day all seven are the same dua, and it stays the same even if you snooze and it rings again.",
        "দোয়াটি প্রতিদিন বদলায়, যাতে আঙুল মুখস্থ করে না ফেলে, চোখ দিয়ে পড়ে লিখতে হয়। একই দিনে সাতবারই একই দোয়া থাকে, স্নুজ করে আবার বাজলেও একই থাকে।",
    )
    val guideToday: String = t("Today's dua:", "আজকের দোয়া:")
    val guideP3: String = t(
        "The spelling must match exactly, but capital or small letters, spaces and punctuation do not matter. If it is wrong the alarm will not stop — the mistake shows in red, and you can try again as many times as you like, there is no limit.",
        "বানান হুবহু মিলতে হবে, তবে বড় হাতের বা ছোট হাতের অক্ষর, ফাঁকা জায়গা বা যতিচিহ্নের ভুলে সমস্যা নেই। ভুল হলে অ্যালার্ম বন্ধ হবে না — লাল রঙে ভুল দেখাবে, ততক্ষণ যতবার খুশি আবার চেষ্টা করা যাবে, কোনো সীমা নেই।",
    )
    val guideP4: String = t(
        "How many times you must type can be changed in “Schedules & alarms”.",
        "কতবার লিখতে হবে তা “সূচি ও অ্যালার্ম” থেকে বদলানো যায়।",
    )
    val permOptional: String = t("Optional", "ঐচ্ছিক")
    val permWhyPrefix: String = t("Why is this needed? ", "এই permission কেন দরকার? ")
    val permGoToSettings: String = t("Go to Settings", "সেটিংসে যান")
    val permGranted: String = t("Granted ✓", "দেওয়া আছে ✓")
    val permNotifTitle: String = t("Notification permission", "বিজ্ঞপ্তির অনুমতি")
    val permNotifWhy: String = t(
        "The full-screen alarm is shown through a notification. Without this permission the alarm screen will not appear while the phone is locked.",
        "অ্যালার্ম বাজার সময় পূর্ণ-পর্দা দেখানো হয় বিজ্ঞপ্তির মাধ্যমে। এই অনুমতি না থাকলে ফোন লক থাকা অবস্থায় অ্যালার্মের পর্দা আসবে না।",
    )
    val permExactTitle: String = t("Alarm at the exact time", "নির্দিষ্ট সময়ে অ্যালার্ম")
    val permExactWhy: String = t(
        "Without this, Android may ring the alarm a few minutes late. It is needed for a 5 AM alarm to ring at exactly 5.",
        "এটি ছাড়া অ্যান্ড্রয়েড অ্যালার্মকে কয়েক মিনিট দেরিতে বাজাতে পারে। ৫টার অ্যালার্ম ঠিক ৫টায় বাজার জন্য এটি দরকার।",
    )
    val permFullTitle: String = t("Full-screen alarm", "পূর্ণ-পর্দা অ্যালার্ম")
    val permFullWhy: String = t(
        "Permission for the alarm screen to open by itself while the phone is locked. Without it you only get a notification and the screen does not open.",
        "ফোন লক থাকা অবস্থায় অ্যালার্মের পর্দা নিজে থেকে খোলার অনুমতি। না থাকলে শুধু একটি বিজ্ঞপ্তি আসবে, পর্দা খুলবে না।",
    )
    val permBatteryTitle: String = t("Exempt from battery saving", "ব্যাটারি সাশ্রয় থেকে ছাড়")
    val permBatteryWhy: String = t(
        "So the alarm still rings when the phone is in deep sleep (Doze). On Xiaomi, Realme, Oppo and Vivo phones the alarm often does not ring without this.",
        "ফোন গভীর ঘুমে (Doze) থাকলেও অ্যালার্ম যেন বাজে। শাওমি, রিয়েলমি, অপো, ভিভো ফোনে এটি না দিলে অ্যালার্ম প্রায়ই বাজে না।",
    )
    val permDndTitle: String = t("Do Not Disturb control", "ডু নট ডিস্টার্ব নিয়ন্ত্রণ")
    val permDndWhy: String = t(
        "When Sleep Mode starts the phone goes silent by itself, and when the alarm is stopped in the morning it goes back to how it was. Without this Sleep Mode still runs, but it will not silence the phone.",
        "ঘুমের মোড চালু হলে ফোন নিজে থেকে নীরব হয়ে যাবে, আর সকালে অ্যালার্ম বন্ধ হলে আগের অবস্থায় ফিরে যাবে। না দিলে ঘুমের মোড চলবে, তবে ফোন নীরব করবে না।",
    )
    /**
     * Each per-brand list holds ordered steps, one localised line per step. Menu names stay in
     * English in both languages so they match the phone's own labels.
     */
    val oemXiaomi: List<String> = listOf(
        t("Settings → Apps → Manage apps → Islamic Sleep & Wake → turn on Autostart", "Settings → Apps → Manage apps → Islamic Sleep & Wake → Autostart চালু করুন"),
        t("On the same page choose Battery saver → No restrictions", "একই পাতায় Battery saver → No restrictions বেছে নিন"),
        t("In the recent-apps list, press and hold the app's card and lock it with 🔒", "সাম্প্রতিক অ্যাপের তালিকায় অ্যাপটির উপরে টেনে ধরে 🔒 তালা দিন"),
    )
    val oemSamsung: List<String> = listOf(
        t("Settings → Battery → Background usage limits → add the app to Never sleeping apps", "Settings → Battery → Background usage limits → Never sleeping apps এ যোগ করুন"),
        t("Settings → Apps → Islamic Sleep & Wake → Battery → choose Unrestricted", "Settings → Apps → Islamic Sleep & Wake → Battery → Unrestricted বেছে নিন"),
        t("Settings → Battery → More battery settings → keeping Adaptive battery off is the surest", "Settings → Battery → আরও সেটিংস → Adaptive battery বন্ধ রাখলে সবচেয়ে নিশ্চিত"),
    )
    val oemRealme: List<String> = listOf(
        t("Settings → Apps → App management → Islamic Sleep & Wake → turn on Allow auto launch", "Settings → Apps → App management → Islamic Sleep & Wake → Allow auto launch চালু করুন"),
        t("On the same page turn on Battery usage → Allow background activity", "একই পাতায় Battery usage → Allow background activity চালু করুন"),
        t("Settings → Battery → More → turn off Sleep standby optimisation", "Settings → Battery → আরও → Sleep standby optimisation বন্ধ করুন"),
    )
    val oemVivo: List<String> = listOf(
        t("Settings → Battery → Background power consumption management → allow the app", "Settings → Battery → Background power consumption management এ অ্যাপটিকে অনুমতি দিন"),
        t("Settings → More settings → Applications → turn on Autostart", "Settings → More settings → Applications → Autostart চালু করুন"),
    )
    /**
     * A single-step list; callers should not assume every brand has several steps.
     */
    val oemHuawei: List<String> = listOf(
        t("Settings → Battery → App launch → set the app to Manage manually and turn on all three switches", "Settings → Battery → App launch → অ্যাপটিকে Manage করে তিনটি সুইচই চালু করুন"),
    )
    val aboutCreatedBy: String = t("Created by Tanvir Hasan Mridul", "তৈরি করেছেন Tanvir Hasan Mridul")
    /**
     * The version name is inserted unchanged; only the word before it is localised.
     */
    fun aboutVersion(versionName: String): String = t("Version $versionName", "সংস্করণ $versionName")
    val aboutPurposeTitle: String = t("Purpose of the app", "অ্যাপের উদ্দেশ্য")
    val aboutPurposeBody: String = t(
        "To help you sleep away from the distraction of the phone after a set time at night, and to wake you in the morning in a way that makes you really get out of bed and stop the alarm consciously — not just fall asleep again after one swipe.",
        "রাতে নির্দিষ্ট সময়ের পর ফোনের বিভ্রান্তি থেকে দূরে রেখে ঘুমাতে সাহায্য করা, আর সকালে এমনভাবে জাগানো যেন সত্যিই বিছানা ছেড়ে উঠে সচেতনভাবে অ্যালার্ম বন্ধ করতে হয় — শুধু একটা সোয়াইপে ঘুমিয়ে পড়া নয়।",
    )
    /** The headline in quotes, followed by the Arabic original. */
    fun aboutQuote(arabic: String): String = "\"$alarmHeadline\" — $arabic"
    val linkWebsite: String = t("Website", "ওয়েবসাইট")
    /**
     * Both link labels are the same in both languages.
     */
    val linkFacebook: String = "Facebook"
    val linkTelegram: String = "Telegram"
    /**
     * The URL is inserted as given.
     */
    fun facebookPageLine(url: String): String = t("Facebook page: $url", "ফেসবুক পেজ: $url")
    val courseNotice: String = t(
        "This app is made specially for the students of the Ruqyah course of নূর শিফা একাডেমি.",
        "এই অ্যাপটি নূর শিফা একাডেমি এর রুকইয়াহ কোর্সের শিক্ষার্থীদের জন্য বিশেষভাবে তৈরি করা।",
    )
    val hadiaTitle: String = t("Send a hadia (optional)", "হাদিয়া পাঠান (ঐচ্ছিক)")
    val hadiaBody: String = t(
        "The app is completely free. If you benefit and you wish to, you may send a hadia — the app works exactly the same if you do not.",
        "অ্যাপটি সম্পূর্ণ ফ্রি। উপকার পেলে এবং ইচ্ছা হলে হাদিয়া পাঠাতে পারেন — না পাঠালেও অ্যাপ একইভাবে চলবে।",
    )
    val hadiaMethod: String = t(
        "bKash / Nagad / Rocket — Send Money (Personal)",
        "বিকাশ / নগদ / রকেট — Send Money (পার্সোনাল)",
    )
    /**
     * A pair shown one after the other: the copy label, then the confirmation once copying has
     * happened.
     */
    val hadiaCopy: String = t("Copy number", "নম্বর কপি করুন")
    val hadiaCopied: String = t("Number copied ✓", "নম্বর কপি হয়েছে ✓")

    // ---- promoted services ----
    /** Heading for the books & services section. */
    val promoHeading: String = t("Books & services", "বই ও সেবা")

    // ---- schedule list ----
    val schedulesTitle: String get() = navSchedules
    val scheduleListEmpty: String = t("No schedule yet. Tap the + button below to create one.", "এখনো কোনো সূচি নেই। নিচের + বোতামে চাপ দিয়ে একটি তৈরি করুন।")
    val scheduleDeleteTitle: String = t("Delete this schedule?", "সূচি মুছে ফেলবেন?")
    fun scheduleDeleteBody(name: String): String =
        t("“$name” and its alarm settings will be deleted permanently.", "“$name” সূচি ও এর অ্যালার্ম সেটিংস স্থায়ীভাবে মুছে যাবে।")
    /**
     * Title used where a schedule has no name to show.
     */
    val scheduleFallbackTitle: String = t("Schedule", "সূচি")

    // ---- schedule editor ----
    val scheduleNameLabel: String = t("Schedule name", "সূচির নাম")

    /**
     * Only the built-in default name, stored in Bangla, is translated. Any other stored name,
     * including a user-edited one, is shown unchanged.
     */
    fun scheduleName(stored: String): String =
        if (stored == SleepSchedule.DEFAULT_NAME) t("Night schedule", "রাতের সূচি") else stored
    val timeSection: String = t("Time", "সময়")
    val daysSection: String = t("Which days", "কোন কোন দিন")
    /**
     * daysCaptionNone and daysCaptionSome are a pair; the caller shows one depending on whether
     * any day is picked.
     */
    val daysCaptionNone: String = t("If you pick no day, it runs every night", "কোনো দিন বাছাই না করলে প্রতি রাতেই চালু থাকবে")
    val daysCaptionSome: String = t("Selected days = the night you go to sleep", "বাছাই করা দিন = যে রাতে ঘুমাতে যাবেন")
    val scheduleOn: String = t("Schedule on", "সূচি চালু")
    val scheduleOnDesc: String = t("When off, neither the alarm nor Sleep Mode will run", "বন্ধ থাকলে অ্যালার্ম ও ঘুমের মোড কোনোটাই চলবে না")
    val sleepModeLabel: String = t("Sleep Mode", "ঘুমের মোড")
    val sleepModeDesc: String = t("Starts by itself at bedtime", "ঘুমের সময় নিজে থেকে চালু হবে")
    /**
     * For example 20 gives "20 min"; no hour conversion is done, unlike duration.
     */
    fun minutesLabel(n: Int): String = t("$n min", "${Bangla.num(n)} মিনিট")
    val saveButton: String = t("Save", "সংরক্ষণ করুন")
    val sleepTimeTitle: String = t("Sleep time", "ঘুমের সময়")
    val wakeTimeTitle: String = t("Wake time", "ওঠার সময়")
    /**
     * The length comes from duration, so 450 with nextDay true gives "Duration: 7 hr 30 min (next
     * morning)".
     */
    fun durationLine(minutes: Int, nextDay: Boolean): String =
        t("Duration: ${duration(minutes)}${if (nextDay) " (next morning)" else ""}", "সময়কাল: ${duration(minutes)}${if (nextDay) " (পরদিন সকালে)" else ""}")

    // ---- alarm editor ----
    val audioTitle: String get() = navAudio
    val alarmSoundTitle: String = t("Alarm sound", "অ্যালার্মের শব্দ")
    val alarmSoundHint: String = t("To change the sound, choose tracks on the “Ruqyah audio” page", "শব্দ বদলাতে “রুকইয়াহ অডিও” পাতা থেকে ট্র্যাক বাছাই করুন")
    val rampTitle: String = t("Volume ramp-up time", "ভলিউম বাড়ার সময়")
    /**
     * Only exactly 120 seconds gets the minute form; any other value, including 180, is shown in
     * seconds, for example 30 gives "30 s".
     */
    fun rampLabel(seconds: Int): String = if (seconds == 120) t("2 min", "২ মিনিট") else t("$seconds s", "${Bangla.num(seconds)} সে.")
    val vibration: String = t("Vibration", "কম্পন (Vibration)")
    /**
     * The three alarm-option labels under this one have no description text of their own here.
     */
    val loudWhenSilent: String = t("Rings loudly even if the phone is on silent", "ফোন সাইলেন্ট থাকলেও জোরে বাজবে")
    val challengeToggle: String = t("Will not stop without the typing challenge", "টাইপিং চ্যালেঞ্জ ছাড়া বন্ধ হবে না")
    val challengeCount: String = t("How many times to type", "কতবার লিখতে হবে")
    val snoozeToggle: String = t("Snooze", "স্নুজ")
    /**
     * Same words as duration, kept separate so the snooze section can be reworded without changing
     * the home screen.
     */
    val snoozeDuration: String = t("Duration", "সময়কাল")
    val snoozeMax: String = t("Maximum number of snoozes", "সর্বোচ্চ কতবার")

    // ---- audio library ----
    val audioAddTitle: String = t("Add new audio", "নতুন অডিও যোগ করুন")
    val audioAddBody: String = t(
        "Choose Ruqyah, Quran recitation or your own halal audio stored on your phone. The files are not copied — they stay where they are on the phone.",
        "আপনার ফোনে রাখা রুকইয়াহ, কুরআন তিলাওয়াত বা নিজের হালাল অডিও বেছে নিন। ফাইলগুলো কপি হয় না — ফোনের নিজের জায়গাতেই থাকে।",
    )
    val audioPick: String = t("Choose audio files", "অডিও ফাইল বাছাই করুন")
    /**
     * Shown for a track whose file can no longer be found.
     */
    val audioMissing: String = t("This file can no longer be found", "ফাইলটি আর পাওয়া যাচ্ছে না")
    val audioBundled: String = t("Comes with the app", "অ্যাপের সাথেই আছে")
    fun trackLabel(track: AudioTrack): String {
        // Only the default track gets the "(default)" suffix; every other track, bundled or
        // picked, shows only its displayName.
        val isDefault = track.id == AudioTrack.DEFAULT_TRACK_ID
        return if (isDefault) track.displayName + t(" (default)", " (ডিফল্ট)") else track.displayName
    }

    // ---- shared buttons ----
    val cancel: String = t("Cancel", "বাতিল")
    val ok: String = t("OK", "ঠিক আছে")
    /**
     * Same English word as saveButton, but a shorter Bangla form, so the two are not
     * interchangeable.
     */
    val save: String = t("Save", "সংরক্ষণ")
    val delete: String = t("Delete", "মুছুন")

    /** Fallback name for a picked audio file. */
    val pickedAudioFallbackName: String = t("Audio", "অডিও")

    /**
     * Creates both language instances when the companion is first used. of returns a shared
     * instance, so repeated calls never build new objects, and any language other than BN gets
     * English.
     */
    companion object {
        fun of(lang: Lang): Strings = if (lang == Lang.BN) BN else EN
        // The instances are built before the weekday lists below are set. So no val initialiser in
        // Strings may call weekdayShort, weekdayLong or daysLabel, or it would read a list that is
        // not yet set.
        private val EN = Strings(Lang.EN)
        private val BN = Strings(Lang.BN)

        // Indexed by ISO day minus one, so Monday is index 0 and Sunday is index 6.
        private val EN_WEEKDAY_SHORT = listOf("Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun")
        private val EN_WEEKDAY_LONG = listOf("Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday")

        // Kotlin's % keeps the sign of the dividend, so adding 1440 and taking the remainder again
        // maps any input into 0..1439. For example -30 gives (-30 + 1440) % 1440 = 1410, and 1500
        // gives 60.
        private fun norm(m: Int): Int = ((m % 1440) + 1440) % 1440
    }
}
