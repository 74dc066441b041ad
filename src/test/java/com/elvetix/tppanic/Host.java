/*
 * Test helpers that share one stub process. A test starts the stub server or a raw answer socket,
 * builds the activity through its whole lifecycle, then settles the main looper so background
 * loads and their callbacks finish before it asserts. stopStub in @After ends the child JVM so the
 * next test can bind port 80.
 */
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
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part for the tests and the start: the activity launched, the stub comics server run
 * on a folder, and the main looper run until the app's background work is done.
 */
final class Host {
	/**
	 * The running stub process, or null when none is running; stopStub sets it back to null.
	 */
	private static Process stub;

	static void startStub(File folder) throws IOException, InterruptedException {
		stub = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ComicServer.java",
				folder.getPath()).redirectErrorStream(true).start();
		// Blocks until the server prints its first line. Since stderr is merged into stdout, a
		// startup error's first line ends up in the exception message.
		String line = new BufferedReader(new InputStreamReader(stub.getInputStream())).readLine();
		if (line == null || !line.startsWith("ComicServer serving")) {
			stopStub();
			throw new IOException("the stub comics server did not start: " + line);
		}
	}

	static void stopStub() throws InterruptedException {
		if (stub != null) {
			stub.destroy();
			// waitFor returns only once the process has exited, before the next test needs its
			// port.
			stub.waitFor();
			stub = null;
		}
	}

	/**
	 * Answers each request on 127.0.0.1:80, where stubs/hosts points the app, with the given raw HTTP
	 * response; the port is waited for up to 5 s, as it was once seen held for a moment after a test.
	 */
	static ServerSocket answer(String response) throws IOException, InterruptedException {
		ServerSocket server = new ServerSocket();
		// Retries every 100 ms until the 5 s deadline, then rethrows the last BindException.
		for (long end = System.currentTimeMillis() + 5000; ; Thread.sleep(100)) {
			try {
				server.bind(new InetSocketAddress("127.0.0.1", 80));
				break;
			} catch (BindException e) {
				if (System.currentTimeMillis() > end) {
					throw e;
				}
			}
		}
		Thread thread = new Thread(() -> {
			while (true) {
				try (Socket socket = server.accept()) {
					BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
					// Reads up to the blank line ending the headers, then writes the same answer
					// whatever was asked.
					for (String line = request.readLine(); line != null && !line.isEmpty(); line = request.readLine()) {
					}
					socket.getOutputStream().write(response.getBytes("UTF-8"));
				} catch (IOException e) {
					// Closing the returned ServerSocket makes accept throw, which ends this
					// thread.
					return;
				}
			}
		});
		// As a daemon, the thread cannot keep the test JVM running.
		thread.setDaemon(true);
		thread.start();
		return server;
	}

	static ToiletPaperPanicActivity start() {
		// setup runs create, start, resume and visible, so the views are inflated and laid out
		// when this returns.
		return Robolectric.buildActivity(ToiletPaperPanicActivity.class).setup().get();
	}

	/** Idles the main looper until two checks in a row find no AsyncTask running or queued and nothing posted, 20 s at most. */
	static void settle() throws InterruptedException {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + 20000;
		// Two quiet checks in a row are required, because a callback can post new work right after
		// one check finds everything idle. On the 20 s timeout it returns without failing.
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
		// Index 0 is the LikeUs panel, so n = 1 is the first comic.
		return (ComicCover) list(activity).getChildAt(n);
	}

	static LinearLayout list(ToiletPaperPanicActivity activity) {
		return (LinearLayout) activity.findViewById(R.id.comicbookcovers);
	}
}
