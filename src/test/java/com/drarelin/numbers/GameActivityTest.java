/*
 * Robolectric tests that play the falling-tile game through GameDriver: each builds a GameActivity
 * from a menu button or from a saved board, advances the main looper in multiples of TICK, swipes,
 * and reads tile values, labels, backgrounds and started Intents. Tiles fall one row a tick, and
 * equal tiles stacked in a column merge into the lower cell. Swipes move or drop the falling tile.
 * A win or a full top row starts another screen. Several tests replace game.rand after setup so
 * that later spawns and Next values are fixed.
 */
package com.drarelin.numbers;

import static com.drarelin.numbers.GameDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
	/** Always the last choice: the rightmost top cell, and the largest Next. */
	static final Random LAST = new Random() {
		@Override
		public int nextInt(int bound) {
			// With bound 4 this gives 3, the last column.
			return bound - 1;
		}
	};

	@Test
	public void tileFallsEachTickThenNextSpawnsInAFreeTopCell() {
		GameActivity game = fromMenu(R.id.btnHard, GameActivity.class).setup().get();
		// Replaced only after setup, so only spawns and Next values drawn after this line follow
		// LAST.
		game.rand = LAST;
		// 650 ms is just short of the first 750 ms tick, so the tile is still in row 0; 200 ms
		// more passes the tick and it is in row 1.
		idle(TICK - 100);
		assertEquals(2, value(game, 0, 0));
		idle(200);
		assertEquals(0, value(game, 0, 0));
		assertEquals(2, value(game, 1, 0));
		// At 3100 ms four ticks have passed and the tile rests on row 4.
		idle(3 * TICK);
		assertEquals(2, value(game, 4, 0));
		assertEquals("Next\n2", text(game, R.id.next_number));
		// At 3850 ms the next tick spawns the shown 2 in column 3, and the new Next is 16, which
		// is 2 to the power 4, the maxPower the hard tests store.
		idle(TICK);
		assertEquals(2, value(game, 0, 3));
		assertEquals("Next\n16", text(game, R.id.next_number));
		assertEquals(R.drawable.btn_red_normal, background(game.findViewById(R.id.next_number)));
	}

	@Test
	public void equalTilesMergeDownOnceATickAndScoreGrows() {
		int max = GameActivity.MAX_NUMBER;
		// Column 0 holds 4, 4, 8 from row 2 down, column 1 holds a MAX_NUMBER pair, and column 2
		// holds a 2 with a gap above another 2.
		GameActivity game = continued(3, new int[][] {
				{ 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 4, 0, 2, 0 }, { 4, max, 0, 0 }, { 8, max, 2, 0 } }).get();
		// In the first tick the two 4s become an 8 in row 3, which does not merge again that tick,
		// and the upper 2 falls into row 3, for a score of 8.
		idle(TICK);
		assertEquals(8, value(game, 3, 0));
		assertEquals(8, value(game, 4, 0));
		assertEquals(2, value(game, 3, 2));
		assertEquals(2, value(game, 4, 2));
		assertEquals("Score\n8", text(game, R.id.score));
		// In the second tick 8+8=16 and 2+2=4 add 20, giving 28, while the MAX_NUMBER pair stays
		// unmerged.
		idle(TICK);
		assertEquals(16, value(game, 4, 0));
		assertEquals(4, value(game, 4, 2));
		assertEquals(max, value(game, 3, 1));
		assertEquals(max, value(game, 4, 1));
		assertEquals("Score\n28", text(game, R.id.score));
		assertEquals("Best\n28", text(game, R.id.best));
	}

	@Test
	public void swipesSlideDropAndMergeTheFallingTile() {
		GameActivity game = fromMenu(R.id.btnEasy, GameActivity.class).setup().get();
		// Only bound 4 gets 1; any other bound gets 0.
		game.rand = new Random() {
			@Override
			public int nextInt(int bound) {
				return bound == 4 ? 1 : 0;
			}
		};
		idle(TICK);
		swipe(game, 100, 0);
		assertEquals(2, value(game, 1, 1));
		swipe(game, -100, 0);
		assertEquals(2, value(game, 1, 0));
		// An upward swipe leaves the tile where it was.
		swipe(game, 0, -100);
		assertEquals(2, value(game, 1, 0));
		// A downward swipe puts the tile on row 4 at once.
		swipe(game, 0, 100);
		assertEquals(2, value(game, 4, 0));
		// Lands after 3 rows of 125 ms and a tick; the next 2 spawns in column 1 and falls 4 rows.
		idle(3 * TICK / 6 + TICK + 4 * TICK);
		assertEquals(2, value(game, 4, 1));
		// Sliding the new 2 left onto the landed 2 merges them at once into 4 and empties column
		// 1.
		swipe(game, -100, 0);
		assertEquals(4, value(game, 4, 0));
		assertEquals(0, value(game, 4, 1));
		assertEquals("Score\n4", text(game, R.id.score));
	}

	@Test
	public void droppedTilesEachSlideOnlyTheRowsTheyFell() {
		GameActivity game = continued(3, new int[][] {
				{ 2, 0, 0, 0 }, { 0, 0, 0, 0 }, { 4, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 } }).get();
		// The 4 drops from row 2 to row 4, so its animation lasts 2 x 125 ms = 250 ms, and the 2
		// ends in row 1.
		swipe(game, 0, 100);
		assertEquals(2, value(game, 1, 0));
		assertEquals(4, value(game, 4, 0));
		assertEquals(2 * TICK / 6, shadowOf(game.button[4][0]).getAnimations().get(0).getDuration());
	}

	/**
	 * Draws the view into an offscreen bitmap and returns its middle pixel; this needs the NATIVE
	 * graphics mode set on the test that calls it.
	 */
	private static int centre(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void pauseStopsTicksForgetsSwipesAndSwitchesItsIcon() {
		GameActivity game = fromMenu(R.id.btnMedium, GameActivity.class).setup().get();
		PauseButton pause = game.findViewById(R.id.btnPause);
		int grey = game.getResources().getColor(R.color.cGrey);
		assertNotEquals(grey, centre(pause));
		idle(TICK);
		pause.performClick();
		assertEquals(grey, centre(pause));
		// While paused, four ticks pass and the tile stays at row 1, column 0.
		swipe(game, 100, 0);
		idle(4 * TICK);
		assertEquals(2, value(game, 1, 0));
		pause.performClick();
		assertNotEquals(grey, centre(pause));
		// The tile stays in column 0 after resuming, so the swipe made while paused was not
		// queued.
		idle(TICK);
		assertEquals(2, value(game, 2, 0));
	}

	@Test
	public void fullTopRowEndsTheGameAndRestartKeepsTheDifficulty() {
		// The only equal neighbours in any column are the two 4s at the top of column 0, so one
		// merge scores 8 and the game then ends.
		GameActivity game = continued(4, new int[][] {
				{ 4, 4, 2, 4 }, { 4, 2, 4, 2 }, { 2, 4, 2, 4 }, { 4, 2, 4, 2 }, { 2, 4, 2, 4 } }).get();
		idle(3 * TICK);
		assertTrue(game.isFinishing());
		GameOver over = Robolectric.buildActivity(GameOver.class, started(game)).setup().get();
		assertEquals("Score: 8", text(over, R.id.gameOverScore));
		over.findViewById(R.id.btn_restart_game_over).performClick();
		// Restart carries the ended game's maxPower of 4 and its 750 ms tick.
		Intent restart = started(over);
		assertEquals(GameActivity.class.getName(), restart.getComponent().getClassName());
		assertEquals(4, restart.getIntExtra("maxPower", 0));
		assertEquals(TICK, restart.getLongExtra("handlerDelay", 0));
		assertTrue(over.isFinishing());

		// A GameOver started with no extras restarts with maxPower 3 and a 1000 ms tick.
		GameOver bare = Robolectric.setupActivity(GameOver.class);
		bare.findViewById(R.id.btn_restart_game_over).performClick();
		restart = started(bare);
		assertEquals(3, restart.getIntExtra("maxPower", 0));
		assertEquals(1000, restart.getLongExtra("handlerDelay", 0));
	}

	/**
	 * Two columns each end in a 1024 pair, so their merges give two 2048 tiles and 4096 points.
	 */
	private static final int[][] TWO_1024_PAIRS = {
			{ 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 1024, 1024, 0, 0 }, { 1024, 1024, 0, 0 } };

	@Test
	public void reaching2048WinsOnceAndTheWinScreenContinuesExitsAndRates() {
		GameActivity game = continued(3, TWO_1024_PAIRS).get();
		idle(2 * TICK);
		Intent win = started(game);
		assertEquals(WinGame.class.getName(), win.getComponent().getClassName());
		// The win screen is started once; a second read finds no further Intent.
		assertNull(started(game));

		WinGame screen = Robolectric.buildActivity(WinGame.class, win).setup().get();
		assertEquals("Score: 4096", text(screen, R.id.game_win_score));
		screen.findViewById(R.id.btn_rate).performClick();
		Intent store = started(screen);
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getDataString().endsWith("=com.drarelin.numbers"));
		// Continue finishes only the win screen, and the game goes on.
		screen.findViewById(R.id.btn_continue_win_game).performClick();
		assertTrue(screen.isFinishing());
		assertFalse(game.isFinishing());

		// A second win screen built from the same Intent hides the rating prompt and button.
		WinGame again = Robolectric.buildActivity(WinGame.class, win).setup().get();
		assertEquals(View.INVISIBLE, again.findViewById(R.id.PleaseRate).getVisibility());
		assertEquals(View.INVISIBLE, again.findViewById(R.id.btn_rate).getVisibility());
		again.findViewById(R.id.btn_exit_win_game).performClick();
		assertTrue(again.isFinishing());
		assertTrue(game.isFinishing());
	}

	@Test
	public void hardNeeds4096ToWin() {
		GameActivity game = continued(4, TWO_1024_PAIRS).get();
		idle(2 * TICK);
		// With maxPower 4 the 2048 tiles form but start no win screen.
		assertEquals(2048, value(game, 4, 0));
		assertNull(started(game));
	}

	@Test
	public void leftGameContinuesPausedAndRotationRestoresIt() {
		// Two 2s merge to 4, and with LAST the next tile spawns in column 3, and then the activity
		// is destroyed.
		ActivityController<GameActivity> left = continued(2, pairAtBottom(2));
		left.get().rand = LAST;
		idle(2 * TICK);
		left.pause().stop().destroy();

		ActivityController<GameActivity> controller = fromMenu(R.id.btnContinue, GameActivity.class).setup();
		// The second turn repeats the checks after recreate: board, labels and Next come back,
		// still paused, since two ticks leave the top tile in row 0.
		for (int turn = 0; turn < 2; turn++) {
			GameActivity game = controller.get();
			assertEquals(4, value(game, 4, 0));
			assertEquals(2, value(game, 0, 3));
			assertEquals("Score\n4", text(game, R.id.score));
			assertEquals("Best\n4", text(game, R.id.best));
			assertEquals("Next\n4", text(game, R.id.next_number));
			assertTrue(((PauseButton) game.findViewById(R.id.btnPause)).isPause());
			idle(2 * TICK);
			assertEquals(2, value(game, 0, 3));
			controller.recreate();
		}
	}

	@Test
	public void bestScoreIsKeptForItsDifficultyOnly() {
		ActivityController<GameActivity> played = continued(2, pairAtBottom(2));
		idle(TICK);
		played.pause().stop().destroy();
		// The best of 4, set under maxPower 2, shows on Easy with a fresh score of 0, while Medium
		// keeps its own best of 0.
		GameActivity easy = fromMenu(R.id.btnEasy, GameActivity.class).setup().get();
		assertEquals("Score\n0", text(easy, R.id.score));
		assertEquals("Best\n4", text(easy, R.id.best));
		GameActivity medium = fromMenu(R.id.btnMedium, GameActivity.class).setup().get();
		assertEquals("Best\n0", text(medium, R.id.best));
	}

	@Test
	public void instructionsOpenAndEveryScreenFollowsTheLightBackground() {
		ActivityController<MainActivity> menu = Robolectric.buildActivity(MainActivity.class).setup();
		// The light choice made on the menu holds for the instructions screen it opens and for the
		// game, game-over and win screens built afterwards.
		menu.get().findViewById(R.id.lightButton).performClick();
		click(menu.get(), R.string.instructions);
		menu.pause();
		InstructionActivity rules = Robolectric.buildActivity(InstructionActivity.class, started(menu.get()))
				.setup().get();
		assertEquals(R.drawable.background_main_light, background(rules.findViewById(R.id.instruction_layout)));
		assertEquals(R.drawable.background_main_light, background(
				Robolectric.setupActivity(GameActivity.class).findViewById(R.id.activity_main_layout)));
		assertEquals(R.drawable.background_main_light, background(
				Robolectric.setupActivity(GameOver.class).findViewById(R.id.game_over_layout)));
		assertEquals(R.drawable.background_main_light, background(
				Robolectric.setupActivity(WinGame.class).findViewById(R.id.win_game_layout)));
	}
}
