/*
 * Loads the stub server's sample list into the activity, draws the whole window into a bitmap and
 * writes it as a PNG for a person to look at; it asserts nothing. The stub is stopped in finally,
 * so a failed run does not leave port 80 held.
 */
package com.elvetix.tppanic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, not part of the test run: ToiletPaperPanicActivity under Robolectric, with the stub
 * comics server serving stubs/sample, and the screen of a tall phone once the list has loaded in
 * target/start.png.
 * Run: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h900dp")
public class Start {
	@Test
	public void start() throws Exception {
		Host.startStub(new File("stubs/sample"));
		try {
			ToiletPaperPanicActivity activity = Host.start();
			Host.settle();
			// scrolled to the end of the list, as a person would, so that the comics show
			((View) Host.list(activity).getParent()).scrollTo(0, Host.list(activity).getHeight());
			// The decor view is the whole window, so the picture includes the banner and any other
			// views around the list.
			View screen = activity.getWindow().getDecorView();
			Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(picture));
			// The relative path resolves from the working directory, which is the project root
			// when run through Maven.
			try (FileOutputStream out = new FileOutputStream("target/start.png")) {
				picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		} finally {
			Host.stopStub();
		}
	}
}
