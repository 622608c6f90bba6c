/*
 * Stand-in for the com.waps offer-wall and points SDK, which no registry serves. It keeps the
 * user's balance in memory in place of the points server and opens no ads: points are earned
 * with ads, so the balance starts at 0 and only a test's own call to setPoints raises it.
 */
package com.waps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class AppConnect {
	private static final String CURRENCY_NAME = "points";
	// A server's round trip: answers arrive this long after the call returns.
	private static final long ANSWER_DELAY_MS = 500;

	private static AppConnect instance;
	private static int points = 0;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private String appId;

	/** Connects the app with its id and gives the one shared instance. */
	public static synchronized AppConnect getInstance(String appId, Context context) {
		AppConnect connect = getInstance(context);
		connect.appId = appId;
		return connect;
	}

	public static synchronized AppConnect getInstance(Context context) {
		if (instance == null) {
			instance = new AppConnect();
		}
		return instance;
	}

	/** For tests only: sets the balance that the points server holds. */
	public static void setPoints(int total) {
		points = total;
	}

	/** The id the app connected with, or null before it connected. */
	public String getAppId() {
		return appId;
	}

	/** Reports the balance through getUpdatePoints. */
	public void getPoints(UpdatePointsNotifier notifier) {
		answer(notifier, points, null);
	}

	/** Takes the amount off the balance and reports the new total; a short balance stays. */
	public void spendPoints(int amount, UpdatePointsNotifier notifier) {
		if (amount > points) {
			answer(notifier, points, "Not enough " + CURRENCY_NAME);
		} else {
			points -= amount;
			answer(notifier, points, null);
		}
	}

	/** The offer wall: no ads here, only a sign that the wall was asked for. */
	public void showOffers(Context context) {
		Toast.makeText(context, "Offer wall", Toast.LENGTH_SHORT).show();
	}

	private void answer(final UpdatePointsNotifier notifier, final int total, final String error) {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (error == null) {
					notifier.getUpdatePoints(CURRENCY_NAME, total);
				} else {
					notifier.getUpdatePointsFailed(error);
				}
			}
		}, ANSWER_DELAY_MS);
	}
}
