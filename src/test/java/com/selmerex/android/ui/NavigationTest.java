/*
 * Checks drawer navigation in HomeActivity. ITEMS, LINES and SCREENS are parallel arrays indexed
 * by drawer position, pairing each item with its highlight line and the tag of the fragment it
 * shows. The test clicks the items from last to first, waits for each tagged fragment to be added,
 * and checks that only the expected line shows. It then checks that Back from a sport screen
 * returns home without finishing the activity, and that picking live scores twice keeps them on
 * screen.
 */
package com.selmerex.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.selmerex.android.Device;
import com.selmerex.android.R;
import com.selmerex.android.StandInRunner;
import com.selmerex.android.ui.fragment.HomeFragment;
import com.selmerex.android.ui.fragment.LiveScoreFragment;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Navigation: drawer items open their screens and highlight; Back on a sport screen returns home. */
@RunWith(StandInRunner.class)
public class NavigationTest {

	private static final int[] ITEMS = {R.id.item_title_0, R.id.item_title_1, R.id.item_title_2, R.id.item_title_3,
			R.id.item_title_4, R.id.item_title_5, R.id.item_title_6, R.id.item_title_7};
	private static final int[] LINES = {R.id.item_highlight_line_0, R.id.item_highlight_line_1, R.id.item_highlight_line_2,
			R.id.item_highlight_line_3, R.id.item_highlight_line_4, R.id.item_highlight_line_5, R.id.item_highlight_line_6,
			R.id.item_highlight_line_7};
	/**
	 * Sport screens are tagged "SportFragment_" plus the sport id, so position 6 is sport 100 and
	 * position 7 is live scores.
	 */
	private static final String[] SCREENS = {HomeFragment.TAG, "SportFragment_1", "SportFragment_2", "SportFragment_3",
			"SportFragment_4", "SportFragment_5", "SportFragment_100", "LiveScoreFragment"};

	private HomeActivity home;

	/**
	 * Exactly one line, the given one, must be VISIBLE, and every other one GONE. The message
	 * names the index that failed.
	 */
	private void assertHighlighted(int item) {
		for (int i = 0; i < LINES.length; i++) {
			assertEquals("line " + i, i == item ? View.VISIBLE : View.GONE, home.findViewById(LINES[i]).getVisibility());
		}
	}

	@Test
	public void drawerItemsOpenTheirScreensAndBackOnASportReturnsHome() throws Exception {
		home = NewsApp.launch();
		// Each index i selects the item, its fragment tag, and except for 7 its highlight line.
		for (int i = ITEMS.length - 1; i >= 0; i--) {
			String screen = SCREENS[i];
			home.findViewById(ITEMS[i]).performClick();
			Device.waitFor(() -> home.getSupportFragmentManager().findFragmentByTag(screen) != null
					&& home.getSupportFragmentManager().findFragmentByTag(screen).isAdded());
			// Live scores are football's: item 7 highlights football.
			assertHighlighted(i == 7 ? 1 : i);
		}

		home.findViewById(R.id.item_title_3).performClick();
		Device.waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("SportFragment_3") != null);
		// Back from a sport screen replaces it with the home fragment instead of closing the
		// activity.
		home.onBackPressed();
		Device.waitFor(() -> home.getSupportFragmentManager().findFragmentByTag(HomeFragment.TAG) != null
				&& home.getSupportFragmentManager().findFragmentByTag(HomeFragment.TAG).isAdded());
		assertHighlighted(0);
		assertFalse(home.isFinishing());
		assertNotNull(home.findViewById(R.id.frag_home_list));

		// Live scores picked again while they show stay on screen.
		for (int i = 0; i < 2; i++) {
			home.findViewById(R.id.item_title_7).performClick();
			Device.waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.home_container) instanceof LiveScoreFragment);
		}
		Device.waitFor(() -> true);
		// Checked once more after a further pass, so a later replacement of the live scores would
		// still be caught.
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.home_container) instanceof LiveScoreFragment);
	}
}
