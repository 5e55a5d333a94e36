package com.quavavel.shanpai;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.beans.PostData;
import com.common.Session;
import com.model.Model;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.Server;

/**
 * Test helper: does the host's part of a start (the stand-in server, the app's fastHost setting,
 * the manifest's permissions) and lets the app's worker threads and the main looper finish.
 */
public final class AppDriver {
	private AppDriver() {
	}

	/** Starts the stand-in once, points the app at it and clears the previous test's login. */
	public static Server start() throws Exception {
		Server server = Server.shared();
		Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences(Session.DIGGJOKE_PREF, Context.MODE_PRIVATE).edit()
				.putString("fastHost", "http://127.0.0.1:" + server.getPort()).commit();
		((Session) app).initApp();
		shadowOf(app).grantPermissions(app.getPackageManager()
				.getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS)
				.requestedPermissions);
		// The device's network, as a phone on Wi-Fi reports it (Robolectric's default has no type name).
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
		// Robolectric's native graphics set up their JNI class cache on the first stream decode; when
		// that is on several image-loader threads at once it aborts the JVM ("JniConstants: Class not
		// found: java/nio/FloatBuffer"), so the first decode is done here, on the test thread.
		BitmapFactory.decodeFile("src/main/res/drawable/ic_launcher.png");
		Session.setLogin(false);
		Session.setUserInfo(null);
		Session.setFirstStart(1);
		return server;
	}

	/** Logs in through LoginActivity as a user does; the login is then saved and in Session. */
	public static void login(String account, String password) throws InterruptedException {
		Session.setLogin(false);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.activity_login_username)).setText(account);
		((EditText) login.findViewById(R.id.activity_login_password)).setText(password);
		login.findViewById(R.id.activity_login_submit).performClick();
		if (!waitFor(Session::isLogin))
			throw new AssertionError("login of " + account + " failed");
	}

	/** Runs the main looper until the condition holds, giving worker threads time (10 s at most). */
	public static boolean waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return true;
			Thread.sleep(20);
		}
		return false;
	}

	/** Lets background work land: idles the main looper for a while. */
	public static void settle() throws InterruptedException {
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Starts the activity that the given one asked for last, as Android would; waits until that is
	 * one of class expected, passing over a share sheet that was already answered.
	 */
	public static <T extends Activity> T next(Activity from, Class<T> expected) throws InterruptedException {
		BooleanSupplier asked = () -> {
			Intent i = shadowOf(from).peekNextStartedActivity();
			if (i != null && i.getComponent() == null)
				shadowOf(from).getNextStartedActivity(); // the share sheet, already answered
			return i != null && i.getComponent() != null && expected.getName().equals(i.getComponent().getClassName());
		};
		if (!asked.getAsBoolean())
			waitFor(asked);
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || intent.getComponent() == null || !expected.getName().equals(intent.getComponent().getClassName()))
			throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent);
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** A request as the app (on this or another user's phone) sends it; its answer. */
	public static Model send(String... kv) {
		PostData post = new PostData();
		for (int i = 0; i < kv.length; i += 2)
			post.add(kv[i], kv[i + 1]);
		Model m = new Model(RuntimeEnvironment.getApplication(), true);
		m.select(post);
		return m;
	}

	/** The page at url, as the stand-in server serves it. */
	public static String fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The text of the activity's TextView (or EditText) with the id. */
	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The screen's title bar text. */
	public static String title(Activity a) {
		return text(a, R.id.top_menu_title);
	}

	/** Types s into the activity's EditText with the id. */
	public static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** The dialog's message. */
	public static String message(AlertDialog d) {
		return String.valueOf(shadowOf(d).getMessage());
	}

	/** Waits for a showing alert dialog other than prev that is not a progress one; returns it. */
	public static AlertDialog dialogAfter(AlertDialog prev) throws InterruptedException {
		if (!waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != prev && !(d instanceof ProgressDialog) && d.isShowing();
		}))
			throw new AssertionError("no new dialog after " + prev);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Waits for a showing dialog (not a progress one) whose message holds text; returns it. */
	public static AlertDialog dialogSaying(String text) throws InterruptedException {
		if (!waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
				&& message(ShadowAlertDialog.getLatestAlertDialog()).contains(text)))
			throw new AssertionError("no dialog saying " + text);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Logs account in (seed password 123456) and opens the PK hub with its list loaded. */
	public static PkActivity pkHub(String account) throws InterruptedException {
		login(account, "123456");
		PkActivity pk = Robolectric.buildActivity(PkActivity.class).setup().get();
		if (!waitFor(() -> rowCount(pk) > 0))
			throw new AssertionError("the PK hub of " + account + " stays empty");
		return pk;
	}

	/** The screen's list (R.id.listView). */
	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.listView);
	}

	/** How many rows the screen's list has (0 before it has an adapter). */
	public static int rowCount(Activity a) {
		ListAdapter ad = list(a).getAdapter();
		return ad == null ? 0 : ad.getCount();
	}

	/** The data of row i of the screen's list, as its adapter holds it. */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> row(Activity a, int i) {
		return (Map<String, Object>) list(a).getAdapter().getItem(i);
	}

	/** Taps row i of the screen's list. */
	public static void tapRow(Activity a, int i) {
		ListView list = list(a);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	/** Waits for a row of the screen's list holding text and taps it; its texts. */
	public static String tapRowWith(Activity a, String text) throws InterruptedException {
		if (!waitFor(() -> rows(a).stream().anyMatch(r -> r.contains(text))))
			throw new AssertionError(text + " in " + rows(a));
		List<String> rows = rows(a);
		for (int i = 0; ; i++)
			if (rows.get(i).contains(text)) {
				list(a).performItemClick(null, i, i);
				return rows.get(i);
			}
	}

	/** Each row's texts on one line, once the screen's list has loaded n rows. */
	public static List<String> rowLines(Activity a, int n) throws InterruptedException {
		if (!waitFor(() -> rowCount(a) == n))
			throw new AssertionError("expected " + n + " rows, got " + rows(a));
		List<String> out = new ArrayList<>();
		for (String r : rows(a))
			out.add(r.replace('\n', ' ').trim());
		return out;
	}

	/** The texts of each row of the screen's list (R.id.listView), as its adapter binds them. */
	public static List<String> rows(Activity a) {
		ListView list = list(a);
		List<String> out = new ArrayList<>();
		ListAdapter ad = list.getAdapter();
		for (int i = 0; ad != null && i < ad.getCount(); i++)
			out.add(texts(ad.getView(i, null, list)));
		return out;
	}

	/** A finger drags the list up by 400 px and lets go. */
	public static void pullUp(View v) {
		long t = SystemClock.uptimeMillis();
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 500 }, { MotionEvent.ACTION_MOVE, 300 }, { MotionEvent.ACTION_MOVE, 100 }, { MotionEvent.ACTION_UP, 100 } })
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
	}

	/** The fewest taps (cells next to the gap) that leave 123456780. */
	public static String solvePuzzle(String board) {
		Map<String, String> moves = new HashMap<>();
		ArrayDeque<String> queue = new ArrayDeque<>();
		moves.put(board, "");
		queue.add(board);
		while (!queue.isEmpty()) {
			String b = queue.poll();
			if (b.equals("123456780"))
				return moves.get(b);
			int z = b.indexOf('0');
			for (int i = 0; i < 9; i++)
				if (Math.abs(z - i) == 3 || Math.abs(z - i) == 1 && z / 3 == i / 3) {
					char[] c = b.toCharArray();
					c[z] = c[i];
					c[i] = '0';
					String n = new String(c);
					if (moves.putIfAbsent(n, moves.get(b) + (moves.get(b).isEmpty() ? "" : ",") + i) == null)
						queue.add(n);
				}
		}
		return null;
	}

	/** The texts of the visible views on the screen, in layout order. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), sb);
	}
}
