/*
 * Checks how the comic list loads at start: the server's list replacing a cached comicscovers.xml,
 * failed refreshes keeping the cache, cover art kept on disk, and the alert only when neither
 * server nor cache gives a list. Each test starts the stub server or a raw socket answer, launches
 * the activity and settles the looper before looking at the list. The @After stops any stub so
 * port 80 is free for the next test.
 */
package com.elvetix.tppanic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ComicListTest {

	@After
	public void stopStub() throws Exception {
		Host.stopStub();
	}

	@Test
	public void serversListIsSavedOverTheCachedOneAndShown() throws Exception {
		Host.cacheList();
		Host.startStub(new File("stubs/sample"));
		ToiletPaperPanicActivity activity = Host.start();
		Host.settle();
		// Child 0 is the LikeUs panel, so three children are that panel and the sample's two
		// comics.
		assertEquals(3, Host.list(activity).getChildCount());
		ComicCover cover = Host.cover(activity, 1);
		assertEquals("March 16, 2020", cover.dateLabel.getText().toString());
		assertEquals("The Great Shortage", cover.titleLabel.getText().toString());
		assertEquals("Issue #1", cover.issueLabel.getText().toString());
		assertTrue(cover.descLabel.getText().toString().startsWith("Rook finds the last roll"));
		assertEquals("FREE", cover.actionButton.getText().toString());
		assertEquals("Aisle Nine", Host.cover(activity, 2).titleLabel.getText().toString());
		// The cache file now holds the server's list, including the second comic that the cached
		// list lacked.
		String saved = new String(Files.readAllBytes(activity.getFileStreamPath("comicscovers.xml").toPath()), "UTF-8");
		assertTrue(saved.contains("<Title>Aisle Nine</Title>"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** A body cut short and an error status leave the cache as it was; a body with no list is saved, but the list shown stays. */
	@Test
	public void aRefreshThatFailsKeepsTheCachedListSavedAndShown() throws Exception {
		// The first answer promises 1000 bytes but sends eight and closes. The second is an error
		// status. The third is a 200 whose body is not a comic list.
		String[] answers = {"HTTP/1.1 200 OK\r\nContent-Length: 1000\r\n\r\n<Comics>",
				"HTTP/1.1 503 Service Unavailable\r\nContent-Length: 4\r\n\r\nBusy",
				"HTTP/1.1 200 OK\r\nContent-Length: 4\r\n\r\nBusy"};
		for (int i = 0; i < answers.length; i++) {
			String answer = answers[i];
			Host.cacheList();
			// try-with-resources closes the socket each round, which ends its answering thread and
			// frees port 80 for the next answer.
			try (ServerSocket server = Host.answer(answer)) {
				ToiletPaperPanicActivity activity = Host.start();
				Host.settle();
				// Two children: the LikeUs panel and the single cached comic.
				assertEquals(answer, 2, Host.list(activity).getChildCount());
				assertEquals(answer, "Cached", Host.cover(activity, 1).titleLabel.getText().toString());
				// Only the first two answers leave the file as it was, so the third skips this
				// check.
				if (i < 2) {
					assertTrue(new String(Files.readAllBytes(activity.getFileStreamPath("comicscovers.xml").toPath()), "UTF-8").contains("Cached"));
				}
			}
		}
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void coverArtIsSavedShownAndReadFromDiskAtTheNextStart() throws Exception {
		Host.startStub(new File("stubs/sample"));
		ToiletPaperPanicActivity activity = Host.start();
		Host.settle();
		assertTrue(activity.getFileStreamPath("comiccover2.png").exists());
		assertNotNull(Host.cover(activity, 2).iconImageView.getBackground());
		Host.stopStub();
		// The stub is stopped, so this second start can only get the icon from comiccover2.png on
		// disk; the pixel check shows the bitmap really came from that file.
		BitmapDrawable icon = (BitmapDrawable) Host.cover(Host.start(), 2).iconImageView.getBackground();
		assertEquals(0xff16a085, icon.getBitmap().getPixel(10, 10));
	}

	@Test
	public void serverDownWithNothingCachedShowsTheAlert() throws Exception {
		// With no stub and no cache, the fetch fails and there is nothing on disk to fall back to.
		Host.start();
		Host.settle();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.startsWith("Unable to pull latest comics from the server."));
	}

	@Test
	public void serverDownKeepsTheCachedListWithoutAlert() throws Exception {
		Host.cacheList();
		ToiletPaperPanicActivity activity = Host.start();
		Host.settle();
		assertEquals(2, Host.list(activity).getChildCount());
		assertEquals("Cached", Host.cover(activity, 1).titleLabel.getText().toString());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aCachedListThatNamesADtdIsShownWithoutFetchingIt() throws Exception {
		Host.cacheList();
		File cache = RuntimeEnvironment.getApplication().getFileStreamPath("comicscovers.xml");
		// Prepends a DOCTYPE naming a DTD that exists nowhere, so the test passes only if parsing
		// the cache does not fail trying to load it.
		Files.write(cache.toPath(), ("<!DOCTYPE Comics SYSTEM \"comics.dtd\">" + new String(Files.readAllBytes(cache.toPath()), "UTF-8")).getBytes("UTF-8"));
		ToiletPaperPanicActivity activity = Host.start();
		Host.settle();
		assertEquals("Cached", Host.cover(activity, 1).titleLabel.getText().toString());
	}
}
