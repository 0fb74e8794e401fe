package com.drarelin.numbers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Plays the game as a player would: menu buttons, the clock, swipes. */
final class GameDriver {
	static final long TICK = 750;

	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Clicks a menu button and returns the screen that it asked for, not yet created. */
	static <T extends Activity> ActivityController<T> fromMenu(int buttonId, Class<T> screen) {
		MainActivity menu = Robolectric.setupActivity(MainActivity.class);
		menu.findViewById(buttonId).performClick();
		return Robolectric.buildActivity(screen, shadowOf(menu).getNextStartedActivity());
	}

	/** Stores a board as a left game does, continues it from the menu and resumes it. */
	static ActivityController<GameActivity> continued(int maxPower, int[][] rows) {
		SharedPreferences.Editor editor = RuntimeEnvironment.getApplication()
				.getSharedPreferences("GameActivity", Context.MODE_PRIVATE).edit().putInt("maxPower", maxPower);
		for (int i = 0; i < 5; i++) {
			for (int j = 0; j < 4; j++) {
				editor.putInt("button" + i + j, rows[i][j]);
			}
		}
		editor.commit();
		ActivityController<GameActivity> game = fromMenu(R.id.btnContinue, GameActivity.class).setup();
		game.get().findViewById(R.id.btnPause).performClick();
		return game;
	}

	/** A board with two equal tiles at the bottom of the first column, about to merge. */
	static int[][] pairAtBottom(int tile) {
		return new int[][] { { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { tile, 0, 0, 0 }, { tile, 0, 0, 0 } };
	}

	static int value(GameActivity game, int row, int column) {
		return game.button[row][column].getValue();
	}

	static void swipe(Activity activity, float dx, float dy) {
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 160, 250, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 160 + dx, 250 + dy, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 160 + dx, 250 + dy, 0));
		idle(0);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Clicks the view that shows this label, as a player would. */
	static void click(Activity activity, int label) {
		ArrayList<View> views = new ArrayList<>();
		activity.getWindow().getDecorView().findViewsWithText(views, activity.getString(label),
				View.FIND_VIEWS_WITH_TEXT);
		views.get(0).performClick();
	}

	/** The drawable resource that a view's background was made from. */
	static int background(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	static Intent started(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}
}
