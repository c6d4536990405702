/*
 * Draws the list of sleep schedules under a top bar, with a floating button to create one and, on
 * each row, edit, an enable switch and delete. ScheduleListScreen keeps no schedule data of its
 * own: it gets the list from its caller and reports each action by schedule id through its
 * callbacks. The only local state is `asking`. A delete tap from a row sets it to the matching
 * schedule, and that shows the confirmation dialog. Only the dialog's confirm button calls
 * onDelete, and every way out of the dialog sets `asking` back to null.
 */
package com.dorrotec.islamicsleepwake.ui.schedule

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dorrotec.islamicsleepwake.core.LocalStrings
import com.dorrotec.islamicsleepwake.data.model.SleepSchedule
import com.dorrotec.islamicsleepwake.ui.common.SectionCard

/** A back button and the screen's title. */
@Composable
fun TopBar(title: String, onBack: () -> Unit) {
    Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
        // The back icon comes from the shared slot in ScheduleScreenSlots, so no new content
        // lambda is built here.
        IconButton(onClick = onBack, content = ScheduleScreenSlots.backIcon)
        Text(title, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
    }
}

/**
 * The icons are text glyphs sized in sp, so they grow and shrink with the user's font scale; the
 * trash glyph takes the theme's error colour.
 */
@Composable
fun PlusIcon() {
    Text("+", fontSize = 26.sp)
}

@Composable
fun TrashIcon() {
    Text("🗑", fontSize = 18.sp, color = MaterialTheme.colorScheme.error)
}

@Composable
fun BackIcon() {
    Text("←", fontSize = 22.sp)
}

@Composable
fun ScheduleListScreen(
    schedules: List<SleepSchedule>,
    onBack: () -> Unit,
    onEdit: (Long) -> Unit,
    onCreate: () -> Unit,
    onToggle: (Long, Boolean) -> Unit,
    onDelete: (Long) -> Unit,
) {
    // All visible text is read from LocalStrings, so the screen shows whatever strings the
    // surrounding composition provides.
    val s = LocalStrings.current
    // The schedule whose delete is being asked about.
    var asking by remember { mutableStateOf<SleepSchedule?>(null) }

    Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        Column(Modifier.fillMaxSize().safeDrawingPadding()) {
            TopBar(s.schedulesTitle, onBack)
            // The empty message sits above the list rather than replacing it; the LazyColumn is
            // still composed, with zero items.
            if (schedules.isEmpty()) {
                Text(s.scheduleListEmpty, Modifier.padding(20.dp), color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            LazyColumn(
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Items are addressed by index into `schedules`; the key lambda reads each
                // schedule's id. The row's delete looks the id up in the current list, and if no
                // schedule has that id, `asking` stays null and no dialog opens.
                items(
                    count = schedules.size,
                    key = ScheduleItemKey({ (it as SleepSchedule).id }, schedules),
                    contentType = ScheduleItemContentType(ScheduleDefaultContentType, schedules),
                    itemContent = scheduleItemContent(
                        schedules, onEdit, onToggle,
                        onDelete = { id -> asking = schedules.firstOrNull { it.id == id } },
                    ),
                )
            }
        }
        // Drawn after the Column inside the Box, so it floats over the list at the bottom-end
        // corner, kept out of the system bars by safeDrawingPadding.
        FloatingActionButton(
            onClick = onCreate,
            modifier = Modifier.align(Alignment.BottomEnd).safeDrawingPadding().padding(20.dp),
            content = ScheduleScreenSlots.plusIcon,
        )
    }

    // The schedule is captured when the dialog opens, so confirm deletes that id even if the list
    // changes meanwhile; `asking` is cleared before onDelete is called.
    asking?.let { schedule ->
        AlertDialog(
            onDismissRequest = { asking = null },
            title = { Text(s.scheduleDeleteTitle) },
            text = { Text(s.scheduleDeleteBody(s.scheduleName(schedule.name))) },
            confirmButton = {
                TextButton(onClick = { asking = null; onDelete(schedule.id) }) {
                    Text(s.delete, color = MaterialTheme.colorScheme.error)
                }
            },
            dismissButton = { TextButton(onClick = { asking = null }) { Text(s.cancel) } },
        )
    }
}

/**
 * One schedule as a clickable card: tapping the card opens it, while the switch and the trash
 * button have their own handlers.
 */
@Composable
fun ScheduleRow(
    schedule: SleepSchedule,
    onClick: () -> Unit,
    onToggle: (Boolean) -> Unit,
    onDelete: () -> Unit,
) {
    val s = LocalStrings.current
    SectionCard(Modifier.clickable(onClick = onClick)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(s.scheduleName(schedule.name), fontWeight = FontWeight.Bold)
                // sleepTime and wakeTime are minutes since midnight (the tests build them as 23 *
                // 60 for 23:00), and each goes through the strings' time formatter.
                Text("${s.time(schedule.sleepTime)} → ${s.time(schedule.wakeTime)}")
                // A schedule that runs every night shows one label; otherwise its set of days goes
                // to daysLabel.
                Text(
                    if (schedule.runsEveryNight) s.everyNight else s.daysLabel(schedule.days),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // The switch shows schedule.enabled and passes the new value to onToggle; it moves
            // only once the caller supplies an updated schedule.
            Switch(checked = schedule.enabled, onCheckedChange = onToggle)
            IconButton(onClick = onDelete, content = ScheduleScreenSlots.trashIcon)
        }
    }
}
