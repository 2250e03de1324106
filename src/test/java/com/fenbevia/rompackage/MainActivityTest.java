/*
 * Drives MainActivity under Robolectric to check what it does on launch and on later resumes: a
 * toast and a full-screen untitled window, a page loaded from an asset, game and emulator files
 * copied out of the assets, and a choice between offering the emulator install, starting the game,
 * or asking before replacing a running one. Each test builds a fresh activity through start(),
 * after faking installed packages, running processes or recent tasks through the ActivityManager
 * and PackageManager shadows. Dialog clicks idle the main looper so that the work they post has
 * run before anything is asserted.
 */
package com.fenbevia.rompackage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RecentTaskInfo;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private static final String EMULATOR = "com.fastemulator.gba";
	/**
	 * process() gives this name, and no other, pid 4321, so a kill of that pid can only mean the
	 * emulator's process.
	 */
	private static final String EMULATOR_PROCESS = "com.fastemulator.gba:emulator";
	private static final String LAUNCHER = "com.fenbevia.appchina";
	/**
	 * Component that every game start, fresh or resumed, must target.
	 */
	private static final ComponentName GAME = new ComponentName(EMULATOR, "com.fastemulator.gba.EmulatorActivity");
	private static final int FOREGROUND = RunningAppProcessInfo.IMPORTANCE_FOREGROUND;

	private Application app;
	private ActivityManager am;
	/**
	 * Folder on external storage where the game file must land; assertNewGame builds the expected
	 * data Uri from it.
	 */
	private File gameDir;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		gameDir = new File(Environment.getExternalStorageDirectory(), "GameStorageDir");
		// ResumeCount is static and outlives a single test in the same JVM, so it is zeroed to
		// stop a count left by an earlier test from changing which branch a later one takes.
		ReflectionHelpers.setStaticField(MainActivity.class, "ResumeCount", 0);
	}

	@Test
	public void startShowsToastFullScreenWithoutTitle() {
		// setup() has already run create, start and resume, so the toast and the window flags are
		// in place by now.
		Window window = start().get().getWindow();
		assertTrue(ShadowToast.showedToast("木叶改，请关注"));
		assertTrue(window.hasFeature(Window.FEATURE_NO_TITLE));
		assertTrue((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
	}

	@Test
	public void showsThePage() throws Exception {
		ViewGroup content = start().get().findViewById(android.R.id.content);
		// The WebView must be the first child of the content frame, and its data must equal the
		// asset decoded as UTF-8.
		WebView page = (WebView) content.getChildAt(0);
		assertEquals(new String(asset("show.htm"), StandardCharsets.UTF_8),
				shadowOf(page).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void preparesGameFiles() throws Exception {
		start();
		assertArrayEquals(asset("game.gba"), Files.readAllBytes(new File(gameDir, "game.gba").toPath()));
		assertArrayEquals(asset("emulator.apk"), Files.readAllBytes(new File(app.getFilesDir(), "emulator.apk").toPath()));
	}

	@Test
	public void failedCopyShowsExitDialog() {
		// A directory at the path the game file should be copied to makes the copy fail, which
		// must show a dialog titled with the failing method's name.
		assertTrue(new File(gameDir, "game.gba").mkdirs());
		start();
		assertEquals("CopyFile2SDcard()", title((AlertDialog) ShadowDialog.getShownDialogs().get(0)));
	}

	@Test
	public void offersEmulatorInstallWhenMissing() throws Exception {
		start();
		// another app with storage access writes over the shared folder before the user confirms
		Files.write(new File(gameDir, "emulator.apk").toPath(), "other".getBytes(StandardCharsets.UTF_8));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("游戏提示", title(dialog));
		// The negative button is the install choice; the bytes at the Intent's data path must
		// still equal the asset even though the shared folder's copy was replaced above.
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertArrayEquals(asset("emulator.apk"), Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void installBroadcastStartsGame() {
		start();
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + EMULATOR)));
		// The broadcast is delivered on the main looper, so nothing has reacted to it until the
		// looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowToast.showedToast("恭喜,模拟器安装成功，记得回去关注UP主哦（比心）"));
		assertNewGame(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void destroyUnregistersInstallReceiver() {
		ActivityController<MainActivity> controller = start();
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + EMULATOR));
		assertTrue(shadowOf(app).hasReceiverForIntent(added));
		// The receiver is checked before and after destroy, so a registration left behind would
		// fail the second check.
		controller.pause().stop().destroy();
		assertFalse(shadowOf(app).hasReceiverForIntent(added));
	}

	@Test
	public void startsGameWhenEmulatorInstalled() {
		installEmulator();
		start();
		assertNewGame(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void backgroundEmulatorCountsAsNotRunning() {
		installEmulator();
		// A background emulator process counts as none: no dialog appears and the game starts at
		// once.
		setProcesses(process(LAUNCHER, FOREGROUND),
				process(EMULATOR_PROCESS, RunningAppProcessInfo.IMPORTANCE_BACKGROUND));
		start();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNewGame(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void asksBeforeReplacingRunningGame() {
		installEmulator();
		setProcesses(process(LAUNCHER, FOREGROUND), process(EMULATOR_PROCESS, FOREGROUND));
		MainActivity cleaner = start().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("提示", title(dialog));
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		// pid 4321 belongs only to the emulator process, so this checks that process was killed,
		// while the activity itself stays open.
		assertTrue(ShadowProcess.wasKilled(4321));
		assertNewGame(shadowOf(app).getNextStartedActivity());
		assertFalse(cleaner.isFinishing());

		// A second activity shows its own dialog, where the neutral button must finish it instead
		// of restarting the game.
		MainActivity quitter = start().get();
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
		assertTrue(quitter.isFinishing());
	}

	@Test
	public void reportsGameStartError() {
		installEmulator();
		// With checkActivities on, starting an activity that resolves to no component throws, and
		// installEmulator registers no activities, so the game start fails.
		shadowOf(app).checkActivities(true);
		MainActivity quitter = start().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("StartIntent()", title(dialog));
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(quitter.isFinishing());

		MainActivity reporter = start().get();
		// The positive button is the report choice: it shows a thank-you dialog, and the activity
		// finishes only once that dialog is confirmed.
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		AlertDialog thanks = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("谢谢您的反馈,我们会第一时间进行处理.", shadowOf(thanks).getMessage().toString());
		assertFalse(reporter.isFinishing());
		click(thanks, DialogInterface.BUTTON_POSITIVE);
		assertTrue(reporter.isFinishing());
	}

	@Test
	public void comingBackResumesRestartsOrCleansUp() {
		ActivityController<MainActivity> controller = start();
		setProcesses(process(LAUNCHER, FOREGROUND), process(EMULATOR_PROCESS, FOREGROUND));
		// With the emulator in the foreground, resuming brings the game back with no data Uri, so
		// the game file is not reloaded.
		controller.pause().resume();
		Intent resumed = shadowOf(app).getNextStartedActivity();
		assertEquals(GAME, resumed.getComponent());
		assertNull(resumed.getData());

		setProcesses(process(LAUNCHER, FOREGROUND));
		// Once the emulator process is gone, resuming starts a fresh game with the file Uri.
		controller.pause().resume();
		assertNewGame(shadowOf(app).getNextStartedActivity());

		shadowOf(am).setRecentTasks(Arrays.asList(task(EMULATOR), task("com.other"), task(LAUNCHER)));
		// With only another package's process listed, resuming must drop the emulator and launcher
		// entries from recent tasks and finish the activity.
		setProcesses(process("com.other", FOREGROUND));
		controller.pause().resume();
		List<RecentTaskInfo> left = am.getRecentTasks(5, 0);
		assertEquals(1, left.size());
		assertEquals("com.other", left.get(0).baseIntent.getComponent().getPackageName());
		assertTrue(controller.get().isFinishing());
	}

	/**
	 * Each call builds a separate activity, so tests that call this twice get two dialogs, one per
	 * activity.
	 */
	private ActivityController<MainActivity> start() {
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	private byte[] asset(String name) throws Exception {
		return app.getAssets().open(name).readAllBytes();
	}

	private static String title(AlertDialog dialog) {
		return shadowOf(dialog).getTitle().toString();
	}

	private static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Idling runs what the click posted, such as listeners and follow-up dialogs, before the
		// caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void installEmulator() {
		PackageInfo info = new PackageInfo();
		info.packageName = EMULATOR;
		// Only a PackageInfo is registered, with no activities, so the package counts as installed
		// while its components still fail to resolve under checkActivities.
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	private void setProcesses(RunningAppProcessInfo... processes) {
		shadowOf(am).setProcesses(Arrays.asList(processes));
	}

	private static RunningAppProcessInfo process(String name, int importance) {
		// pid 1 for every other name keeps them apart from 4321.
		RunningAppProcessInfo info = new RunningAppProcessInfo(name, name.equals(EMULATOR_PROCESS) ? 4321 : 1, null);
		info.importance = importance;
		return info;
	}

	private static RecentTaskInfo task(String packageName) {
		RecentTaskInfo info = new RecentTaskInfo();
		// parsed, as a name read from the system is: not the interned literal
		info.baseIntent = new Intent().setComponent(ComponentName.unflattenFromString(packageName + "/.Main"));
		return info;
	}

	/**
	 * Checks the three marks of a fresh game start: the game component, the copied game file as
	 * data, and FLAG_ACTIVITY_NEW_TASK.
	 */
	private void assertNewGame(Intent game) {
		assertEquals(GAME, game.getComponent());
		assertEquals(Uri.fromFile(new File(gameDir, "game.gba")), game.getData());
		assertTrue((game.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}
