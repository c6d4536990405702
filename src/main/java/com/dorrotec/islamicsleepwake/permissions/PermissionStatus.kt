package com.dorrotec.islamicsleepwake.permissions

/**
 * Inapplicable items are reported as granted, so read applicable before granted.
 */
data class PermissionStatus(
    val item: PermissionItem,
    val granted: Boolean,
    /** False when the check doesn't apply on this API level (e.g. exact-alarm check is API 31+). */
    val applicable: Boolean,
    val title: String,
    val why: String,
    val optional: Boolean = false,
)
