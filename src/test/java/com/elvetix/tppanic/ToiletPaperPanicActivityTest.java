/*
 * Checks the start screen without any server: the view order onCreate builds, the LikeUs panel's
 * link, and that every size qualifier's layout inflates a usable cover. No test here settles the
 * looper, so what they see comes from the layout and, in the last test, from the cached list.
 */
package com.elvetix.tppanic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ToiletPaperPanicActivityTest {

	@Test
	public void startShowsTheBannerTheLikeUsPanelAndTheAdOverTheList() {
		ToiletPaperPanicActivity activity = Host.start();
		assertTrue(Host.list(activity).getChildAt(0) instanceof LikeUs);
		ViewGroup root = (ViewGroup) activity.model.tflipper.getParent();
		// The banner must be the child just before the flipper, because onCreate inserts it at the
		// flipper's index.
		View banner = root.getChildAt(root.indexOfChild(activity.model.tflipper) - 1);
		assertTrue(banner instanceof MenuView);
		// A top of 0 shows ALIGN_PARENT_TOP took effect, and a positive height shows the banner
		// was laid out with content.
		assertEquals(0, banner.getTop());
		assertTrue(banner.getHeight() > 0);
		assertEquals(View.GONE, activity.model.tflipper.getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
	}

	@Test
	public void likeUsOpensItsPage() {
		ToiletPaperPanicActivity activity = Host.start();
		((LikeUs) Host.list(activity).getChildAt(0)).actionButton.performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://www.facebook.com/examplepage", intent.getDataString());
	}

	@Test
	public void listOpensInAllFourLayouts() throws Exception {
		for (String screen : new String[] {"w320dp-h470dp-port", "w470dp-h320dp-land", "w800dp-h1280dp-port",
				"w1280dp-h800dp-land"}) {
			// The qualifiers are set before each new activity, so that size's layout is inflated;
			// only the two screens 800 dp wide or more are expected to count as tablets.
			RuntimeEnvironment.setQualifiers(screen);
			Host.cacheList();
			ToiletPaperPanicActivity activity = Host.start();
			assertEquals(screen, screen.startsWith("w800") || screen.startsWith("w1280"), activity.model.isTablet());
			assertEquals("Cached", Host.cover(activity, 1).titleLabel.getText().toString());
			assertTrue(screen, Host.cover(activity, 1).actionButton.getHeight() > 0);
		}
	}
}
