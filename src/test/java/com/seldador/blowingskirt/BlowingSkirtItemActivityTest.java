/*
 * Robolectric tests of the item screen. It is opened either with the intent that the home screen's
 * item 0 click starts, or with a hand-built intent for each button, and its item view is swiped
 * with synthetic touch events. The resource that built the background shows which animation a
 * swipe chose. A swipe's upward length, measured in thirds of the screen height, picks animation
 * 0, 1 or 2.
 */
package com.seldador.blowingskirt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BlowingSkirtItemActivityTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	/** Opens item 0 from the home screen, with the intent that its click starts. */
	private ActivityController<BlowingSkirtItemActivity> openItemZero() {
		BlowingSkirtActivity home = BlowingSkirtActivityTest.start(app).get();
		BlowingSkirtActivityTest.serverAnswers();
		home.findViewById(R.id.id_button_0).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		// Building from the captured intent keeps the ITEM_KEY extra exactly as the home screen
		// set it.
		return Robolectric.buildActivity(BlowingSkirtItemActivity.class, intent).setup();
	}

	private static AnimationDrawable background(View item) {
		return (AnimationDrawable) item.getBackground();
	}

	private static int animId(View item) {
		// The anim resource that built the current background identifies which animation is in
		// place.
		return shadowOf(item.getBackground()).getCreatedFromResId();
	}

	private static void swipe(View item, float fromY, float toY) {
		// A down and then an up 10 ms later at the same x, so only the vertical distance varies
		// between swipes.
		item.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		item.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	@Test
	public void swipeLengthPicksTheAnimation() {
		ActivityController<BlowingSkirtItemActivity> controller = openItemZero();
		BlowingSkirtItemActivity activity = controller.get();
		View item = activity.findViewById(R.id.id_item);
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// mH is one third of the screen height, the step between animations.
		int mH = metrics.heightPixels / 3;
		// Swipes start at the bottom edge so that even a two-thirds swipe stays on screen.
		float bottom = metrics.heightPixels - 1;

		assertEquals(R.anim.anim_item_0_0, animId(item));
		assertFalse(background(item).isRunning());

		// Upward lengths of mH - 1, mH, mH + 1 and 2mH + 1 pick animations 0, 1, 1 and 2, so a
		// swipe of exactly mH already counts as the middle step.
		int[][] swipes = { { mH - 1, R.anim.anim_item_0_0 }, { mH, R.anim.anim_item_0_1 },
				{ mH + 1, R.anim.anim_item_0_1 }, { 2 * mH + 1, R.anim.anim_item_0_2 } };
		for (int[] s : swipes) {
			swipe(item, bottom, bottom - s[0]);
			assertEquals("swipe of " + s[0], s[1], animId(item));
			assertTrue(background(item).isRunning());
		}

		AnimationDrawable strong = background(item);
		swipe(item, 10, 10 + mH);
		// A downward swipe of mH leaves the strongest animation in place as the same drawable
		// object, not a new one.
		assertSame(strong, background(item));

		controller.pause().stop().destroy();
		// Destroying the screen stops the animation that was still running.
		assertFalse(strong.isRunning());
	}

	@Test
	public void eachItemStartsWithItsOwnFirstAnimation() {
		int[] buttons = { R.id.id_button_0, R.id.id_button_1, R.id.id_button_2,
				R.id.id_button_3, R.id.id_button_4, R.id.id_button_5, R.id.id_button_6,
				R.id.id_button_7 };
		int[] anims = { R.anim.anim_item_0_0, R.anim.anim_item_1_0, R.anim.anim_item_2_0,
				R.anim.anim_item_3_0, R.anim.anim_item_4_0, R.anim.anim_item_5_0,
				R.anim.anim_item_6_0, R.anim.anim_item_7_0 };
		// Each button id starts its own screen, whose first animation must already be set before
		// any swipe.
		for (int i = 0; i < buttons.length; i++) {
			Intent intent = new Intent(app, BlowingSkirtItemActivity.class)
					.putExtra(BlowingSkirtItemActivity.ITEM_KEY, buttons[i]);
			BlowingSkirtItemActivity activity = Robolectric
					.buildActivity(BlowingSkirtItemActivity.class, intent).setup().get();
			assertEquals(anims[i], animId(activity.findViewById(R.id.id_item)));
		}
	}

	@Test
	public void itemMenuShowsTheHelp() {
		BlowingSkirtItemActivity activity = openItemZero().get();
		Menu menu = shadowOf(activity).getOptionsMenu();

		// On the item screen, help is the first menu entry, while on the home screen it is the
		// second.
		menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
		AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(help.isShowing());
		assertEquals(app.getString(R.string.help_info), shadowOf(help).getMessage().toString());
	}
}
