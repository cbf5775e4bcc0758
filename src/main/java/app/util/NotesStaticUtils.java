/*
 * Static helpers shared across the notes app: pixel and time conversions, date formatting with an
 * optional Buddhist-year path (toBuddhistYear, then localizeThaiEra), system setting and package
 * lookups, broadcasts to widgets and other apps, parsing of the tagged note text, and image
 * decoding with thumbnail writing. Process-wide state is kept in the public static fields, which
 * other code reads and writes directly. Several getters fill a cache field on first use, such as
 * sIsMtkSolution, sRomVersion, sScreenSizeBucket and the layout widths. Thumbnails flow from a
 * createThumbPicture method through initLayoutSizes, which must run before those widths are
 * non-zero, into compressBitmap. compressBitmap picks decodeNormalPicture or a region decode with
 * addLongShotWatermark, and the result is then cropped and written as PNG. initFontScaleBig sets
 * sFontScale before the list item sizes that are derived from it, and
 * getSuperFontLayoutMultiLinesHeight runs it on demand.
 */
package app.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.hardware.display.DisplayManager;
import android.icu.text.DateFormat;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.FtBuild;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.os.StrictMode;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.LeadingMarginSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import com.vivo.notes.ComponentManager;
import com.vivo.notes.EditNote;
import com.vivo.notes.NotesApplication;
import com.vivo.notes.R;
import com.vivo.notes.span.NotesBulletSpan;
import com.vivo.notes.span.NotesCheckLeadingSpan;
import app.util2.ReflectionUtils;
import com.vivo.notes.widget.LinedEditText;

import app.bitmapcache.BitmapCacheHelper;
import app.distribution.StatsReporter;
import app.editor.EditAction;
import app.editor.NoteInfo;
import app.recorder.RecordSpan;
import app.span.OrderedListSpan;
import androidx.core.content.ContextCompat;
import table.TableUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DateFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every field here is static and has no synchronisation of its own; only initLayoutSizes and
 * createThumbPictureForListStampThumb lock the class, so those two methods exclude each other.
 */
public class NotesStaticUtils {
	public static int sHighlightColor = Color.parseColor("#fe0000");
	private static final String TAG = "StaticUtils";
	/**
	 * -1 means not yet computed; getScreenSizeBucket fills it on the first call and returns the
	 * cached value afterwards, even if the display later changes.
	 */
	public static int sScreenSizeBucket = -1;
	/**
	 * Overwritten by every isCloudSwitchOn call with the raw value it read, null included.
	 */
	public static String sCachedCloudSwitchValue = null;
	public static boolean sIsFlagDEnabled = false;
	public static boolean sIsFlagEEnabled = false;
	public static boolean sIsFlagFEnabled = false;
	
	public static int sCounter = 0;

	/**
	 * Height of a multi-line list item after font scaling; it is 0 until
	 * initListItemSuperFontLayout runs, and getSuperFontLayoutMultiLinesHeight treats any value at
	 * or below 0 as not ready.
	 */
	private static float sSuperFontLayoutMultiLinesHeight;

	/**
	 * Single-line counterpart, computed in the same pass but read directly, so it stays 0 until
	 * initFontScaleBig has run.
	 */
	public static float sSuperFontLayoutSingleLineHeight;

	public static int sUnusedWidthLimit;

	/**
	 * 保存笔记标题
	 */
	public static String sPendingNoteTitle;

	/**
	 * 保存笔记内容
	 */
	public static String sPendingNoteContent;

	/**
	 * Reciprocal ratios between the edit and share stamp widths, both set by initRatios and 0
	 * until then.
	 */
	public static float sRatioEditToShare = 0;
	public static float sRatioShareToEdit = 0;

	/**
	 * The content, widget and stamp widths below are all filled by initLayoutSizes, which
	 * recomputes them while any one of them is still 0.
	 */
	public static float sContentWidth = 0;

	public static float sContentHeight = 0;
	
	public static float sWidgetWidth = 0;

	public static float sStampThumbWidth = 0;

	/**
	 * compressBitmap treats an image whose scaled height passes this value as a long shot and
	 * decodes only a top region that scales to this height.
	 */
	public static int sMaxLongShotHeight = 4500;

	public static int sMaxPreviewWidth = 2000;

	/**
	 * Used instead of sMaxLongShotHeight as the long-shot threshold when the requested decode
	 * width is smaller than sContentWidth.
	 */
	public static int sHalfWidgetMaxHeight = 2250;// switch longShot resource to half for widget

	public static int sMaxTagLimit = 10;

	public static String sAboveSuffix = "_ABOVE";
	public static String sBelowSuffix = "_BELOW";

	/**
	 * 0 means unread; getRomVersion caches the parsed version here, but leaves it at 0 when the
	 * property holds no version.
	 */
	public static float sRomVersion = 0;
	
	public static boolean sHasFlagW = false;

	public static boolean sIsFeatureXEnabled = true;

	public static boolean sIsFeatureYEnabled = true;

	public static boolean sIsFeatureZEnabled = false;

	public static int sLastStateA = -1;
	public static int sStateB = 0;
	public static int sStateC = 1;
	public static int sStateD = -1;
	public static int sStateE = -1;

	public static boolean sIsFlagFOn = true;
	public static boolean sIsFlagGOn = false;
	public static int sMaxPendingHeight = 1200;
	public static int sMaxDecodeHeight = 4500;
	
	public static boolean sIsFlagJOn = true;
	private static String sCachedRomName = null;

	public static boolean sIsFlagLOn = false;

	/**
	 * Tri-state cache for isMtkSolution: -1 unread, 0 false, 1 true.
	 */
	public static int sIsMtkSolution = -1;

	/**
	 * Set by initNightMode; the two reflective night-mode switches do nothing while it is false.
	 */
	public static boolean sIsNightMode = false;

	/**
	 * Font scale used by the list item sizing; 1.0 until initFontScaleBig reads the system value.
	 */
	public static float sFontScale = 1.0f;

	public static boolean sIsSecretPasswordOpen = false;

	public static long sLastEventTime = 0;
	public static boolean sLocalModifiedFlag = false;
	public static boolean sPendingFlag = false;
	public static boolean sIsFlagROn = false;
	public static boolean sIsFlagSOn = false;
	private static boolean sIsFlagTOn = false;
	public static boolean sIsUserExperiencePlanOpen = false;
	public static boolean sIsToNotificationSettings = false;
	public static boolean sIsScreenOff = false;
	public static boolean sIsHomeKeyPressed = false;
	public static boolean sIsNoteChooserActivityFocus = false;
	/**
	 * Set by the agreement check when the privacy agreement changed and must be shown again;
	 * cleared when the user agrees.
	 */
	public static boolean sNeedAgreementUpdate = false;
	/**
	 * Editor cursor offset kept while the scanner runs; its text goes there when the editor has no
	 * selection. -1 when unset.
	 */
	public static int sScannerSelectionStart = -1;
	/**
	 * Set 300 ms after the home or recent-apps key was pressed in an editor.
	 */
	public static boolean sKeyEventHandled = false;
	/**
	 * An encrypted note left with the home key is to be locked again when its editor comes back.
	 */
	public static boolean sNeedLockOnResume = false;
	/**
	 * Cleared once the note password check has ended, passed or cancelled.
	 */
	public static boolean sPasswordVerifying = false;
	/**
	 * Set when an editor opened from an alarm screen is closed back to it.
	 */
	public static boolean sFinishFromAlarm = false;
	/**
	 * Cleared once a note made from a widget's configuration has been handed to that widget.
	 */
	public static boolean sWidgetPending = false;
	public static int sMaxRecordCount = 9999;
	/**
	 * isSpecialApi33Enabled also requires the device to run API 33 or later, so setting this alone
	 * has no effect on older builds.
	 */
	public static boolean sIsApi33Allowed = false;
	/**
	 * List item text size after font scaling; 17 until initListItemSuperFontSize runs, and capped
	 * at 25 after that.
	 */
	public static float sListItemSuperFontSize = 17.0f;
	/**
	 * Set once the widget note data has been read; until then a recolour broadcast reloads it.
	 */
	public static boolean sNoteDataLoaded = false;

	/**
	 * Time of the last click that isFastClick accepted; -1 makes the next click count as slow
	 * because it is far from any real timestamp.
	 */
	private static long sLastClickTime = -1;
	/**
	 * logTimeSpent and resetTimer return at once while this is false.
	 */
	private static boolean sIsTimingLogEnabled = false;
	/**
	 * Reference point for logTimeSpent; each log moves it forward, so the next log shows the time
	 * since the previous one.
	 */
	private static long sLastTimingMillis = System.currentTimeMillis();

	/**
	 * Regex alternation of the markers that countImageParts strips. The NoteInfo and TableUtils
	 * constants are joined in as written, so they are read as regex, and a lone newline and a
	 * single space are among the alternatives.
	 */
	private static String sAbandonedTagPattern = "_TAG_OF_NORMAL_|" + NoteInfo.BULLET_FILLED + "|" + NoteInfo.BULLET_EMPTY
			+ "|__END_OF_CONTENT__|__RECORD__|\u200b|\u25c0 | \u25b6| \u2a3c|\u2a3d |" + TableUtils.CELL_SEPARATOR + "|"
			+ TableUtils.ROW_SEPARATOR + "|" + TableUtils.NEWLINE_CHAR + "|\n| ";

	/**
	 * Read through isSaveEnabledFlag; true until setSaveEnabled(false) is called.
	 */
	private static boolean sIsSaveEnabled = true;

	public static boolean isSaveEnabledFlag() {
		return sIsSaveEnabled;
	}


	public static void setSaveEnabled(boolean enabled) {
		sIsSaveEnabled = enabled;
	}

	public static String nullToEmpty(String str) {
		// Only null is mapped; an empty or blank string comes back as it is.
		if (null == str) {
			return "";
		}
		return str;
	}

	/*
	 * 将dip转为PX
	 */
	public static int dpToPx(Context context, float dip) {
		float density = context.getApplicationContext().getResources().getDisplayMetrics().density;
		// Adds 0.5 before truncating, so positive values round to the nearest pixel: 10 dp at
		// density 2.75 is 27.5, plus 0.5, which truncates to 28.
		return (int) (dip * density + 0.5f);
	}

	/*
	 * 将dip转为PX
	 */
	public static int dpToPxInt(Context context, int dip) {
		float density = context.getApplicationContext().getResources().getDisplayMetrics().density;
		// Same rounding as dpToPx; the int input is widened to float before the multiply.
		return (int) (dip * density + 0.5f);
	}

	public static void initFontScaleBig() {
		try {
			// The system font_scale setting is read directly; when it is missing the call throws,
			// and the configuration's fontScale is used instead, floored at 0.
			sFontScale = Settings.System.getFloat(NotesApplication.getInstance().getContentResolver(), "font_scale");
		} catch (Exception e) {
			LogUtils.error(TAG, "<initFontScaleBig> exception, " + e.toString());

			Configuration config = NotesApplication.getInstance().getResources().getConfiguration();
			if (config != null) {
				sFontScale = Math.max(config.fontScale, 0);
				LogUtils.debug(TAG, "<initFontScaleBig> getFontSize(), sSuperBigFontScale " + sFontScale);
			}
		}

		// Both derived sizes read sFontScale, so they must run after it is set; if the
		// configuration was null, they use whatever scale was stored before.
		initListItemSuperFontSize();
		initListItemSuperFontLayout();
	}

	/*
	 * 利用反射调用View的setNightMode
	 */
	public static void switchViewNightMode(View v, int nightMode) {
		// Runs only while sIsNightMode is set. The hidden setNightMode(int) is looked up on View
		// from Q onward and on an older base view class before that; any lookup or invoke failure
		// is logged and the view is left as it is.
		try {
			if (sIsNightMode) {
				Class<?> mClazz = Class.forName(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? "android.view.View" : "android.view.VivoBaseView");
				Method nightModeMethod = mClazz.getDeclaredMethod("setNightMode", new Class[] {
						int.class
				});
				nightModeMethod.setAccessible(true);
				nightModeMethod.invoke(v, new Object[] {
						nightMode
				});

			}
		} catch (Exception e) {
			LogUtils.errorWithThrowable(TAG, "switchNightmode FAILED! Exception!", e);
		}
	}

	/*
	 * 利用反射调用Canvas的setNightMode
	 */
	public static void switchCanvasNightMode(Canvas canvas, int nightMode) {
		// Same pattern as switchViewNightMode, applied to the hidden base canvas class; it also
		// acts only in night mode and swallows failures.
		try {
			if (sIsNightMode) {
				Method nightModeMethod = Class.forName("android.graphics.BaseCanvas").getDeclaredMethod("setNightMode",
						int.class);
				nightModeMethod.setAccessible(true);
				nightModeMethod.invoke(canvas, nightMode);
			}
		} catch (Exception e) {
			LogUtils.errorWithThrowable(TAG, "switchCanvasNightmode FAILED! Exception!", e);
		}
	}

	/**
	 * 判断打开夜间模式开关,判断条件为 Settings.System.vivo_nightmode_used
	 * 
	 * @return ---
	 */
	public static boolean initNightMode() {
		try {
			// True only when the setting is exactly 1; a missing setting throws, lands in the
			// catch and leaves night mode off.
			sIsNightMode = (1 == Settings.System.getInt(NotesApplication.getInstance().getContentResolver(),
					"vivo_nightmode_used"));
		} catch (Exception e) {
			sIsNightMode = false;
			LogUtils.errorWithThrowable(TAG, "---initNightMode Exception !---", e);
		}

		return sIsNightMode;
	}

	public static void initSecretPasswordOpen() {
		try {
			// The default is 1 when the setting is absent, so a missing setting counts as open,
			// and any value other than 0 is open. On an exception the previous value is kept.
			int secretPasswordType = Settings.Secure.getInt(NotesApplication.getInstance().getContentResolver(),
					"secret_password_type", 1);
			sIsSecretPasswordOpen = (secretPasswordType != 0);
			LogUtils.debug(TAG, "<initIsSecretPasswordOpen> sIsSecretPasswordOpen " + sIsSecretPasswordOpen
					+ ", secretType " + secretPasswordType);

		} catch (Exception e) {
			LogUtils.error(TAG, "<initIsSecretPasswordOpen> e, " + e.toString());
		}

	}

	public static void initUeipOpen() {
		try {
			// The default is 0 and only the value 1 turns the plan on, so a missing setting or any
			// other value means off.
			int ueipOpenValue = Settings.System.getInt(NotesApplication.getInstance().getContentResolver(),
					"user_experience_improve_plan", 0);
			sIsUserExperiencePlanOpen = (ueipOpenValue == 1);
			LogUtils.debug(TAG, "<initUEIPOpen> mIsOpenUserExperienceImprovePlan " + sIsUserExperiencePlanOpen
					+ ", ueipOpenValue " + ueipOpenValue);
		} catch (Exception e) {
			LogUtils.errorWithThrowable(TAG, "<initUEIPOpen> Exception", e);
		}
	}

	/*
	 * 毫秒转为 分:秒
	 */
	public static String formatDurationMinSec(int millis) {
		// Whole seconds only, and minutes are not wrapped into hours: 3,725,000 ms is 3725 s,
		// which formats as 62:05.
		int totalSeconds = millis / 1000;
		int minutes = totalSeconds / 60;
		int seconds = totalSeconds % 60;
		return String.format("%02d:%02d", minutes, seconds);
	}

	/*
	 * 毫秒转为 时:分:秒
	 */
	public static String formatDurationHms(int millis) {
		// Same truncation with hours added: 3,725,000 ms is 3725 s and 62 min, formatted as
		// 01:02:05. String.format uses the default locale, so the digit shapes follow it.
		int totalSeconds = millis / 1000;
		int totalMinutes = totalSeconds / 60;
		int hours = totalMinutes / 60;
		int seconds = totalSeconds % 60;
		int minutes = totalMinutes % 60;
		return String.format("%02d:%02d:%02d", hours, minutes, seconds);
	}

	public static void drawBitmapIfNotNull(Canvas canvas, Bitmap bitmap, float left, float top, Paint paint) {
		// Lets callers pass a bitmap that failed to load without checking it first.
		if (bitmap == null) {
			return;
		}
		canvas.drawBitmap(bitmap, left, top, paint);
	}

	public static void notifyLauncherWidgetUpdate(Context context) {
		// The broadcast is limited to the home app found by getHomePackageName, so only that
		// launcher receives the widget update action.
		Context appContext = context.getApplicationContext();
		Intent intent = new Intent();
		intent.setAction("android.widget.action.WIDGET_UPDATE");
		intent.setPackage(getHomePackageName(appContext));
		appContext.sendBroadcast(intent);
	}

	public static void notifySpecificWidgetUpdate(Context context, int widgetId) {
		Context appContext = context.getApplicationContext();
		Intent intent = new Intent();
		intent.setAction("android.widget.action.WIDGET_UPDATE");
		// The extras mark a single-widget refresh; the broadcast goes only to the fixed notes
		// package, not to the launcher.
		intent.putExtra("isUpdateSpecificWidget", true);
		intent.putExtra("widgetId", widgetId);
		intent.setPackage("com.vivo.notes");
		appContext.sendBroadcast(intent);
	}

	public static void notifyAllWidgetsUpdate(Context context) {
		Context appContext = context.getApplicationContext();
		Intent notesIntent = new Intent();
		Intent dreamNoteIntent = new Intent();
		Intent launcherIntent = new Intent();
		// The same action is sent three times, each copy limited to one package: the notes
		// package, a second notes package and the current home app.
		notesIntent.setAction("android.widget.action.WIDGET_UPDATE");
		dreamNoteIntent.setAction("android.widget.action.WIDGET_UPDATE");
		launcherIntent.setAction("android.widget.action.WIDGET_UPDATE");
		notesIntent.setPackage("com.vivo.notes");
		dreamNoteIntent.setPackage("com.vivo.dream.note");
		launcherIntent.setPackage(getHomePackageName(appContext));
		appContext.sendBroadcast(notesIntent);
		appContext.sendBroadcast(dreamNoteIntent);
		appContext.sendBroadcast(launcherIntent);
	}

	public static String exchangeVivoBrand(String inStr) {
		// Rewrites only on an overseas ROM; the two spellings in the pattern are replaced with
		// Build.BRAND wherever they appear, and other casings are left alone.
		if (isOverseasRom()) {
			String brand = Build.BRAND;
			String outStr = inStr.replaceAll("vivo|Vivo", brand);
			LogUtils.debug(TAG, "<exchangeVivo2IqooBrand> str:" + outStr + " oriStr:" + inStr + " brand:"
					+ brand);
			inStr = outStr;
		}
		return inStr;
	}

	public static String formatIcuTime(long timeMillis) {
		// The pattern is passed as an ICU skeleton, so the locale decides the order and separators
		// of the year, full month, day, 24-hour time with seconds and full weekday.
		String icuTime = DateFormat.getPatternInstance("yyyyMMMMdHH:mm:ssEEEE", Locale.getDefault())
				.format(Long.valueOf(timeMillis));
		LogUtils.debug(TAG, "icuTime = " + icuTime);
		return icuTime;
	}

	public static boolean isActivityTop(Context context, String... classNames) {
		ActivityManager manager = (ActivityManager) context.getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		boolean isTop = true;
		// Only the most recent task is checked, and the match is a substring test on its top
		// activity's class name, so any given name that is part of that class name counts.
		List<ActivityManager.RunningTaskInfo> runningTasks = manager.getRunningTasks(1);
		if (runningTasks != null && runningTasks.size() > 0) {
			ActivityManager.RunningTaskInfo info = runningTasks.get(0);
			if (info != null) {
				String className = info.topActivity.getClassName();
				// With no class names the loop never runs and the result is false, not the true
				// the variable started with.
				isTop = false;
				for (String name : classNames) {
					if (className.contains(name)) {
						isTop = true;
						break;
					}
				}
				LogUtils.debug(TAG, "---isActivityTop---isTop=" + isTop);
				return isTop;
			}
		}
		// A missing task list or a null first entry also gives false.
		return false;
	}

	public static void updateShortcuts(final Context context) {
		LogUtils.error(TAG, "updateShortsCut: ");
		// The work runs on the shared pool; the shortcut is published only when the
		// device_provisioned global setting is 1, and any failure is logged.
		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				try {
					int deviceProvisioned = Settings.Global.getInt(context.getContentResolver(), "device_provisioned", 0);
					LogUtils.info(TAG, "updateShortsCut: deviceProvisioned = " + deviceProvisioned);
					if (deviceProvisioned == 1) {
						updateShortcutInner(context);
					}
				} catch (Exception e) {
					LogUtils.errorWithThrowable(TAG, "tryUpdateShortcut: ", e);
				}
			}
		});
	}

	private static void updateShortcutInner(Context context) {
		LogUtils.debug(TAG, "updateShortsCutInner");
		// Publishes one dynamic shortcut with the fixed id createNotes; setDynamicShortcuts
		// replaces the app's whole dynamic set, so repeated calls keep it at this one entry.
		ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
		List<ShortcutInfo> shortcuts = new ArrayList<>();
		Intent intent = new Intent(context, EditNote.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("isFromNewNote", true);
		bundle.putLong("folderid", 0L);
		intent.putExtras(bundle);
		intent.setAction(EditAction.ACTION_ADD);
		intent.setClass(context, EditNote.class);
		intent.putExtra("come_from", "com.notes.home");
		// NEW_TASK with CLEAR_TASK makes the shortcut start the editor in a fresh task, dropping
		// any activities already in that task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		shortcuts.add(new ShortcutInfo.Builder(context, "createNotes").setShortLabel(context.getString(2131755216))
				.setLongLabel(context.getString(2131755216)).setIcon(Icon.createWithResource(context, 2131232119))
				.setIntent(intent).build());
		// getSystemService can return null for this service class, in which case publishing is
		// skipped.
		if (shortcutManager != null) {
			shortcutManager.setDynamicShortcuts(shortcuts);
		}
	}

	/**
	 * 读取应用或Activity的meta-data, type: 0 int, 1 String, 2 boolean, 3 float
	 */
	public static Object getAppMetaData(Context context, String packageName, String activityName, String key,
			int type) {
		// A non-null activityName reads that activity's meta-data from the component
		// packageName/activityName; otherwise the application's meta-data is read. The type code
		// picks the Bundle getter, so a missing key yields its default, boxed: 0, null, false or
		// 0.0f. An unknown type code or a missing package gives null.
		Object value = null;
		if (context == null) {
			LogUtils.debug(TAG, "getAppMetaData : context is null");
			return null;
		}
		try {
			Bundle metaData = null;
			if (activityName != null) {
				ActivityInfo activityInfo = context.getApplicationContext().getPackageManager()
						.getActivityInfo(new ComponentName(packageName, activityName), PackageManager.GET_META_DATA);
				if (activityInfo != null) {
					metaData = activityInfo.metaData;
				}
			} else {
				ApplicationInfo applicationInfo = context.getApplicationContext().getPackageManager()
						.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
				if (applicationInfo != null) {
					metaData = applicationInfo.metaData;
				}
			}
			if (metaData != null) {
				switch (type) {
					case 0:
						value = metaData.getInt(key);
						LogUtils.debug(TAG, "getAppMetaData : msg=" + value);
						break;
					case 1:
						value = metaData.getString(key);
						LogUtils.debug(TAG, "getAppMetaData : msg=" + value);
						break;
					case 2:
						value = metaData.getBoolean(key);
						LogUtils.debug(TAG, "getAppMetaData : msg=" + value);
						break;
					case 3:
						value = metaData.getFloat(key);
						LogUtils.debug(TAG, "getAppMetaData : msg=" + value);
						break;
					default:
						LogUtils.debug(TAG, "getAppMetaData : default");
						break;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			LogUtils.errorWithThrowable(TAG, "getAppMetaData NameNotFoundException:", e);
		}
		return value;
	}

	public static boolean isBlankSequence(CharSequence content) {
		// Null and empty both count as blank before the text check runs.
		if (content != null && content.length() != 0) {
			return isBlankText(content.toString());
		}
		return true;
	}

	public static boolean isBlankText(String content) {
		if (TextUtils.isEmpty(content)) {
			return true;
		}
		// Spaces, newlines, zero-width spaces and both bullet markers are removed, and the bullet
		// constants enter the regex as written. Tabs and other whitespace are kept, so a tab-only
		// string is not blank.
		return TextUtils.isEmpty(content.replaceAll(" |\n|\u200b|" + NoteInfo.BULLET_EMPTY + "|" + NoteInfo.BULLET_FILLED, ""));
	}

	public static int getAppVersionCode(Context context, String packageNameParam) {
		// Two failure codes: -100 for a null context and -1 when the package is not installed.
		if (context == null) {
			LogUtils.debug(TAG, "getAppVersionCode : context is null");
			return -100;
		}
		int versionCode = -1;
		try {
			PackageInfo packageInfo = context.getApplicationContext().getPackageManager()
					.getPackageInfo(packageNameParam, 0);
			if (packageInfo != null) {
				versionCode = packageInfo.versionCode;
				LogUtils.debug(TAG, "<getAppVersionCode> pkgName=" + packageNameParam + ", verCode=" + versionCode);
			}
		} catch (PackageManager.NameNotFoundException e) {
			LogUtils.errorWithThrowable(TAG, "getAppVersionCode NameNotFoundException:", e);
		}
		return versionCode;
	}

	/**
	 * 获取应用程序的版本名称---
	 * 
	 * @param context ---
	 * @return String ---
	 */
	public static String getAppVersionName(Context context, String packageNameParam) {
		// Failures differ by cause: an empty string for a null context, and null when the package
		// is missing or has no version name.
		if (context == null) {
			LogUtils.debug(TAG, "getAppVersionCode : context is null");
			return "";
		}
		String versionName = null;
		try {
			// 获取packagemanager的实例
			PackageInfo packageInfo = context.getApplicationContext().getPackageManager()
					.getPackageInfo(packageNameParam, 0);
			if (packageInfo != null) {
				versionName = packageInfo.versionName;
				LogUtils.debug(TAG, "getAppVersionName : versionName=" + versionName);
			}
		} catch (PackageManager.NameNotFoundException e) {
			LogUtils.errorWithThrowable(TAG, "getAppVersionName NameNotFoundException:", e);
		}
		return versionName;
	}

	public static Bitmap getBitmapFromDrawable(Context context, int drawableId) {
		Bitmap bitmap = null;
		try {
			// The bitmap takes the drawable's intrinsic size; a drawable without one reports -1,
			// createBitmap throws, and the catch returns null.
			Drawable drawable = context.getDrawable(drawableId);
			bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		} catch (Exception e) {
			LogUtils.error(TAG, "getBitmapFromDrawable FAILED!" + e);
		}
		return bitmap;
	}

	public static String getDateFormatPattern(Context context) {
		// Worked example: the system pattern d/M/y becomes d/M/yyyy, then dd/M/yyyy, then
		// dd/MM/yyyy, and finally dd.MM.yyyy once dashes and slashes turn into dots. Each widening
		// is skipped if the doubled letter already appears anywhere in the pattern.
		String pattern = ((SimpleDateFormat) android.text.format.DateFormat.getDateFormat(context)).toPattern()
				.trim();
		if (pattern == null || pattern.equals("")) {
			pattern = "yyyy.M.d"; // 默认
		}
		
		if (pattern.contains("y") && !pattern.contains("yy")) { // 不支持年份的单个y
			pattern = pattern.replaceAll("y", "yyyy");
		}
		
		if (pattern.contains("d") && !pattern.contains("dd")) { // 不支持日期的单个d
			pattern = pattern.replaceAll("d", "dd");
		}

		if (pattern.contains("M") && !pattern.contains("MM")) { // 不支持月份的单个M
			pattern = pattern.replaceAll("M", "MM");
		}

		pattern = pattern.replaceAll("-", ".");
		pattern = pattern.replaceAll("/", ".");
        // With the calendar switch on, any run of y is forced to four letters. getNoteDateString
        // compares the result against yyyy.MM.dd and MM.dd.yyyy exactly.
        return isCloudSwitchOn(context) ? pattern.replaceAll("y+", "yyyy") : pattern;
    }

    public static boolean isCloudSwitchOn(Context context) {
        // Compares the raw string value taken from the application; only "1" is on, so null, empty
        // or any other value is off.
        String value = NotesApplication.getInstance().getUseThaiCalendarSettingsValue();
        sCachedCloudSwitchValue = value;

        return "1".equals(value);
    }
	
	/**
	 * mtk方案返回true。
	 * 
	 * @return
	 */
	public static boolean isMtkSolution() {
		// The system property is read once per process; later calls answer from the cached flag.
		if (sIsMtkSolution == -1) { // 尚未初始化，先初始化
			if ("MTK".equals(SystemProperties.get("ro.vivo.product.solution"))) {
				sIsMtkSolution = 1;
				return true;
			} else {
				sIsMtkSolution = 0;
				return false;
			}
		} else {
			return sIsMtkSolution == 1;
		}
	}

	public static boolean areNotificationsEnabled(String pkgName) {
		// True is returned whenever the check itself fails, so callers treat an unknown state as
		// enabled.
		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            try {
				NotificationManager mNotificationManager = (NotificationManager) NotesApplication.getInstance().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                // From N on, the answer comes from NotificationManager for this app, and pkgName
                // is used only in the older branch. The method is invoked twice, once for the log
                // line and once for the result.
                Method mMethod = NotificationManager.class.getDeclaredMethod("areNotificationsEnabled");
				LogUtils.debug(TAG, "NotificationsEnabledForPackage in NorNLater SUCCESS!" + (boolean) mMethod.invoke(mNotificationManager));
                return (boolean) mMethod.invoke(mNotificationManager);
            } catch (Exception e) {
				LogUtils.errorWithThrowable(TAG, "NotificationsEnabledForPackage FAILED! Exception", e);
				return true;
            }
        } else {
			try {
				Object object = NotesApplication.getInstance().getApplicationContext().getSystemService(Context.APP_OPS_SERVICE);
				Class appOpsClass =  Class.forName(AppOpsManager.class.getName());
				// Before N, App Ops is asked about the post-notification op for this app's uid and
				// pkgName, and a mode of 0 means allowed. The static field is read with Field.get,
				// whose argument is ignored for static fields.
				Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow",new Class[]{Integer.TYPE,Integer.TYPE,String.class});
				Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

				int value = (Integer) opPostNotificationValue.get(Integer.class);

                int uid = NotesApplication.getInstance().getApplicationContext().getApplicationInfo().uid;
				LogUtils.debug(TAG, "NotificationsEnabledForPackage in M");
                return ((Integer) checkOpNoThrowMethod.invoke(object, new Object[]{value,uid,pkgName}) == 0);
            }catch (Exception e){
                return true;
            }
        }
    }
	
	/**
	 * 计算匹配正则,parsedData中总匹配项个数
	 * 
	 * @param parsedData
	 * @param regex
	 * @return
	 */
	public static int countMatches(String parsedData, String regex) {
		int count = 0;
		// Counts non-overlapping matches and compiles the regex on each call: aaaa with aa gives
		// 2. A regex that can match empty also counts the empty matches, so an empty regex on ab
		// gives 3.
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(parsedData);
		while (matcher.find()) {
			count++;
		}
		return count;
	}

	/*
	 * 判断当前系统是否为海外版
	 * @return boolean
	 */
	public static boolean isOverseasRom() {
		// Read on every call with no caching; only the exact value yes means overseas, and a
		// missing property falls back to no.
		String nationValue = SystemProperties.get("ro.vivo.product.overseas", "no");//overseas, 值yes在海外，值no在国内
		if (nationValue.equals("yes")) {
			return true;
		} else {
			return false;
		}
	}

	public static String formatLocaleDate(Context context, long dateTimeMS) {
		String localeDateStr = null;
		SimpleDateFormat simpleDateFormat;
		// French and Norwegian Bokmål get day-first orders and every other language gets
		// year-first; the formatter uses the default time zone, and the string then goes through
		// toBuddhistYear.
		if ("fr".equals(Locale.getDefault().getLanguage())) {
			simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
		} else if ("nb".equals(Locale.getDefault().getLanguage())) {
			simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy");
		} else {
			simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		}
		Date date = new Date(dateTimeMS);
		localeDateStr = simpleDateFormat.format(date);

		return toBuddhistYear(context, localeDateStr);
	}

    /*
     * 泰语环境下将公元纪年标记替换为佛历标记
     */
    public static String localizeThaiEra(String date) {
        if (Locale.getDefault().getLanguage().equals("th"))
        {
            // date-诸如"ส.ค. 12, 2016 6:05 pm, ค.ศ. 2016"的字符串
            date = date.replace("ค.ศ.", "พ.ศ.");
        }
        // Only the era label changes here; the year number is shifted in toBuddhistYear, which
        // calls this as its last step.
        return date;

    }

	/**
	 * 将"2014/12/25"转换成 Date
	 * 
	 * @param date 包含年月日的字符串
	 * @return  ---
	 */
	public static Date parseCompleteDate(String date) {
		Date parsedDate = null;
		// SimpleDateFormat is lenient by default, so out-of-range fields roll over: 2014/13/01
		// parses as 2015/01/01. Text that fails to parse gives null.
		SimpleDateFormat dbDateFormat = new SimpleDateFormat("yyyy/MM/dd");

		try {
			parsedDate = dbDateFormat.parse(date);
		} catch (ParseException e) {
			LogUtils.errorWithThrowable(TAG, "---getCompleteDate Exception !---", e);
		}

		return parsedDate;
	}

	public static boolean isRom11OrLater() {
		return FtBuild.getRomVersion() >= 11.0F;
	}

	/**
	 * checkSpanLimit: 录音span达到50个时提示并返回true，否则返回false
	 */
	public static boolean checkSpanLimit(Activity activity, Context context, LinedEditText recordView) {
		// A null context or view means no check and false.
		if ((context == null) || (recordView == null)) {
			return false;
		}
		// Counts every RecordSpan over the whole text; at 50 or more the limit message is shown as
		// a snackbar and the method returns true.
		RecordSpan[] recordSpans = recordView.getEditableText().getSpans(0, recordView.getText().length(),
				RecordSpan.class);
		if (null != recordSpans) {
			int recordCount = recordSpans.length;

			if (recordCount >= 50) {

				String spaceLimitMsg = context.getResources().getString(R.string.space_limit_alert_body);

				ActivityTracker.showSnackbar(spaceLimitMsg);

				return true;
			}
		}
		return false;

	}

	/*
	 * 将"yyyy-MM-dd HH:mm:ss"格式的时间字符串转换为毫秒数，失败返回-1
	 */
	public static long convertTimeStringToMillis(String time) {
		long currentTime, date;
		// Parsed in the default time zone; a null, malformed or empty string ends in the catch and
		// returns -1.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			currentTime = simpleDateFormat.parse(time).getTime();
			date = currentTime;
			LogUtils.debug(TAG, "---convert " + time + " to " + date);
		} catch (Exception e) {
			date = -1;
			LogUtils.errorWithThrowable(TAG, "---convertTimeStringToTimeMillis FAILED! Exception!---", e);
		}
		return date;
	}

	/*
	 * 将dateString的yyyyMMdd形式变为各地区对应的格式
	 */

	public static String getNoteDateString(Context context, String dateString) {
		// The pattern is computed before the length guard runs. Null, empty or fewer than 8
		// characters give an empty string.
		String dateFormat = getDateFormatPattern(context);
		if (dateString == null || dateString.isEmpty() || dateString.length() < 8) {
			LogUtils.debug(TAG, "--getNoteDateString-- : date=" + dateString);
			return "";
		}

		String newString = null;
		// Worked example for 20161225: the pattern yyyy.MM.dd gives 2016-12-25, MM.dd.yyyy gives
		// 12-25-2016, and any other pattern gives 25-12-2016. The output uses dashes although the
		// patterns use dots, and only the first eight characters are read.
		if (dateFormat.equals("yyyy.MM.dd")) {
			newString = dateString.substring(0, 4) + "-" + dateString.substring(4, 6) + "-"
					+ dateString.substring(6, 8);
		} else {
			if (dateFormat.equals("MM.dd.yyyy")) {
				newString = dateString.substring(4, 6) + "-" + dateString.substring(6, 8) + "-"
						+ dateString.substring(0, 4);
			} else {
				newString = dateString.substring(6, 8) + "-" + dateString.substring(4, 6) + "-"
						+ dateString.substring(0, 4);
			}
		}
		return toBuddhistYear(context, newString);
	}

	public static void logTimeSpent(String tag, String string) {
		if (!sIsTimingLogEnabled) {
			return;
		}
		long currentMillis = System.currentTimeMillis();
		LogUtils.debug(TAG, tag + " " + string + " handle time " + (currentMillis - sLastTimingMillis) + "ms");
		sLastTimingMillis = currentMillis;
	}

	public static void resetTimer() {
		if (!sIsTimingLogEnabled) {
			return;
		}
		sLastTimingMillis = System.currentTimeMillis();
	}

	public static boolean isApplicationInstalled(String packageName) {
		// Empty or null names are not looked up; a missing package is logged as an error and gives
		// false.
		if (TextUtils.isEmpty(packageName)) {
			return false;
		}
		PackageInfo packageInfo;
		try {
			packageInfo = NotesApplication.getInstance().getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			LogUtils.errorWithThrowable(TAG, "---checkApplicationInstalled Exception !---", e);
			packageInfo = null;
		}
		return packageInfo != null;
	}

	public static String formatTimeString(Context context, String dateTimeMS) {
		// The string must hold decimal epoch milliseconds, because Long.parseLong throws on
		// anything else and the exception reaches the caller. The 12- or 24-hour flag follows the
		// user's system setting.
		return DateUtils.formatDateTime(context, Long.parseLong(dateTimeMS),
				android.text.format.DateFormat.is24HourFormat(context)
						? DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_24HOUR
						: DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_12HOUR);
	}

	public static String getDefaultHomePackageName() {
		// Resolves HOME with MATCH_DEFAULT_ONLY. When no default launcher is set, the resolver
		// activity is returned instead, so the package can be the system one; any exception leaves
		// an empty string.
		String homePackage = "";
		try {
			Intent defaultHomeIntent = new Intent(Intent.ACTION_MAIN);
			defaultHomeIntent.addCategory(Intent.CATEGORY_DEFAULT);
			defaultHomeIntent.addCategory(Intent.CATEGORY_HOME);
			ResolveInfo ri = NotesApplication.getInstance().getPackageManager().resolveActivity(defaultHomeIntent, PackageManager.MATCH_DEFAULT_ONLY);
			homePackage = ri.activityInfo.packageName;
		} catch (Exception exception) {
			LogUtils.errorWithThrowable(TAG, "---getDefaultHomePackageName Exception !---", exception);
		}
		return homePackage;
	}

	public static String getHomePackageName(Context context) {
		// Resolves without MATCH_DEFAULT_ONLY. A null activity info, or the system package android
		// that comes back when no default is chosen, both fall back to the launcher3 package name.
		Intent homeIntent = new Intent(Intent.ACTION_MAIN);
		homeIntent.addCategory(Intent.CATEGORY_HOME);
		ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(homeIntent, 0);
		ActivityInfo activityInfo = resolveInfo.activityInfo;
		if (activityInfo == null) {
			return "com.android.launcher3";
		}
		if (activityInfo.packageName.equals("android")) {
			return "com.android.launcher3";
		}
		return resolveInfo.activityInfo.packageName;
	}

	public static long parseUriId(Uri uri) {
		// -100 marks a null uri. ContentUris.parseId returns -1 for a uri without a last segment
		// and throws NumberFormatException when that segment is not a number.
		long id = -100;
		if (uri != null) {
			LogUtils.debug(TAG, "uri=" + uri);
			id = ContentUris.parseId(uri);
		}
		return id;
	}

	public static boolean isHomePackage(String pastPkg) {
		// Empty input gives false without any lookup; otherwise the default home package is
		// resolved again on each call.
		if (TextUtils.isEmpty(pastPkg)) {
			return false;
		}
		String current = getDefaultHomePackageName();
		LogUtils.debug(TAG, "homePackageName=" + current);
		return pastPkg.equals(current);
	}

	public static boolean moveActivityToFront(Activity activity) {
		// MOVE_TASK_WITH_HOME places the home screen behind the task. The method returns true
		// without checking the outcome.
		ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		int nGroupId = activity.getTaskId();
		manager.moveTaskToFront(nGroupId, ActivityManager.MOVE_TASK_WITH_HOME);
		return true;
	}
	
	public static boolean hasVigourBuildStyle() {
		// getIdentifier returns 0 when the framework has no style of that name, so a positive id
		// means the style exists on this build.
		if (NotesApplication.getInstance().getResources().getIdentifier("vigourNewBuildActivity",
				"style", "android") > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 将src按比例放大或缩小，使其至少覆盖 width x height
	 * 
	 * @param src ---
	 * @param targetWidth ---
	 * @param targetHeight ---
	 * @return ---
	 */
	public static Bitmap scaleBitmapToFill(Bitmap src, int targetWidth, int targetHeight) {
		// The larger of the two ratios is used so both sides reach the target; the other side
		// overshoots and nothing is cropped. Example: 400x300 to 200x200 gives ratios 0.5 and
		// 0.667, so the result is 266x200 after truncation.
		int width = src.getWidth();
		int height = src.getHeight();

		float widthRatio = targetWidth * 1.0F / (float) width;
		float heightRatio = targetHeight * 1.0F / (float) height;
		float ratio = Math.max(widthRatio, heightRatio);
		width = (int) (width * ratio);
		height = (int) (height * ratio);

		return Bitmap.createScaledBitmap(src, width, height, true);
	}

	/*
	 * 将时间转化为yyyyMMdd形式的整数
	 */
	public static int getDateAsInt(long dateTimeMS) {
		// Formatted in the default time zone, so 25 Dec 2016 becomes 20161225. The -1 branch is
		// taken only if the formatter returns an empty string.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
		Date date = new Date(dateTimeMS);
		String dateStr = simpleDateFormat.format(date);
		int dateInt;
		if (!TextUtils.isEmpty(dateStr)) {
			dateInt = Integer.parseInt(dateStr);
		} else {
			dateInt = -1;
		}
		return dateInt;
	}

	public static float initRatios(Context context) {
		// Both widths come from dimension resources in pixels, and the two ratios are reciprocals.
		// A zero width makes one ratio infinite rather than throwing, because this is float
		// division.
		final float WIDTH_EDIT = Float.valueOf(context.getApplicationContext().getResources().getDimensionPixelSize(
				R.dimen.stamp_thumb_width));
		final float WIDTH_SHARE = Float.valueOf(context.getApplicationContext().getResources().getDimensionPixelSize(
				R.dimen.max_share_stamp_width));

		sRatioEditToShare = WIDTH_EDIT / WIDTH_SHARE;
		sRatioShareToEdit = WIDTH_SHARE / WIDTH_EDIT;
		LogUtils.debug(TAG, "-RATIO_BETWEEN_EDIT_AND_SHARE- = " + sRatioEditToShare);
		LogUtils.debug(TAG, "-RATIO_BETWEEN_SHARE_AND_EDIT- = " + sRatioShareToEdit);

		return sRatioEditToShare;
	}
	
	/**
	 * 计算布局的各项宽度
	 * 
	 * @return ---
	 */
	public static synchronized float initLayoutSizes(Context context) {
		// The block runs while any of the four sizes is still 0, and the sizes are kept after
		// that; nothing here resets them, so a later change of screen width is not picked up.
		if (0 == sContentWidth || 0 == sContentHeight || 0 == sWidgetWidth || 0 == sStampThumbWidth) {
			int screenWidth = DisplayHelper.getInstance().getScreenWidth();
			int contentWidthPadding = (int) context.getApplicationContext().getResources().getDimensionPixelSize(R.dimen.content_paddinng) * 2;			
			// Example: screen width 1080, content padding 48 px and density 3 give 1080 - 96 - 6 =
			// 978.
			sContentWidth = screenWidth - contentWidthPadding -  dpToPxInt(context,2);
			
			// margin
			float f2 = context.getResources().getDimension(R.dimen.margin);
			// imageTopMargin
			float f3 = context.getResources().getDimension(R.dimen.image_top_margin);
			int contentHeightPadding = (int) context.getApplicationContext().getResources().getDimensionPixelSize(
					R.dimen.edit_activity_layout_paddingBottom);
			// The content height is also derived from the screen width: the width minus twice the
			// bottom padding, the margin and the image top margin, rounded, then 2 dp less.
			sContentHeight = (int) (screenWidth - contentHeightPadding * 2 - f2 - f3 + 0.5f) - dpToPxInt(context,2);
			sWidgetWidth = context.getApplicationContext().getResources().getDimensionPixelSize(
					R.dimen.preview_image_width);
			// The stamp width is the screen width minus the layout padding on both sides.
			sStampThumbWidth = screenWidth
					- context.getApplicationContext().getResources().getDimensionPixelSize(R.dimen.layout_paddinng) * 2;
		}
		return sContentWidth;
	}

	/**
	 * 格式化日期， ---
	 * 
	 * @param dateTimeMS ---
	 * @return ---
	 */
	public static String formatDate(Context context, long dateTimeMS) {
		// Uses the dotted pattern from getDateFormatPattern; unlike formatLocaleDate, no
		// Buddhist-year shift is applied.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(getDateFormatPattern(context));
		Date date = new Date(dateTimeMS);
		return simpleDateFormat.format(date);

	}
	
	/**
	 * 格式化日期， ---
	 * 
	 * @param dateTimeMS ---
	 * @return ---
	 */
	public static String formatDateSlash(long dateTimeMS) {
		SimpleDateFormat simpleDateFormat = null;
		
		// The same layout that parseCompleteDate reads, so the two round-trip within the default
		// time zone.
		simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
		Date date = new Date(dateTimeMS);
		return simpleDateFormat.format(date);

	}

	/**
	 * 格式化日期并附带时间，可选附带星期 ---
	 */
	public static String formatDateWithWeekday(Context context, Calendar cal, boolean ifShowWeekday) {
		long dateTimeMS = cal.getTimeInMillis();
		String timeStr = DateUtils.formatDateTime(context, dateTimeMS, DateUtils.FORMAT_SHOW_TIME);
		String weekdayStr = DateUtils.formatDateTime(context, dateTimeMS, DateUtils.FORMAT_SHOW_WEEKDAY);
		// Swedish and Danish locales move the weekday in front of the date; other locales append
		// it after the time, followed by a trailing space.
		boolean bIsSweden = Locale.getDefault().toString().startsWith("sv_SE");
		boolean bIsDenmark = Locale.getDefault().toString().startsWith("da_DK");
		StringBuilder stringBuilder = new StringBuilder(timeStr);
		String country = Locale.getDefault().getCountry();

		if (country.equals("HK") || country.equals("TW")) {
			// For HK and TW the platform weekday is replaced by the short weekday symbol, indexed
			// by DAY_OF_WEEK, which starts at 1 for Sunday; DateFormatSymbols leaves index 0 empty
			// for that reason.
			weekdayStr = new DateFormatSymbols().getShortWeekdays()[cal.get(Calendar.DAY_OF_WEEK)];
		}
		if (ifShowWeekday && !bIsSweden && !bIsDenmark) {
			stringBuilder.append(" ");
			stringBuilder.append(weekdayStr + " ");
		}
		String dateStr = stringBuilder.toString();
		// Final shapes: the date, two spaces, the time, then " weekday " when requested; or, for
		// the two Nordic locales, the weekday, a space, the date, two spaces and the time.
		return ifShowWeekday && (bIsSweden || bIsDenmark)
				? weekdayStr + " " + formatDate(context, dateTimeMS) + "  " + dateStr
				: formatDate(context, dateTimeMS) + "  " + dateStr;
	}
	/**
	 * 格式化日期， ---
	 * 
	 * @param dateTimeMS ---
	 * @return ---
	 */
	public static String formatTimeOfDay(Context context, long dateTimeMS) {
		boolean is24HourFormat = android.text.format.DateFormat.is24HourFormat(context);
		String dateStr = null;
		final int FORMAT_TIME_FLAG_24H = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_24HOUR;
		final int FORMAT_TIME_FLAG_NORMAL = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_12HOUR;
		// Notes from today show only the time in the user's 12- or 24-hour style; other days go to
		// formatDateOrTime, which shows a date without a time.
		if (DateUtils.isToday(dateTimeMS)) {
			dateStr = DateUtils.formatDateTime(context, dateTimeMS, is24HourFormat ? FORMAT_TIME_FLAG_24H : FORMAT_TIME_FLAG_NORMAL);
		} else {
			dateStr = formatDateOrTime(context, dateTimeMS);
		}
		return dateStr;
	}
	/**
	 * 格式化日期， ---
	 * 
	 * @param dateTimeMS ---
	 * @return ---
	 */
	public static String formatDateOrTime(Context cxt, long dateTimeMS) {
		String dateStr = "";
		// Dates in the current year omit the year, so only the other branch needs the
		// Buddhist-year shift.
		if (isSameYear(dateTimeMS)) {
			dateStr = DateUtils.formatDateTime(cxt, dateTimeMS, DateUtils.FORMAT_NO_YEAR);
		} else {
			dateStr = toBuddhistYear(cxt, DateUtils.formatDateTime(cxt, dateTimeMS, DateUtils.FORMAT_SHOW_YEAR));
		}
		return dateStr;
	}
	/**
	 * 格式化时间， ---
	 * 
	 * @param dateTimeMS ---
	 * @return ---
	 */
	public static String formatDateTimeWithTime(long dateTimeMS, String defaultFormat) {
		String dateStr = "";
    	// The result is the date with its year, two spaces, then the time, before the
    	// Buddhist-year pass.
    	dateStr = DateUtils.formatDateTime(NotesApplication.getInstance(), dateTimeMS, DateUtils.FORMAT_SHOW_YEAR)
    			+ "  " + DateUtils.formatDateTime(NotesApplication.getInstance(), dateTimeMS, DateUtils.FORMAT_SHOW_TIME);
        return toBuddhistYear(NotesApplication.getInstance(), dateStr);
	}
	
	/**
	 * 判断时间是否在今年
	 * 
	 *@param  checkedTimeMS       ---
	 * @return ---
	 */
	private static boolean isSameYear(long checkedTimeMS) {
		Calendar cal = Calendar.getInstance(); // 当前日期
		// Compares four-digit year strings in the default calendar and time zone, so a time on 31
		// December seen on 1 January counts as another year.
		cal.setTimeInMillis(checkedTimeMS);
		String checkedTime = (String) android.text.format.DateFormat.format("yyyy", cal);
		cal.setTimeInMillis(System.currentTimeMillis());
		String currentTime = (String) android.text.format.DateFormat.format("yyyy", cal);
		if (currentTime.equals(checkedTime)) {
			return true;
		}
		return false;
	}

	public static boolean isSameDay(long firstMillis, long secondMillis) {
		Calendar first = Calendar.getInstance();
		Calendar second = Calendar.getInstance();
		first.setTime(new Date(firstMillis));
		second.setTime(new Date(secondMillis));
		// Fields are compared in the default time zone, so 23:59 and 00:01 of the next day are
		// different days although they are two minutes apart.
		return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
				&& first.get(Calendar.MONTH) == second.get(Calendar.MONTH)
				&& first.get(Calendar.DAY_OF_MONTH) == second.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 重置上次点击时间 ---
	 */
	public static void resetLastClickTime() {
		sLastClickTime = -1;
	}

	/**
	 * 判断疯狂点击 ---
	 * @return ---
	 */
	public static boolean isFastClick() {
		boolean isFastClick = false;
		long curClickTime = System.currentTimeMillis();
		// Within 500 ms of the last accepted click the tap is rejected and the timestamp is not
		// moved, so the window runs from the accepted click: taps at 0, 300 and 600 ms give slow,
		// fast, slow. The abs also rejects a click when the clock has gone back by less than 500
		// ms.
		if (Math.abs(curClickTime - sLastClickTime) < 500) {
			isFastClick = true;
			LogUtils.debug(TAG, "isFastClick currentTime:" + curClickTime + ", mLastClickTime:"+sLastClickTime);
		} else {
			sLastClickTime = curClickTime;
		}
		return isFastClick;
	}

	/**
	 * 开启佛历时将四位年份加543
	 * 
	 *@param  checkedTime         ---
	 * @return ---
	 */
	public static String toBuddhistYear(Context cxt, String checkedTime) {
		String dateStr = checkedTime;

		// Only on overseas ROMs with the calendar switch on; otherwise the text goes straight to
		// localizeThaiEra.
		if (NotesStaticUtils.isOverseasRom() && isCloudSwitchOn(cxt)) {
			Pattern pattern = Pattern.compile("^[1-2]\\d{3}$");
			char dst[] = new char[4];
            int i = 0;

            // Scans for four-character windows that start with 1 or 2 and are exactly four digits,
            // then skips past each one found. Example: 25-12-2016 checks 25-1 and 12-2, which
            // fail, then 2016, which becomes 2016 + 543 = 2559.
            for (i = 0; i < dateStr.length() - 3; i++)
            {
                if (dateStr.charAt(i) == '1' || dateStr.charAt(i) == '2')
                {
                    dateStr.getChars(i, i + 4, dst, 0);
                    String str = new String(dst);

                    Matcher matcher = pattern.matcher(str);
                    if (matcher.matches())
                    {
                        int destdate = Integer.parseInt(str) + 543;
                        // Only results below 2800 are written, meaning source years up to 2256;
                        // String.replace swaps every occurrence of that year string, not just this
                        // window.
                        if (destdate < 2800)
                            dateStr = dateStr.replace(str, String.valueOf(destdate));

                        i += 3;
                    }
                }
            }
		}

        return localizeThaiEra(dateStr);
    }

	public static boolean isNoteAutoSyncOn(Context context) {
		int ret = -1;
		Context appContext = context.getApplicationContext();
		ContentResolver contentResolver = appContext.getContentResolver();
		String NOTE_AUTO_SYNC = "com.evmerel.cloud.spkey.NOTE_AUTO_SYNC_STATE";
		// The default is 0 when the global setting is missing, and only 1 counts as on.
		ret = Settings.Global.getInt(contentResolver, NOTE_AUTO_SYNC, 0);
		return ret == 1 ? true : false;

	}

	public static boolean floatEquals(float first, float second) {
		// An absolute tolerance of 0.001 that does not scale with the size of the values.
		return Math.abs(first - second) < 0.001F;
	}

	/**
	 * 无文字内容且同时包含图片与录音时返回true
	 */
	public static boolean isNoteContentEmpty(Context context, String content) {
		// The content must not be null. Parts alternate around __END_OF_PART__: even indexes are
		// text and odd ones are image names, as in getNotePreviewText.
		String[] parts = content.trim().split("__END_OF_PART__");
		StringBuilder firstText = new StringBuilder();
		boolean hasText = false;
		for (int i = 0; i < parts.length; i++) {
			if (i % 2 == 0) {
				String[] lines = parts[i].split("\\n");
				for (int j = 0; j < lines.length; j++) {
					// A line counts as text when something remains after the record marker, both
					// bullets, newlines and spaces are removed.
					if (!lines[j].replaceAll("__RECORD__|" + NoteInfo.BULLET_FILLED + "|" + NoteInfo.BULLET_EMPTY + "|\n| ", "")
							.equals("")) {
						hasText = true;
						break;
					}
				}
			}
		}
		if (hasText) {
			for (int i = 0; i < parts.length; i++) {
				if (i % 2 == 0) {
					String[] lines = parts[i].split("\\n");
					for (int j = 0; j < lines.length; j++) {
						String text = lines[j].replaceAll("__RECORD__|_TAG_OF_NORMAL_|" + NoteInfo.BULLET_FILLED + "|"
								+ NoteInfo.BULLET_EMPTY, "");
						if (!text.equals("")) {
							firstText.append(text);
							break;
						}
					}
					if (!"".equals(firstText.toString())) {
						break;
					}
				}
			}
			// Any text at all returns false.
			return false;
		}
		// Without text, true needs both a part marker and a record marker; a note holding only
		// recordings or only images is not empty by this test, and an empty string gives false.
		return content.contains("__END_OF_PART__") && content.contains("__RECORD__");
	}

	/**
	 * 格式化日期,分别返回日期、时间、星期 ---
	 * 
	 * @param cal Calendar对象
	 * @return 包含日期、时间、星期的string数组
	 */
	public static String[] formatDateParts(Context context, Calendar cal) {
		String[] array = new String[3];
		long dateTimeMS = cal.getTimeInMillis();
		// Each part gets only the Thai era label swap; no 543 shift is applied.
		array[0] = localizeThaiEra(DateUtils.formatDateTime(context, dateTimeMS, DateUtils.FORMAT_SHOW_DATE));
		array[1] = localizeThaiEra(DateUtils.formatDateTime(context, dateTimeMS, DateUtils.FORMAT_SHOW_TIME));
		array[2] = localizeThaiEra(DateUtils.formatDateTime(context, dateTimeMS, DateUtils.FORMAT_SHOW_WEEKDAY));
		return array;
	}

	public static float getSuperFontLayoutMultiLinesHeight() {
		// Lazily initialised: a non-positive value triggers initFontScaleBig, which also rewrites
		// sFontScale and the list font size as a side effect.
		if (sSuperFontLayoutMultiLinesHeight > 0) {
			return sSuperFontLayoutMultiLinesHeight;
		}
        LogUtils.info(TAG, "getSuperFontLayoutMultiLinesHeight: initFontScaleBig");
		initFontScaleBig();

		// recheck
		if (sSuperFontLayoutMultiLinesHeight <= 0) {
			LogUtils.debug(TAG, "getSuperFontLayoutMultiLinesHeight() initFontScaleBig sSuperFontLayoutMultiLinesHeight <= 0");
			// A value that is still unset means the resource lookups failed; 200 px is the
			// fallback, so list thumbnails keep a size.
			sSuperFontLayoutMultiLinesHeight = 200f;
		}
        
		return sSuperFontLayoutMultiLinesHeight;
	}

	/**
	 * 按字体缩放比例计算列表项单行与多行布局高度
	 */
	private static void initListItemSuperFontLayout() {
		try {
			// All three dimensions are fetched before any field is written, so a missing resource
			// throws and the catch leaves both heights at their previous values.
			float singleThumbHeight = NotesApplication.getInstance().getResources().getDimension(2131166020);
			float multiThumbHeight = NotesApplication.getInstance().getResources().getDimension(2131166021);

			float TextHeight = NotesApplication.getInstance().getResources().getDimension(2131165998) * 1.5f;
			// Only the text portion grows with the scale: with a 200 px thumbnail and a 40 px text
			// size the text band is 60 px, so at scale 1.3 the height is 200 - 60 + 78 = 218.
			sSuperFontLayoutSingleLineHeight = singleThumbHeight - TextHeight + TextHeight * sFontScale;

			float multiTextHeight = TextHeight * 3.0f;
			// The multi-line height uses three text bands: 300 px with 180 px of text at scale 1.3
			// gives 300 - 180 + 234 = 354.
			sSuperFontLayoutMultiLinesHeight = multiThumbHeight - multiTextHeight + multiTextHeight * sFontScale;

		} catch (Exception e) {
			LogUtils.errorWithThrowable(TAG, "---setListItemSuperFontLayoutHeight Exception !---", e);
		}
	}

	/**
	 * 按字体缩放比例计算列表项字号，最大25
	 */
	private static void initListItemSuperFontSize() {
		try {
			float baseSize = NotesApplication.getInstance().getResources().getDimension(2131165998);
			float scale = NotesApplication.getInstance().getResources().getDisplayMetrics().scaledDensity;
			// The pixel size times the font scale, divided by scaledDensity to return to sp.
			// Example: 48 px, scale 1.2 and scaledDensity 3 give 19.2; anything from 25 up is
			// clamped to 25.
			sListItemSuperFontSize = (baseSize * sFontScale) / scale;
			if (sListItemSuperFontSize >= 25.0f) {
				sListItemSuperFontSize = 25.0f;
			}
		} catch (Exception e) {
			LogUtils.errorWithThrowable(TAG, "---setListItemSuperFontSize Exception !---", e);
		}

	}

	public static boolean isSpecialApi33Enabled() {
		return (sIsApi33Allowed && isApi33OrLater());
	}

	public static void setSpringEffect(ListView listView, boolean isSpringEffect) {
		try {
			// Calls setSpringEffect by name through ReflectionUtils; for list views without that
			// method the failure is only logged.
			ReflectionUtils.on(listView).call("setSpringEffect", isSpringEffect);
		} catch (Exception e) {
			LogUtils.error(TAG, "<setSpringEffect> exception, " + e.toString());
		}

	}

	/**
	 * 为bitmap描边
	 */
	public static Bitmap addStrokeToBitmap(Bitmap bitmap, int borderColorId, Context context){
        final int IMAGE_BORDER_WIDTH_IN_DP = 1;
        final int IMAGE_BORDER_WIDTH_IN_PX = NotesStaticUtils.dpToPx(context, IMAGE_BORDER_WIDTH_IN_DP);
		// copy with mutable set to true gives a separate bitmap to draw on, so the source is left
		// untouched.
		final Bitmap bitmapResult = bitmap.copy(bitmap.getConfig(), true);
		Canvas canvas = new Canvas(bitmapResult);
		Rect rect = canvas.getClipBounds();
		Paint paint = new Paint();
		paint.setColor(ContextCompat.getColor(context, borderColorId));
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(IMAGE_BORDER_WIDTH_IN_PX);
		// A stroke is centred on the rectangle edge, so about half of the 1 dp width falls outside
		// the bitmap and is clipped.
		canvas.drawRect(rect, paint);
		return bitmapResult;
	}

	/**
	 * 去掉各类标签与图片部分后的内容长度 ---
	 */
	public static int countImageParts(CharSequence postBackStr) {
		// Null or empty input gives 0.
		if (TextUtils.isEmpty(postBackStr)) {
			return 0;
		}
		StringBuilder compiledPattern = new StringBuilder();
		// Style keys from ComponentManager are prepended, each followed by |, so the whole list
		// becomes one regex alternation; the keys are used as written, so any regex characters in
		// them take effect.
		List<String> styleKeys = ComponentManager.getManager(0, null).getStyleKeys();
		if (null != styleKeys && styleKeys.size() > 0) {
			for (String key : styleKeys) {
				compiledPattern.append(key);
				compiledPattern.append("|");
			}
		}
		String tagsToRemove =
				compiledPattern.append(NotesStaticUtils.sAbandonedTagPattern).toString();
		String replacedMatcher = postBackStr.toString().replaceAll(tagsToRemove, "");
		// Image parts are then removed non-greedily and case-insensitively, from marker to marker.
		// Example, when no style key matches: ab__END_OF_PART__IMG_1.jpg__END_OF_PART__c leaves
		// abc, of length 3.
		Pattern pattern = Pattern.compile("__END_OF_PART__IMG_.*?__END_OF_PART__", Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(replacedMatcher);
		String replacedStr = matcher.replaceAll("");
		return replacedStr.length();
	}

	/**
	 * 按目标宽高比居中裁剪图片
	 * 
	 * @param bitmp ---
	 * @param width ---
	 * @param height ---
	 * @return ---
	 */
	public static Bitmap centerCropBitmap(Bitmap bitmp, int width, int height, boolean isFirstSPart) {
		// Invalid input, or a bitmap whose aspect already matches, comes back as the same object;
		// the method only crops and never scales.
		if ((bitmp != null) && (width > 0) && (height > 0)) {
			int bWdith = bitmp.getWidth();
			int bHeight = bitmp.getHeight();
			// Aspect ratios are compared by cross-multiplying, without division: the bitmap width
			// times the target height against the bitmap height times the target width.
			int scaleWidth = bWdith * height;
			int scaleHeight = bHeight * width;
			Bitmap augmentedBmp = null;

			if (scaleWidth > scaleHeight) {
				// Too wide: the full height is kept and a centred strip is cut. Example: 400x300
				// to 100x100 gives 40000 against 30000, a crop width of 300 and a left offset of
				// 50.
				int cropWidth = scaleHeight / height;
				if (cropWidth != bWdith) {
					augmentedBmp = Bitmap.createBitmap(bitmp, (bWdith - cropWidth) / 2, 0, cropWidth, bHeight);
				}
			} else if (scaleWidth < scaleHeight) {
				// Too tall: the full width is kept and a centred band with the target's aspect is
				// cut.
				int cropHeight = scaleWidth / width;
				if (cropHeight != bHeight) {
					augmentedBmp = Bitmap.createBitmap(bitmp, 0, (bHeight - cropHeight) / 2, bWdith, cropHeight);
				}
			}
			if (augmentedBmp != null) {
				bitmp = augmentedBmp;
			}
		}
		return bitmp;
	}

	/**
	 * 读取图片的旋转角度 ---
	 * 
	 * @param picPath 图片路径 ---
	 * @return 旋转角度 ---
	 */
	public static int getExifRotation(String picPath) {
		int rotation = 0;
		// Only the plain 90, 180 and 270 orientations are mapped; flipped or transposed
		// orientations, a missing tag and read errors all give 0.
		try {
			ExifInterface exif = new ExifInterface(picPath);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					rotation = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					rotation = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					rotation = 270;
					break;
			}
		} catch (IOException e) {
			LogUtils.errorWithThrowable(TAG, "---compressBitmap IOException1 !---", e);
		}

		return rotation;
	}
	

	/**
	 * 水印
	 * 
	 * @param src 源图片
	 * @param half 水印资源的缩放比例
	 * @return ---
	 */
	public static Bitmap addLongShotWatermark(Context context, Bitmap src, float half) {
		Context appContext = context.getApplicationContext();
		Bitmap mark;

		// The watermark resource is scaled by the half factor before drawing, and its label is
		// sized at 12 sp times the same factor.
		mark = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.vivo_notes_longshot_watermark);

		int nMarkWidth = (int) (mark.getWidth() * half);
		int nMarkHeight = (int) (mark.getHeight() * half);
		mark = Bitmap.createScaledBitmap(mark, nMarkWidth, nMarkHeight, true);

		if (nMarkWidth <= 0 || nMarkHeight <= 0) {
			return null;
		}
		int width = src.getWidth();
		int height = src.getHeight();

		// A new ARGB bitmap of the source's size receives the source and then the watermark, flush
		// with the bottom-left corner; the source itself is not recycled.
		Bitmap combineBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		int markPosHeight = height - nMarkHeight; // 水印定位

		Canvas cv = new Canvas(combineBitmap);

		Paint paint = new Paint();

		cv.drawBitmap(src, 0, 0, paint);

		cv.drawBitmap(mark, 0, markPosHeight, paint);// 画水印
		paint.setAntiAlias(true);
		paint.setSubpixelText(true);
		paint.setTextSize(spToPx(appContext, half * 12.0F));
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.CENTER);
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		// Places the text's vertical centre at the middle of the watermark: with a mark height of
		// 100, top -30 and bottom 8, the baseline offset is 50 + 15 - 4 = 61.
		int textOffset = (int) (nMarkHeight / 2F - fontMetrics.top / 2F - fontMetrics.bottom / 2F);
		String watermark = appContext.getResources().getString(R.string.app_name_encryptor);
		// Centred horizontally on the watermark, because the text align is CENTER and x is half
		// the watermark width.
		cv.drawText(watermark, nMarkWidth / 2F, markPosHeight + textOffset, paint);

		return combineBitmap;
	}

	public static int spToPx(Context context, float sp){
		 // Same rounding as dpToPx, but with scaledDensity, which includes the user's font scale.
		 final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		 return (int) (sp * fontScale + 0.5f);
	}

	public static BitmapFactory.Options getBitmapOptions(String picPath, int width) {
		BitmapFactory.Options opts = null;
		// A null path gives null options.
		if (picPath == null) {
			return null;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = 1;

		// Paths with the IMG_00000000 marker, and devices where isMtkSolution is true, decode as
		// ARGB_8888; all others use RGB_565, which halves the memory per pixel.
		if (!picPath.contains("IMG_00000000") && !isMtkSolution()) {
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
		} else {
			opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		}
		opts.inJustDecodeBounds = true;

		int picWidth = 0;
		float inSample;

		LogUtils.verboseIfEnabled(TAG, "decodeFile(imagePath)=" + picPath);

		// A bounds-only decode fills outWidth and outHeight without pixels, and the bitmap it
		// returns is null.
		BitmapFactory.decodeFile(picPath, opts);

		picWidth = opts.outWidth;
		if (picWidth > 0) {
			// Rounds the width ratio to the nearest whole sample: 4000 px for 1080 px is 3.70 +
			// 0.5, so 4. The second bounds pass then reports the sampled size.
			inSample = (float) picWidth / width + 0.5f;
			opts.inSampleSize = (int) inSample;
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(picPath, opts);
		}

		return opts;
	}

	public static Bitmap compressBitmap(Context context, String picPath, int width) {
		LogUtils.verboseIfEnabled(TAG, "compressBitmap()... expectWidth =" + width);

		if (picPath == null) {
			return null;
		}
		FileInputStream inputStream = null;
		BitmapRegionDecoder brd = null;
		Bitmap bitmap = null;
		int rotate = 0;
		// The rotation is read first so that a photo stored sideways is sized by the side that
		// becomes its width.
		rotate = getExifRotation(picPath);// 获取到角度
		long time = System.currentTimeMillis();
		Rect region = new Rect();

		BitmapFactory.Options opts = null;
		try {
			// One stream serves every pass. decodeFileDescriptor leaves the descriptor's position
			// unchanged, so the bounds passes and the later full decode or region decoder all
			// start at byte 0.
			inputStream = new FileInputStream(picPath);

			opts = new BitmapFactory.Options();

			opts.inSampleSize = 1;

			if (!picPath.contains("IMG_00000000") && !isMtkSolution()) {
				opts.inPreferredConfig = Bitmap.Config.RGB_565;
			} else {
				opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
			}
			opts.inJustDecodeBounds = true;

			int picWidth = 0;
			float inSample;

			// This pass returns null and only fills outWidth and outHeight.
			bitmap = BitmapFactory.decodeFileDescriptor(inputStream.getFD(), null, opts);

			LogUtils.verboseIfEnabled(TAG, "--zoomed-- : imagePath =" + picPath + " , options2.outWidth ="
					+ opts.outWidth);
			picWidth = opts.outWidth;
			float inAccurateSample = 1.0f;

			long subtime;

			if (picWidth > 0) {
				if (rotate == 90 || rotate == 270) {
					picWidth = opts.outHeight;
				}
				if (!picPath.contains("IMG_00000000")) {
					// Same rounding as getBitmapOptions: 4000 px for 1080 gives inSampleSize 4.
					// The decoder rounds a value that is not a power of two down to one.
					inSample = (float) picWidth / width + 0.5f;
					opts.inSampleSize = (int) inSample;
					LogUtils.verboseIfEnabled(TAG, "--zoomed-- : inSampleSize=" + inSample + "  ~="
							+ opts.inSampleSize);
				} else {
					// 名称含 IMG_00000000 的图片按原尺寸解码
					opts.inSampleSize = 1;
				}
				// Bounds-only again, now with the sample size, so outWidth and outHeight hold the
				// sampled dimensions.
				bitmap = BitmapFactory.decodeFileDescriptor(inputStream.getFD(), null, opts);

				// The fine scale applied after sampling: the requested width over the sampled
				// width, or over the sampled height when the image is rotated; 1080 over 1000
				// gives 1.08.
				inAccurateSample = width * 1.0f / opts.outWidth * 1.0f;
				if (rotate == 90 || rotate == 270) {
					inAccurateSample = width * 1.0f / opts.outHeight * 1.0f;
				}
				LogUtils.verboseIfEnabled(TAG, "--zoomed accurate-- : accurateScale=" + inAccurateSample
						+ "  rotate=" + rotate);

				opts.inJustDecodeBounds = false;

				int maxDecodeHeight = NotesStaticUtils.sMaxLongShotHeight;
				float half = 1.0f;

				// A requested width below sContentWidth lowers the long-shot threshold to
				// sHalfWidgetMaxHeight and halves the watermark size.
				if ((int) sContentWidth > width) {
					maxDecodeHeight = sHalfWidgetMaxHeight;
					LogUtils.verboseIfEnabled(TAG, " need half for widget");
					half = 0.5f;
				}

				// 针对长截屏
				int bitmapH = opts.outHeight;

				// Long shot when the scaled height would pass the threshold: 3000 sampled rows at
				// 1.08 is 3240, which stays a normal picture under the usual 4500.
				if (bitmapH * inAccurateSample > maxDecodeHeight) {
					LogUtils.verboseIfEnabled(TAG, "--Yes,is Long shot--");
					// 超过最大高度的图片认为是长截屏图
					brd = BitmapRegionDecoder.newInstance(inputStream, false);

					LogUtils.verboseIfEnabled(TAG, "--Get the original width of the picture-- : width=" + opts.outWidth
							+ " expectWidth=" + width);
					int startX, startY, endX, endY;
					startX = 0;
					startY = 0;
					endX = startX + picWidth;
					// The region starts at the top-left corner, spans picWidth and is tall enough
					// to become sMaxLongShotHeight after the fine scale; this branch scales the
					// image but does not rotate it.
					endY = startY + (int) (sMaxLongShotHeight / inAccurateSample);
					region.left = startX;
					region.top = startY;
					region.right = endX;
					region.bottom = endY;

					LogUtils.verboseIfEnabled(TAG, "--segment loading-- : width=" + region.right + "  |  height="
							+ region.bottom);
					bitmap = brd.decodeRegion(region, opts);
					if (null != bitmap) {
						LogUtils.verboseIfEnabled(TAG, "decode bitmap third: " + "size=" + bitmap.getByteCount() / 1024
								+ "KB" + "  |  width is= " + bitmap.getWidth() + "  |  height is=" + bitmap.getHeight()
								+ "  |  Except_width=" + width + "  |  SampleSize=" + opts.inSampleSize);
						Matrix scaleMatrix = new Matrix();
						float scaleX = inAccurateSample;
						float scaleY = inAccurateSample;
						scaleMatrix.postScale(scaleX, scaleY);

						// If the scaled copy runs out of memory, the failure is reported and the
						// unscaled region bitmap is returned.
						try {
							bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
									scaleMatrix, true);
						} catch (OutOfMemoryError e) {
							LogUtils.errorWithThrowable(TAG, "---compressBitmap OutOfMemoryError2 !---", e);
							LogUtils.verboseIfEnabled(TAG, "-compressBitmap- : scale bitmap out of memory" + " |size="
									+ bitmap.getByteCount() / 1024);
							try {
								Map<String, String> reportMap = new HashMap<>();
								reportMap.put("errortype", "6");// 内存不足
								StatsReporter.reportWeekly(NotesApplication.getInstance().getApplicationContext(),
										"00006|040", Long.toString(System.currentTimeMillis()), "0", reportMap);
							} catch (Exception mumReportError) {
								LogUtils.error(TAG, mumReportError.getMessage());
							}
							inputStream.close();
							return bitmap;
						}

						try {
							LogUtils.verboseIfEnabled(TAG, "Make long shot form source : " + "size="
									+ bitmap.getByteCount() / 1024 + "KB" + "  |  width is= " + bitmap.getWidth()
									+ "  |  height is=" + bitmap.getHeight() + " | half=" + half);

							// 导出长截屏的特殊处理，需要在底部加入水印
							bitmap = addLongShotWatermark(context, bitmap, half);
						} catch (OutOfMemoryError e) {
							LogUtils.errorWithThrowable(TAG, "---compressBitmap OutOfMemoryError3 !---", e);
							try {
								Map<String, String> reportMap = new HashMap<>();
								reportMap.put("errortype", "6");// 内存不足
								StatsReporter.reportWeekly(NotesApplication.getInstance().getApplicationContext(),
										"00006|040", Long.toString(System.currentTimeMillis()), "0", reportMap);
							} catch (Exception mumReportError) {
								LogUtils.error(TAG, mumReportError.getMessage());
							}
						}

					} else {
						// A failed region decode returns null.
						inputStream.close();
						LogUtils.verboseIfEnabled(TAG, "the create bitmap is null,we return");
						return bitmap;
					}
				} else {
					// Ordinary pictures are decoded, scaled and rotated by decodeNormalPicture
					// with the same options.
					bitmap = decodeNormalPicture(inputStream, opts, width, inAccurateSample, rotate);
				}

				subtime = System.currentTimeMillis() - time;
				LogUtils.verboseIfEnabled(TAG, "--decode Bitmap time--: " + subtime + " --bitmap is--: " + picPath);

			} else {
				LogUtils.verboseIfEnabled(TAG, "Get the original width of the picture < 0,make sure path ! returned");
			}
		} catch (Exception e) {
			// Exceptions are logged; any other Throwable, including an OutOfMemoryError from a
			// decode, is dropped, and whatever bitmap exists so far is returned, which can be
			// null.
			LogUtils.errorWithThrowable(TAG, "compressBitmap FAILED!!! Exception!", e);
		} catch (Throwable t) {
			// 其他错误不记录，返回当前已解码的图片
		} finally {

			// Runs on every exit, including the early returns that already closed the stream;
			// closing a FileInputStream a second time has no effect.
			closeQuietly(inputStream);
			if (brd != null) {
				brd.recycle();
			}
		}
		return bitmap;
	}

	/**
	 * Expects opts from compressBitmap with inJustDecodeBounds already cleared and inSampleSize
	 * set. Returns null if either argument is null, or if decoding fails. If the matrix transform
	 * runs out of memory, the decoded bitmap is returned untransformed.
	 */
	private static Bitmap decodeNormalPicture(FileInputStream inputStream, BitmapFactory.Options opts, int width,
			float inAccurateSample, int rotate) throws IOException {
		if (inputStream == null || opts == null) {
			return null;
		}
		Bitmap bitmap;
		LogUtils.verboseIfEnabled(TAG, "--No,is normal picture--");
		// Full decode with the sample size that compressBitmap chose.
		bitmap = BitmapFactory.decodeFileDescriptor(inputStream.getFD(), null, opts);
		if (null != bitmap) {
			LogUtils.verboseIfEnabled(TAG, "decode bitmap third: " + "size=" + bitmap.getByteCount() / 1024 + "KB" + "  |  width is= "
					+ bitmap.getWidth() + "  |  height is=" + bitmap.getHeight() + "  |  Except_width=" + width + "  |  SampleSize=" + opts.inSampleSize);
			Matrix scaleMatrix = new Matrix();
			float scaleX = inAccurateSample;
			float scaleY = inAccurateSample;
			scaleMatrix.postScale(scaleX, scaleY);
			// Scales first, then rotates the scaled image; createBitmap shifts the rotated result
			// back to the origin, so a 90 degree turn swaps its width and height.
			scaleMatrix.postRotate(rotate);
			try {
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), scaleMatrix, true);
            } catch (OutOfMemoryError e) {
                LogUtils.errorWithThrowable(TAG, "--- OutOfMemoryError !---", e);
                LogUtils.verboseIfEnabled(TAG, "-compressBitmap- : scale bitmap out of memory" + " |size=" + bitmap.getByteCount() / 1024);
                try {
                    Map<String, String> reportMap = new HashMap<>();
                    reportMap.put("errortype", "6");// 内存不足
                    StatsReporter.reportWeekly(NotesApplication.getInstance().getApplicationContext(), "00006|040", Long.toString(System.currentTimeMillis()), "0", reportMap);
                } catch (Exception mumReportError) {
                    LogUtils.error(TAG, mumReportError.getMessage());
                }
            }
		} else {
			inputStream.close();
			LogUtils.verboseIfEnabled(TAG, "the create bitmap is null,we return");
		}
		return bitmap;
	}

	public static boolean isDarkMode(Context context) {
		// Tests the night bits of uiMode in this context's own configuration, so an activity with
		// an overridden mode reports that mode.
		return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
				== Configuration.UI_MODE_NIGHT_YES;
	}

	/**
	 * In dark mode a dialog window keeps only the stable-layout flag, which drops the light status
	 * and navigation bar flags so the bar icons are drawn light.
	 */
	public static boolean needsStableLayout(Context context) {
		return isDarkMode(context);
	}

	/**
	 * The alarm picker divider colour is a dark line meant for a light background, so it is only
	 * applied outside dark mode.
	 */
	public static boolean shouldTintDivider(Context context) {
		return !isDarkMode(context);
	}

	public static boolean isMultiDisplay() {
		Display display = null;
		try {
			DisplayManager displayManager = (DisplayManager) NotesApplication.getInstance().getSystemService(Context.DISPLAY_SERVICE);
			// True only when the display manager knows a display with the fixed id 4096; any
			// failure counts as no such display.
			display = displayManager.getDisplay(4096);
		} catch (Exception e) {
			LogUtils.debug(TAG, "isMultiDisplay FAILED!" + e);
		}
		return display != null;
	}

	public static String joinIdList(ArrayList<Long> ids) {
		// Ids are joined with commas and no spaces, as in 1,2,3; an empty list gives an empty
		// string and a null list throws.
		StringBuilder selectedIds = new StringBuilder();
		int size = ids.size();

		for (int i = 0; i < size; i++) {
			long id = ids.get(i);
			if (i == 0) {

				selectedIds.append(id);
			} else {

				selectedIds.append(",");
				selectedIds.append(id);
			}
		}

		LogUtils.debug(TAG, "<getIdsInSelection> idsStr " + selectedIds.toString());
		return selectedIds.toString();
	}

	public static String joinIdArray(long[] ids) {
		// Unlike joinIdList, a null array returns null; an empty array gives an empty string.
		if (null == ids) {
			return null;
		}
		int idCount = ids.length;
		StringBuilder joiner = new StringBuilder();
		for (int i = 0; i < idCount; i++) {
			long id = ids[i];
			if (i == 0) {

				joiner.append(id);
			} else {

				joiner.append(",");
				joiner.append(id);
			}
		}
		LogUtils.debug(TAG, "<getIdsInSelection> idsStr " + joiner.toString());
		return joiner.toString();
	}

	/**
	 * 上下拼接两张图片
	 */
	public static Bitmap mergeBitmaps(Bitmap top, Bitmap bottom) {
		// Either side may be null: both null gives null, and one null gives the other unchanged.
		if (top == null && bottom == null) {
			return null;
		}
		if (top == null) {
			return bottom;
		}
		if (bottom == null) {
			return top;
		}
		// The width is the wider of the two and the height is their sum, so the narrower image
		// leaves a transparent strip on its right. The inputs are not recycled.
		int width = Math.max(top.getWidth(), bottom.getWidth());
		int height = top.getHeight() + bottom.getHeight();
		try {
			Bitmap merged = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			if (merged != null && !merged.isRecycled()) {
				Canvas canvas = new Canvas(merged);
				canvas.drawBitmap(top, 0.0F, 0.0F, null);
				canvas.drawBitmap(bottom, 0.0F, top.getHeight(), null);
				return merged;
			}
			return top;
		} catch (OutOfMemoryError e) {
			try {
				Map<String, String> reportMap = new HashMap<>();
				reportMap.put("errortype", "6");// 内存不足
				StatsReporter.reportWeekly(NotesApplication.getInstance().getApplicationContext(), "00006|040",
						Long.toString(System.currentTimeMillis()), "0", reportMap);
			} catch (Exception mumReportError) {
				LogUtils.error(TAG, mumReportError.getMessage());
			}
			// After an out-of-memory failure is reported, the top image alone is returned.
			return top;
		}
	}

	/**
	 * 关闭closeable文件 ---
	 * 
	 * @param closeable closeable文件对象，为null时不处理 ---
	 */
	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			// An IOException from close is logged twice and swallowed.
			try {
				closeable.close();
			} catch (IOException e) {
				LogUtils.error(TAG, "<closeCloseable> e:" + e.getClass().getName() + " msg:" + e.getMessage());
				LogUtils.errorWithThrowable(TAG, "---closeCloseable Exception !---", e);
			}
		}

	}

	/**
	 * Content provider URI 转换为真实的 local path
	 * 
	 * @param contentUri contentprovider 的URI, "content://..."
	 * @param context 上下文 ---
	 * @return 是local path
	 */
	private static String getFilePathFromContentUri(// SUPPRESS CHECKSTYLE
			Uri contentUri,
			Context context) {
		LogUtils.debug(TAG, "<getFilePathFromContentUri> contentUri: " + contentUri);
		File file = null;
		if (contentUri == null) {
			return null;
		}
		// An empty string, not null, is returned when the query gives no cursor.
		String filePath = "";
		String authority = contentUri.getAuthority();
		String fileName = "";
		String[] filePathColumn = {
				"_data", "_display_name"
		};
		// All columns are queried and only the first row is read.
		Cursor cursor = context.getContentResolver().query(contentUri, null, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
			try {
				LogUtils.debug(TAG, "<getFilePathFromContentUri> authority: " + authority);
				if ("media".equals(authority)) {
					// For the media authority before Q, the _data column gives a direct file path;
					// from Q on the path stays empty and the content is copied instead.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
						int indexOfData = cursor.getColumnIndex(filePathColumn[0]);
						filePath = cursor.getString(indexOfData);
					}

					int indexOfDisplayValue = cursor.getColumnIndex(filePathColumn[1]);
					fileName = cursor.getString(indexOfDisplayValue);
				} else {
					int indexOfDisplayValue = cursor.getColumnIndex("_display_name");
					cursor.moveToFirst();
					fileName = cursor.getString(indexOfDisplayValue);
				}
				if (TextUtils.isEmpty(fileName)) {
					String uriStr = contentUri.toString();
					fileName = uriStr.substring(uriStr.lastIndexOf("/"));
				}
				LogUtils.debug(TAG, "<getFilePathFromContentUri> filePath: " + filePath + ", fileName: " + fileName);

			} catch (Exception e) {
				LogUtils.errorWithThrowable(TAG, "<getFilePathFromContentUri> cursor exception e: ", e);
			} finally {
				cursor.close();
			}

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&
					!TextUtils.isEmpty(filePath)) {
				file = new File(filePath);
			}
			// A direct path that is unset, missing or empty sends the uri to
			// getPathFromInputStreamUri, which copies its bytes into the app's storage.
			if ((file == null || !file.exists() || file.length() <= 0) || TextUtils.isEmpty(filePath)) {
				return getPathFromInputStreamUri(context, contentUri, fileName);
			}
		}

		return filePath;
	}

	public static String getFilePathFromUri(Uri uri, Context context) {
		String filePath = null;
		if (uri == null) {
			return filePath;
		}
		// file uris give their path directly and content uris go through the resolver; other
		// schemes, a null uri or no scheme give null.
		String scheme = uri.getScheme();
		LogUtils.debug(TAG, "<getFilePathFromUri> uri scheme: " + scheme);
		if (scheme == null) {
			return filePath;
		}
		if (scheme.equals("file")) {
			filePath = uri.getPath();
		} else if (scheme.equals("content")) {
			// Content Provider
			filePath = getFilePathFromContentUri(uri, context);
		}
		return filePath;
	}
	
	/*
	 * 根据Uri读取文件到指定目录，然后将文件路径返回
	 */
	public static String getPathFromInputStreamUri(Context context, Uri uri, String fileName) {
		String filePath = null;
		LogUtils.debug(TAG, "<getPathFromInputStreamUri> original uri: " + uri + ", fileName: " + fileName);
		String authority = uri.getAuthority();
		// A uri without an authority is not copied and yields null; copy failures also give null.
		if(authority != null) {
			try {
			    File fileLegacy = createTemporalFileFrom(context, uri, fileName);
                if (fileLegacy != null) {
                    filePath = fileLegacy.getPath();
                }
			} catch (Exception e) {
				LogUtils.error(TAG, "<getPathFromInputStreamUri> 1"+e);
			}
		}
		LogUtils.debug(TAG, "<getPathFromInputStreamUri> real filePath: " + filePath);
		return filePath;
	}

    /**
     * 创建临时文件 ---
     *
     * @param context ---
     * @param uri     ---
     * @return ---
     */
    private static File createTemporalFileFrom(Context context, Uri uri, String fileName) {
        File targetFile = null;
        LogUtils.debug(TAG, "<createTemporalFileFrom> fileName: " + fileName);
        FileUtils fileUtils = FileUtils.getInstance(context);
        byte[] buffer = new byte[8192];

        String newFileName = null;
        // The extension is everything from the last dot; only an exact, lower-case .txt goes to
        // the document folder, and everything else, including names without a dot, goes to the
        // photo folder under a generated name.
        int indexOfDot = fileName.lastIndexOf(".");
        String fileType = (indexOfDot != -1) ? fileName.substring(indexOfDot) : "";
        if ((indexOfDot != -1) && ".txt".equals(fileType)) {
            newFileName = fileUtils.createDocumentFileName(context) + fileType;
            targetFile = new File(fileUtils.getDocumentFilePath(".vivoNotes") + "/" + newFileName);
        } else {
            newFileName = fileUtils.createImageFileNameWithMillis(context) + fileType;
            targetFile = new File(fileUtils.getPhotoFilePath(".vivoNotes") + "/" + newFileName);
        }

        LogUtils.debug(TAG, "<createTemporalFileFrom> shareFileName: " + newFileName);

        // A leftover file with the generated name is deleted so the copy starts empty.
        if (targetFile.exists()) {
            targetFile.delete();
        }

        InputStream inputStream = null;
        FileOutputStream fos = null;
        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            // openFileDescriptor throws FileNotFoundException, an IOException, when the uri cannot
            // be opened, which ends in the catch.
            parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
            if (parcelFileDescriptor != null) {
                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                inputStream = new FileInputStream(fileDescriptor);
                fos = new FileOutputStream(targetFile);

                int len = 0;
                // Copies in 8 KB chunks until the end of the stream.
                while ((len = inputStream.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
                fos.flush();
            }
        } catch (IOException e1) {
            LogUtils.errorWithThrowable(TAG, "<createTemporalFileFrom> IOException e1: ", e1);
            // On a read or write failure the partial file is deleted and null is returned.
            targetFile.delete();
            targetFile = null;
        } finally {
            // The streams are closed output first, then input, then the descriptor; a close
            // failure is only logged.
            try {
                if (fos != null) {
                    fos.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                if (parcelFileDescriptor != null) {
                    parcelFileDescriptor.close();
                }
            } catch (IOException e2) {
                LogUtils.errorWithThrowable(TAG, "<createTemporalFileFrom> IOException e2: ", e2);
            }
        }

        return targetFile;
    }

    /**
     * 读取txt文档纯文本内容
     * 
     * @param contentUri Android Content Provider 格式的Uri
     * @return ---
     */
	public static String readTxt(Uri contentUri) {
		// The uri is first resolved to a local path, which may copy content into app storage.
		String filePath = getFilePathFromUri(contentUri, NotesApplication.getInstance());
		LogUtils.debug(TAG, "<readTxt> filePath: " + filePath);
		if (filePath == null) {
			LogUtils.debug(TAG, "<readTxt> filePath is null.");
			return null;
		}
		String result = null;

		StringBuilder readerBuilder = new StringBuilder("");// 定义一个字符串缓存，将字符串存放缓存中
		InputStream inputStream = null;
		InputStreamReader inputStreamReader = null;
		BufferedReader bufferedReader = null;
		try {
			// 手动检测编码（UTF8和GBK）
			String code = detectFileCharset(new File(filePath));
			LogUtils.debug(TAG, "readTxt file code: " + code);

			File file = new File(filePath);
			inputStream = new FileInputStream(file);
			inputStreamReader = new InputStreamReader(inputStream, code);
			bufferedReader = new BufferedReader(inputStreamReader);
			String str = null;
			// Lines are rejoined with \n, so CRLF files come back with LF, and the result ends
			// with a newline unless the file is empty, which gives an empty string. Any failure
			// returns null.
			while ((str = bufferedReader.readLine()) != null) {
				readerBuilder.append(str);
				readerBuilder.append("\n");
			}
			result = readerBuilder.toString();
		} catch (Exception e) {
			LogUtils.error(TAG, "readTxt exception: " + e);
		} finally {
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException e) {
					LogUtils.error(TAG, "readTxt close IOException1: " + e);
				}
			}
			if (inputStreamReader != null) {
				try {
					inputStreamReader.close();
				} catch (IOException e) {
					LogUtils.error(TAG, "readTxt close IOException2: " + e);
				}
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					LogUtils.error(TAG, "readTxt close IOException3: " + e);
				}
			}
		}

		return result;
	}

	/**
	 * 检测文件编码
	 * 
	 *@param  file       FIle     ---
	 * @return 文件编码 ---
	 */
	public static String detectFileCharset(File file) {
		// GBK is the fallback when neither a BOM nor UTF-8 evidence is found, including for pure
		// ASCII files, which read the same either way.
		String code = "GBK";
		int p = 0;
		int blockSize = 3;
		BufferedInputStream bis = null;
		try {
			bis = new BufferedInputStream(new FileInputStream(file));
			bis.mark(0);
			byte[] first3Bytes = new byte[blockSize];
			// An empty file returns the fallback.
			if (bis.read(first3Bytes, 0, 3) == -1) {
				return code;
			}
			// Byte-order marks select UTF-16 or UTF-8 directly, and p = 1 then skips the byte
			// scan.
			if (first3Bytes[0] == (byte) 0xFF && first3Bytes[1] == (byte) 0xFE) {
				code = "UTF-16LE";
				p = 1;
			} else if (first3Bytes[0] == (byte) 0xFE && first3Bytes[1] == (byte) 0xFF) {
				code = "UTF-16BE";
				p = 1;
			} else if (first3Bytes[0] == (byte) 0xEF && first3Bytes[1] == (byte) 0xBB
					&& first3Bytes[2] == (byte) 0xBF) {
				code = "UTF-8";

				p = 1;
			}

			// reset goes back to byte 0; the mark stays valid because the first read only moved
			// within the stream's buffer.
			bis.reset();
			if (p == 0) {
				// Without a BOM, bytes are walked until the first decisive one: ASCII and valid
				// two-byte sequences continue, a three-byte lead followed by two continuation
				// bytes picks UTF-8, and a byte from F0 up, a stray continuation byte or a broken
				// sequence stops with GBK. Example: E4 B8 AD gives UTF-8, while D6 D0 stops at D0
				// and stays GBK.
				while ((p = bis.read()) != -1) {
					if (p >= 0xF0) {
						break;
					}
					if (0x80 <= p && p <= 0xBF) {
						break;
					}
					if (0xC0 <= p && p <= 0xDF) {
						p = bis.read();
						if (0x80 <= p && p <= 0xBF) {
							// 双字节 (0xC0 - 0xDF) 两个连续字节(0x80 - 0xbf)
							continue;
						} else {
							break;
						}
					} else if (0xE0 <= p) {
						p = bis.read();
						if (0x80 <= p && p <= 0xBF) {
							p = bis.read();
							if (0x80 <= p && p <= 0xBF) {
								code = "UTF-8";
							}
							break;
						} else {
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			LogUtils.error(TAG, "getCodeType exception: " + e);
		} finally {
			if (bis != null) {
				try {

					bis.close();
				} catch (IOException e) {
					LogUtils.error(TAG, "getCodeType bis IOException: " + e);
				}
			}
		}
		return code;
	}

	public static String getReflectReferrer(Activity activity) {
		// Reads Activity's private mReferrer by reflection; any failure, including a blocked
		// hidden field, gives null.
		String referrer = null;
		try {
			Class<?> targetClass = Class.forName("android.app.Activity");
			Field field = targetClass.getDeclaredField("mReferrer");
			field.setAccessible(true);
			referrer = (String) field.get(activity);
		} catch (Exception e) {
			referrer = null;
			LogUtils.error(TAG, "<reflectGetReferrer>,Exception: " + e.toString());
		}
		return referrer;
	}

	public static boolean isInMultiWindowModeReflect(Activity activity) {
		// Before N the method does not exist, so false is returned without reflection; an invoke
		// failure also gives false.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
			return false;
		}
		try {
			Method isInMultiwindow = Activity.class.getDeclaredMethod("isInMultiWindowMode");
			Boolean inMultiWindow = (Boolean) isInMultiwindow.invoke(activity);
			return inMultiWindow.booleanValue();
		} catch (Exception e) {
			LogUtils.error(TAG, "isInMultiWindowModeReflect error: " + e);
		}
		return false;
	}

	public static boolean isWindowInFreeForm(Configuration configuration) {
		try {
			// Reads the hidden windowConfiguration field and its getWindowingMode(); the result is
			// true only when the mode equals 5, and any reflection failure gives false.
			Field field = configuration.getClass().getField("windowConfiguration");
			field.setAccessible(true);
			Object windowConfiguration = field.get(configuration);
			int windowingMode = (Integer) windowConfiguration.getClass().getMethod("getWindowingMode")
					.invoke(windowConfiguration);
			LogUtils.info(TAG, "isWindowInFreeFormByTaskInfo, windowingMode: " + windowingMode);
			return windowingMode == 5;
		} catch (Exception e) {
			LogUtils.error(TAG, "Reflect failed, " + e);
			return false;
		}
	}

	/**
	 * True when the window already styles its status bar itself, translucent or hidden by full
	 * screen, so the app leaves it alone.
	 */
	public static boolean isStatusBarSet(Activity activity) {
		int flags = activity.getWindow().getAttributes().flags;
		return (flags & (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
				| WindowManager.LayoutParams.FLAG_FULLSCREEN)) != 0;
	}

	public static boolean isApi24OrLater() {
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N);
	}

	public static boolean isApi26OrLater() {
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O);
	}

	public static boolean isApi28OrLater() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P);
    }

    public static boolean isApi31OrLater() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S);
    }

    public static boolean isApi33OrLater() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU);
    }

    public static boolean isTargetBelowApi31() {
        // True when the app targets below API 31, or when the area tier flag is anything other
        // than 0 or 1.
        ApplicationInfo applicationInfo = NotesApplication.getInstance().getApplicationInfo();
        return (applicationInfo.targetSdkVersion < Build.VERSION_CODES.S
                || (GdprFlagUtils.getAreaTierFlag() != 0
                && GdprFlagUtils.getAreaTierFlag() != 1));
    }

	public static boolean isAppFlagOn() {
		return NotesApplication.isEditing();
	}

	public static float getFontSizeForTable() {
		// 15 dp in pixels at the current density, for example 45 at density 3.
		float fontSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15.0F,
				NotesApplication.getInstance().getResources().getDisplayMetrics());
		LogUtils.debug(TAG, "<getFontSizeForTable>: " + fontSize);
		return fontSize;
	}
	
	/**
	 * 获取状态栏高度
	 * 
	 * @param context ---
	 * @return statusBarHeight ---
	 */
	public static int getStatusBarHeight(Context context) {
		// 获取系统资源
		Resources res = context.getResources();
		// 获取状态栏高度的资源ID
		int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
		// The id is looked up by name in the framework; if it were 0, getDimensionPixelSize would
		// throw Resources.NotFoundException.
		int result = res.getDimensionPixelSize(resourceId);
		LogUtils.debug(TAG, "status_bar_height = " + result);
		return result;
	}

	/**
	 * 获取底部导航栏高度
	 * 
	 * @return
	 */
	public static int getNavigationBarHeight() {
		int result = 0;
		// A height is reported only while isVirtualNavigationOn is true; otherwise the result is
		// 0.
		boolean virtual = isVirtualNavigationOn();
		if (virtual) {
			Resources res = NotesApplication.getInstance().getResources();
			int resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
			result = res.getDimensionPixelSize(resourceId);
		}
		LogUtils.debug(TAG, "navigation_bar_height = " + result);
		return result;
	}

	/**
	 * navigation_gesture_on 为0时返回true
	 *
	 * @return
	 */
	public static boolean isVirtualNavigationOn() {
		// The default is 1 when the setting is absent, so a missing setting gives false; only 0
		// counts as the virtual bar.
		int mode = Settings.Secure.getInt(NotesApplication.getInstance().getContentResolver(),
				"navigation_gesture_on", 1);
		LogUtils.debug(TAG, "<isVirtualNavigationOn> mode: " + mode);
		return mode == 0;
	}

	public static int getScreenSizeBucket(Context context) {
		// Computed once from exact pixel sizes in either orientation, then cached in
		// sScreenSizeBucket.
		int bucket = sScreenSizeBucket;
		if (bucket != -1) {
			return bucket;
		}
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		int heightPixels = displayMetrics.heightPixels;
		int widthPixels = displayMetrics.widthPixels;
		if (widthPixels == 1440 && heightPixels == 2560 || widthPixels == 2560 && heightPixels == 1440) {
			sScreenSizeBucket = 60;
		} else if (widthPixels == 1080 && heightPixels == 1920 || widthPixels == 1920 && heightPixels == 1080) {
			sScreenSizeBucket = 50;
		} else if (widthPixels == 720 && heightPixels == 1280 || widthPixels == 1280 && heightPixels == 720) {
			sScreenSizeBucket = 40;
		} else if (widthPixels == 540 && heightPixels == 960 || widthPixels == 960 && heightPixels == 540) {
			sScreenSizeBucket = 30;
		} else if (widthPixels == 480 && heightPixels == 800 || widthPixels == 800 && heightPixels == 480) {
			sScreenSizeBucket = 20;
		} else if (heightPixels == 854 && widthPixels == 480 || heightPixels == 480 && widthPixels == 854) {
			sScreenSizeBucket = 21;
		} else if (heightPixels == 480 && widthPixels == 320 || heightPixels == 320 && widthPixels == 480) {
			sScreenSizeBucket = 10;
		} else {
			// Any size not listed, such as 1080x2400, falls into 20, the same bucket as 480x800.
			sScreenSizeBucket = 20;
		}
		return sScreenSizeBucket;
	}

	public static float getRomVersion() {
		float version = sRomVersion;
		if (version == 0.0F) {
			// A value such as rom_12.0 yields 12.0 from the text after the four-character prefix
			// and is cached; a value without rom_ gives -1 and is read again on the next call.
			String romVersion = SystemProperties.get("ro.vivo.rom.version", "unknown");
			LogUtils.debug(TAG, "getRomVersion:" + romVersion);
			if (romVersion.contains("rom_")) {
				sRomVersion = Float.valueOf(romVersion.substring(4, romVersion.length()));
				LogUtils.debug(TAG, "version:" + sRomVersion);
				return sRomVersion;
			}
			version = -1.0F;
		}
		return version;
	}

	/**
	 * 通知安全小助手解锁加密内容
	 * 
	 * @param context ---
	 */
	public static void showEncryptedContent(Context context) {
		// Privacy broadcasts come in pairs: the show methods send to_insert false and the blur
		// methods send true, each naming one package; the intent sets no target package, so any
		// registered receiver gets it.
		LogUtils.debug(TAG, "----showEncryptedContent---");

		String DISPLAY_LIST = "vivo.intent.action.HANDLE_PRIVACY_LIST";
		String pkgName = "com.vivo.notes";

		Intent showIntent = new Intent(DISPLAY_LIST);
		showIntent.putExtra("package", pkgName);
		showIntent.putExtra("to_insert", false);

		context.sendBroadcast(showIntent);
	}

	/**
	 * Same as showEncryptedContent, but naming the messaging package.
	 */
	public static void showEncryptedContentForMms(Context context) {
		LogUtils.debug(TAG, "----showEncryptedContentForMms---");

		String DISPLAY_LIST = "vivo.intent.action.HANDLE_PRIVACY_LIST";
		String pkgName = "com.android.mms";

		Intent showIntent = new Intent(DISPLAY_LIST);
		showIntent.putExtra("package", pkgName);
		showIntent.putExtra("to_insert", false);

		context.sendBroadcast(showIntent);
	}

	/**
	 * 通知安全小助手锁定加密内容
	 * 
	 * @param context ---
	 */
	public static void blurEncryptedContent(Context context) {
		LogUtils.debug(TAG, "----blurEncryptedContent---");

		String DISPLAY_LIST = "vivo.intent.action.HANDLE_PRIVACY_LIST";
		String pkgName = "com.vivo.notes";

		Intent showIntent = new Intent(DISPLAY_LIST);
		showIntent.putExtra("package", pkgName);
		showIntent.putExtra("to_insert", true);

		context.sendBroadcast(showIntent);
	}

	/**
	 * Same as blurEncryptedContent, but naming the messaging package.
	 */
	public static void blurEncryptedContentForMms(Context context) {
		LogUtils.debug(TAG, "----blurEncryptedContentForMms---");

		String DISPLAY_LIST = "vivo.intent.action.HANDLE_PRIVACY_LIST";
		String pkgName = "com.android.mms";

		Intent showIntent = new Intent(DISPLAY_LIST);
		showIntent.putExtra("package", pkgName);
		showIntent.putExtra("to_insert", true);
		context.sendBroadcast(showIntent);
	}

	public static void sendCloseEditNotes(Context context) {
		// Limited to the notes package, so only its own receivers of this action get it.
		Intent intent = new Intent();
		intent.setAction("com.vivo.notes.colse.editnotes");
		intent.setPackage("com.vivo.notes");
		context.getApplicationContext().sendBroadcast(intent);
	}

	public static int getSpanType(LeadingMarginSpan span) {
		// Type codes 7, 8 and 9 stand for bullet, ordered and check spans; null or any other span
		// gives -1. The checks run in that order, so a span matching more than one class gets the
		// first code.
		if (span != null) {
			if (span instanceof NotesBulletSpan) {
				return 7;
			}
			if (span instanceof OrderedListSpan) {
				return 8;
			}
			if (span instanceof NotesCheckLeadingSpan) {
				return 9;
			}
		}
		return -1;
	}

	public static void sendLowMemoryWarning(Activity activity, int type) {
		String tipsTitle = null;
		String tipsTitleAll;
		// Types 0 to 4 each pick a pair of title strings from resources; any other type sends both
		// titles as null.
		if (type == 0) {
			tipsTitle = activity.getString(2131755402);
			tipsTitleAll = activity.getString(2131755941);
		} else if (type == 1) {
			tipsTitle = activity.getString(2131755401);
			tipsTitleAll = activity.getString(2131755940);
		} else if (type == 2) {
			tipsTitle = activity.getString(2131755044);
			tipsTitleAll = activity.getString(2131755939);
		} else if (type == 3) {
			tipsTitle = activity.getString(2131755042);
			tipsTitleAll = activity.getString(2131755938);
		} else if (type == 4) {
			tipsTitle = activity.getString(2131755729);
			tipsTitleAll = activity.getString(2131755942);
		} else {
			tipsTitleAll = null;
		}
		// Opens the low-memory screen of a system manager package and names the notes package; if
		// no such activity exists, a snackbar with a fallback message is shown.
		Intent intent = new Intent("com.iqoo.secure.LOW_MEMORY_WARNING");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.setPackage("com.vivo.imanager");
		intent.putExtra("pkg_name", "com.vivo.notes");
		intent.putExtra("extra_loc", 1);
		intent.putExtra("tips_title", tipsTitle);
		intent.putExtra("tips_title_all", tipsTitleAll);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			ActivityTracker.showSnackbar(activity.getString(2131755363));
		}
	}

	public static String formatNumber(long number) {
		// Default-locale grouping: 1234567 is 1,234,567 in English and 1.234.567 in German.
		return NumberFormat.getInstance().format(number);
	}

	/**
	 * 判断字符是否为正文内容字符（排除换行、空格及表格、标记字符）
	 */
	public static boolean isVisibleChar(char c) {
		String str = String.valueOf(c);
		// Each two-character literal is tested with contains on a one-character string, so it
		// excludes either its marker character or a space; newline, tab and the three table
		// markers are excluded too.
		return c != '\n' && c != '\t' && c != ' ' && c != TableUtils.NEWLINE_CHAR && c != TableUtils.CELL_SEPARATOR
				&& c != TableUtils.ROW_SEPARATOR && !"\u2a3d ".contains(str) && !" \u2a3c".contains(str)
				&& !" \u25b6".contains(str) && !"\u25c0 ".contains(str);
	}

	/**
	 * 取笔记摘要：有文字时取首行文字（最多20字），否则返回内容类型描述
	 */
	public static StringBuilder getNotePreviewText(Context context, String content, boolean useAlternateDescription) {
		// The content must not be null; parts alternate between text and image as in
		// isNoteContentEmpty.
		String[] parts = content.trim().split("__END_OF_PART__");
		StringBuilder summary = new StringBuilder();
		StringBuilder styleKeyPattern = new StringBuilder();
		// Style keys are trimmed and joined with | into one regex, which is removed from every
		// line before the text test.
		List<String> styleKeys = ComponentManager.getManager(0, null).getStyleKeys();
		if (styleKeys != null && styleKeys.size() > 0) {
			for (String key : styleKeys) {
				styleKeyPattern.append(key.trim());
				styleKeyPattern.append("|");
			}
		}
		boolean hasText = false;
		for (int i = 0; i < parts.length; i++) {
			if (i % 2 == 0) {
				// Lines are split on newlines and on the table row and cell separators, so each
				// cell is tested on its own.
				String[] lines = parts[i].split("\\n|" + TableUtils.ROW_SEPARATOR + "|" + TableUtils.CELL_SEPARATOR);
				for (int j = 0; j < lines.length; j++) {
					if (!lines[j].replaceAll(styleKeyPattern.toString(), "")
							.replaceAll(TableUtils.NEWLINE_CHAR + "|" + TableUtils.CELL_SEPARATOR + "|"
									+ TableUtils.ROW_SEPARATOR + "|\u25b6|\u25c0|__RECORD__|" + NoteInfo.BULLET_FILLED
									+ "| \u25b6|\u25c0 | \u2a3c|\u2a3d |\u2a3c|\u2a3d|" + NoteInfo.BULLET_EMPTY + "|\n| ", "")
							.trim().equals("")) {
						hasText = true;
						break;
					}
				}
			}
		}
		LogUtils.debug(TAG, "isHasText: " + hasText);
		if (hasText) {
			for (int i = 0; i < parts.length; i++) {
				if (i % 2 == 0) {
					// The second pass takes the first line that still has text, with markers
					// removed and the table markers turned into tabs.
					String[] lines = parts[i].split("\\n|" + TableUtils.ROW_SEPARATOR + "|" + TableUtils.CELL_SEPARATOR);
					for (int j = 0; j < lines.length; j++) {
						String text = lines[j].replaceAll(styleKeyPattern.toString(), "")
								.replaceAll("\u25b6|\u25c0|__RECORD__|_TAG_OF_NORMAL_|" + NoteInfo.BULLET_FILLED
										+ "| \u25b6|\u25c0 | \u2a3c|\u2a3d |\u2a3c|\u2a3d|" + NoteInfo.BULLET_EMPTY, "")
								.replaceAll(TableUtils.NEWLINE_CHAR + "|" + TableUtils.CELL_SEPARATOR + "|"
										+ TableUtils.ROW_SEPARATOR, "\t");
						if (!text.trim().equals("")) {
							summary.append(text);
							break;
						}
					}
					if (!"".equals(summary.toString().trim())) {
						break;
					}
				}
			}
			// Anything over 20 chars is cut and ended with an ellipsis, so Shopping list for the
			// weekend becomes Shopping list for th….
			if (summary.length() > 20) {
				summary = new StringBuilder(summary.substring(0, 20) + "\u2026");
			}
			return summary;
		}
		// With no text at all, the type placeholder from getPreviewPlaceholder is used.
		summary.append(getPreviewPlaceholder(context, content, useAlternateDescription));
		return summary;
	}

	public static String getPreviewPlaceholder(Context context, String content, boolean useAlternateDescription) {
		StringBuilder builder = new StringBuilder();
		// Checks run in priority order: a recording wins, then the alternate flag, then an image
		// part, then the marker; if none applies the result is empty.
		boolean hasImage = content.contains("__END_OF_PART__");
		boolean hasRecord = content.contains("__RECORD__");
		boolean hasMarker = content.contains("\u2a3d ");
		String imageDesc = context.getString(2131755713);
		String recordDesc = context.getString(2131755726);
		String alternateDesc = context.getString(2131755738);
		String markerDesc = context.getString(2131755885);
		if (hasRecord) {
			builder.append(recordDesc);
		} else if (useAlternateDescription) {
			builder.append(alternateDesc);
		} else if (hasImage) {
			builder.append(imageDesc);
		} else if (hasMarker) {
			builder.append(markerDesc);
		}
		return builder.toString();
	}

	public static PendingIntent getPendingIntent(int type, Context context, int requestCode, Intent intent, int flags) {
		LogUtils.debug(TAG, "is12OrLater: " + isApi31OrLater());
		PendingIntent pendingIntent;
		// Type 2 builds a broadcast, 3 a service and any other value an activity PendingIntent.
		// From API 31, FLAG_IMMUTABLE is added to the caller's flags.
		if (isApi31OrLater()) {
			if (type == 2) {
				pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, flags | PendingIntent.FLAG_IMMUTABLE);
			} else if (type == 3) {
				pendingIntent = PendingIntent.getService(context, requestCode, intent, flags | PendingIntent.FLAG_IMMUTABLE);
			} else {
				pendingIntent = PendingIntent.getActivity(context, requestCode, intent, flags | PendingIntent.FLAG_IMMUTABLE);
			}
		} else if (type == 2) {
			pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, flags);
		} else if (type == 3) {
			pendingIntent = PendingIntent.getService(context, requestCode, intent, flags);
		} else {
			pendingIntent = PendingIntent.getActivity(context, requestCode, intent, flags);
		}
		LogUtils.debug(TAG, "pendingIntent: " + pendingIntent);
		return pendingIntent;
	}

	public static ContentValues addAbandonedTagsToValues(ContentValues values) {
		// Only untagged new_content is converted; the tagged text goes to content, and has_photo
		// becomes 1 if it holds an image part, else 0. The same ContentValues is changed and
		// returned.
		String newContent = values.getAsString("new_content");
		if (newContent != null && !newContent.contains("__END_OF_CONTENT__")) {
			String content = addAbandonedTags(newContent);
			values.put("content", content);
			if (content.contains("__END_OF_PART__")) {
				values.put("has_photo", Integer.valueOf(1));
			} else {
				values.put("has_photo", Integer.valueOf(0));
			}
		}
		return values;
	}

	public static String addAbandonedTags(String content) {
		// Null or already tagged content is returned unchanged.
		if (content != null && !content.contains("__END_OF_CONTENT__")) {
			// Runs of newlines collapse to one first, so blank lines vanish.
			String singleLines = content.replaceAll("[\n]+", "\n");
			String filled = NoteInfo.BULLET_FILLED;
			String withFilled = singleLines.replaceAll("\n" + filled, "__END_OF_CONTENT__" + filled);
			String empty = NoteInfo.BULLET_EMPTY;
			// Bullets end up preceded by content markers; a doubled pair at the very start is cut
			// to one below, where 36 is the length of two 18-character markers.
			String tagged = withFilled.replaceAll("\n" + empty, "__END_OF_CONTENT__" + empty)
					.replaceAll(filled, "__END_OF_CONTENT__" + filled).replaceAll(empty, "__END_OF_CONTENT__" + empty);
			StringBuffer buffer = new StringBuffer(tagged);
			// Worked example: a\nb becomes
			// __END_OF_CONTENT___TAG_OF_NORMAL_a__END_OF_CONTENT____END_OF_CONTENT___TAG_OF_NORMAL_b__END_OF_CONTENT__,
			// so each plain line is wrapped in markers with the normal tag.
			if (!tagged.startsWith("__END_OF_CONTENT__")) {
				buffer.insert(0, "__END_OF_CONTENT___TAG_OF_NORMAL_");
			} else if (tagged.startsWith("__END_OF_CONTENT____END_OF_CONTENT__")) {
				buffer.replace(0, 36, "__END_OF_CONTENT__");
			}
			// A trailing image part gets an empty normal line after it, and a trailing newline is
			// turned into the closing marker.
			if (tagged.endsWith("__END_OF_PART__")) {
				buffer.insert(buffer.length(), "__END_OF_CONTENT___TAG_OF_NORMAL___END_OF_CONTENT__");
			} else if (tagged.endsWith("__END_OF_PART__\n")) {
				buffer.replace(buffer.length() - 1, buffer.length(),
						"__END_OF_CONTENT___TAG_OF_NORMAL___END_OF_CONTENT__");
			} else if (tagged.endsWith("\n")) {
				buffer.replace(buffer.length() - 1, buffer.length(), "__END_OF_CONTENT__");
			} else {
				buffer.insert(buffer.length(), "__END_OF_CONTENT__");
			}
			// Newlines next to image parts get the matching open or close marker, the remaining
			// newlines become close-then-open pairs, and the last four rules collapse doubled
			// markers beside image parts into single ones or an empty normal line.
			content = buffer.toString()
					.replaceAll("__END_OF_PART__\n__END_OF_PART__",
							"__END_OF_PART____END_OF_CONTENT___TAG_OF_NORMAL___END_OF_CONTENT____END_OF_PART__")
					.replaceAll("__END_OF_PART__\n", "__END_OF_PART____END_OF_CONTENT___TAG_OF_NORMAL_")
					.replaceAll("\n__END_OF_PART__", "__END_OF_CONTENT____END_OF_PART__")
					.replaceAll("\n", "__END_OF_CONTENT____END_OF_CONTENT___TAG_OF_NORMAL_")
					.replaceAll("__END_OF_CONTENT____END_OF_CONTENT____END_OF_PART__",
							"__END_OF_CONTENT____END_OF_PART__")
					.replaceAll("__END_OF_PART____END_OF_CONTENT____END_OF_CONTENT__",
							"__END_OF_PART____END_OF_CONTENT__")
					.replaceAll("__END_OF_CONTENT____END_OF_CONTENT____END_OF_PART__",
							"__END_OF_CONTENT___TAG_OF_NORMAL___END_OF_CONTENT____END_OF_PART__")
					.replaceAll("__END_OF_PART____END_OF_CONTENT____END_OF_CONTENT__",
							"__END_OF_PART____END_OF_CONTENT___TAG_OF_NORMAL___END_OF_CONTENT__");
			LogUtils.debug(TAG, "---addAbandonedTags---");
		}
		return content;
	}

	public static String readAssetString(Context context, String assestName) {
		AssetManager assetManager = context.getResources().getAssets();
		InputStream inputStream = null;
		InputStreamReader inputStreamReader = null;
		BufferedReader bufferedReader = null;
		try {
			// Lines are concatenated with no separator, so the asset's newlines are lost and a\nb
			// reads as ab. A missing asset is logged and gives an empty string.
			inputStream = assetManager.open(assestName);
			inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
			bufferedReader = new BufferedReader(inputStreamReader);

			String line;
			StringBuilder builder = new StringBuilder();
			while ((line = bufferedReader.readLine()) != null) {
				builder.append(line);
			}
			return builder.toString();
		} catch (IOException exception) {
			LogUtils.errorWithThrowable(TAG, "fail to get string from asset file, exception is ", exception);
		} finally {
			if(inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException exception) {
					LogUtils.errorWithThrowable(TAG, "fail to close inputStream, exception is ", exception);
				}
			}

			if(inputStreamReader != null) {
				try {
					inputStreamReader.close();
				} catch (IOException exception) {
					LogUtils.errorWithThrowable(TAG, "fail to close inputStreamReader, exception is ", exception);
				}
			}

			if(bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException exception) {
					LogUtils.errorWithThrowable(TAG, "fail to close bufferedReader, exception is ", exception);
				}
			}
		}
		return "";
	}
	
	/**
	 *分享音频列表 ---
	 */
	public static void shareAudioList(Activity activity, ArrayList<Parcelable> audioList, Context context) {

		// 分享音频列表
		if ((null == audioList) || (audioList.size() <= 0) || (null == context)) {
			// Nothing happens for a null or empty list or a null context.
			return;
		}

		// More than 50 files is refused with a snackbar.
		if (audioList.size() > 50) {

			// 提示音频数目超过50个的不能导出
			ActivityTracker.showSnackbar(context.getString(R.string.padlock_string_error_audio_fragment));
			return;

		}
		Intent shareIntent = new Intent();
		// Several files use SEND_MULTIPLE in a new document; a single file uses SEND with one
		// stream.
		if (audioList.size() > 1) {
			shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
			shareIntent.setType("audio/mp4a-latm");
			shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
			shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, audioList);
		} else {
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.setType("audio/mp4a-latm");
			shareIntent.putExtra(Intent.EXTRA_STREAM, audioList.get(0));
		}

		try {
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
	            // From N, an empty VM policy is installed for the whole process, removing any VM
	            // checks set earlier, and read permission is granted for the shared uris.
	            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
	            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	        }
			context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.padlock)));
		} catch (Throwable e) {
			LogUtils.debug(TAG, "---createChooser FAILED---" + e);
			e.printStackTrace();
			final String noShareMessage = context.getString(R.string.no_share_function);
			// The failure message is posted to the main looper, so it shows whatever thread the
			// share ran on.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					ActivityTracker.showSnackbar(noShareMessage);
				}
			});
		}
	}

	/**
	 * 重新生成缩略图,用于更换图片 ---
	 * 
	 * @param id .
	 * @param content .
	 */
	public static void refreshTuyaThumbPicture(long id, String content) {
		if (content.contains("__END_OF_PART__")) {
			// With a limit of 3, index 1 is the text between the first two part markers, which is
			// the first image name.
			String imagePath = content.split("__END_OF_PART__", 3)[1];
			if (imagePath.contains("_tuya")) {
				LogUtils.info(TAG, "refreshTuyaThumbPicture: ");
				final Context context = NotesApplication.getInstance();
				FileUtils fileUtils = FileUtils.getInstance(context);
				// Example: id 12 and image x_tuya.png give the thumbnail path
				// <photos>/_thumb_12_x_tuya.png.
				final String thumbPath = fileUtils.getPhotoFilePath(".vivoNotes") + "/_thumb_" + id + "_" ; 
				final String thumbDestPath = thumbPath + imagePath;
				final String imageDestPath =
						fileUtils.getPhotoFilePath(".vivoNotes") + "/" + imagePath;
				// Both cached bitmaps are evicted first, so later loads read the files from disk.
				BitmapCacheHelper.getInstance(NotesApplication.getInstance()).removeBitmap(imageDestPath);
				BitmapCacheHelper.getInstance(NotesApplication.getInstance()).removeBitmap(thumbDestPath);
				// 重新生成缩略图,用于更换图片
				ThreadPoolUtils.execute(new Runnable() {
					@Override
					public void run() {
						NotesStaticUtils.createThumbPictureForListThumb(context, imageDestPath, thumbDestPath);
					}
				});
			}
		}

	}

	/**
	 * 检测当前系统语言是否从右到左（RTL） ---
	 * 
	 * @return true RTL 语言 ---
	 */
	public static boolean isRtlLayout() {
		return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
	}

	public static void createThumbPictures(Context context, String sourcePath) {
		// Each helper decodes the source again at its own width.
		createThumbPictureForWidget(context, sourcePath);
		createThumbPictureForCloud(context, sourcePath);
	}

	/**
	 * 
	 * createThumbPictureForWidget:为Widget生成缩略图
	 *
	 * @param context ---
	 * @param tempSourcePath
	 *            ---
	 */
	public static void createThumbPictureForWidget(Context context, String tempSourcePath) {
		if (TextUtils.isEmpty(tempSourcePath)) {
			return;
		}
		LogUtils.debug(TAG, "--For Widget--");
		Bitmap bitmap = null;
		long usedTime = System.currentTimeMillis();
		FileOutputStream widgetThumbFileStream = null;
		String newPath = null;
		// The sizes are made ready first, because sWidgetWidth is 0 until then.
		initLayoutSizes(context);
		bitmap = compressBitmap(context, tempSourcePath, (int) sWidgetWidth);
		if (bitmap == null) {
			return;
		}
		// Longer suffixes are tested first, so a_gallery_thumb.png becomes a_gallery_widget.png
		// rather than a_gallery_widget_thumb.png; a name with none of these suffixes writes
		// nothing.
		if (tempSourcePath.contains("_gallery_thumb")) {
			newPath = tempSourcePath.replace("_gallery_thumb", "_gallery_widget");
		} else if (tempSourcePath.contains("_gallery")) {
			newPath = tempSourcePath.replace("_gallery", "_gallery_widget");
		} else if (tempSourcePath.contains("_camara_thumb")) {
			newPath = tempSourcePath.replace("_camara_thumb", "_camara_widget");
		} else if (tempSourcePath.contains("_camara")) {
			newPath = tempSourcePath.replace("_camara", "_camara_widget");
		} else if (tempSourcePath.contains("_tuya")) {
			newPath = tempSourcePath.replace("_tuya", "_tuya_widget");
		}
		if (null != newPath) {
			try {
				File file = new File(newPath);
				// Any existing file is replaced. PNG is lossless, so the quality value 95 has no
				// effect.
				if (file.exists()) {
					file.delete();
				}
				file.createNewFile();
				widgetThumbFileStream = new FileOutputStream(file);

				if (bitmap != null) {
					bitmap.compress(Bitmap.CompressFormat.PNG, 95, widgetThumbFileStream);
				}
				widgetThumbFileStream.flush();
			} catch (Exception e) {
				LogUtils.error(TAG, "--For Widget-- Exception: " + e);
			} finally {
				if (widgetThumbFileStream != null) {
					try {
						widgetThumbFileStream.close();
					} catch (Exception e) {
						LogUtils.errorWithThrowable(TAG, "---createThumbPictureForWidget Exception !---", e);
					}
				}
			}

			long caculateCompressTime = System.currentTimeMillis() - usedTime;
			LogUtils.debug(TAG, "--ForWidget-- The caculateCompressTime is " + caculateCompressTime);
		}
	}

	/**
	 * 
	 * createThumbPictureForListThumb:重新为非列表缩略图生成列表缩略图
	 *
	 * @param context ---
	 */
	public static void createThumbPictureForListThumb(Context context, String imagePath,
			String thumbPath) {
		LogUtils.debug(TAG, "createThumbPictureForListThumb photoPath:" + imagePath +" thumbPath:" + thumbPath);
		if (TextUtils.isEmpty(imagePath) || TextUtils.isEmpty(thumbPath)) {
			return;
		}
		LogUtils.debug(TAG, "--For List Thumb--");
		Bitmap bitmap = null;
		FileOutputStream thumbFileStream = null;
		initLayoutSizes(context);
		// sWidgetWidth is used as the decode width here as well.
		bitmap = compressBitmap(context, imagePath, (int) sWidgetWidth);

		if (bitmap == null) {
			return;
		}
		// The thumbnail is a square whose side equals the multi-line list item height, which
		// depends on the font scale.
		int listThumbWidth = (int) NotesStaticUtils.getSuperFontLayoutMultiLinesHeight();
		Bitmap newBitmap = null;

		// Crops to a square, then shrinks only if it is wider than the side: 600x400 is cropped to
		// 400x400 and scaled to 354x354 for a 354 px side. Smaller crops are kept as they are,
		// never enlarged.
		newBitmap = centerCropBitmap(bitmap, listThumbWidth, listThumbWidth, true);
		if (newBitmap != null && newBitmap.getWidth() > listThumbWidth) {
			newBitmap = Bitmap.createScaledBitmap(newBitmap, listThumbWidth, listThumbWidth, true);
		}
		if (thumbPath != null) {
			try {
				File file = new File(thumbPath);
				if (file.exists()) {
					file.delete();
				}
				file.createNewFile();
				thumbFileStream = new FileOutputStream(file);

				if (newBitmap != null) {
					newBitmap.compress(Bitmap.CompressFormat.PNG, 95, thumbFileStream);
				}
				thumbFileStream.flush();
			} catch (Exception e) {
				LogUtils.errorWithThrowable(TAG, "---createThumbPictureForListThumb Exception1 !---", e);
			} finally {
				if (thumbFileStream != null) {
					try {
						thumbFileStream.close();
					} catch (Exception e) {
						LogUtils.errorWithThrowable(TAG, "---createThumbPictureForListThumb Exception2 !---", e);
					}
				}
			}
		}
	}

	/**
	 * 生成列表中的横幅缩略图,宽度匹配屏幕宽度 ---
	 * 
	 * @param context ---
	 */
	public static synchronized void createThumbPictureForListStampThumb(Context context, String imagePath,
			String thumbPath) {
		LogUtils.debug(TAG, "createThumbPictureForListStampThumb photoPath:" + imagePath + " thumbPath:" + thumbPath);
		if (TextUtils.isEmpty(imagePath) || TextUtils.isEmpty(thumbPath)) {
			return;
		}
		LogUtils.debug(TAG, "--For List stamp Thumb--");
		Bitmap bitmap = null;
		FileOutputStream thumbFileStream = null;
		initLayoutSizes(context);
		// Decoded at the stamp width, then cropped to the screen-wide banner size.
		bitmap = compressBitmap(context, imagePath, (int) sStampThumbWidth);
		if (bitmap == null) {
			return;
		}
		// The width is the screen width minus both paddings and the height is a fixed dimension;
		// scaling happens only when the crop is wider, and then to both target sides.
		int listThumbWidth = DisplayHelper.getInstance().getScreenWidth()
				- (int) context.getResources().getDimension(R.dimen.layout_paddinng) * 2;
		int listThumbHeight = (int) context.getResources().getDimension(R.dimen.stamp_preview_image_height);
		Bitmap newBitmap = null;
		newBitmap = centerCropBitmap(bitmap, listThumbWidth, listThumbHeight, true);
		if (newBitmap != null && newBitmap.getWidth() > listThumbWidth) {
			newBitmap = Bitmap.createScaledBitmap(newBitmap, listThumbWidth, listThumbHeight, true);
		}
		if (thumbPath != null) {
			try {
				File file = new File(thumbPath);
				if (file.exists()) {
					file.delete();
				}
				file.createNewFile();
				thumbFileStream = new FileOutputStream(file);

				if (newBitmap != null) {
					newBitmap.compress(Bitmap.CompressFormat.PNG, 95, thumbFileStream);
				}
				thumbFileStream.flush();
			} catch (Exception e) {
				LogUtils.errorWithThrowable(TAG, "---createThumbPictureForListStampThumb Exception1 !---", e);
			} finally {
				if (thumbFileStream != null) {
					try {
						thumbFileStream.close();
					} catch (Exception e) {
						LogUtils.errorWithThrowable(TAG, "---createThumbPictureForListStampThumb Exception2 !---", e);
					}
				}
			}
		}
	}

	public static void createThumbPictureForCloud(Context context, String tempSourcePath) {
		if (TextUtils.isEmpty(tempSourcePath)) {
			return;
		}
		LogUtils.debug(TAG, "--For Cloud--");
		Bitmap bitmap = null;
		FileOutputStream cloudThumbFileStream = null;
		long caculateCompressTime;
		
		// Before the thumbnail is made, the source is copied to its external path unless a copy
		// already exists there.
		if (!FileUtils.isPrivatePhotoExists(FileUtils.getExternalFilePath(tempSourcePath))) {
			FileUtils.copyFileLegacy(new File(tempSourcePath), new File(FileUtils
					.getExternalFilePath(tempSourcePath)));
		}
		
		long usedTime = System.currentTimeMillis();
		String newPath = null;
		initLayoutSizes(context);
		// Decoded at the content width.
		bitmap = compressBitmap(context, tempSourcePath, (int) sContentWidth);
		if (bitmap == null) {
			return;
		}

		// _gallery and _camara names gain a _thumb suffix, and _tuya images also get a 1 dp border
		// from addStrokeToBitmap; any other name writes no thumbnail.
		if (tempSourcePath.contains("_gallery")) {
			newPath = tempSourcePath.replace("_gallery", "_gallery_thumb");
		} else if (tempSourcePath.contains("_camara")) {
			newPath = tempSourcePath.replace("_camara", "_camara_thumb");
		} else if (tempSourcePath.contains("_tuya")) {
			newPath = tempSourcePath.replace("_tuya", "_tuya_thumb");
			// decor tuya picture
			bitmap = addStrokeToBitmap(bitmap, R.color.tuya_border_color, context);
		}
		if (newPath != null) {
			try {
				File file = new File(newPath);
				if (file.exists()) {
					file.delete();
				}
				file.createNewFile();
				cloudThumbFileStream = new FileOutputStream(file);

				if (bitmap != null) {
					bitmap.compress(Bitmap.CompressFormat.PNG, 95, cloudThumbFileStream);
				}
				cloudThumbFileStream.flush();
			} catch (Exception e) {
				LogUtils.error(TAG, "--For Cloud-- Exception: " + e);
			} finally {
				if (cloudThumbFileStream != null) {
					try {
						cloudThumbFileStream.close();
					} catch (Exception e) {
						LogUtils.errorWithThrowable(TAG, "---createThumbPictureForCloud Exception !---", e);
					}
				}
			}

			caculateCompressTime = System.currentTimeMillis() - usedTime;
			LogUtils.debug(TAG, "--ForCloud-- The caculateCompressTime is " + caculateCompressTime);
			
			// The new thumbnail is also copied to its external path if it is missing there.
			if (!FileUtils.isPrivatePhotoExists(FileUtils.getExternalFilePath(newPath))) {
				FileUtils.copyFileLegacy(new File(newPath), new File(FileUtils
						.getExternalFilePath(newPath)));
			}
		}
	}

	public static boolean isViewVisibility(View view, int visibility) {
		// A null view never matches.
		return view != null && visibility == view.getVisibility();
	}

	public static String getImageRealPathFromUri(Activity activity, ArrayList<Uri> uriList, int index) {
		String playPath = "";
		// The index must be valid for the list, or get throws; the path is resolved with the
		// application context.
		Uri uri = uriList.get(index);
		LogUtils.debug(TAG, "<getImageRealPathFromURI> original uri: " + uri);
		playPath = NotesStaticUtils.getFilePathFromUri(uri, NotesApplication.getInstance());
		LogUtils.debug(TAG, "<getImageRealPathFromURI> real uri: " + playPath);
		return playPath;
	}

}
