package com.elvetix.tppanic;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.widget.LinearLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part for the tests and the start: the activity launched, the stub comics server run
 * on a folder, and the main looper run until the app's background work is done.
 */
final class Host {
	private static Process stub;

	static void startStub(File folder) throws IOException, InterruptedException {
		stub = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ComicServer.java",
				folder.getPath()).redirectErrorStream(true).start();
		String line = new BufferedReader(new InputStreamReader(stub.getInputStream())).readLine();
		if (line == null || !line.startsWith("ComicServer serving")) {
			stopStub();
			throw new IOException("the stub comics server did not start: " + line);
		}
	}

	static void stopStub() throws InterruptedException {
		if (stub != null) {
			stub.destroy();
			stub.waitFor();
			stub = null;
		}
	}

	static ToiletPaperPanicActivity start() {
		return Robolectric.buildActivity(ToiletPaperPanicActivity.class).setup().get();
	}

	/** Idles the main looper until two checks in a row find no AsyncTask running or queued and nothing posted, 20 s at most. */
	static void settle() throws InterruptedException {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + 20000;
		for (int quiet = 0; quiet < 2 && System.currentTimeMillis() < end; ) {
			Thread.sleep(20);
			shadowOf(getMainLooper()).idle();
			boolean done = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(getMainLooper()).isIdle();
			quiet = done ? quiet + 1 : 0;
		}
	}

	/** Leaves a comic list of one comic, "Cached", in the app's files as an earlier start would. */
	static void cacheList() throws IOException {
		try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("comicscovers.xml", 0)) {
			out.write(("<Comics><Comic><ID>1</ID><Issue>1</Issue><Title>Cached</Title>"
					+ "<ComicLocation>comics/shortage.zip</ComicLocation></Comic></Comics>").getBytes("UTF-8"));
		}
	}

	static ComicCover cover(ToiletPaperPanicActivity activity, int n) {
		return (ComicCover) list(activity).getChildAt(n);
	}

	static LinearLayout list(ToiletPaperPanicActivity activity) {
		return (LinearLayout) activity.findViewById(R.id.comicbookcovers);
	}
}
