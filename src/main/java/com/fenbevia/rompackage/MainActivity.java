/*
 * Launches a game ROM through a separately installed emulator app. On creation it reads the game
 * settings from an assets XML into Component, copies the ROM to shared storage and the emulator
 * APK to private files, then either offers to install the emulator or starts the emulator's game
 * activity with the ROM file URI. A package-added receiver is registered only while the emulator
 * is missing and starts the game once an install arrives. Later resumes compare the launcher and
 * emulator processes to bring back, recreate or close the game. Errors end in a dialog whose
 * buttons finish the activity.
 */
package com.fenbevia.rompackage;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.util.EncodingUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MainActivity extends Activity {
	private Context context = MainActivity.this;
	private String TAG = "Kazenoko";
	private int pid_emulator = 0;
	private Component comp = null;
	private boolean IsEmulatorInstalled = false;
	private InstalledBroadcastReceiver mInstalledBroadcastReceiver = null;
	/**
	 * Static, so the count survives the activity being recreated within the same process. onResume
	 * treats a value of 1 as the resume that follows onCreate.
	 */
	private static int ResumeCount = 0;
	/**
	 * Passed to StartIntent: false means bring back the existing game screen without a ROM URI.
	 */
	private boolean ResumeGame = false;
	/**
	 * Passed to StartIntent: true means open a new game screen with the ROM URI in a new task.
	 */
	private boolean CreateGame = true;
	/**
	 * Set by CheckProcess_IsExists when it meets the emulator process, and read by
	 * GotoGameActivity to know which pid to kill.
	 */
	private int pid_Emulator = 0;

	/**
	 * AlertDialog
	 * 
	 * @param title
	 *            标题
	 * @param e
	 *            错误，异常的处理信息
	 * 
	 */

	private void AlertDialogExit(String title, Exception e) {
		// A null exception gives an empty message instead of failing while the error is being
		// shown.
		String msg = e == null ? "" : e.getMessage();
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle(title)//
				.setMessage("\n\r" + msg)//
				.setNegativeButton("退出", new DialogInterface.OnClickListener() {

					@SuppressWarnings("unused")
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})//
				.setPositiveButton("反馈", new DialogInterface.OnClickListener() {

					@SuppressWarnings("unused")
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The feedback button only opens a second thank-you dialog, and its button
						// finishes the activity too.
						AlertDialog feedbackDialog = new AlertDialog.Builder(context).setMessage("谢谢您的反馈,我们会第一时间进行处理.")//
								.setPositiveButton("退出", new DialogInterface.OnClickListener() {

									@Override
									// 正向按钮：退出当前activity
									public void onClick(DialogInterface dialog, int which) {
										finish();
									}
								}).create();
						feedbackDialog.show();
					}
				}).create();
		dialog.setCanceledOnTouchOutside(false);// 用户点击dialog以外不会消失
		dialog.show();
	}

	private void AlertDialogExit(String title, String e) {
		// Wraps the text in an Exception so the message reaches the dialog through getMessage().
		AlertDialogExit(title, new Exception(e));
	}

	private void AlertDialogInstall(final String ApkFilePath) {
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle("游戏提示")//
				.setMessage("游戏需要内置模拟器支持"//
						+ "\n\r点击OK准备安装模拟器"
						+ "\n\n打开7723游戏盒搜索：木叶"
						+ "\n然后关注"
						+ "\n\r"
						+ "\n本游戏由7723游戏盒-木叶移植"
						+ "\n赶快回去打赏UP主5积分吧"
						+ "\n注：倒卖和随意搬砖的会被黑人抬走。")//
				.setNegativeButton("OK", new DialogInterface.OnClickListener() {

					@SuppressWarnings("unused")
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// ACTION_VIEW with the APK MIME type hands the file to the system package
						// installer; the result comes back through InstalledBroadcastReceiver.
						Intent intent = new Intent(Intent.ACTION_VIEW);
						new File(ApkFilePath).setReadable(true, false);// 安装器需要读取私有目录中的apk
						intent.setDataAndType(Uri.fromFile(new File(ApkFilePath)),
								"application/vnd.android.package-archive");
						startActivity(intent);// 启动安装
					}
				}).create();
		dialog.setCanceledOnTouchOutside(false);// 用户点击dialog以外不会消失
		dialog.show();
	}

	private boolean CheckFileIsExistInDevice(String FilePath) {
		boolean bFileIsExist = false;
		// A null path skips the file check, shows the exit dialog and returns false.
		if (FilePath != null && FilePath != "") {
			File file = new File(FilePath);// 获取全路径中的文件
			if (file.exists())
				bFileIsExist = true;// 判断文件是否存在
		} else {
			AlertDialogExit("CheckFileIsExistInDevice()", "没有找到文件{" + FilePath + "},请尝试再次运行游戏");
		}
		return bFileIsExist;
	}

	/**
	 * 判断模拟器是否已安装
	 * 
	 * @param emulatorName
	 *            模拟器的包名
	 */
	private boolean CheckIsInstall(String emulatorName) {
		PackageManager pm = this.getPackageManager(); // 获得PackageManager对象
		boolean EmulatorNameIsCorrect = false;
		try {
			// getPackageInfo throws NameNotFoundException when the package is absent, which leaves
			// the result false.
			pm.getPackageInfo(emulatorName, PackageManager.GET_ACTIVITIES);
			EmulatorNameIsCorrect = true;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return EmulatorNameIsCorrect;
	}

	private boolean CheckProcess_IsExists(String PackageName) {
		boolean bProcess_IsRunning = false;
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();
		// Every process with a matching name is visited, so a later entry can overwrite the result
		// set by an earlier one.
		for (ActivityManager.RunningAppProcessInfo proc : procList) {
			if (proc.processName.equals(PackageName)) {
				// Records the pid only for the emulator process name, which is the one
				// GotoGameActivity may kill.
				if (PackageName == "com.fastemulator.gba:emulator") {
					pid_Emulator = proc.pid;
				}
				// Background importance counts as not running, so a game left in the background is
				// treated as absent.
				if (proc.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
					Log.i(TAG, proc.processName + " --> [IMPORTANCE_BACKGROUND]" + proc.importance);
					bProcess_IsRunning = false;
				}
				// Foreground or perceptible importance counts as running; any other importance
				// leaves the result as it was.
				if (proc.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
						|| proc.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE) {
					Log.i(TAG, proc.processName + " --> [IMPORTANCE_FOREGROUND]" + proc.importance);
					bProcess_IsRunning = true;
				}
			}
		}
		return bProcess_IsRunning;
	}

	// 清理掉近期任务
	private void CleanRecentlyTasks() {
		Log.i(TAG, "模拟器、启动器都已结束,清理最近任务.");
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RecentTaskInfo> recentTasks = activityManager.getRecentTasks(5, 0);
		for (ActivityManager.RecentTaskInfo ti : new ArrayList<ActivityManager.RecentTaskInfo>(recentTasks)) {
			ComponentName intentComponentName = ti.baseIntent.getComponent();
			if (intentComponentName != null) {
				String pkgName = intentComponentName.getPackageName();
				if (pkgName.equals("com.fastemulator.gba") || pkgName.equals(comp.packageName_Inject)) {
					recentTasks.remove(ti);
				}
			}
		}
	}

	private void CopyFile2SDcard(String RomFilePathInAssets, String RomFilePathInDevice) {
		try (OutputStream myOutput = new FileOutputStream(RomFilePathInDevice);
				InputStream myInput = this.getAssets().open(RomFilePathInAssets)) {
			// Copies in 1024-byte blocks until read returns 0 or -1; the try-with-resources closes
			// both streams whether or not the copy fails.
			byte[] buffer = new byte[1024];
			int length = myInput.read(buffer);
			while (length > 0) {
				myOutput.write(buffer, 0, length);
				length = myInput.read(buffer);
			}
			myOutput.flush();
		} catch (Exception e) {
			new File(RomFilePathInDevice).delete();// 删除拷贝失败的残缺文件,让之后的存在检查发现失败
			AlertDialogExit("CopyFile2SDcard()", e);
			e.printStackTrace();
		}

	}

	/*
	 * 创建文件夹
	 */
	private void CreateGameStorageDirtory(String RomFilePathInDevice) {
		File file = new File(RomFilePathInDevice);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	/**
	 * Returns the thread without starting it, so the caller chooses whether to start it or call
	 * run() directly.
	 */
	private Thread GetCopyThread(final String RomFilePath, final String RomFilePathInDevice) {
		Thread thread_RomFile = new Thread(new Runnable() {

			@Override
			public void run() {
				CopyFile2SDcard(RomFilePath, RomFilePathInDevice);
			}
		});
		return thread_RomFile;

	}

	/**
	 * 判断是否已有模拟器游戏在运行：没有则开启游戏，有则询问是否清理。
	 */
	private void GotoGameActivity() {
		Log.i(TAG, "[?]是否已经开启了一个Emulator Game  ResumeCount=" + ResumeCount);
		if (CheckProcess_IsExists("com.fastemulator.gba:emulator") == false) {
			Log.i(TAG, "NO.跳转到游戏界面");
			StartIntent(CreateGame);// 创建新的游戏activity
		} else {
			Log.i(TAG, "Y.需要清理");
			// The pid is copied into a final local because the click listener below cannot read a
			// changing field and runs later.
			final int RuningPid = pid_Emulator;
			AlertDialog dialog = new AlertDialog.Builder(context).setTitle("提示")//
					.setMessage("请关闭已经打开的模拟器游戏后再次打开！\"退出:\"取消该游戏的运行.\"清理：\""
							+ "关闭已经运行的游戏,并再次运行本游戏.请提前保存好已经运行的游戏的进度")//
					.setNeutralButton("退出", new DialogInterface.OnClickListener() {

						@SuppressWarnings("unused")
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					})//
					.setNegativeButton("清理", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Log.i(TAG, RuningPid + " has been killed.");
							// Kills the recorded pid first, so the new game screen opened next
							// does not meet the old emulator process.
							android.os.Process.killProcess(RuningPid);
							StartIntent(CreateGame);
							Log.i(TAG, "7-2、清理完毕,跳转到游戏界面");
						}
					}).create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
	}

	private boolean RegisterBroadcastReceiver() {
		boolean bRegister = false;
		IntentFilter filterInstalled = new IntentFilter();
		filterInstalled.addAction(Intent.ACTION_PACKAGE_ADDED);
		// Package-added broadcasts carry a "package:" URI, so the filter matches them only with
		// this data scheme.
		filterInstalled.addDataScheme("package");
		mInstalledBroadcastReceiver = new InstalledBroadcastReceiver();
		bRegister = registerReceiver(mInstalledBroadcastReceiver, filterInstalled) == null ? false : true;
		return bRegister;
	}

	/**
	 * 启动模拟器游戏
	 * 
	 * @param bRuningMark
	 *            true为开启新的游戏界面，false为恢复现有的游戏界面
	 */
	private void StartIntent(boolean bRuningMark) {
		try {
			Intent GameIntent = new Intent();
			// The target is the emulator's package and launcher activity from the XML, not
			// anything in this app.
			GameIntent.setComponent(new ComponentName(comp.GetPackageName(), comp.GetGameActivity()));
			if (bRuningMark == true/* 标识位为True，直接创建游戏activity页面 */) {
				Log.i(TAG, "开启新的游戏界面");
				GameIntent.setAction("android.intent.action.View");
				GameIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 在新的Task中启动游戏activity
				// Both branches add these flags; only the new-game branch adds NEW_TASK and the
				// ROM URI.
				GameIntent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
				// Builds the same path as Component.romFilePath_device; for a romFilePath of
				// "game.gba" the URI points to <external storage>/GameStorageDir/game.gba.
				String romPath_device = Environment.getExternalStorageDirectory() + "/GameStorageDir/"
						+ comp.GetRomFilePath();
				GameIntent.setData(Uri.fromFile(new File(romPath_device)));
			} else {
				Log.i(TAG, "恢复现有的游戏界面");
				GameIntent.setAction("android.intent.action.View");
				GameIntent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
			}
			startActivity(GameIntent);
		} catch (Exception e) {
			Log.i(TAG, e.getMessage());
			AlertDialogExit("StartIntent()", e);
		}
	}

	private void UIView() {
		WebView webView = new WebView(context);
		try {
			InputStream inputStream = getResources().getAssets().open("show.htm");
			// The buffer is sized from available() and filled by a single read before the HTML is
			// decoded as UTF-8.
			byte[] buffer = new byte[inputStream.available()];
			inputStream.read(buffer);
			inputStream.close();
			webView.loadDataWithBaseURL(null, EncodingUtils.getString(buffer, "UTF-8"), "text/html", "utf-8", null);
			setContentView(webView);
		} catch (Exception e) {
			AlertDialogExit("onCreate()", e);
			e.printStackTrace();
		}
	}

	private boolean UnRegisterBroadcastReceiver() {
		boolean bUnRegister = false;
		try {
			// A receiver is created only when the emulator was missing, so null means there is
			// nothing to unregister and the result is still true.
			if (mInstalledBroadcastReceiver != null) {
				unregisterReceiver(mInstalledBroadcastReceiver);
			}
			bUnRegister = true;
		} catch (Exception e) {
			bUnRegister = false;
		}
		return bUnRegister;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Toast.makeText(this, "木叶改，请关注", Toast.LENGTH_LONG).show();
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, which UIView calls next; in the
		// other order the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		UIView();
		try {
			Log.i(TAG, "1、a初始化组件类 ");
			// The Component constructor reads every field from the assets XML. It also creates the
			// storage directory that the ROM copy below writes into.
			comp = new Component("component_rom.xml");
			Log.i(TAG, "2、执行拷贝操作");
			// The ROM goes to shared storage and the emulator APK to private files; both target
			// paths come from Component.
			Thread thread_rom = GetCopyThread(comp.romFilePath, comp.romFilePath_device);// Rom
			Thread thread_emulator = GetCopyThread(comp.emulator, comp.emulator_device);// Emulator
			// run() executes each copy on the calling thread, so both files are written before the
			// existence checks; join returns at once on a thread that was never started.
			thread_rom.run();// 在当前线程中执行拷贝
			thread_emulator.run();
			thread_rom.join();
			thread_emulator.join();
			Log.i(TAG, "3、检查所需要的文件是否都拷贝成功");
			// A failed copy deletes its partial file, so a missing file here means that copy did
			// not complete.
			boolean EmulatorIsReady = CheckFileIsExistInDevice(comp.emulator_device);
			boolean RomIsReady = CheckFileIsExistInDevice(comp.romFilePath_device);
			if (EmulatorIsReady == true && RomIsReady == true) {
				Log.i(TAG, "3-1、拷贝成功!");
				Log.i(TAG, "4、判断是否安装过此款模拟器");
				// The installed check uses the emulator package from the XML, not this app's own
				// package name.
				IsEmulatorInstalled = CheckIsInstall(comp.GetPackageName());// 判断是否安装模拟器
				if (IsEmulatorInstalled == false) {
					Log.i(TAG, "4-1、此款模拟器未安装!");
					Log.i(TAG, "5-1、动态注册安装完成后的广播");
					boolean regis = RegisterBroadcastReceiver();// 注册安装完成后的广播
					if (regis == false) {
						Log.i(TAG, "5-2、注册Installed Broadcast Receiver失败!");
					} else {
						Log.i(TAG, "5-2、注册Installed Broadcast Receiver成功!");
					}
					// The installer is started from the APK copied into the app's private files, not
					// from assets, because the package installer needs a readable file path, and not
					// from shared storage, where another app could replace it before the user confirms.
					AlertDialogInstall(comp.emulator_device);// 安装游戏模拟器
				} else {
					Log.i(TAG, "4-1、此款模拟器已安装!");
					// When the emulator is already present, no receiver is registered and the game
					// starts at once.
					GotoGameActivity();
				}
			} else {
				Log.i(TAG, "3-1、拷贝失败!");
				AlertDialogExit("文件准备出错", "SD卡上未发现数据文件,拷贝出错!");
			}
		} catch (Exception e) {
			AlertDialogExit("onCreate()", e);
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering before super.onDestroy keeps the receiver from firing after the activity
		// is gone.
		UnRegisterBroadcastReceiver();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i(TAG, "------------------启动器已退至后台------------------");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Counts every resume, including the first one that comes straight after onCreate.
		ResumeCount++;// 重新进入onResume()计数++
		boolean IsEmulatorExist = CheckProcess_IsExists("com.fastemulator.gba:emulator");
		// comp is never null here, because the Component constructor catches its own errors and
		// onCreate always assigns the object.
		String packageName_Inject = comp.packageName_Inject;
		boolean IsInjectExist = CheckProcess_IsExists(packageName_Inject);
		Log.i(TAG, "CheckProcess_IsExists -> " + "com.fastemulator.gba:emulator");
		Log.i(TAG, "CheckProcess_IsExists -> " + packageName_Inject);
		Log.i(TAG, "ResumeCount=" + ResumeCount + ",IsInjectExist=" + IsInjectExist + ",IsEmulatorExist="
				+ IsEmulatorExist);
		// Resume handling applies only after the first resume, because the first onResume follows
		// onCreate, which already chose between installing and launching. With the launcher and
		// emulator processes both present, the existing game screen is brought back. If only the
		// launcher is present, a new game screen is created. If neither is present, both leave the
		// recent tasks and this activity closes.
		if (ResumeCount > 1 && IsInjectExist == true/* 启动器进程是否存在 */
				&& IsEmulatorExist == true/* 模拟器进程是否存在 */) {
			StartIntent(ResumeGame);
		}
		if (ResumeCount > 1 && IsInjectExist == true/* 启动器进程是否存在 */
				&& IsEmulatorExist == false/* 模拟器进程是否存在 */) {
			StartIntent(CreateGame);
		}
		if (ResumeCount > 1 && IsInjectExist == false/* 启动器进程是否存在 */
				&& IsEmulatorExist == false/* 模拟器进程是否存在 */) {
			CleanRecentlyTasks();
			finish();
		}
	}

	/**
	 * Settings read once from the assets XML in onCreate; the outer activity reads its fields
	 * directly and also through the getters.
	 */
	class Component {// 创建游戏组件类
		private String gameName = null;// 游戏名字
		private String emulator = null;// 模拟器apk文件名(在Assets中)
		private String romFilePath = null;// rom包路径 file:
		private String emulator_device = null;// 模拟器在应用私有目录中的路径
		private String romFilePath_device = null;// Rom包路径file:(RomFile在SDcard中)
		private String packageName_Inject = null;// 启动器自身的包名
		private String packageName_Emulator = null;// 模拟器所属包名package：
		private String lanucherActivity_Inject = null;
		private String lanucherActivity_Emulator = null;

		public Component(String componentFile) {// 创建Component实体

			Log.i(TAG, "2-1、Component()");

			try {// 获取component的xml的DOM对象
				InputStream inputStream = context.getAssets().open(componentFile);
				DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = builderFactory.newDocumentBuilder();
				Document document = builder.parse(inputStream);
				Element root = document.getDocumentElement();

				// Each field takes the first element with that tag; a missing tag makes item(0)
				// null, the exception is caught below, and the remaining fields stay null.
				gameName = root.getElementsByTagName("gameName").item(0).getTextContent();
				emulator = root.getElementsByTagName("emulator").item(0).getTextContent();
				romFilePath = root.getElementsByTagName("romFilePath").item(0)
						.getTextContent();
				// This app's own package name, taken from the context rather than the XML;
				// onResume uses it to look for the launcher process.
				packageName_Inject = getPackageName();
				packageName_Emulator = root.getElementsByTagName("packageName_Emulator").item(0).getTextContent();
				lanucherActivity_Inject = root.getElementsByTagName("lanucherActivity_Inject").item(0).getTextContent();
				lanucherActivity_Emulator = root.getElementsByTagName("lanucherActivity_Emulator").item(0)
						.getTextContent();

				// 创建gamePackage存放于SDcard中内部存储设备中
				String GameStorageDir = Environment.getExternalStorageDirectory() + "/GameStorageDir";
				// The folder is created here so that the ROM copy in onCreate has somewhere to
				// write.
				CreateGameStorageDirtory(GameStorageDir);

				// 得到RomFile在SDcard中及模拟器在应用私有目录中的路径
				emulator_device = getFilesDir() + "/" + emulator;
				// For a romFilePath of "game.gba" this gives <external
				// storage>/GameStorageDir/game.gba, the path StartIntent later puts in the intent.
				romFilePath_device = GameStorageDir + "/" + romFilePath;
				Log.i("kazenoko", "2-1-1、gameName:" + gameName + "\n\r" //
						+ "2-1-2、emulator:" + emulator + "\n\r" //
						+ "2-1-3、romFilePath:" + romFilePath + "\n\r" //
						+ "2-1-4、packageName_Inject:" + packageName_Inject + "\n\r" //
						+ "2-1-5、packageName_Emulator:" + packageName_Emulator + "\n\r" //
						+ "2-1-6、lanucherActivity_Inject:" + lanucherActivity_Inject + "\n\r" //
						+ "2-1-7、lanucherActivity_Emulator:" + lanucherActivity_Emulator + "\n\r" //
						+ "2-1-8、emulator_device:" + emulator_device + "\n\r" //
						+ "2-1-9、romFilePath_device:" + romFilePath_device);
			} catch (Exception e) {
				// Errors show the exit dialog instead of propagating, so onCreate carries on with
				// whatever fields were set before the failure.
				AlertDialogExit("Component()", e);
				e.printStackTrace();
			}
		}

		/**
		 * Returns the emulator's launcher activity, which StartIntent pairs with GetPackageName.
		 */
		public String GetGameActivity() {
			return lanucherActivity_Emulator;
		}

		/**
		 * Returns the emulator's package, not the launcher's, for both the installed check and the
		 * launch target.
		 */
		public String GetPackageName() {
			return packageName_Emulator;
		}

		/**
		 * Returns the ROM name relative to GameStorageDir, which StartIntent turns into a file
		 * URI.
		 */
		public String GetRomFilePath() {
			return romFilePath;
		}
	}

	private class InstalledBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			context.getPackageManager();
			// Any added package triggers this branch; the package name in the URI is not compared
			// with the emulator's.
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
				intent.getData().getSchemeSpecificPart();
				Toast.makeText(context, "恭喜,模拟器安装成功，记得回去关注UP主哦（比心）", Toast.LENGTH_SHORT).show();
				Log.i(TAG, "6、安装完成, action=" + intent.getAction());
				// Goes through the running-process check, so an emulator process that is already
				// in the foreground still asks whether to clear it first.
				GotoGameActivity();
			}
		}
	}

}
