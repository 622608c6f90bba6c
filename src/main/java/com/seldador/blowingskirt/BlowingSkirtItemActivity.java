/*
 * Plays one of three frame animations for the item whose button id arrives as the ITEM_KEY extra.
 * initData picks three animation resources for that id and shows the first as a still background.
 * An upward swipe on the layout then picks index 0, 1 or 2 by its length in thirds of the screen
 * height, and startAnimation runs that animation. onDestroy stops any animation still running.
 */
package com.seldador.blowingskirt;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class BlowingSkirtItemActivity extends Activity implements
		View.OnTouchListener {
	public static final String ITEM_KEY = "item_id";
	/**
	 * These constants index anims, and animType only ever holds one of them.
	 */
	private static final int ANIM_TYPE_MIN = 0;
	private static final int ANIM_TYPE_TWO = 1;
	private static final int ANIM_TYPE_MAX = 2;

	private LinearLayout item_layout;
	private int animType = ANIM_TYPE_MIN;
	private AnimationDrawable animationDrawable;
	private int[] anims;
	private int item_id;
	private DisplayMetrics metrics;
	/**
	 * One third of the screen height in pixels, the step between swipe strengths.
	 */
	private int mH;
	private float startY = 0.0f;
	private float endY = 0.0f;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item);
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		mH = metrics.heightPixels / 3;
		item_id = getIntent().getIntExtra(ITEM_KEY, 0);
		initView();
		initData();
	}
	
	private void initData() {
		switch (item_id) {
		case R.id.id_button_0:
			anims = new int[] { R.anim.anim_item_0_0, R.anim.anim_item_0_1,
					R.anim.anim_item_0_2 };
			break;
		case R.id.id_button_1:
			anims = new int[] { R.anim.anim_item_1_0, R.anim.anim_item_1_1,
					R.anim.anim_item_1_2 };
			break;
		case R.id.id_button_2:
			anims = new int[] { R.anim.anim_item_2_0, R.anim.anim_item_2_1,
					R.anim.anim_item_2_2 };
			break;
		case R.id.id_button_3:
			anims = new int[] { R.anim.anim_item_3_0, R.anim.anim_item_3_1,
					R.anim.anim_item_3_2 };
			break;
		case R.id.id_button_4:
			anims = new int[] { R.anim.anim_item_4_0, R.anim.anim_item_4_1,
					R.anim.anim_item_4_2 };
			break;
		case R.id.id_button_5:
			anims = new int[] { R.anim.anim_item_5_0, R.anim.anim_item_5_1,
					R.anim.anim_item_5_2 };
			break;
		case R.id.id_button_6:
			anims = new int[] { R.anim.anim_item_6_0, R.anim.anim_item_6_1,
					R.anim.anim_item_6_2 };
			break;
		case R.id.id_button_7:
			anims = new int[] { R.anim.anim_item_7_0, R.anim.anim_item_7_1,
					R.anim.anim_item_7_2 };
			break;
		}
		// Before any touch the first animation is shown as a background, since animType still
		// holds ANIM_TYPE_MIN.
		item_layout.setBackgroundResource(anims[animType]);
	}

	private void startAnimation() {
		// The background is set each time so that the drawable cast below is the newly chosen
		// animation; the previous one is stopped before the new one starts.
		item_layout.setBackgroundResource(anims[animType]);
		if (animationDrawable != null)
			animationDrawable.stop();
		animationDrawable = (AnimationDrawable) item_layout.getBackground();
		animationDrawable.start();
	}

	private void initView() {
		item_layout = findViewById(R.id.id_item);
		// onTouch returns true, so the layout keeps receiving the MOVE and UP events that follow a
		// DOWN.
		item_layout.setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			endY = event.getY();
			// Upward swipe distance picks the animation strength
			float value = startY - endY;
			// Example with a 1920-pixel height, so mH is 640: a 500-pixel swipe gives
			// ANIM_TYPE_MIN, 900 gives ANIM_TYPE_TWO and 1300 gives ANIM_TYPE_MAX; taps and
			// downward swipes change nothing.
			if (value > 0) {
				if (value < mH) {
					animType = ANIM_TYPE_MIN;
				} else if (value >= mH && value < (mH * 2)) {
					animType = ANIM_TYPE_TWO;
				} else {
					animType = ANIM_TYPE_MAX;
				}
				startAnimation();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		// animationDrawable stays null until the first swipe, because startAnimation is the only
		// place that assigns it.
		if (animationDrawable != null) {
			animationDrawable.stop();
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 1, 0, R.string.help);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			UIUtils.showHelp(this);
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
