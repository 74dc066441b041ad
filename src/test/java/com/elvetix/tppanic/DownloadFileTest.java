/*
 * Drives a FREE button press through download and unpack against the stub server, with three
 * inputs: the sample's zip, a hand-built zip holding only file entries, and a catalogue whose zip
 * is absent. Each test settles once to load the list and again after the click, so the AsyncTask
 * and its onPostExecute have both run.
 */
package com.elvetix.tppanic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DownloadFileTest {
	@Rule
	public TemporaryFolder served = new TemporaryFolder();

	@After
	public void stopStub() throws Exception {
		Host.stopStub();
	}

	@Test
	public void freeDownloadsUnpacksAndMarksTheComic() throws Exception {
		Host.startStub(new File("stubs/sample"));
		ToiletPaperPanicActivity activity = Host.start();
		Host.settle();
		Host.cover(activity, 1).actionButton.performClick();
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Checked before settling, so the orientation is held at portrait while the download is
		// under way.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		Host.settle();
		assertFalse(dialog.isShowing());
		// Reaching 100 needs a Content-Length, because DownloadFile publishes progress only when
		// the length is known.
		assertEquals(100, dialog.getProgress());
		String[] pages = activity.getFileStreamPath("shortage").list();
		Arrays.sort(pages);
		assertArrayEquals(new String[] {"01.png", "02.png", "03.png"}, pages);
		assertTrue(activity.getFileStreamPath("comic_1.xml").exists());
		// The zip is gone after unpacking, and comic_1.xml is the file that marks comic 1 as
		// downloaded.
		assertFalse(activity.getFileStreamPath("shortage.zip").exists());
		assertEquals("READ", Host.cover(activity, 1).actionButton.getText().toString());
		// Only the clicked comic changes to READ.
		assertEquals("FREE", Host.cover(activity, 2).actionButton.getText().toString());
	}

	@Test
	public void aZipWithoutFolderEntriesIsUnpackedWhole() throws Exception {
		Files.copy(new File("stubs/sample/catalogue.txt").toPath(), served.getRoot().toPath().resolve("catalogue.txt"));
		// Only the file entry is written, with no separate entry for shortage/, so unpacking has
		// to create the folder itself.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(served.newFolder("comics").getPath() + "/shortage.zip"))) {
			zip.putNextEntry(new ZipEntry("shortage/01.png"));
			zip.write(new byte[] {1, 2, 3});
		}
		Host.startStub(served.getRoot());
		ToiletPaperPanicActivity activity = Host.start();
		Host.settle();
		Host.cover(activity, 1).actionButton.performClick();
		Host.settle();
		assertTrue(new File(activity.getFilesDir(), "shortage/01.png").exists());
		assertTrue(activity.getFileStreamPath("comic_1.xml").exists());
	}

	@Test
	public void aComicTheServerLacksIsNotMarkedDownloaded() throws Exception {
		// No comics/ folder is copied, so the request for the zip gets a 404 and doInBackground
		// returns false.
		Files.copy(new File("stubs/sample/catalogue.txt").toPath(), served.getRoot().toPath().resolve("catalogue.txt"));
		Host.startStub(served.getRoot());
		ToiletPaperPanicActivity activity = Host.start();
		Host.settle();
		Host.cover(activity, 1).actionButton.performClick();
		Host.settle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// No marker file, because DoneDownloading runs only on success.
		assertFalse(activity.getFileStreamPath("comic_1.xml").exists());
	}
}
