package com.dorrotec.islamicsleepwake.ui.setup

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/**
 * Shared composable item lambdas used by the setup screen's list.
 */
internal object `ComposableSingletons$SetupScreenKt` {
    /**
     * Built once and reused, so the list gets the same lambda instance on every recomposition and
     * can skip this item when nothing changed.
     */
    @Suppress("UNCHECKED_CAST")
    private val `lambda$712476867`: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(
        712476867,
        false
    ) { item: LazyItemScope, composer: Composer, changed: Int ->
        sourceInformation(composer, "C87@3876L16:SetupScreen.kt#ptj5on")
        // Runs the body unless the change flags say nothing changed and recomposition isn't
        // forced.
        if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    712476867,
                    changed,
                    -1,
                    "com.sampledev.islamicsleepwake.ui.setup.ComposableSingletons\$SetupScreenKt.lambda\$712476867.<anonymous> (SetupScreen.kt:87)"
                )
            }
            // TypingNoteCard takes no inputs, so no change flags are passed.
            TypingNoteCard(composer, 0)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Skipping must consume the whole group so later groups stay aligned with what is
            // stored.
            composer.skipToGroupEnd()
        }
        Unit
    } as Function3<LazyItemScope, Composer, Int, Unit>

    public fun `getLambda$712476867$app`(): Function3<LazyItemScope, Composer, Int, Unit> {
        return `lambda$712476867`
    }

    /**
     * Same reuse rule as above, for the usage guide item.
     */
    @Suppress("UNCHECKED_CAST")
    private val `lambda$1384309761`: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(
        1384309761,
        false
    ) { item: LazyItemScope, composer: Composer, changed: Int ->
        sourceInformation(composer, "C103@4622L38:SetupScreen.kt#ptj5on")
        if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    1384309761,
                    changed,
                    -1,
                    "com.sampledev.islamicsleepwake.ui.setup.ComposableSingletons\$SetupScreenKt.lambda\$1384309761.<anonymous> (SetupScreen.kt:103)"
                )
            }
            // The argument is a constant false, so its change flags are fixed rather than
            // compared.
            UsageGuideCard(false, composer, 6, 0)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
        Unit
    } as Function3<LazyItemScope, Composer, Int, Unit>

    public fun `getLambda$1384309761$app`(): Function3<LazyItemScope, Composer, Int, Unit> {
        return `lambda$1384309761`
    }
}
