/*
 * Builds the composable for each index of a lazy list of schedules, routing every row's click,
 * toggle and delete to the caller's callbacks by schedule id.
 */
package com.dorrotec.islamicsleepwake.ui.schedule

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.dorrotec.islamicsleepwake.data.model.SleepSchedule

/**
 * The index reads straight from items, so the list's item count must match items.size; an
 * out-of-range index throws.
 */
fun scheduleItemContent(
        items: List<SleepSchedule>,
        onOpen: (Long) -> Unit,
        onSetEnabled: (Long, Boolean) -> Unit,
        onDelete: (Long) -> Unit,
    ): @Composable LazyItemScope.(Int) -> Unit = @Composable
        { index: Int ->
            val schedule = items[index]
            // Each lambda captures this schedule's id, so callers get ids, not positions.
            ScheduleRow(
                schedule = schedule,
                onClick = { onOpen(schedule.id) },
                onToggle = { enabled -> onSetEnabled(schedule.id, enabled) },
                onDelete = { onDelete(schedule.id) },
            )
        }
