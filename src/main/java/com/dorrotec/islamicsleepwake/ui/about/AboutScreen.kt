/*
 * Builds the app's scrollable About screen in Jetpack Compose from a fixed stack of cards: title,
 * author and version, a purpose card with a quote, the usage guide, social links, a course notice,
 * the promo section and an entry into the Hadia screen. Text comes from the LocalStrings bundle,
 * plus a few literal strings and one Android string resource. Back navigation and opening Hadia go
 * to the caller's callbacks, and link taps go through openUrl with the captured context. The only
 * state held here is the remembered scroll position.
 */
package com.dorrotec.islamicsleepwake.ui.about

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dorrotec.islamicsleepwake.R
import com.dorrotec.islamicsleepwake.core.Branding
import com.dorrotec.islamicsleepwake.core.LocalStrings
import com.dorrotec.islamicsleepwake.ui.common.SectionCard
import com.dorrotec.islamicsleepwake.ui.common.SectionTitle
import com.dorrotec.islamicsleepwake.ui.common.openUrl
import com.dorrotec.islamicsleepwake.ui.promo.PromoSection
import com.dorrotec.islamicsleepwake.ui.schedule.TopBar
import com.dorrotec.islamicsleepwake.ui.setup.UsageGuideCard

/**
 * Displays versionName through the localized version line, passes onBack to TopBar, and calls
 * onOpenHadia only when the last card is tapped, so the caller owns all navigation.
 */
@Composable
fun AboutScreen(
    versionName: String,
    onBack: () -> Unit,
    onOpenHadia: () -> Unit,
) {
    // Read once here because click lambdas are not composable and cannot read LocalContext
    // themselves; every openUrl call reuses this value.
    val context = LocalContext.current
    // Supplies the localized labels and the formatting functions aboutVersion, aboutQuote and
    // facebookPageLine used below.
    val s = LocalStrings.current

    // The background is on the outer Box, outside the safe-drawing padding, so it also fills the
    // area behind system bars and cutouts.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
    ) {
        // safeDrawingPadding insets the top bar and the content so neither sits under status,
        // navigation or cutout areas.
        Column(Modifier.fillMaxSize().safeDrawingPadding()) {
            TopBar(s.aboutTitle, onBack)
            // fillMaxSize sets the visible viewport, and verticalScroll lets the stacked cards
            // grow taller than it. The scroll position is remembered across recompositions.
            Column(
                Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(20.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Spacer(Modifier.height(20.dp))
                Text(Branding.APP_TITLE, style = MaterialTheme.typography.headlineMedium,
                    color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center)
                Spacer(Modifier.height(6.dp))
                Text(
                    "আরিফ হাসান",
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                )
                Text(s.aboutCreatedBy, style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant)
                Spacer(Modifier.height(4.dp))
                Text(s.aboutVersion(versionName), style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant)
                Spacer(Modifier.height(28.dp))

                SectionCard {
                    SectionTitle(s.aboutPurposeTitle)
                    Spacer(Modifier.height(10.dp))
                    Text(s.aboutPurposeBody, style = MaterialTheme.typography.bodyMedium)
                    Spacer(Modifier.height(10.dp))
                    // The quote wording comes from s, but the quoted headline comes from the
                    // Android resource alarm_headline_ar, so each is translated in its own place.
                    Text(
                        s.aboutQuote(stringResource(R.string.alarm_headline_ar)),
                        style = MaterialTheme.typography.bodyMedium,
                        fontWeight = FontWeight.Bold,
                        color = MaterialTheme.colorScheme.primary,
                    )
                }

                Spacer(Modifier.height(20.dp))
                UsageGuideCard()

                Spacer(Modifier.height(20.dp))
                SectionCard {
                    SectionTitle("আরিফ হাসান")
                    Spacer(Modifier.height(4.dp))
                    Text("সবুজ ছায়া", style = MaterialTheme.typography.bodyMedium)
                    Spacer(Modifier.height(12.dp))
                    // Each of the three buttons gets weight 1f, so they split the width left after
                    // two 8dp gaps. For example, a 300dp row gives each button about 94.7dp.
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                        LinkButton(s.linkWebsite, Modifier.weight(1f)) {
                            openUrl(context, "https://center.example/")
                        }
                        LinkButton(s.linkFacebook, Modifier.weight(1f)) {
                            openUrl(context, "https://www.facebook.com/example.person")
                        }
                        LinkButton(s.linkTelegram, Modifier.weight(1f)) {
                            openUrl(context, "https://t.me/example_person")
                        }
                    }
                }

                Spacer(Modifier.height(20.dp))
                SectionCard {
                    SectionTitle("সবুজ ছায়া কেন্দ্র")
                    Spacer(Modifier.height(10.dp))
                    Text(s.courseNotice, style = MaterialTheme.typography.bodyMedium)
                    Spacer(Modifier.height(12.dp))
                    // Kept in one value so the displayed line and its click target always use the
                    // same address.
                    val facebookPage = "https://www.facebook.com/example.center.page"
                    // clickable applies only to this text's bounds, so a tap elsewhere in the card
                    // does nothing.
                    Text(
                        s.facebookPageLine(facebookPage),
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.primary,
                        textDecoration = TextDecoration.Underline,
                        modifier = Modifier.clickable { openUrl(context, facebookPage) },
                    )
                }

                Spacer(Modifier.height(20.dp))
                PromoSection()

                Spacer(Modifier.height(20.dp))
                // The clickable modifier is passed into SectionCard, so a tap anywhere on the card
                // calls onOpenHadia, not just a tap on the text.
                SectionCard(modifier = Modifier.clickable { onOpenHadia() }) {
                    // SpaceBetween pushes the title to the start and the chevron to the end of the
                    // full-width row.
                    Row(
                        Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(s.hadiaTitle, fontWeight = FontWeight.Bold)
                        Text("›", color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                }

                Spacer(Modifier.height(28.dp))
                Text("ABC", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp, letterSpacing = 2.sp)
            }
        }
    }
}

/**
 * The caller's modifier is passed straight to the button, so the Row's weight decides its width.
 */
@Composable
private fun LinkButton(text: String, modifier: Modifier, onClick: () -> Unit) {
    // The horizontal padding is cut to 6dp and the label is kept to one line, so the text fits
    // inside a one-third-width button instead of wrapping.
    OutlinedButton(
        onClick = onClick,
        modifier = modifier,
        contentPadding = PaddingValues(horizontal = 6.dp, vertical = 8.dp),
    ) { Text(text, fontSize = 13.sp, maxLines = 1) }
}
