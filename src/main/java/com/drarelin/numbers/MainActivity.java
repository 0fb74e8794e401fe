/*
 * Start menu: it sizes the title and menu buttons to the display, launches GameActivity with a
 * difficulty, resumes a saved game, or opens the instructions, achievements and leaderboards. It
 * also owns the background choice. onCreate reads it from the BackgroundPref preferences,
 * changeLight flips it in memory together with the sun/moon button, and onPause writes it back,
 * where GameOver and InstructionActivity read it.
 */
package com.drarelin.numbers;

import static android.util.TypedValue.COMPLEX_UNIT_PX;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MainActivity extends PlayServicesTemplate {
	public static String  BACKGROUND_PREF = "BackgroundPref"; 
	/**
	 * Changed only in memory by changeLight; persisted in onPause.
	 */
	boolean backgroundLight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		resize();

		SharedPreferences pref = getSharedPreferences(BACKGROUND_PREF, MODE_PRIVATE);
		backgroundLight = pref.getBoolean(BACKGROUND_PREF, false);
		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
		Button btn = (Button) findViewById(R.id.lightButton);

		if (backgroundLight) {
			mainLayout.setBackgroundResource(R.drawable.background_main_light);
			btn.setBackgroundResource(R.drawable.moon);
		} else {
			mainLayout.setBackgroundResource(R.drawable.background_main);
			btn.setBackgroundResource(R.drawable.sun);
		}
		
	}

	/**
	 * Easy, medium and hard differ only in maxPower (2, 3, 4); all three pass a 750 ms
	 * handlerDelay.
	 */
	public void easyGame(View view) {
		Intent intent = new Intent(this, GameActivity.class);
		intent.putExtra("handlerDelay", (long) 750);
		intent.putExtra("maxPower", 2);
		startActivity(intent);
	}

	public void mediumGame(View view) {
		Intent intent = new Intent(this, GameActivity.class);
		intent.putExtra("handlerDelay", (long) 750);
		intent.putExtra("maxPower", 3);
		startActivity(intent);
	}

	public void hardGame(View view) {
		Intent intent = new Intent(this, GameActivity.class);
		intent.putExtra("handlerDelay", (long) 750);
		intent.putExtra("maxPower", 4);
		startActivity(intent);
	}

	public void instructionGame(View view) {
		Intent intent = new Intent(this, InstructionActivity.class);
		startActivity(intent);
	}

	/**
	 * Sends no difficulty extras, only the continueGame flag.
	 */
	public void continueGame(View view) {
		Intent intent = new Intent(this, GameActivity.class);
		intent.putExtra("continueGame", true);
		startActivity(intent);
	}

	public void achievements(View view) {
		onShowAchievementsRequested();
	}

	public void changeLight(View view) {
		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
		Button btn = (Button) findViewById(R.id.lightButton);
		if (backgroundLight) {
			mainLayout.setBackgroundResource(R.drawable.background_main);
			backgroundLight = false;
			btn.setBackgroundResource(R.drawable.sun);
		} else {
			mainLayout.setBackgroundResource(R.drawable.background_main_light);
			backgroundLight = true;
			btn.setBackgroundResource(R.drawable.moon);
		}
	}

	public void leaderboards(View view) {
		onShowLeaderboardsRequested();
	}

	/**
	 * 
	 * RESIZE SCREEN
	 * 
	 */
	private void resize() {
		int buttonArray[] = { R.id.btnEasy, R.id.btnMedium, R.id.btnHard, R.id.btnContinue };
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// Reserves 110 dp besides the status bar before sizing. With a 1920 px height, a 75 px
		// status bar and density 3, this gives 1920 - 75 - 330 = 1515. The title text is then 216
		// px, and buttons are 168 px tall with 84 px text; a 1080 px wide screen gives 600 px wide
		// buttons.
		int screenHeight = (int) (metrics.heightPixels - getStatusBarHeight() - 110 * metrics.density);
		int screenWidth = metrics.widthPixels;

		TextView matrix = (TextView) findViewById(R.id.titleMatrix);
		matrix.setTextSize(COMPLEX_UNIT_PX, screenHeight / 7);

		for (int id : buttonArray) {
			Button btn = (Button) findViewById(id);
			LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) btn.getLayoutParams();
			param.height = screenHeight / 9;
			param.width = (int) (screenWidth / 1.8);
			btn.setTextSize(COMPLEX_UNIT_PX, screenHeight / 18);
			// The easy and continue buttons get the larger top margin (84 px in the example
			// above); the others get screenHeight / 74, which is 20 px there.
			if (id == R.id.btnEasy || id == R.id.btnContinue) {
				param.topMargin = screenHeight / 18;
			} else {
				param.topMargin = screenHeight / 74;
			}
		}
	}

	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	@Override
	protected void onPause() {
		SharedPreferences pref = getSharedPreferences(BACKGROUND_PREF, MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// clear() empties the whole BackgroundPref file first, so only this one key remains.
		editor.clear();
		editor.putBoolean(BACKGROUND_PREF, backgroundLight);
		editor.commit();
		super.onPause();
	}

}
