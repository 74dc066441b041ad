package com.elvetix.tppanic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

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
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		Host.settle();
		assertFalse(dialog.isShowing());
		assertEquals(100, dialog.getProgress());
		String[] pages = activity.getFileStreamPath("shortage").list();
		Arrays.sort(pages);
		assertArrayEquals(new String[] {"01.png", "02.png", "03.png"}, pages);
		assertTrue(activity.getFileStreamPath("comic_1.xml").exists());
		assertFalse(activity.getFileStreamPath("shortage.zip").exists());
		assertEquals("READ", Host.cover(activity, 1).actionButton.getText().toString());
		assertEquals("FREE", Host.cover(activity, 2).actionButton.getText().toString());
	}

	@Test
	public void aComicTheServerLacksIsNotMarkedDownloaded() throws Exception {
		Files.copy(new File("stubs/sample/catalogue.txt").toPath(), served.getRoot().toPath().resolve("catalogue.txt"));
		Host.startStub(served.getRoot());
		ToiletPaperPanicActivity activity = Host.start();
		Host.settle();
		Host.cover(activity, 1).actionButton.performClick();
		Host.settle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(activity.getFileStreamPath("comic_1.xml").exists());
	}
}
