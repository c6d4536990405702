package com.dorrotec.islamicsleepwake.ui.schedule

import androidx.compose.runtime.Composable

// Shared composable lambdas used by the schedule screens.
internal object ScheduleScreenSlots {
  /**
   * Held in an object, so each lambda is created once and reused rather than rebuilt per call.
   */
  internal val plusIcon: @Composable () -> Unit = {
      PlusIcon()
  }

  internal val trashIcon: @Composable () -> Unit = {
      TrashIcon()
  }

  // Empty content slot.
  internal val empty: @Composable () -> Unit = {
  }

  internal val backIcon: @Composable () -> Unit = {
      BackIcon()
  }
}
