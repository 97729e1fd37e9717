package com.selmerex.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Looper;

import com.google.android.gms.analytics.GoogleAnalytics;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import stubs.AdEmitter;
import stubs.StandInServer;

/**
 * The device's part, which Robolectric leaves out: an ordinary phone with its network up, a
 * phone's memory class, the permissions the manifest asks for, and no Play services. With the
 * stand-in server running, it starts the app from its launcher intent as the host does.
 */
public final class Device {

	private Device() {
	}

	/**
	 * Makes the device a phone and starts the stand-in server. Each test is a fresh start of the
	 * app, so the app's singletons holding an earlier test's context are forgotten.
	 */
	public static StandInServer prepare() throws Exception {
		Application app = (Application) DataTests.freshApp();
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET,
				Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.GET_ACCOUNTS,
				Manifest.permission.WAKE_LOCK, Manifest.permission.READ_EXTERNAL_STORAGE);
		// Robolectric connects the Facebook SDK's advertising-id binding with a null binder.
		shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryClass(64);
		// A device's packages are always signed; HomeActivity digests the signatures.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] {new Signature("30820122")};
		GoogleAnalytics.getInstance(app).setDryRun(true);
		AndroidHttps.install();
		return AdEmitter.register(StandInServer.start());
	}

	/** Starts the launcher activity and follows the app to the screen it opens after the splash. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<Activity> splash = Robolectric.buildActivity(
				(Class<Activity>) Class.forName(launcher.getComponent().getClassName()), launcher).setup();
		return (ActivityController<T>) follow(splash.get());
	}

	/** Builds and shows the activity that the given one started next. */
	public static ActivityController<? extends Activity> follow(Activity from) throws Exception {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		@SuppressWarnings("unchecked")
		Class<Activity> type = (Class<Activity>) Class.forName(next[0].getComponent().getClassName());
		return Robolectric.buildActivity(type, next[0]).setup();
	}

	/** Holds AsyncTask's serial queue, so a task started meanwhile waits for release(hold). */
	public static CountDownLatch hold() {
		CountDownLatch hold = new CountDownLatch(1);
		AsyncTask.execute(() -> {
			try {
				hold.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		return hold;
	}

	/** Lets the held tasks run and delivers their results on the main looper. */
	public static void release(CountDownLatch hold) throws InterruptedException {
		hold.countDown();
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.execute(done::countDown);
		waitFor(() -> done.getCount() == 0);
		waitFor(() -> true);
	}

	/** Runs the main looper until the condition holds; background tasks go on meanwhile. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
			Thread.sleep(20);
		}
	}
}
