/*
 * Shows a ringing alarm full screen over the lock screen, turning the screen on, keeping it on and
 * ignoring back presses. The activity collects the current alarm, the completed repetitions and
 * the now-playing title from RingingState, and finishes once the current alarm is null.
 * AlarmRingingScreen lays out a ticking clock and headlines, then either ChallengeCard or a plain
 * stop button, and a snooze button while snoozes remain. In ChallengeCard, each correctly typed
 * phrase is recorded through RingingState, and AlarmService.dismiss is called once the recorded
 * count reaches the configured count.
 */
package com.dorrotec.islamicsleepwake.alarm

import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.addCallback
import androidx.activity.compose.setContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.dorrotec.islamicsleepwake.R
import com.dorrotec.islamicsleepwake.challenge.DailyDua
import com.dorrotec.islamicsleepwake.challenge.TypingChallenge
import com.dorrotec.islamicsleepwake.core.LocalStrings
import com.dorrotec.islamicsleepwake.core.Strings
import com.dorrotec.islamicsleepwake.data.model.AlarmConfig
import com.dorrotec.islamicsleepwake.data.model.ThemeMode
import com.dorrotec.islamicsleepwake.ui.theme.ArabicFont
import com.dorrotec.islamicsleepwake.ui.theme.Gold
import com.dorrotec.islamicsleepwake.ui.theme.Green
import com.dorrotec.islamicsleepwake.ui.theme.IslamicSleepWakeTheme
import com.dorrotec.islamicsleepwake.ui.theme.NightBg
import com.dorrotec.islamicsleepwake.ui.theme.NightSurface
import com.dorrotec.islamicsleepwake.ui.theme.NightText
import com.dorrotec.islamicsleepwake.ui.theme.NightTextDim
import java.time.LocalTime
import kotlinx.coroutines.delay

/**
 * The full-screen alarm UI, shown over the lock screen.
 *
 * It observes [RingingState] and finishes as soon as no alarm is ringing.
 */
class AlarmActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showOverLockScreen()

        // Pressing back does nothing while this screen is shown.
        onBackPressedDispatcher.addCallback(this) { }

        // The theme is forced dark whatever the user's theme setting, matching the fixed Night
        // colours used throughout this screen.
        setContent {
            IslamicSleepWakeTheme(mode = ThemeMode.DARK) {
                // Each flow is collected with lifecycle awareness, so collection pauses while the
                // activity is below the started state and resumes with the latest values.
                val alarm by RingingState.current.collectAsStateWithLifecycle()
                val completedReps by RingingState.completedReps.collectAsStateWithLifecycle()
                val nowPlaying by RingingState.nowPlaying.collectAsStateWithLifecycle()
                // Keyed on alarm, the effect reruns whenever the ringing alarm changes; whenever
                // it is null, including when the activity is launched with nothing ringing, the
                // activity closes itself.
                LaunchedEffect(alarm) { if (alarm == null) finish() }

                // Copying the delegated state into a local allows the null check to smart-cast,
                // which a by-delegated local does not allow.
                val a = alarm
                if (a != null) {
                    // The dua comes from the epoch day stored on the ringing alarm rather than
                    // from the current clock.
                    AlarmRingingScreen(
                        config = a.config,
                        completedReps = completedReps,
                        snoozeCount = a.snoozeCount,
                        dua = DailyDua.forEpochDay(a.duaEpochDay),
                        nowPlaying = nowPlaying,
                    )
                }
            }
        }
    }

    private fun showOverLockScreen() {
        // From API 27 the activity methods are used in place of the window flags deprecated there;
        // older versions set the equivalent flags directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
        } else {
            @Suppress("DEPRECATION")
            window.addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
            )
        }
        // Keep-screen-on sits outside the version branch, so it is added on every version.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}

/**
 * The full-screen ringing alarm: live clock, headline, then either the typing
 * challenge or a plain stop button, followed by the optional snooze action.
 */
@Composable
fun AlarmRingingScreen(
    config: AlarmConfig,
    completedReps: Int,
    snoozeCount: Int,
    dua: DailyDua.Dua,
    nowPlaying: String?
) {
    val context = LocalContext.current
    val s = LocalStrings.current
    // The scroll state lets the whole column scroll when the headlines, the challenge card and the
    // keyboard together exceed the screen height.
    val scroll = rememberScrollState()

    Box(
        Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(NightBg, NightSurface, NightBg)))
    ) {
        // safeDrawingPadding keeps content clear of system bars and cutouts, and imePadding,
        // applied before verticalScroll, shrinks the scroll viewport so the text field can be
        // scrolled above the keyboard.
        Column(
            Modifier
                .fillMaxSize()
                .safeDrawingPadding()
                .imePadding()
                .verticalScroll(scroll)
                .padding(horizontal = 22.dp, vertical = 18.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            LiveClock()
            Spacer(Modifier.height(18.dp))

            Text(
                s.alarmHeadline,
                style = androidx.compose.material3.MaterialTheme.typography.headlineMedium,
                color = Gold,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                lineHeight = 42.sp
            )
            Spacer(Modifier.height(10.dp))
            // This second headline is read from Android resources rather than from LocalStrings,
            // and is set in ArabicFont.
            Text(
                stringOf(R.string.alarm_headline_ar),
                color = NightText,
                fontFamily = ArabicFont,
                fontSize = 28.sp,
                textAlign = TextAlign.Center,
                lineHeight = 48.sp
            )

            Spacer(Modifier.height(22.dp))

            // With the challenge on, this branch offers no stop button, so the only path to
            // dismiss here is enough correct reps.
            if (config.challengeEnabled) {
                // Remembered per config and context, so ChallengeCard's onSubmit, which is keyed
                // on it, is rebuilt only when these change. The value returned by recordCorrectRep
                // is compared with challengeCount; e.g. with challengeCount 3, a returned 3 or
                // more calls dismiss, while 1 or 2 leave the alarm ringing.
                val onCorrect = remember(config, context) {
                    {
                        val totalReps = RingingState.recordCorrectRep()
                        if (totalReps >= config.challengeCount) AlarmService.dismiss(context)
                    }
                }
                ChallengeCard(
                    dua = dua,
                    required = config.challengeCount,
                    completed = completedReps,
                    onCorrect = onCorrect
                )
            } else {
                // Remembering by context gives the Button the same lambda across recompositions.
                val onDismiss = remember(context) { { AlarmService.dismiss(context) } }
                Button(
                    onClick = onDismiss,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(58.dp),
                    shape = RoundedCornerShape(16.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Gold)
                ) { Text(s.alarmStop, fontWeight = FontWeight.Bold, fontSize = 18.sp) }
            }

            Spacer(Modifier.height(18.dp))

            // Snooze is offered only while snoozeCount is below maxSnoozes; e.g. maxSnoozes 3 and
            // snoozeCount 1 show the line with 2 remaining, and at snoozeCount 3 it disappears.
            if (config.snoozeEnabled && snoozeCount < config.maxSnoozes) {
                val onSnooze = remember(context) { { AlarmService.snooze(context) } }
                TextButton(onClick = onSnooze) {
                    Text(
                        s.alarmSnoozeLine(
                            config.snoozeMinutes,
                            config.maxSnoozes - snoozeCount
                        ),
                        color = NightTextDim
                    )
                }
            }

            // A null title shows no line at all.
            if (nowPlaying != null) {
                Spacer(Modifier.height(4.dp))
                Text("♪ $nowPlaying", color = NightTextDim, fontSize = 13.sp, textAlign = TextAlign.Center)
            }
            Spacer(Modifier.height(26.dp))
        }
    }
}

@Composable
private fun ChallengeCard(
    dua: DailyDua.Dua,
    required: Int,
    completed: Int,
    onCorrect: () -> Unit
) {
    val s = LocalStrings.current
    // Typed text and feedback are held here with remember and are lost if the activity is
    // recreated, while the rep count is passed in from RingingState.
    var input by remember { mutableStateOf("") }
    var wrong by remember { mutableStateOf<TypingChallenge.Verdict.Wrong?>(null) }
    var justCorrect by remember { mutableStateOf(false) }
    val focusRequester = remember { FocusRequester() }

    // Focus the input as soon as the card appears.
    LaunchedEffect(Unit) {
        // runCatching guards requestFocus, which throws if the requester is not yet attached to a
        // focusable node.
        runCatching { focusRequester.requestFocus() }
    }
    // After a correct rep, show the confirmation briefly, then hide it and refocus the input.
    LaunchedEffect(justCorrect) {
        // The effect also runs when justCorrect turns back to false, so this return ends it there;
        // setting it false below restarts the effect, which then exits immediately.
        if (!justCorrect) return@LaunchedEffect
        // The confirmation stays visible for 750 ms before the input is refocused for the next
        // rep.
        delay(750)
        justCorrect = false
        runCatching { focusRequester.requestFocus() }
    }

    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(containerColor = NightSurface)
    ) {
        Column(
            Modifier.padding(18.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(s.alarmChallengeIntro(required), color = NightTextDim, fontSize = 14.sp)
            Spacer(Modifier.height(14.dp))

            Text(s.alarmTypeHere, color = NightTextDim, fontSize = 13.sp)
            Spacer(Modifier.height(6.dp))
            Text(
                dua.phrase,
                color = Gold,
                fontSize = 19.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                lineHeight = 32.sp
            )
            Spacer(Modifier.height(4.dp))
            Text(dua.caption(s.lang), color = NightTextDim, fontSize = 12.sp, textAlign = TextAlign.Center)

            Spacer(Modifier.height(16.dp))
            // Any edit clears the stored wrong verdict, so the error colour and message vanish as
            // soon as the user types again.
            val onValueChange = remember { { it: String -> input = it; wrong = null } }
            // The keyboard options ask the keyboard not to capitalise or autocorrect, so the text
            // that reaches the check is what the user typed.
            OutlinedTextField(
                value = input,
                onValueChange = onValueChange,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(96.dp)
                    .focusRequester(focusRequester),
                textStyle = androidx.compose.material3.MaterialTheme.typography.bodyLarge.copy(
                    fontSize = 18.sp
                ),
                isError = wrong != null,
                keyboardOptions = KeyboardOptions(
                    capitalization = KeyboardCapitalization.None,
                    autoCorrectEnabled = false,
                    keyboardType = KeyboardType.Uri,
                    imeAction = ImeAction.Done
                ),
                singleLine = false,
                maxLines = 3
            )

            AnimatedVisibility(visible = wrong != null) {
                // orEmpty covers the exit animation, during which wrong is already null but the
                // content is still composed.
                val message = wrong?.let { wrongMessage(s, it) }.orEmpty()
                Text(
                    message,
                    modifier = Modifier.padding(top = 8.dp),
                    color = androidx.compose.material3.MaterialTheme.colorScheme.error,
                    fontSize = 14.sp,
                    textAlign = TextAlign.Center
                )
            }
            AnimatedVisibility(visible = justCorrect) {
                Text(
                    s.alarmCorrect,
                    modifier = Modifier.padding(top = 8.dp),
                    color = Green,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
            }

            Spacer(Modifier.height(14.dp))
            // input is read when the lambda runs, not captured, so the remembered lambda always
            // checks the current text. Blank input is ignored here as well as by the disabled
            // button. On Correct, the input is cleared and the confirmation shown before onCorrect
            // runs; on Wrong, the verdict is stored so the field turns red and the message
            // appears.
            val onSubmit = remember(dua, onCorrect) {
                {
                    if (input.isNotBlank()) {
                        when (val v = TypingChallenge.check(input, dua.phrase)) {
                            is TypingChallenge.Verdict.Correct -> {
                                input = ""; wrong = null
                                justCorrect = true
                                onCorrect()
                            }
                            is TypingChallenge.Verdict.Wrong -> wrong = v
                        }
                    }
                }
            }
            Button(
                onClick = onSubmit,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(52.dp),
                enabled = input.isNotBlank(),
                shape = RoundedCornerShape(14.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Gold)
            ) { Text(s.alarmSubmit, fontWeight = FontWeight.Bold, fontSize = 17.sp) }

            Spacer(Modifier.height(16.dp))
            // One dot per requested rep, filling as they are done.
            ProgressDots(required, completed)
            Spacer(Modifier.height(6.dp))
            Text(
                s.alarmProgress(completed, required),
                color = NightTextDim,
                fontSize = 14.sp
            )
        }
    }
}

/** Decorative completion dots — one per requested rep, Green once done. */
@Composable
private fun ProgressDots(required: Int, completed: Int) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Indices below completed are drawn larger and Green; e.g. required 3 and completed 1 give
        // one 14 dp Green dot, then two 11 dp dim dots. If completed exceeds required, every dot
        // is filled and none are added; required 0 draws nothing.
        repeat(required) { i ->
            Box(
                modifier = Modifier
                    .size(if (i < completed) 14.dp else 11.dp)
                    .clip(CircleShape)
                    .background(if (i < completed) Green else NightTextDim.copy(alpha = 0.35f))
            )
        }
    }
}

@Composable
private fun LiveClock() {
    val s = LocalStrings.current
    var now by remember { mutableStateOf(LocalTime.now()) }
    // The loop samples the time each second and stops when the clock leaves composition, which
    // cancels the effect.
    LaunchedEffect(Unit) { while (true) { now = LocalTime.now(); delay(1000) } }
    // Minutes since midnight are passed to timeBare; e.g. 06:45 gives 6 * 60 + 45 = 405, so
    // seconds never appear.
    Text(
        s.timeBare(now.hour * 60 + now.minute),
        color = NightText,
        fontWeight = FontWeight.Bold,
        fontSize = 56.sp
    )
    // The day-part label is chosen from the hour alone.
    Text(s.dayPart(now.hour), color = NightTextDim, fontSize = 15.sp)
}

/**
 * The general wrong message always comes first; a line naming the word is appended only when
 * wordIndex is non-null.
 */
private fun wrongMessage(s: Strings, v: TypingChallenge.Verdict.Wrong): String = buildString {
    append(s.alarmWrong)
    // wordIndex is shown one-based; e.g. wordIndex 2 produces the line for word 3.
    v.wordIndex?.let { append("\n"); append(s.alarmWrongFromWord(it + 1)) }
}

/**
 * Private to this file and used here only for the Arabic headline.
 */
@Composable
private fun stringOf(id: Int): String = stringResource(id)
