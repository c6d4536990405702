/*
 * Shows a scrollable screen with a top bar that calls onBack, and one card holding localized text,
 * a fixed number string and a button that copies that number to the clipboard. All visible text
 * except the number comes from LocalStrings, and a remembered flag holding the result of the last
 * copy call switches the button label between its copy and copied forms.
 */
package com.dorrotec.islamicsleepwake.ui.hadia

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dorrotec.islamicsleepwake.core.LocalStrings
import com.dorrotec.islamicsleepwake.ui.common.SectionCard
import com.dorrotec.islamicsleepwake.ui.common.copyToClipboard
import com.dorrotec.islamicsleepwake.ui.schedule.TopBar

@Composable
fun HadiaScreen(onBack: () -> Unit) {
    val ctx = LocalContext.current
    val t = LocalStrings.current
    // Kept across recompositions by remember but not saved, so it resets to false after a
    // configuration change or when the screen leaves composition.
    var copied by remember { mutableStateOf(false) }
    val number = "01555000000"

    Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        // Padding is applied inside the Box, so the background still fills behind system bars and
        // cutouts while the content stays clear of them.
        Column(Modifier.fillMaxSize().safeDrawingPadding()) {
            TopBar(t.hadiaTitle, onBack = onBack)
            // The padding comes after verticalScroll, so it sits inside the scrolled content and
            // scrolls with the card instead of staying fixed at the edges.
            Column(
                Modifier.fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(20.dp),
            ) {
                SectionCard {
                    Text(t.hadiaBody, style = MaterialTheme.typography.bodyLarge)
                    Spacer(Modifier.height(16.dp))
                    Text(
                        t.hadiaMethod,
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    Spacer(Modifier.height(8.dp))
                    Text(
                        number,
                        fontSize = 28.sp,
                        fontWeight = FontWeight.Bold,
                        color = MaterialTheme.colorScheme.primary,
                        letterSpacing = 1.sp,
                    )
                    Spacer(Modifier.height(16.dp))
                    // Each tap stores the call's Boolean result, so the label shows the copied
                    // text only while the latest call returned true.
                    Button(
                        onClick = { copied = copyToClipboard(ctx, "hadia-number", number) },
                        modifier = Modifier.fillMaxWidth().height(50.dp),
                    ) { Text(if (copied) t.hadiaCopied else t.hadiaCopy, fontWeight = FontWeight.Bold) }
                }
            }
        }
    }
}
