/*
 * Holds composable lambdas as fields of a single object, so every caller reuses the same lambda
 * instance instead of building a new one.
 */
package com.dorrotec.islamicsleepwake.ui.audio

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Shared composable lambdas used by the audio screen.
internal object AudioScreenSlots {
  /**
   * Runs in a lazy list's item scope and adds 80 dp of empty space.
   */
  @JvmField
  val listEndSpacer: @Composable LazyItemScope.() -> Unit = { 
      Spacer(modifier = Modifier.height(80.dp))
  }
  /**
   * Wraps RemoveIcon so it can fill a slot that takes a composable with no parameters.
   */
  @JvmField
  val removeIcon: @Composable () -> Unit = { 
      RemoveIcon()
  }
}
