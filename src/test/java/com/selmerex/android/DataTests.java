package com.selmerex.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import com.selmerex.android.async.JsonDownloadAsyncTask;
import com.selmerex.android.controller.ContentManager;
import com.selmerex.android.controller.LoginManager;

import java.lang.ref.WeakReference;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import stubs.StandInServer;

/** What the data-layer tests share: a fresh app state against the running stand-in. */
public final class DataTests {

	private DataTests() {
	}

	/** Starts the stand-in and forgets the app's singletons, which hold the previous test's context. */
	public static Context freshApp() throws Exception {
		StandInServer.start();
		// The previous test's background work ends first and its results are delivered, so none of
		// its requests reach this test and no late ContentManager.get brings its context back. Idle
		// is seen twice, as a worker may have taken a task without yet running it.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		int[] idle = {0};
		Device.waitFor(() -> (idle[0] = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? idle[0] + 1 : 0) == 2);
		for (Class<?> type : new Class<?>[] {ContentManager.class, LoginManager.class}) {
			java.lang.reflect.Field field = type.getDeclaredField("instance");
			field.setAccessible(true);
			field.set(null, null);
		}
		return org.robolectric.RuntimeEnvironment.getApplication();
	}

	/** Runs a task to its end, its onPostExecute included, and returns its result. */
	@SafeVarargs
	public static <P, R> R run(AsyncTask<P, ?, R> task, P... params) throws Exception {
		task.execute(params);
		R result = task.get(20, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		return result;
	}

	/** Downloads a URL as the screens do, through JsonDownloadAsyncTask. */
	public static String download(Context context, String url) throws Exception {
		final String[] fetched = new String[1];
		JsonDownloadAsyncTask.IJsonDownloadAsyncTaskHolder holder = (json, consumerId) -> fetched[0] = json;
		run(new JsonDownloadAsyncTask(context, new WeakReference<>(holder)), url);
		java.lang.ref.Reference.reachabilityFence(holder);
		return fetched[0];
	}

	public static String login(Context context, String username, String password) throws Exception {
		return LoginManager.instance(context).requestLogin("Mozzart",
				new JSONObject().put("username", username).put("password", password));
	}
}
