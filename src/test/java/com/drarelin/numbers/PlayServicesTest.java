/*
 * Robolectric tests of the game's use of Play services through the stubbed client, Games,
 * BaseGameUtils and InterstitialAd. Achievements and best scores are first written to the
 * PLAY_SERVICES preferences and sent later, when a menu connects. The achievement and leaderboard
 * buttons open screens with request codes 5001 and 5002. Sign-in failures are resolved only after
 * the player asked, and one interstitial is shown when a game is left. Stub calls are checked
 * through the messages they log under the tags Games and InterstitialAd.
 */
package com.drarelin.numbers;

import static com.drarelin.numbers.GameDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.ConnectionResult;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PlayServicesTest {

	/**
	 * Returns, in order, the messages logged under the tag, such as "unlock id" or "submitScore id
	 * score" from the Games stub.
	 */
	private static List<String> logs(String tag) {
		return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
	}

	private static SharedPreferences playServices() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("PLAY_SERVICES", Context.MODE_PRIVATE);
	}

	/** The game records achievements and leaderboard scores on threads of its own. */
	private static void await(BooleanSupplier done) throws InterruptedException {
		// Polls every 10 ms, at most 500 times or about 5 seconds, then returns even if not done,
		// so the assertion after it reports a timeout.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
		}
	}

	@Test
	public void achievementIsRecordedThenUnlockedOnceWhenConnected() throws Exception {
		// Two 128s merge into a 256 on the first tick.
		GameActivity game = continued(3, pairAtBottom(128)).get();
		game.onActivityResult(5001, 10001, null);
		idle(TICK);
		// A value of 1 marks the achievement recorded but not yet sent, and no unlock is logged
		// while no client is connected.
		await(() -> playServices().getInt("achievement0", 0) == 1);
		assertEquals(1, playServices().getInt("achievement0", 0));
		assertEquals(List.of(), logs("Games"));

		Robolectric.setupActivity(MainActivity.class);
		// idle(0) runs the onConnected the stub client posted, which unlocks the achievement and
		// moves its value to 2.
		idle(0);
		assertEquals(List.of("unlock local-achievement-256"), logs("Games"));
		assertEquals(2, playServices().getInt("achievement0", 0));
		Robolectric.setupActivity(MainActivity.class);
		idle(0);
		// A second connected menu does not unlock it again.
		assertEquals(1, logs("Games").size());
	}

	@Test
	public void bestScoreIsQueuedWhenTheGameStopsAndSubmittedWhenConnected() throws Exception {
		ActivityController<GameActivity> game = continued(4, pairAtBottom(2));
		idle(TICK);
		// Stopping the hard game queues its best of 4 and sets the write flag.
		game.pause().stop();
		await(() -> playServices().getBoolean("writeHurdLeaderboardScope", false));
		assertEquals(4, playServices().getLong("hurdLeaderboardScope", 0));

		Robolectric.setupActivity(MainActivity.class);
		idle(0);
		assertEquals(List.of("submitScore local-leaderboard-hard 4"), logs("Games"));
		// The default of true means this passes only if the flag is stored as false after
		// submitting.
		assertFalse(playServices().getBoolean("writeHurdLeaderboardScope", true));
	}

	@Test
	public void achievementsAndLeaderboardsOpenFromMenuGameOverAndWinScreens() {
		for (Class<? extends Activity> screen : List.of(MainActivity.class, GameOver.class, WinGame.class)) {
			Activity activity = Robolectric.buildActivity(screen).create().start().resume().get();
			click(activity, R.string.achievements);
			// Nothing opens until idle(0) runs the stub client's posted connection answer.
			assertNull(shadowOf(activity).getNextStartedActivityForResult());
			idle(0);
			IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
			assertEquals(5001, opened.requestCode);
			assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", opened.intent.getAction());
			// The client is connected now, so the leaderboards screen opens without idling.
			click(activity, R.string.leaderboards);
			opened = shadowOf(activity).getNextStartedActivityForResult();
			assertEquals(5002, opened.requestCode);
			assertEquals("com.google.android.gms.games.SHOW_LEADERBOARDS", opened.intent.getAction());
		}
	}

	@Test
	public void connectionFailureIsResolvedOnlyAfterThePlayerAsked() {
		MainActivity menu = Robolectric.setupActivity(MainActivity.class);
		idle(0);
		String error = menu.getString(R.string.signin_other_error);
		PendingIntent resolution = PendingIntent.getActivity(menu, 0, new Intent("sign-in"),
				PendingIntent.FLAG_IMMUTABLE);
		menu.onConnectionFailed(new ConnectionResult(4, resolution));
		// A failure while the player has not asked for anything starts no resolution.
		assertNull(shadowOf(menu).getNextStartedActivityForResult());

		menu.onActivityResult(5001, 10001, null);
		click(menu, R.string.achievements);
		menu.onConnectionFailed(new ConnectionResult(4, resolution));
		// After the player asked, a failure with a resolution starts it under request code 9001.
		assertEquals(9001, shadowOf(menu).getNextStartedActivityForResult().requestCode);
		menu.onConnectionFailed(new ConnectionResult(4, null));
		// A failure without a resolution gives no dialog while that 9001 resolution is
		// outstanding.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		menu.onActivityResult(9001, Activity.RESULT_CANCELED, null);
		// Cancelling request 9001 shows the sign-in error, and no retry is started afterwards.
		assertEquals(error, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		idle(0);
		assertNull(shadowOf(menu).getNextStartedActivityForResult());

		menu.onActivityResult(5002, 10001, null);
		// Clears the earlier dialog so the next check sees only a new one.
		ShadowAlertDialog.reset();
		click(menu, R.string.leaderboards);
		menu.onConnectionFailed(new ConnectionResult(4, null));
		assertEquals(error, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void interstitialLoadedAtStartIsShownOnceWhenTheGameIsLeft() {
		ActivityController<GameActivity> game = fromMenu(R.id.btnEasy, GameActivity.class).setup();
		assertEquals(List.of(), logs("InterstitialAd"));
		game.pause();
		// The stub marks the ad loaded when it is requested and uses it up when shown, so a later
		// pause leaves one show logged.
		assertEquals(List.of("show local-interstitial"), logs("InterstitialAd"));
		game.resume().pause();
		assertEquals(1, logs("InterstitialAd").size());
	}
}
