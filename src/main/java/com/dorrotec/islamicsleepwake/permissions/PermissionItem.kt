package com.dorrotec.islamicsleepwake.permissions

/** One permission/setting the app checks. */
enum class PermissionItem {
    /**
     * Declaration order is the order Permissions.all and blocking return items in.
     */
    NOTIFICATIONS,          // post notifications                      (runtime)
    EXACT_ALARM,            // schedule exact alarms                   (special, API 31+)
    FULL_SCREEN_INTENT,     // use full-screen intents                 (special, API 34+)
    BATTERY_UNRESTRICTED,   // ignore battery optimizations            (special)
    DND_ACCESS,             // Do Not Disturb policy access            (special, optional)
}
