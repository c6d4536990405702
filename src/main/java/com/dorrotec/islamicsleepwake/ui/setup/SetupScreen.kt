/*
 * Draws the permissions page as one LazyColumn: an intro, one card per PermissionStatus, an
 * optional device-brand card from OemGuidance, a typing note, and a usage guide. The isOnboarding
 * flag switches between two forms. On first run there is no top bar, a heading is shown, and a
 * start button ends the page. Opened from elsewhere, the page has a top bar with back and no start
 * button. Each permission card takes its state from its PermissionStatus: a granted permission
 * shows a label, and one not granted shows a button that calls onOpenPermission with that status.
 */
package com.dorrotec.islamicsleepwake.ui.setup

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dorrotec.islamicsleepwake.challenge.DailyDua
import com.dorrotec.islamicsleepwake.core.LocalStrings
import com.dorrotec.islamicsleepwake.permissions.OemGuidance
import com.dorrotec.islamicsleepwake.permissions.PermissionStatus
import com.dorrotec.islamicsleepwake.ui.common.SectionCard
import com.dorrotec.islamicsleepwake.ui.common.SectionTitle
import com.dorrotec.islamicsleepwake.ui.schedule.TopBar

/**
 * The permissions page: first run (onboarding, ends with Get started) or opened from Settings
 * (with a back button).
 */
@Composable
fun SetupScreen(
    statuses: List<PermissionStatus>,
    isOnboarding: Boolean,
    onBack: () -> Unit,
    onOpenPermission: (PermissionStatus) -> Unit,
    onFinish: () -> Unit,
) {
    val s = LocalStrings.current
    // The guidance is computed once per strings object, so it is rebuilt when the strings change;
    // null means no brand card is added.
    val oem = remember(s) { OemGuidance.forThisDevice(s) }

    Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        Column(Modifier.fillMaxSize().safeDrawingPadding()) {
            // Without the top bar, onBack is never called during onboarding.
            if (!isOnboarding) TopBar(s.setupTitle, onBack)
            LazyColumn(
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                item {
                    if (isOnboarding) {
                        Text(s.setupBeforeStart, style = MaterialTheme.typography.headlineSmall,
                            color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)
                        Spacer(Modifier.height(8.dp))
                    }
                    Text(s.setupIntro, style = MaterialTheme.typography.bodyMedium)
                }
                // Rows are keyed by each status's item. NullContentTypeLambda returns null for
                // every status, so all permission rows share one content type.
                items(
                    count = statuses.size,
                    key = ItemKeyLambda({ it.item }, statuses),
                    contentType = ItemContentTypeLambda(NullContentTypeLambda, statuses),
                ) { index ->
                    val status = statuses[index]
                    // The action object is remembered per callback and status, so recompositions
                    // reuse it until either one changes.
                    val openSettings = remember(onOpenPermission, status) { OpenSettingsAction(onOpenPermission, status) }
                    PermissionCard(status, openSettings)
                }
                if (oem != null) {
                    item {
                        SectionCard {
                            SectionTitle(s.setupOemTitle(oem.brandLabel))
                            Text(s.setupOemNote, style = MaterialTheme.typography.bodySmall)
                            // Steps are numbered from one: index 0 is shown as num(1) followed by
                            // a dot and the step text.
                            oem.steps.forEachIndexed { i, step -> Text("${s.num(i + 1)}. $step") }
                        }
                    }
                }
                item { TypingNoteCard() }
                item { UsageGuideCard() }
                // The start button and the note under it exist only during onboarding.
                if (isOnboarding) {
                    item {
                        Button(onClick = onFinish, modifier = Modifier.fillMaxWidth()) { Text(s.setupStart) }
                        Text(s.setupLater, style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                }
            }
        }
    }
}

@Composable
fun PermissionCard(status: PermissionStatus, onOpenSettings: () -> Unit) {
    val s = LocalStrings.current
    SectionCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(status.title, Modifier.weight(1f), fontWeight = FontWeight.Bold)
            // The optional tag is added on the right of the title only for statuses marked
            // optional.
            if (status.optional) Text(s.permOptional, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        // The reason is joined to the localized prefix by plain string concatenation.
        Text(s.permWhyPrefix + status.why, style = MaterialTheme.typography.bodySmall)
        Spacer(Modifier.height(8.dp))
        // A granted permission shows a label with no button; otherwise the button calls the action
        // the list built for this status.
        if (status.granted) {
            Text(s.permGranted, color = MaterialTheme.colorScheme.secondary, fontWeight = FontWeight.Bold)
        } else {
            Button(onClick = onOpenSettings) { Text(s.permGoToSettings) }
        }
    }
}

@Composable
fun TypingNoteCard() {
    SectionCard { Text(LocalStrings.current.typingNote) }
}

@Composable
fun UsageGuideCard() {
    val s = LocalStrings.current
    SectionCard {
        SectionTitle(s.guideTitle)
        for (paragraph in listOf(s.guideP1, s.guideP2)) {
            Spacer(Modifier.height(8.dp))
            Text(paragraph, style = MaterialTheme.typography.bodyMedium)
        }
        Spacer(Modifier.height(8.dp))
        Text(s.guideToday, fontWeight = FontWeight.Bold)
        // The phrase comes from DailyDua.today(), read again on each composition, and sits between
        // the second and third guide paragraphs.
        Text(DailyDua.today().phrase, color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)
        for (paragraph in listOf(s.guideP3, s.guideP4)) {
            Spacer(Modifier.height(8.dp))
            Text(paragraph, style = MaterialTheme.typography.bodyMedium)
        }
    }
}
