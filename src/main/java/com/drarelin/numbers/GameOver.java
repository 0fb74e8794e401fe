/*
 * Game-over screen: it reads the score and the difficulty settings (handlerDelay, maxPower) from
 * the launching intent, shows the score, and sizes its buttons and texts to the display. Restart
 * hands the same two settings back to GameActivity and closes this screen. The achievements and
 * leaderboards buttons go through the Play Games helpers in PlayServicesTemplate. The background
 * follows the boolean stored under BackgroundPref.
 */
package com.drarelin.numbers;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class GameOver extends PlayServicesTemplate {
	public static final String BACKGROUND_PREF = "BackgroundPref";
	
	long handlerDelay;
	int maxPower;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_over);
		
		setBackground();
		resize();
		
		
		Intent intent = getIntent();
		// Defaults of 1000 ms and 3 apply when the intent lacks these extras.
		handlerDelay = intent.getLongExtra("handlerDelay", 1000);
		maxPower = intent.getIntExtra("maxPower", 3);
		TextView score = (TextView) findViewById(R.id.gameOverScore);
		score.setText("Score: "+intent.getLongExtra("score", 0));
	}	
	public void btnRestart(View view) {
		Intent intent = new Intent(this, GameActivity.class);
		intent.putExtra("handlerDelay", handlerDelay);
		intent.putExtra("maxPower", maxPower);
		startActivity(intent);
		// finish() removes this screen from the back stack, so Back from the new game does not
		// return here.
		finish();
	}
	
	public void achievements(View view) {
		onShowAchievementsRequested();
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
		int buttonArray[] = { R.id.btn_restart_game_over, R.id.btn_achievements_game_over, R.id.btn_leaderboards_game_over};
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		// Sizes are fractions of the usable height. For example, a 1920 px screen with a 75 px
		// status bar gives 1845, so buttons are 115 px tall with 57 px text and a 19 px top
		// margin, and each is half the screen width.
		int screenHeight = metrics.heightPixels - getStatusBarHeight();
		int screenWidth = metrics.widthPixels;
		
		for (int id : buttonArray) {
			Button btn = (Button) findViewById(id);
			LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) btn.getLayoutParams();
			param.height = screenHeight / 16;
			param.width = screenWidth / 2;
			param.topMargin = screenHeight / 96;
			btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeight / 32);
		}
		
		TextView gameOver = (TextView) findViewById(R.id.gameOverText);
		gameOver.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeight / 10);
		
		TextView gameOverScore = (TextView) findViewById(R.id.gameOverScore);
		gameOverScore.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeight / 16);
	}
	
	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		// getIdentifier returns 0 when the platform has no such dimension, and the height then
		// stays 0.
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	
	private void setBackground() {
		SharedPreferences pref = getSharedPreferences(BACKGROUND_PREF, MODE_PRIVATE);
		boolean backgroundLight = pref.getBoolean(BACKGROUND_PREF, false);
		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.game_over_layout);
		if (backgroundLight) {
			mainLayout.setBackgroundResource(R.drawable.background_main_light);
		} else {
			mainLayout.setBackgroundResource(R.drawable.background_main);
		}
	}


}
