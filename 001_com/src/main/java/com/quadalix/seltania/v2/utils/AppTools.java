/*
 * Static helpers shared by the app's screens. They build AlertDialog-based dialogs that forward
 * button, key and cancel events to small callback interfaces, and run background work on a new
 * thread whose outcome is posted back through a Handler of the calling thread. Others answer
 * questions about the network, device features, the installed package and the app's tasks. The
 * resource-id overloads resolve their strings and delegate to the String forms: showErrorDialog
 * and showMessage both end in showAlert, and showTitledMessage ends in showAlert2. The only shared
 * state is the lazily created typefaces and the single OkHttpClient.
 */
package com.quadalix.seltania.v2.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Toast;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

import okhttp3.OkHttpClient;

public class AppTools {

	private static Typeface regularTypeface = null;
	private static Typeface boldTypeface = null;

	// Custom typefaces are disabled; the typeface getters then return null.
	private static boolean typefacesEnabled = false;

	/**
	 * Loads the font from assets on the first call while typefaces are enabled and caches it, so
	 * later calls return that instance whatever context they pass.
	 */
	public static Typeface getBoldTypeface(Context context) {
		if (boldTypeface == null && typefacesEnabled) {
			boldTypeface = Typeface.createFromAsset(context.getAssets(),
					"Bold.ttf");
		}
		return boldTypeface;
	}

	public static Typeface getRegularTypeface(Context context) {
		if (regularTypeface == null && typefacesEnabled) {
			regularTypeface = Typeface.createFromAsset(context.getAssets(),
					"Regular.ttf");
		}
		return regularTypeface;
	}

	/**
	 * Asks the activity for its menu inflater but inflates nothing, so the menu comes back exactly
	 * as given.
	 */
	public static Menu prepareMenu(Activity activity, Menu menu) {
		activity.getMenuInflater();
		return menu;
	}

	/**
	 * Decodes the asset as UTF-8 in 1024-char chunks. On an IOException it returns whatever was
	 * read so far, which is an empty string if open itself failed. The Throwable catch around
	 * close also covers a reader that was never created.
	 */
	public static String readAssetText(Context context, String path) {
		Reader r = null;
		StringBuffer buf = new StringBuffer("");
		try {
			r = new InputStreamReader(context.getResources().getAssets()
					.open(path), "utf-8");
			final char[] buffer = new char[1024];
			int n;
			while ((n = r.read(buffer)) > 0)
				buf.append(buffer, 0, n);
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} finally {
			try {
				r.close();
			} catch (Throwable t) {
			}
		}
		return buf.toString();
	}

	/**
	 * readLine strips line terminators, so lines are joined with no separator: "a\nb" becomes
	 * "ab". Any failure, including an unknown encoding, is rethrown as a RuntimeException that
	 * wraps the cause.
	 */
	public static String readStream(InputStream is, String encoding) {
		try {
			final int bufsz = 4096;
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(is, encoding), bufsz);
			StringBuilder builder = new StringBuilder();
			String line = reader.readLine();
			while (line != null) {
				builder.append(line);
				line = reader.readLine();
			}
			reader.close();
			return builder.toString();
		} catch (Throwable th) {
			throw new RuntimeException(th.getMessage(), th);
		}
	}

	public static HttpClient createHttpClient() {
		DefaultHttpClient client = new DefaultHttpClient();
		HttpRequestRetryHandler retry = new HttpRequestRetryHandler() {
			@Override
			public boolean retryRequest(IOException exception,
					int executionCount, HttpContext context) {
				// executionCount is the number of attempts made so far. Failures after attempts 1,
				// 2 and 3 are retried and the fourth is not, so a request runs at most four times.
				return (executionCount < 4);
			}
		};
		client.setHttpRequestRetryHandler(retry);
		return client;
	}

	/**
	 * Show an alert dialog.
	 * 
	 * @param ctx
	 *            The context.
	 * @param message
	 *            The message to show.
	 */
	public static void showMessage(final Context ctx, final int message) {
		showMessage(ctx, ctx.getResources().getString(message));
	}

	public static void showTitledMessage(Context ctx, int title, int message) {
		showAlert2(ctx, ctx.getResources().getString(title), ctx.getResources()
				.getString(message));
	}

	/**
	 * A title id of 0 passes a null title, which showYesNoDialog replaces with its generic title.
	 */
	public static void showYesNoDialogRes(final Context ctx, final int title,
			final int message, final YesNoMessageDialogResult result) {
		showYesNoDialog(ctx, title == 0 ? null : ctx.getString(title),
				ctx.getString(message), result);
	}

	/**
	 * The Enter key and the positive button both deliver the trimmed text and dismiss. The Cancel
	 * button calls dialog.cancel(), which fires the cancel listener, so Cancel and Back both end
	 * in onCancel. A hint id of 0 leaves the field without a hint, and a null suggestion starts it
	 * empty.
	 */
	public static void showInputDialog(Context ctx, final int title,
			final int hint, String suggestion,
			final InputDialogResult result) {
		AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
		final EditText input = new EditText(ctx);
		alert.setTitle(title);
		alert.setView(input);
		if (hint != 0)
			input.setHint(hint);
		input.setImeOptions(EditorInfo.IME_ACTION_DONE);
		input.setText(suggestion == null ? "" : suggestion);
		input.requestFocus();

		alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				result.onCancel();
			}
		});
		alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					result.onInput(input.getText().toString().trim());
					dialog.dismiss();
					return true;
				}
				return false;
			}
		});
		alert.setPositiveButton(2131492968,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.onInput(input.getText().toString().trim());
						dialog.dismiss();
					}
				});

		alert.setNegativeButton(R.string.generic_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		alert.show();
		// Focus is requested again once the dialog is shown, because the view is only attached to
		// the dialog's window at that point.
		input.requestFocus();
	}

	/**
	 * current is the preselected row index. Tapping any row reports its index and dismisses, while
	 * Back reports onCancel.
	 */
	public static void showOptionsDialog(Context ctx, int title,
			String[] options, int current, final OptionsDialogResult result) {
		AlertDialog.Builder alert = new AlertDialog.Builder(ctx);

		alert.setTitle(title);
		alert.setSingleChoiceItems(options, current,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// User clicked on a radio button
						result.onSelected(which);
						dialog.dismiss();
					}
				});
		alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				result.onCancel();
			}
		});
		alert.show();
	}

	/**
	 * Failures are ignored, so a device with no vibrator service simply does nothing.
	 */
	public static void vibrate(Context context, long millis) {
		try {
			Vibrator v = (Vibrator) context
					.getSystemService(Context.VIBRATOR_SERVICE);
			if (v != null)
				v.vibrate(millis);
		} catch (Exception e) {
		}
	}

	/**
	 * Run a background operation while a progress dialog is shown, then
	 * report the result through a handler of the calling thread.
	 */
	public static void runInBackgroundWithProgress(final Context ctx,
			final BackgroundUIOPeration onp) {
		// The Handler binds to the calling thread's Looper, so this must be called on a Looper
		// thread, and every callback runs there.
		final Handler handler = new Handler();
		final ProgressDialog dialog = new ProgressDialog(ctx);
		dialog.setTitle(onp.getTitle() == null ? ctx
				.getString(R.string.apptools_loading) : onp
				.getTitle());
		// The dialog cannot be dismissed by the user. It closes only through the dismiss calls
		// posted below.
		dialog.setCancelable(false);
		dialog.setIcon(null);
		if (onp.getMessage() != null)
			dialog.setMessage(onp.getMessage());
		// A show that throws, for example because the window is gone, is ignored and the work
		// still runs.
		try {
			dialog.show();
		} catch (Exception e2) {
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A Throwable from run() is posted to onError, and any returned value, null
				// included, is posted to onSuccess. The dialog is dismissed first in each case, so
				// a callback can open a new dialog.
				final Object result;
				try {
					result = onp.run();
				} catch (final Throwable error) {
					if (error != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								try {
									dialog.dismiss();
								} catch (Exception e2) {
								}
								onp.onError(error);
							}
						});
					} else
						handler.post(new Runnable() {
							@Override
							public void run() {
								try {
									dialog.dismiss();
								} catch (Exception e2) {
								}
								onp.onSuccess(null);
							}
						});
					return;
				}
				if (null != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							try {
								dialog.dismiss();
							} catch (Exception e2) {
							}
							onp.onError(null);
						}
					});
				} else {
					handler.post(new Runnable() {
						@Override
						public void run() {
							try {
								dialog.dismiss();
							} catch (Exception e2) {
							}
							onp.onSuccess(result);
						}
					});
				}

			}
		}).start();

	}

	/**
	 * Fails when called off the main thread (the main screen's handlers change views).
	 */
	public static void assertMainThread() {
		// On a plain worker thread myLooper() is null, which also differs from the main looper and
		// throws.
		if (Looper.myLooper() != Looper.getMainLooper())
			throw new IllegalStateException("Not on the main thread");
	}

	private static List<ActivityManager.AppTask> getAppTasks() {
		// Uses the application context, and returns an empty list when the activity service is
		// unavailable.
		ActivityManager am = (ActivityManager) A2DOApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
		return am != null ? am.getAppTasks() : new java.util.ArrayList<ActivityManager.AppTask>();
	}

	/**
	 * True when the app runs in more than one task, as when the launcher starts it next to the
	 * task an installer or another app opened it in.
	 */
	public static boolean hasLauncherIssue() {
		return getAppTasks().size() > 1;
	}

	/**
	 * True when two of the app's tasks start with the same screen (a second main screen).
	 */
	public static boolean isDuplicateInstance() {
		// HashSet.add returns false for a class name already seen. With tasks whose base classes
		// are A, B, A, the third task returns true, and tasks without a base component are
		// skipped.
		Set<String> baseScreens = new HashSet<>();
		for (ActivityManager.AppTask task : getAppTasks()) {
			Intent baseIntent = task.getTaskInfo().baseIntent;
			if (baseIntent != null && baseIntent.getComponent() != null
					&& !baseScreens.add(baseIntent.getComponent().getClassName()))
				return true;
		}
		return false;
	}

	/**
	 * The sync error dialog: the message, and a button that sends the log (the listener gets
	 * BUTTON_POSITIVE for it).
	 */
	public static void showSyncErrorReport(Context ctx, String title, String message, DialogInterface.OnClickListener listener) {
		// Both buttons share one listener, so it must use its which argument to tell
		// BUTTON_POSITIVE from BUTTON_NEGATIVE.
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.send_log, listener);
		builder.setNegativeButton(android.R.string.cancel, listener);
		builder.show();
	}

	public static void showAlert(Context ctx, String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(title);
		builder.setIcon(null);
		builder.setMessage(message);
		// A null listener means the button only dismisses the dialog.
		builder.setPositiveButton(2131492970, null);
		builder.show();
	}

	public static void showYesNoDialog(Context ctx, String title,
			String message, final YesNoMessageDialogResult result) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(title == null ? ctx
				.getString(R.string.apptools_yesno_dlg_title_generic) : title);
		builder.setIcon(null);
		// Concatenation turns a null message into the text "null" instead of passing null.
		builder.setMessage("" + message);
		// Both buttons dismiss the dialog after their callback. Dismissing it with Back calls
		// neither onYes nor onNo.
		builder.setPositiveButton(R.string.generic_yes,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.onYes();
					}
				});
		builder.setNegativeButton(R.string.generic_no,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.onNo();
					}
				});
		builder.show();
	}

	public static interface YesNoMessageDialogResult {
		public void onYes();

		public void onNo();
	}

	/**
	 * Callback contract for runInBackground and runInBackgroundWithProgress. run() executes on a
	 * new worker thread, while onSuccess and onError run on the thread that started the operation.
	 * A null title falls back to the loading string, and a null message is left unset.
	 */
	public static interface BackgroundUIOPeration {

		public String getTitle();

		public String getMessage();

		public Object run() throws Throwable;

		public void onSuccess(Object success);

		public void onError(Throwable exception);

	}

	public static void showToast(Context ctx, String message,
			boolean longDuration) {
		Toast.makeText(ctx, message,
				longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	public static interface InputDialogResult {
		public void onInput(String text);

		public void onCancel();
	}

	public static interface OptionsDialogResult {
		public void onSelected(int position);

		public void onCancel();
	}

	/**
	 * Created on the first call to getOkHttpClient and then reused.
	 */
	private static OkHttpClient okHttpClient;

	/**
	 * The one HTTP client the sync code shares, so its connections and threads are pooled.
	 */
	public static synchronized OkHttpClient getOkHttpClient() {
		if (okHttpClient == null)
			okHttpClient = new OkHttpClient();
		return okHttpClient;
	}

	/**
	 * True when the installed package is a debuggable build (also for isDebugBuild/isDebugMode).
	 */
	/**
	 * True inside instrumented (Espresso) test runs, where a sync with a real server is not run.
	 */
	public static boolean isRunningTests() {
		// Detects the test run by whether the Espresso class can be loaded from the classpath.
		try {
			Class.forName("androidx.test.espresso.Espresso");
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	public static boolean isAppDebuggable() {
		// Tests the FLAG_DEBUGGABLE bit of the installed application's flags.
		return (A2DOApplication.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public static String getVersionName() {
		Context context = A2DOApplication.getContext();
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Returns an empty string if the package manager cannot find this package.
			return "";
		}
	}

	/**
	 * The installed package's version code.
	 */
	public static int getBuildNumber() {
		Context context = A2DOApplication.getContext();
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Returns 0 if the package manager cannot find this package.
			return 0;
		}
	}

	public static void showErrorDialog(Context ctx, String message) {
		showAlert(ctx, ctx.getString(R.string.error), message);
	}

	public static boolean isValidEmail(String email) {
		String expression = ".+@.+\\.[a-z]+";

		// Concatenation turns null into "null", which has no '@' and so fails.
		CharSequence inputStr = "" + email;
		Pattern pattern = Pattern.compile(expression);
		Matcher matcher = pattern.matcher(inputStr);
		return matcher.matches();
	}

	public static float pxToDp(Context ctx, float px) {
		// densityDpi / 160 is the dp scale. At 320 dpi k is 2, so 30 px gives 15 dp.
		float k = ctx.getResources().getDisplayMetrics().densityDpi / 160f;
		return px / k;
	}

	public static int dpToPx(Context ctx, float dp) {
		float s = ctx.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel. At density 1.5, 3 dp gives 4.5
		// + 0.5 = 5 px.
		return (int) (dp * s + 0.5f);
	}

	public static void showToast(Context ctx, int message) {
		// Delegates to the String overload, which always uses the long duration.
		showToast(ctx, ctx.getResources().getString(message));
	}

	public static void runInBackground(final Context ctx,
			final BackgroundUIOPeration onp) {
		// Same contract as runInBackgroundWithProgress without the dialog. The caller's thread needs a Looper,
		// and the callbacks run on it.
		final Handler handler = new Handler();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Object result;
				try {
					result = onp.run();
				} catch (final Throwable error) {
					if (error != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								onp.onError(error);
							}
						});
					} else
						handler.post(new Runnable() {
							@Override
							public void run() {
								onp.onSuccess(null);
							}
						});
					return;
				}
				if (null != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							onp.onError(null);
						}
					});
				} else {
					handler.post(new Runnable() {
						@Override
						public void run() {
							onp.onSuccess(result);
						}
					});
				}
			}
		}).start();
	}

	public static void showMessage(final Context ctx, final String message) {
		// Shows the message under the generic message title with a single dismissing button.
		showAlert(ctx, ctx.getString(R.string.generic_message), message);
	}

	public static void showAlert2(Context ctx, String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		// A null title falls back to a fixed string resource.
		builder.setTitle(title == null ? ctx
				.getResources()
				.getString(2131492971) : title);
		builder.setIcon(null);
		builder.setMessage(message);
		builder.setPositiveButton(2131492970, null);
		builder.show();
	}

	public static boolean hasCamera(Context context) {
		return context.getPackageManager().hasSystemFeature(
				"android.hardware.camera");
	}

	public static void showToast(Context ctx, String message) {
		Toast.makeText(ctx, message, Toast.LENGTH_LONG).show();
	}

	public static boolean hasTelephony(Context context) {
		return context.getPackageManager().hasSystemFeature(
				"android.hardware.telephony");
	}

	public static void copyToClipboard(Context context, String text) {
		ClipboardManager clipboard = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// Uses the text-only android.text.ClipboardManager, then confirms with a short toast.
		clipboard.setText(text);
		showToast(context, context.getString(R.string.generic_copied), false);
	}

	public static boolean hasLocationFeature(Context context) {
		return context.getPackageManager().hasSystemFeature(
				"android.hardware.location");
	}

	/**
	 * True only when the Wi-Fi network reports connected. A missing manager or missing Wi-Fi info
	 * gives false.
	 */
	public static boolean isWifiConnected(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			return wifiInfo != null ? wifiInfo.isConnected() : false;
		} else
			return false;
	}

	/**
	 * Counts only Wi-Fi and mobile networks. Either one being connected gives true, and other
	 * network types are not checked.
	 */
	public static boolean isNetworkConnected(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean mWifiAvailable = false;
		boolean mWwanAvailable = false;
		if (cm != null) {
			NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo mobileInfo = cm
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (wifiInfo != null || mobileInfo != null) {
				if (wifiInfo != null)
					mWifiAvailable = wifiInfo.isConnected();
				if (mobileInfo != null)
					mWwanAvailable = mobileInfo.isConnected();
			}
			return mWifiAvailable || mWwanAvailable;
		}
		return false;
	}

	/**
	 * Looks only at the active network. Roaming gives true in both branches, and any exception,
	 * including a missing manager, gives false.
	 */
	public static boolean isNetworkAvailable(Context ctx) {
		try {
			ConnectivityManager cm = (ConnectivityManager) ctx
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			return (info != null && info.isConnected()) ? (info.isRoaming() ? true
					: true)
					: false;
		} catch (Exception e) {
			return false;
		}
	}
}
