/*
 * Robolectric tests of the home screen, driven the way a user would: launch from the manifest
 * intent, let the stubbed points server answer on the main looper, click item buttons and press
 * dialog buttons. Both MyApplication.num and the stub balance are static and outlive a test, so
 * setUp resets them, and tearDown closes the static progress dialog. The stub answers 500 ms after
 * each request, so serverAnswers idles one second to deliver answers while leaving the ten-second
 * retry pending.
 */
package com.seldador.blowingskirt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Menu;
import android.widget.ImageButton;
import android.widget.TextView;

import com.waps.AppConnect;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BlowingSkirtActivityTest {
	/**
	 * The eight item button ids, in item order 0 to 7.
	 */
	private static final int[] BUTTONS = { R.id.id_button_0, R.id.id_button_1,
			R.id.id_button_2, R.id.id_button_3, R.id.id_button_4, R.id.id_button_5,
			R.id.id_button_6, R.id.id_button_7 };

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// A local total that differs from the balances the tests set, so a 10 seen after idling
		// shows that no answer arrived.
		MyApplication.num = 10;
		// The stub balance is static as well; 0 is also its starting value.
		AppConnect.setPoints(0);
	}

	@After
	public void tearDown() {
		// The progress dialog is static; the next test's looper must not close this one.
		UIUtils.cancelDialog();
	}

	/** Starts the home screen the way the launcher does: the manifest's launcher intent. */
	static ActivityController<BlowingSkirtActivity> start(Context app) {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Fails early if the manifest's launcher activity is not the home screen.
		assertEquals(BlowingSkirtActivity.class.getName(), intent.getComponent().getClassName());
		// setup runs create, start and resume, so the loading dialog and the first points request
		// already exist when this returns.
		return Robolectric.buildActivity(BlowingSkirtActivity.class, intent).setup();
	}

	/** Lets the points server's answers arrive, but not the 10 s retry. */
	static void serverAnswers() {
		// One second covers the stub's 500 ms answer delay and stays far short of the 10 s retry.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static String progressMessage(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.id_show_message)).getText().toString();
	}

	private void click(BlowingSkirtActivity activity, int buttonId) {
		activity.findViewById(buttonId).performClick();
	}

	private static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Idling runs what the click posted, such as the dialog's own dismissal, so isShowing is
		// up to date afterwards.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startShowsEightItemButtonsAndConnectsTheOfferWall() {
		BlowingSkirtActivity activity = start(app).get();

		assertTrue(app instanceof MyApplication);
		for (int id : BUTTONS) {
			assertTrue(activity.findViewById(id) instanceof ImageButton);
		}
		// getAppId only returns what the id-taking getInstance stored, so this proves the app
		// connected during start.
		assertEquals("YOUR_APP_ID", AppConnect.getInstance(activity).getAppId());
	}

	@Test
	public void resumeShowsLoadingUntilTheServerTotalArrives() {
		AppConnect.setPoints(40);
		BlowingSkirtActivity activity = start(app).get();

		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		assertEquals(app.getString(R.string.loading), progressMessage(loading));
		// The 500 ms answer hasn't arrived yet, so the total is still the value from setUp.
		assertEquals(10, MyApplication.num);

		serverAnswers();
		assertEquals(40, MyApplication.num);
		assertFalse(loading.isShowing());
		// The answer also removed the pending retry message (what 0).
		assertFalse(activity.timeHandler.hasMessages(0));
	}

	@Test
	public void noAnswerWithinTenSecondsAsksOnceMoreAndPauseDropsTheRetry() {
		AppConnect.setPoints(30);
		ActivityController<BlowingSkirtActivity> controller = start(app);
		BlowingSkirtActivity activity = controller.get();

		assertTrue(activity.timeHandler.hasMessages(0));
		long retryIn = shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis()
				- SystemClock.uptimeMillis();
		// The latest scheduled main-looper task is taken as the retry; its delay is about 10000
		// ms, with a small margin for clock ticks during setup.
		assertTrue(retryIn > 9900 && retryIn <= 10000);
		// The retry fires as it would with the first answer lost; it asks the server again.
		AppConnect.setPoints(60);
		// Calling handleMessage directly runs the retry now without advancing the clock. The first
		// request's answer of 30 is still queued and arrives first, and the retry's answer of 60
		// arrives after it and wins.
		activity.timeHandler.handleMessage(activity.timeHandler.obtainMessage(0));
		serverAnswers();
		assertEquals(60, MyApplication.num);

		// Each resume schedules a new retry and each pause removes it, so a pause-resume cycle
		// leaves exactly one pending.
		controller.pause().resume();
		assertTrue(activity.timeHandler.hasMessages(0));
		controller.pause();
		assertFalse(activity.timeHandler.hasMessages(0));
	}

	@Test
	public void noNetworkShowsTheConnectionErrorAndAsksNoPoints() {
		AppConnect.setPoints(40);
		ConnectivityManager manager = (ConnectivityManager) app
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, isConnect returns false.
		shadowOf(manager).setActiveNetworkInfo(null);
		BlowingSkirtActivity activity = start(app).get();

		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(error.isShowing());
		assertEquals(app.getString(R.string.conn_error_message),
				shadowOf(error).getMessage().toString());
		// Without a network no points request or retry is scheduled, so the total stays 10 even
		// after idling.
		assertFalse(activity.timeHandler.hasMessages(0));
		serverAnswers();
		assertEquals(10, MyApplication.num);

		// The settings button starts the wireless settings without finishing the screen; only the
		// exit button finishes it.
		press(error, DialogInterface.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS,
				shadowOf(activity).getNextStartedActivity().getAction());
		assertFalse(activity.isFinishing());
		press(error, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void itemZeroAlwaysOpens() {
		BlowingSkirtActivity activity = start(app).get();
		serverAnswers();

		// Item 0 opens even though the balance is still the 0 from setUp.
		click(activity, R.id.id_button_0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(BlowingSkirtItemActivity.class.getName(),
				intent.getComponent().getClassName());
		// The extra carries the clicked button's view id, which the item screen uses to choose the
		// item.
		assertEquals(R.id.id_button_0,
				intent.getIntExtra(BlowingSkirtItemActivity.ITEM_KEY, 0));
	}

	@Test
	public void lockedItemWithTooFewPointsShowsTheOffers() {
		AppConnect.setPoints(40);
		BlowingSkirtActivity activity = start(app).get();
		serverAnswers();

		// Item 3 is locked and 40 is below the 100-point price, so the click shows the offers
		// dialog with the current total instead of starting the item.
		click(activity, R.id.id_button_3);
		assertNull(shadowOf(activity).getNextStartedActivity());
		AlertDialog offers = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(offers.isShowing());
		assertTrue(shadowOf(offers).getMessage().toString()
				.contains(app.getString(R.string.current_num, 40)));
		press(offers, DialogInterface.BUTTON_NEUTRAL);
		assertEquals("Offer wall", ShadowToast.getTextOfLatestToast());

		// The reset lets the null check below prove that the negative button shows no toast.
		ShadowToast.reset();
		click(activity, R.id.id_button_3);
		offers = ShadowAlertDialog.getLatestAlertDialog();
		press(offers, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(offers.isShowing());
		assertNull(ShadowToast.getTextOfLatestToast());
		// Neither button spends points.
		assertEquals(40, MyApplication.num);
	}

	@Test
	public void unlockingSpendsOneHundredPointsAndKeepsTheItemOpen() {
		AppConnect.setPoints(150);
		BlowingSkirtActivity activity = start(app).get();
		serverAnswers();

		// With 150 points the click spends 100, records ITEM_2 in the home screen's
		// SharedPreferences and shows the opening dialog, but doesn't start the item yet.
		click(activity, R.id.id_button_2);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertNotNull(app.getSharedPreferences(BlowingSkirtActivity.class.getSimpleName(),
				Context.MODE_PRIVATE).getString("ITEM_2", null));
		Dialog opening = ShadowDialog.getLatestDialog();
		assertTrue(opening.isShowing());
		assertEquals(app.getString(R.string.opening), progressMessage(opening));
		serverAnswers();
		assertFalse(opening.isShowing());
		// 150 - 100 = 50 once the spend answer arrives, and that answer also closes the dialog.
		assertEquals(50, MyApplication.num);

		click(activity, R.id.id_button_2);
		assertEquals(R.id.id_button_2, shadowOf(activity).getNextStartedActivity()
				.getIntExtra(BlowingSkirtItemActivity.ITEM_KEY, 0));

		// A new start asks the server again and still finds the item unlocked.
		MyApplication.num = 10;
		// A new launch asks for the total again and gets 50. The item still opens because the
		// unlock is kept in SharedPreferences, not in num.
		BlowingSkirtActivity again = start(app).get();
		serverAnswers();
		assertEquals(50, MyApplication.num);
		click(again, R.id.id_button_2);
		assertEquals(R.id.id_button_2, shadowOf(again).getNextStartedActivity()
				.getIntExtra(BlowingSkirtItemActivity.ITEM_KEY, 0));
	}

	@Test
	public void homeMenuOpensTheOfferWallAndTheHelp() {
		BlowingSkirtActivity activity = start(app).get();
		serverAnswers();
		Menu menu = shadowOf(activity).getOptionsMenu();

		// Menu entry 0 opens the offer wall, which in the stub is the toast, and entry 1 shows the
		// help.
		menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
		assertEquals("Offer wall", ShadowToast.getTextOfLatestToast());
		menu.performIdentifierAction(menu.getItem(1).getItemId(), 0);
		AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(help.isShowing());
		assertEquals(app.getString(R.string.help_info), shadowOf(help).getMessage().toString());
	}
}
