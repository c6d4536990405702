/*
 * Draws the settings page: theme, language, Do Not Disturb during Sleep Mode, the bedtime reminder
 * lead time, and buttons that open setup and about. Theme, DND and reminder changes are not
 * applied here. Each is sent to onUpdate as a function that copies the settings with one field
 * changed, and the caller applies it. Language is kept outside AppSettings: it is read from
 * AppLang.flow and written with AppLang.set. Selected states come only from the parameters on each
 * composition, so a chip or switch moves only after the caller passes new settings or AppLang
 * emits.
 */
package com.dorrotec.islamicsleepwake.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dorrotec.islamicsleepwake.core.AppLang
import com.dorrotec.islamicsleepwake.core.Lang
import com.dorrotec.islamicsleepwake.core.LocalStrings
import com.dorrotec.islamicsleepwake.data.model.AppSettings
import com.dorrotec.islamicsleepwake.data.model.ThemeMode
import com.dorrotec.islamicsleepwake.ui.common.SectionCard
import com.dorrotec.islamicsleepwake.ui.common.SectionTitle
import com.dorrotec.islamicsleepwake.ui.schedule.TopBar

/** Bedtime reminder choices in minutes; 0 is off. */
private val REMINDER_CHOICES = listOf(0, 10, 15, 30, 60)

@Composable
fun SettingsScreen(
    settings: AppSettings,
    onBack: () -> Unit,
    onOpenSetup: () -> Unit,
    onOpenAbout: () -> Unit,
    onUpdate: ((AppSettings) -> AppSettings) -> Unit,
) {
    val s = LocalStrings.current
    val context = LocalContext.current
    // Collecting AppLang.flow as state recomposes the screen whenever the language changes, even
    // if `settings` stays the same.
    val lang by AppLang.flow.collectAsState()

    Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        Column(Modifier.fillMaxSize().safeDrawingPadding()) {
            TopBar(s.settingsTitle, onBack)
            // Padding is applied after verticalScroll, so it lies inside the scrolled content and
            // scrolls with it.
            Column(
                Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                SectionCard {
                    SectionTitle(s.settingsTheme)
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        // Each theme mode is paired with its label; a chip is selected when it
                        // equals settings.themeMode, so exactly one shows as selected.
                        for ((mode, label) in listOf(
                            ThemeMode.SYSTEM to s.themeSystem, ThemeMode.LIGHT to s.themeLight, ThemeMode.DARK to s.themeDark,
                        )) {
                            FilterChip(
                                selected = settings.themeMode == mode,
                                onClick = { onUpdate { it.copy(themeMode = mode) } },
                                label = { Text(label) },
                            )
                        }
                    }
                }

                SectionCard {
                    SectionTitle(s.settingsLanguage)
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        // One chip for each Lang entry, labelled with that language's own name.
                        for (option in Lang.entries) {
                            FilterChip(
                                selected = lang == option,
                                onClick = { AppLang.set(context, option) },
                                label = { Text(option.nativeName) },
                            )
                        }
                    }
                }

                SectionCard {
                    // The whole row is the toggle target and is announced as a switch. The Switch
                    // below has a null onCheckedChange, so it only displays the value, and taps on
                    // it reach the row's toggleable.
                    Row(
                        Modifier.toggleable(settings.sleepModeUsesDnd, role = Role.Switch) { on ->
                            onUpdate { it.copy(sleepModeUsesDnd = on) }
                        },
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Column(Modifier.weight(1f)) {
                            Text(s.settingsDnd, fontWeight = FontWeight.Bold)
                            Text(s.settingsDndDesc, style = MaterialTheme.typography.bodySmall)
                        }
                        Switch(checked = settings.sleepModeUsesDnd, onCheckedChange = null)
                    }
                }

                SectionCard {
                    SectionTitle(s.settingsReminder)
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        // One chip for each entry of REMINDER_CHOICES. The value 0 is labelled as
                        // off, and any other value, such as 15, is shown through
                        // minutesBefore(15).
                        for (minutes in REMINDER_CHOICES) {
                            FilterChip(
                                selected = settings.bedtimeReminderMinutes == minutes,
                                onClick = { onUpdate { it.copy(bedtimeReminderMinutes = minutes) } },
                                label = { Text(if (minutes == 0) s.off else s.minutesBefore(minutes)) },
                            )
                        }
                    }
                }

                // Both buttons only call their callbacks; navigation is left to the caller.
                OutlinedButton(onClick = onOpenSetup, modifier = Modifier.fillMaxWidth()) { Text(s.settingsSetupLink) }
                OutlinedButton(onClick = onOpenAbout, modifier = Modifier.fillMaxWidth()) { Text(s.aboutTitle) }
            }
        }
    }
}
