/*
 * Shows eight buttons: button 0 always opens the item screen, and buttons 1 to 7 open it only once
 * their saved status equals the matching ITEM_n constant. onCreate reads the statuses from private
 * SharedPreferences. chack saves a status when a locked item is bought for 100 points from the
 * shared MyApplication.num balance. onResume asks AppConnect for the points and schedules one
 * retry after 10 seconds. getUpdatePoints stores the answer in MyApplication.num and cancels that
 * retry.
 */
package com.seldador.blowingskirt;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import com.waps.AppConnect;
import com.waps.UpdatePointsNotifier;

public class BlowingSkirtActivity extends Activity implements
		View.OnClickListener, UpdatePointsNotifier {
	/**
	 * Status of an item that was never bought; it differs from every ITEM_n value, so an item
	 * holding it stays locked.
	 */
	private static final String DEF_VALUE = "ABCDE";
	/**
	 * Each ITEM_n is the value saved under the preference key "ITEM_n" once that item is bought;
	 * onClick compares against it to decide whether the item is unlocked.
	 */
	private static final String ITEM_1 = "BBBAD";
	private static final String ITEM_2 = "CCCED";
	private static final String ITEM_3 = "DDDBC";
	private static final String ITEM_4 = "EEEUD";
	private static final String ITEM_5 = "FFFUI";
	private static final String ITEM_6 = "GGGOI";
	private static final String ITEM_7 = "HHHPO";

	private SharedPreferences preferences;
	/**
	 * One editor is kept for the activity's life, and chack reuses it for every purchase.
	 */
	private SharedPreferences.Editor editor;

	private ImageButton button_0;
	private ImageButton button_1;
	private ImageButton button_2;
	private ImageButton button_3;
	private ImageButton button_4;
	private ImageButton button_5;
	private ImageButton button_6;
	private ImageButton button_7;

	/**
	 * In-memory copies of the saved statuses; chack updates them so a bought item opens on the
	 * next click without rereading preferences.
	 */
	private String currentItem1Status = DEF_VALUE;
	private String currentItem2Status = DEF_VALUE;
	private String currentItem3Status = DEF_VALUE;
	private String currentItem4Status = DEF_VALUE;
	private String currentItem5Status = DEF_VALUE;
	private String currentItem6Status = DEF_VALUE;
	private String currentItem7Status = DEF_VALUE;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		AppConnect.getInstance("YOUR_APP_ID", this);

		// The preferences file is named after the class's simple name, so renaming the class would
		// start from an empty file and hide earlier purchases.
		preferences = getSharedPreferences(BlowingSkirtActivity.class.getSimpleName(),
				MODE_PRIVATE);
		editor = preferences.edit();

		// Keys are the literal strings "ITEM_1" to "ITEM_7", not the constants' values; chack
		// writes with the same literals, so the two must stay in step.
		currentItem1Status = preferences.getString("ITEM_1", DEF_VALUE);
		currentItem2Status = preferences.getString("ITEM_2", DEF_VALUE);
		currentItem3Status = preferences.getString("ITEM_3", DEF_VALUE);
		currentItem4Status = preferences.getString("ITEM_4", DEF_VALUE);
		currentItem5Status = preferences.getString("ITEM_5", DEF_VALUE);
		currentItem6Status = preferences.getString("ITEM_6", DEF_VALUE);
		currentItem7Status = preferences.getString("ITEM_7", DEF_VALUE);

		initView();
	}

	private void initView() {
		button_0 = findViewById(R.id.id_button_0);
		button_1 = findViewById(R.id.id_button_1);
		button_2 = findViewById(R.id.id_button_2);
		button_3 = findViewById(R.id.id_button_3);
		button_4 = findViewById(R.id.id_button_4);
		button_5 = findViewById(R.id.id_button_5);
		button_6 = findViewById(R.id.id_button_6);
		button_7 = findViewById(R.id.id_button_7);

		// All eight buttons share this activity as listener, and onClick tells them apart by view
		// id.
		button_0.setOnClickListener(this);
		button_1.setOnClickListener(this);
		button_2.setOnClickListener(this);
		button_3.setOnClickListener(this);
		button_4.setOnClickListener(this);
		button_5.setOnClickListener(this);
		button_6.setOnClickListener(this);
		button_7.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The pressed button's view id travels as the extra, and BlowingSkirtItemActivity switches
		// on it to choose its animations.
		Intent intent = new Intent(this, BlowingSkirtItemActivity.class);
		switch (v.getId()) {
		// Item 0 has no saved status and is never locked.
		case R.id.id_button_0:
			intent.putExtra(BlowingSkirtItemActivity.ITEM_KEY, R.id.id_button_0);
			startActivity(intent);
			break;
		case R.id.id_button_1:
			// A locked item goes to chack, which either buys it or shows offers; even after
			// buying, the item screen opens only on a later click.
			if (ITEM_1.equals(currentItem1Status)) {
				intent.putExtra(BlowingSkirtItemActivity.ITEM_KEY, R.id.id_button_1);
				startActivity(intent);
			} else {
				chack("ITEM_1", ITEM_1);
			}
			break;
		case R.id.id_button_2:
			if (ITEM_2.equals(currentItem2Status)) {
				intent.putExtra(BlowingSkirtItemActivity.ITEM_KEY, R.id.id_button_2);
				startActivity(intent);
			} else {
				chack("ITEM_2", ITEM_2);
			}
			break;
		case R.id.id_button_3:
			if (ITEM_3.equals(currentItem3Status)) {
				intent.putExtra(BlowingSkirtItemActivity.ITEM_KEY, R.id.id_button_3);
				startActivity(intent);
			} else {
				chack("ITEM_3", ITEM_3);
			}
			break;
		case R.id.id_button_4:
			if (ITEM_4.equals(currentItem4Status)) {
				intent.putExtra(BlowingSkirtItemActivity.ITEM_KEY, R.id.id_button_4);
				startActivity(intent);
			} else {
				chack("ITEM_4", ITEM_4);
			}
			break;
		case R.id.id_button_5:
			if (ITEM_5.equals(currentItem5Status)) {
				intent.putExtra(BlowingSkirtItemActivity.ITEM_KEY, R.id.id_button_5);
				startActivity(intent);
			} else {
				chack("ITEM_5", ITEM_5);
			}
			break;
		case R.id.id_button_6:
			if (ITEM_6.equals(currentItem6Status)) {
				intent.putExtra(BlowingSkirtItemActivity.ITEM_KEY, R.id.id_button_6);
				startActivity(intent);
			} else {
				chack("ITEM_6", ITEM_6);
			}
			break;
		case R.id.id_button_7:
			if (ITEM_7.equals(currentItem7Status)) {
				intent.putExtra(BlowingSkirtItemActivity.ITEM_KEY, R.id.id_button_7);
				startActivity(intent);
			} else {
				chack("ITEM_7", ITEM_7);
			}
			break;
		}
	}

	/**
	 * Unlocks an item for 100 points, or shows the offer wall when there are
	 * not enough points.
	 */
	private void chack(String key, String value) {
		// Example: with num at 150 a purchase leaves 50; with num at 99 nothing is deducted and
		// the offers screen is shown instead.
		if (MyApplication.num < 100) {
			UIUtils.showOffers(this);
		} else {
			MyApplication.num -= 100;
			// commit writes synchronously, so the purchase is saved before the in-memory field
			// changes.
			editor.putString(key, value);
			editor.commit();
			// The value passed in is always one of the seven constants, so exactly one branch
			// marks its field as bought.
			if (ITEM_1.equals(value)) {
				currentItem1Status = ITEM_1;
			} else if (ITEM_2.equals(value)) {
				currentItem2Status = ITEM_2;
			} else if (ITEM_3.equals(value)) {
				currentItem3Status = ITEM_3;
			} else if (ITEM_4.equals(value)) {
				currentItem4Status = ITEM_4;
			} else if (ITEM_5.equals(value)) {
				currentItem5Status = ITEM_5;
			} else if (ITEM_6.equals(value)) {
				currentItem6Status = ITEM_6;
			} else if (ITEM_7.equals(value)) {
				currentItem7Status = ITEM_7;
			}
			// The local balance has already dropped by 100; spendPoints is passed this activity as
			// its UpdatePointsNotifier for the server's answer.
			UIUtils.showDialog(this, R.string.opening, false);
			AppConnect.getInstance(this).spendPoints(100, this);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Menu ids 0 and 1 are the cases matched in onOptionsItemSelected.
		menu.add(0, 0, 0, R.string.dialog_neutral_button);
		menu.add(0, 1, 0, R.string.help);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			AppConnect.getInstance(this).showOffers(this);
			break;
		case 1:
			UIUtils.showHelp(this);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		// Drops the pending 10-second retry so it cannot fire while paused; onResume schedules a
		// new one.
		timeHandler.removeCallbacksAndMessages(null);
		super.onPause();
	}

	@Override
	protected void onResume() {
		UIUtils.chackNetwork(this);
		// Points are requested only when UIUtils.isConnect reports a connection; otherwise no
		// loading dialog or retry is set up.
		if (UIUtils.isConnect(this)) {
			AppConnect.getInstance(this).getPoints(this);
			UIUtils.showDialog(this, R.string.loading, false);
			// If no reply has come within 10000 ms, timeHandler asks once more; getUpdatePoints
			// removes this message when the reply arrives.
			timeHandler.sendEmptyMessageDelayed(0, 10000);
		}
		super.onResume();
	}

	@Override
	public void getUpdatePoints(String currencyName, int pointTotal) {
		UIUtils.cancelDialog();
		timeHandler.removeCallbacksAndMessages(null);
		// The reported total replaces the local balance, including any deduction chack made.
		MyApplication.num = pointTotal;
	}

	@Override
	public void getUpdatePointsFailed(String error) {
	}

	// Asks for the points again when no answer has arrived in time
	Handler timeHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Sends one more request without rescheduling itself, so each resume leads to at most
			// one retry.
			AppConnect.getInstance(BlowingSkirtActivity.this).getPoints(
					BlowingSkirtActivity.this);
		}
	};
}
