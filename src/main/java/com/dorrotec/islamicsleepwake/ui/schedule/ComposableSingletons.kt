package com.dorrotec.islamicsleepwake.ui.schedule

import androidx.compose.runtime.Composable

// Shared composable lambdas used by the schedule screens.
internal object `ComposableSingletons$ScheduleScreensKt` {
  /**
   * Held in an object, so each lambda is created once and reused rather than rebuilt per call.
   */
  internal val `lambda$-3846188`: @Composable () -> Unit = {
      PlusIcon()
  }

  internal val `lambda$626841820`: @Composable () -> Unit = {
      TrashIcon()
  }

  // Empty content slot.
  internal val `lambda$-116557846`: @Composable () -> Unit = {
  }

  internal val `lambda$-1942447175`: @Composable () -> Unit = {
      BackIcon()
  }
}
