package com.dorrotec.islamicsleepwake.ui.setup

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.dorrotec.islamicsleepwake.permissions.PermissionStatus

/**
 * Content of each permission item in the setup list: shows a PermissionCard whose
 * open-settings action is remembered per status.
 */
class PermissionItemContent(
    private val items: List<PermissionStatus>,
    private val onOpenSettings: (PermissionStatus) -> Unit,
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "C178@8826L22:LazyDsl.kt#428nma")
        var dirty: Int
        // Compares scope only when the caller left its flags unset: 4 means changed, 2 means same.
        if ((changed and 6) == 0) {
            dirty = (if (composer.changed(scope)) 4 else 2) or changed
        } else {
            dirty = changed
        }
        // Same for index: 32 means changed, 16 means same.
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // Skips only when the flags report scope and index unchanged and recomposition isn't
        // forced.
        if (composer.shouldExecute((dirty and 0x93) != 146, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -632812321,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)"
                )
            }
            // The list's item count must match items.size, or this throws.
            val status = items[index]
            composer.startReplaceGroup(362696136)
            sourceInformation(composer, "CN(p)*107@4803L21,107@4768L57:SetupScreen.kt#ptj5on")
            sourceInformationMarkerStart(composer, -265393705, "CC(remember):SetupScreen.kt#9igjgp")
            // A new callback or a different status instance rebuilds the action, so a click never
            // uses a stale status.
            val invalid = composer.changed(onOpenSettings) or composer.changedInstance(status)
            var value: Any? = composer.rememberedValue()
            // Composer.Empty means nothing is stored yet, as on first composition.
            if (invalid || value === Composer.Empty) {
                value = OpenSettingsAction(onOpenSettings, status)
                composer.updateRememberedValue(value)
            }
            @Suppress("UNCHECKED_CAST")
            val openSettings = value as () -> Unit
            sourceInformationMarkerEnd(composer)
            PermissionCard(status, openSettings, composer, PermissionStatus.`$stable`)
            // Must pair with startReplaceGroup before returning, or groups fall out of step.
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
            return
        }
        composer.skipToGroupEnd()
    }
}
