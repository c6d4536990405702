/*
 * Maps each PermissionItem to a live status, read from the matching system service, with title and
 * reason text from the given Strings. It also maps each item to an intent for the settings screen
 * where the user can change it. all() evaluates every enum entry and drops those not applicable on
 * this API level. blocking() then keeps only items that are not granted and not optional.
 */
package com.dorrotec.islamicsleepwake.permissions

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import com.dorrotec.islamicsleepwake.core.AppLang
import com.dorrotec.islamicsleepwake.core.Strings

/**
 * Checks the app's permission state and builds the intent that opens the
 * matching system-settings screen for each permission.
 */
object Permissions {

    /**
     * Each branch queries the system at call time, so results reflect the current state and are
     * not cached.
     */
    fun statusOf(
        context: Context,
        item: PermissionItem,
        s: Strings = AppLang.strings,
    ): PermissionStatus = when (item) {

        PermissionItem.NOTIFICATIONS -> {
            // Reads the app-wide notification toggle through the compat wrapper rather than a
            // version check.
            val granted = NotificationManagerCompat.from(context).areNotificationsEnabled()
            PermissionStatus(item, granted, true,
                s.permNotifTitle, s.permNotifWhy)
        }

        PermissionItem.EXACT_ALARM -> {
            val applicable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
            // Below API 31 (S) the check is skipped and reported as granted, so the item cannot
            // count as blocking even before all() filters it out.
            val granted = if (applicable) context.getSystemService(AlarmManager::class.java).canScheduleExactAlarms() else true
            PermissionStatus(item, granted, applicable,
                s.permExactTitle, s.permExactWhy)
        }

        PermissionItem.FULL_SCREEN_INTENT -> {
            // UPSIDE_DOWN_CAKE is API 34; on older releases the item is inapplicable and reported
            // as granted, as in the exact-alarm branch.
            val applicable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
            val granted = if (applicable) context.getSystemService(NotificationManager::class.java).canUseFullScreenIntent() else true
            PermissionStatus(item, granted, applicable,
                s.permFullTitle, s.permFullWhy)
        }

        PermissionItem.BATTERY_UNRESTRICTED -> {
            val pm = context.getSystemService(PowerManager::class.java)
            // Asks whether this package is exempt from battery optimization.
            val granted = pm.isIgnoringBatteryOptimizations(context.packageName)
            PermissionStatus(item, granted, true,
                s.permBatteryTitle, s.permBatteryWhy)
        }

        PermissionItem.DND_ACCESS -> {
            val nm = context.getSystemService(NotificationManager::class.java)
            // Any exception from the lookup becomes false; since this status is optional, a false
            // here never makes the item blocking.
            val granted = runCatching { nm.isNotificationPolicyAccessGranted }.getOrDefault(false)
            PermissionStatus(item, granted, true,
                s.permDndTitle, s.permDndWhy, optional = true)
        }
    }

    /** All items, with inapplicable ones filtered out. */
    fun all(context: Context, s: Strings = AppLang.strings): List<PermissionStatus> =
        PermissionItem.entries.map { statusOf(context, it, s) }.filter { it.applicable }

    /** Only the blocking (required, not-yet-granted) items. */
    fun blocking(context: Context, s: Strings = AppLang.strings): List<PermissionStatus> =
        all(context, s).filter { !it.granted && !it.optional }

    /** The system-settings intent that opens the manual screen for [item]. */
    fun settingsIntent(context: Context, item: PermissionItem): Intent? = when (item) {

        // The package extra tells the notification-settings screen which app to show.
        PermissionItem.NOTIFICATIONS ->
            Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)

        // Returns null below API 31, where statusOf marks the item inapplicable, so callers must
        // handle a missing intent.
        PermissionItem.EXACT_ALARM ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM)
                    .setData(Uri.parse("package:${context.packageName}"))
            else null

        PermissionItem.FULL_SCREEN_INTENT ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
                Intent(Settings.ACTION_MANAGE_APP_USE_FULL_SCREEN_INTENT)
                    .setData(Uri.parse("package:${context.packageName}"))
            else null

        PermissionItem.BATTERY_UNRESTRICTED ->
            Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
                .setData(Uri.parse("package:${context.packageName}"))

        // Carries no package data, so it opens the system-wide list of apps with Do Not Disturb
        // access.
        PermissionItem.DND_ACCESS ->
            Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS)
    }

    /** App-details settings screen. */
    fun appDetailsIntent(context: Context): Intent =
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            .setData(Uri.parse("package:${context.packageName}"))
}
