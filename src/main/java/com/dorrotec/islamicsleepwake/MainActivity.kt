/*
 * Hosts the app's entire Compose UI: it collects the view model's state and picks which screen to
 * draw from a remembered Screen value, without a navigation library. Once state has loaded, it
 * sends the user to Setup if setup is not complete, and on Android 13 and later it asks for
 * notification permission at most once. Permission statuses are read again on every screen change
 * and every resume, and feed both a count shown on Home and the Setup list. Screen callbacks
 * forward to view model methods and then set the next screen.
 */
package com.dorrotec.islamicsleepwake

import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.core.content.ContextCompat
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.dorrotec.islamicsleepwake.core.LocalStrings
import com.dorrotec.islamicsleepwake.data.model.SleepSchedule
import com.dorrotec.islamicsleepwake.permissions.PermissionStatus
import com.dorrotec.islamicsleepwake.permissions.Permissions
import com.dorrotec.islamicsleepwake.ui.MainViewModel
import com.dorrotec.islamicsleepwake.ui.about.AboutScreen
import com.dorrotec.islamicsleepwake.ui.audio.AudioLibraryScreen
import com.dorrotec.islamicsleepwake.ui.hadia.HadiaScreen
import com.dorrotec.islamicsleepwake.ui.home.HomeScreen
import com.dorrotec.islamicsleepwake.ui.schedule.ScheduleEditorScreen
import com.dorrotec.islamicsleepwake.ui.schedule.ScheduleListScreen
import com.dorrotec.islamicsleepwake.ui.settings.SettingsScreen
import com.dorrotec.islamicsleepwake.ui.setup.SetupScreen
import com.dorrotec.islamicsleepwake.ui.theme.IslamicSleepWakeTheme

class MainActivity : ComponentActivity() {

    /**
     * Scoped to the activity through viewModels(), so it outlives configuration changes even
     * though the screen variable below does not.
     */
    private val viewModel: MainViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Install the system splash BEFORE super.onCreate.
        installSplashScreen()
        super.onCreate(savedInstanceState)
        setContent {
            val state by viewModel.state.collectAsStateWithLifecycle()
            IslamicSleepWakeTheme(state.settings.themeMode) {
                // Held with remember rather than saved state, so it starts again at Home whenever
                // the composition is recreated.
                var screen by remember { mutableStateOf<Screen>(Screen.Home) }
                // Guards the permission prompt: the effect below can run more than once, for
                // example when setupCompleted flips, but the prompt is launched only while this
                // flag is still false.
                var askedNotifications by remember { mutableStateOf(false) }
                // The schedule just created, shown in the editor until it reaches state.
                var created by remember { mutableStateOf<SleepSchedule?>(null) }
                // The callback ignores the result; granted status is picked up later when
                // permissionStatuses is recomputed from the tick.
                val notificationLauncher =
                    rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { }

                // Keyed on loaded and setupCompleted, so it does nothing before the first load and
                // runs again when the flag changes. It only ever moves to Setup, never away from
                // it; leaving Setup goes through its onFinish or onBack.
                LaunchedEffect(state.loaded, state.settings.setupCompleted) {
                    if (!state.loaded) return@LaunchedEffect
                    if (!state.settings.setupCompleted) screen = Screen.Setup
                    if (!askedNotifications && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                        ContextCompat.checkSelfPermission(
                            this@MainActivity,
                            android.Manifest.permission.POST_NOTIFICATIONS,
                        ) != android.content.pm.PackageManager.PERMISSION_GRANTED
                    ) {
                        askedNotifications = true
                        notificationLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS)
                    }
                }

                // Re-poll permissions whenever the active screen changes or the
                // user returns to the app (ON_RESUME).
                var permissionTick by remember { mutableStateOf(0) }
                // Also fires on first composition, so the tick is already 1 by the time the
                // statuses are read.
                LaunchedEffect(screen) { permissionTick++ }
                val lifecycleOwner = LocalLifecycleOwner.current
                DisposableEffect(lifecycleOwner) {
                    // Resume covers returning from a system settings page opened by
                    // openPermissionSettings, where the user may have changed a permission.
                    val observer = LifecycleEventObserver { _, event ->
                        if (event == Lifecycle.Event.ON_RESUME) {
                            permissionTick++
                        }
                    }
                    lifecycleOwner.lifecycle.addObserver(observer)
                    // Removing the observer when the owner changes or the composition leaves keeps
                    // an old owner from holding it.
                    onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
                }

                val strings = LocalStrings.current
                // Recomputed whenever the tick or the strings object changes, since both feed
                // Permissions.all.
                val permissionStatuses = remember(permissionTick, strings) {
                    Permissions.all(this@MainActivity, strings)
                }
                // Optional permissions never count. For example, with one optional and one
                // required permission denied and a third granted, the count is 1.
                val permissionsAttention = permissionStatuses.count { !it.granted && !it.optional }

                // Falls back to the app details page when no specific intent exists for the item,
                // and tries that page again if starting the first intent throws.
                fun openPermissionSettings(status: PermissionStatus) {
                    val intent = Permissions.settingsIntent(this@MainActivity, status.item)
                        ?: Permissions.appDetailsIntent(this@MainActivity)
                    runCatching { startActivity(intent) }
                        .onFailure { startActivity(Permissions.appDetailsIntent(this@MainActivity)) }
                }

                // Binding current gives smart casts, so the ScheduleEditor and Hadia branches can
                // read their own fields.
                when (val current = screen) {
                    Screen.Home -> HomeScreen(
                        state = state,
                        permissionsAttention = permissionsAttention,
                        onStartNow = viewModel::startSleepModeNow,
                        onStopNow = viewModel::stopSleepMode,
                        onOpenSchedules = { screen = Screen.ScheduleList },
                        onOpenAudio = { screen = Screen.Audio },
                        onOpenSettings = { screen = Screen.Settings },
                        onOpenSetup = { screen = Screen.Setup },
                        onOpenHadia = { screen = Screen.Hadia(false) },
                    )

                    Screen.ScheduleList -> ScheduleListScreen(
                        schedules = state.schedules,
                        onBack = { screen = Screen.Home },
                        onEdit = { screen = Screen.ScheduleEditor(it) },
                        onCreate = {
                            val new = viewModel.newSchedule()
                            created = new
                            viewModel.saveSchedule(new)
                            screen = Screen.ScheduleEditor(new.id)
                        },
                        onToggle = viewModel::setScheduleEnabled,
                        onDelete = viewModel::deleteSchedule,
                    )

                    is Screen.ScheduleEditor -> {
                        // Looks in state first so the saved version wins. It falls back to created
                        // only when the ids match, so an unrelated pending schedule is never
                        // shown.
                        val schedule = state.schedules.firstOrNull { it.id == current.id }
                            ?: created?.takeIf { it.id == current.id }
                        if (schedule != null) {
                            ScheduleEditorScreen(
                                schedule = schedule,
                                tracks = state.tracks,
                                onBack = { screen = Screen.ScheduleList },
                                onSave = viewModel::saveSchedule,
                            )
                        } else {
                            // When no schedule matches, for example after it was deleted, this
                            // switches to the list during composition, which triggers a
                            // recomposition on that branch.
                            screen = Screen.ScheduleList
                        }
                    }

                    // Passes an empty selection, so no track is marked for a new alarm when the
                    // library is opened from here.
                    Screen.Audio -> AudioLibraryScreen(
                        tracks = state.tracks,
                        selectedForNewAlarm = emptySet(),
                        onBack = { screen = Screen.Home },
                        onAdd = { tracks -> viewModel.addTracks(tracks) },
                        onRemove = viewModel::removeTrack,
                        onRename = viewModel::renameTrack,
                    )

                    Screen.Settings -> SettingsScreen(
                        settings = state.settings,
                        onBack = { screen = Screen.Home },
                        onOpenSetup = { screen = Screen.Setup },
                        onOpenAbout = { screen = Screen.About },
                        onUpdate = viewModel::updateSettings,
                    )

                    Screen.Setup -> SetupScreen(
                        statuses = permissionStatuses,
                        isOnboarding = !state.settings.setupCompleted,
                        onBack = { screen = Screen.Home },
                        onOpenPermission = ::openPermissionSettings,
                        onFinish = {
                            viewModel.markSetupComplete()
                            screen = Screen.Home
                        },
                    )

                    // Back goes to Settings because About is opened only from Settings. Hadia is
                    // opened with true here and with false from Home, and its back button returns
                    // to whichever screen opened it.
                    Screen.About -> AboutScreen(
                        versionName = BuildConfig.VERSION_NAME,
                        onBack = { screen = Screen.Settings },
                        onOpenHadia = { screen = Screen.Hadia(true) },
                    )

                    is Screen.Hadia -> HadiaScreen(
                        onBack = {
                            screen = if (current.fromAbout) Screen.About else Screen.Home
                        },
                    )
                }
            }
        }
    }
}
