/*
 * Binds one permission status to a settings callback, making it a no-argument action.
 */
package com.dorrotec.islamicsleepwake.ui.setup

import com.dorrotec.islamicsleepwake.permissions.PermissionStatus

internal class OpenSettingsAction(
    private val onOpenSettings: (PermissionStatus) -> Unit,
    private val status: PermissionStatus,
) : Function0<Unit> {
    /**
     * Passes the status captured at construction.
     */
    override fun invoke() {
        onOpenSettings(status)
    }
}
