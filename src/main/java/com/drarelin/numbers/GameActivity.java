/*
 * Runs a falling-tile merging game on a 5-row by 4-column grid of FitImage tiles, driven by a
 * Handler that repeats the run tick every handlerDelay ms. Each tick either drops and merges tiles
 * by one row (moveDown), moves the active tile one column (moveRight, moveLeft) or drops it to its
 * landing cell (moveDownFast), depending on the swipe onTouchEvent recorded. When nothing falls or
 * merges, moveDown places nextNumber in a random empty top cell or ends the game. The grid, the
 * two flag arrays, score and nextNumber are shared state that onCreate restores or initialises
 * after drowButtons has bound the tile views. Merges feed checkGame, which handles score,
 * achievements and the win screen, and onStop writes the game back to preferences.
 */
package com.drarelin.numbers;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MotionEventCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Random;

public class GameActivity extends PlayServicesTemplate {
	static final String DB_SAVE = "db_save";

	/**
	 * Static handle to the activity most recently created; onCreate sets it.
	 */
	public static Activity current;
	/**
	 * Merges require the target tile to be below 2*2^22 = 8388608, so two 4194304 tiles still
	 * merge, but two 8388608 tiles never do.
	 */
	public static int MAX_NUMBER = (int) (2 * Math.pow(2, 22));
	/**
	 * Indexed [row][column], row 0 at the top and row 4 at the bottom; value 0 means an empty
	 * cell. buttonBack holds the background cells, which drowButtons sets to 0.
	 */
	protected FitImage[][] button = new FitImage[5][4];
	protected FitImage[][] buttonBack = new FitImage[5][4];
	/**
	 * Marks tiles that may slide sideways into an empty cell. moveDown clears every flag at the
	 * start of each tick and sets it again only on tiles that fell, so settled tiles ignore
	 * swipes.
	 */
	private boolean[][] buttonFree = new boolean[5][4];
	/**
	 * Marks tiles that may merge sideways with an equal neighbour; a merge result gets only this
	 * flag, so it can merge again but not slide.
	 */
	private boolean[][] buttonFreeHorizontal = new boolean[5][4];
	/**
	 * Row-major copies of the grid for the Bundle, k = i*4 + j; row 2, column 3 maps to 11.
	 */
	private int[] buffer = new int[20];
	private boolean[] bufferButtonFree = new boolean[20];
	private boolean[] bufferButtonFreeHorizontal = new boolean[20];
	private int nextNumber;
	private int buttonDimension;
	protected int screenWidth;
	protected int screenHeight;
	private TextView nextNum;
	private TextView bestText;
	private TextView scoreText;
	private long score;
	private long bestScore;
	private float mLastTouchX;
	private float mLastTouchY;
	private boolean flagFreeHorizontal;
	private boolean touchRight;
	private boolean touchLeft;
	private boolean gameOver;
	/**
	 * Length of a one-cell slide, set to handlerDelay/6 in onCreate.
	 */
	private long animationDuration;
	/**
	 * Delay before the tick that follows a fast drop, computed in moveDownFast.
	 */
	private long animationDownDuration;
	private boolean touchDown;
	private boolean fallingFlag;
	Handler handler;
	private long handlerDelay;
	private int maxPower;
	private int winNumber;
	private boolean pause;
	Random rand;
	/**
	 * Largest merge result reached so far; checkGame compares against it so the win screen opens
	 * only once.
	 */
	private int maxCurrentNumber;
	private InterstitialAd interstitial;
	public static String BACKGROUND_PREF = "BackgroundPref";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler();
		current = this;
		rand = new Random();
		setContentView(R.layout.activity_game);
		setBackground();
		// Must run before any setValue call below, because it fills button and buttonBack with the
		// layout's views.
		drowButtons();
		Intent intent = getIntent();

		// Three start paths: a recreated activity restores the Bundle written by
		// onSaveInstanceState, a continueGame intent reloads what onStop stored, and anything else
		// starts a new game with difficulty and delay from the intent. The first two start paused.
		if (savedInstanceState != null) {
			buffer = savedInstanceState.getIntArray("buffer");
			bufferButtonFree = savedInstanceState
					.getBooleanArray("buttonFree");
			bufferButtonFreeHorizontal = savedInstanceState
					.getBooleanArray("buttonFreeHorizontal");
			bestScore = savedInstanceState.getLong("bestScore");
			score = savedInstanceState.getLong("score");
			handlerDelay = savedInstanceState.getLong("handlerDelay", 1000);
			maxPower = savedInstanceState.getInt("maxPower", 3);
			nextNumber = savedInstanceState.getInt("nextNumber", 2);
			maxCurrentNumber = savedInstanceState.getInt("maxCurrentNumber", 0);
			pause = true;
			PauseButton btnPause = (PauseButton) findViewById(R.id.btnPause);
			btnPause.setPause(pause);
			// Copies the restored flat buffers back onto the grid and the flag arrays.
			initButtons();
		} else {
			if (intent.getBooleanExtra("continueGame", false)) {
				readPreferences();
				pause = true;
				PauseButton btnPause = (PauseButton) findViewById(R.id.btnPause);
				btnPause.setPause(pause);
			} else {
				handlerDelay = intent.getLongExtra("handlerDelay", 1000);
				maxPower = intent.getIntExtra("maxPower", 3);
				// A new game starts with a single 2 in the top-left cell, flagged so a swipe can
				// move it at once.
				button[0][0].setValue(2, 0);
				buttonFree[0][0] = true;
				buttonFreeHorizontal[0][0] = true;
				SharedPreferences sharedPref = this.getPreferences(MODE_PRIVATE);

				// Best scores are kept per difficulty; a maxPower outside 2–4 leaves bestScore at
				// 0.
				switch (maxPower) {
				case 2:
					bestScore = sharedPref.getLong("bestScoreEasy", 0);
					break;
				case 3:
					bestScore = sharedPref.getLong("bestScoreMedium", 0);
					break;
				case 4:
					bestScore = sharedPref.getLong("bestScoreHurd", 0);
					break;
				default:
					break;
				}
				nextNumber = 2;
			}
		}

		if (maxPower == 4) {
			winNumber = 4096;
		} else {
			winNumber = 2048;
		}
		// Long division, e.g. a delay of 1000 gives 166 ms per one-cell slide.
		animationDuration = handlerDelay / 6;
		// The first tick is always posted; a paused tick returns without reposting, so on the
		// paused paths the loop waits for btnPause.
		handler.postDelayed(run, handlerDelay);
		nextNum = (TextView) findViewById(R.id.next_number);
		scoreText = (TextView) findViewById(R.id.score);
		bestText = (TextView) findViewById(R.id.best);
		bestText.setText("Best\n" + bestScore);
		scoreText.setText("Score\n" + score);
		// Called only after nextNum has been looked up, since setNextNumber writes to it.
		setNextNumber(nextNumber);
		// The interstitial is loaded here and shown from onPause once loaded.
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getString(R.string.interstitial_id));
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);
	}

	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Refreshes the flat buffers first so the Bundle holds the current grid rather than older
		// values.
		writeBuffer();
		savedInstanceState.putIntArray("buffer", buffer);
		savedInstanceState.putBooleanArray("buttonFree", bufferButtonFree);
		savedInstanceState.putBooleanArray("buttonFreeHorizontal",
				bufferButtonFreeHorizontal);
		savedInstanceState.putLong("bestScore", bestScore);
		savedInstanceState.putLong("score", score);
		savedInstanceState.putLong("handlerDelay", handlerDelay);
		savedInstanceState.putInt("maxPower", maxPower);
		savedInstanceState.putInt("maxCurrentNumber", maxCurrentNumber);
		savedInstanceState.putInt("nextNumber", nextNumber);
		super.onSaveInstanceState(savedInstanceState);
	}

	protected void writeBuffer() {
		for (int i = 0; i < 5; i++) {
			for (int j = 0; j < 4; j++) {
				int k = i * 4 + j;
				buffer[k] = button[i][j].getValue();
				bufferButtonFree[k] = buttonFree[i][j];
				bufferButtonFreeHorizontal[k] = buttonFreeHorizontal[i][j];
			}
		}
	}

	protected void initButtons() {
		for (int i = 0; i < 5; i++) {
			for (int j = 0; j < 4; j++) {
				int k = i * 4 + j;
				button[i][j].setValue(buffer[k], 0);
				buttonFree[i][j] = bufferButtonFree[k];
				buttonFreeHorizontal[i][j] = bufferButtonFreeHorizontal[k];
			}
		}
	}

	/**
	 * Game tick. Each branch removes pending posts of itself before reposting, so exactly one tick
	 * stays queued even when onTouchEvent posted an early one.
	 */
	final Runnable run = new Runnable() {
		@Override
		public void run() {
			// While paused nothing is reposted, which stops the loop until btnPause posts it
			// again.
			if (!pause) {
				if (touchDown) {
					// Reset to 0 so that, if no tile drops, the next tick follows immediately.
					animationDownDuration = 0;
					moveDownFast();
					touchDown = false;
					handler.removeCallbacks(run);
					handler.postDelayed(run, animationDownDuration);
				} else {
					if (touchRight) {
						moveRight();
						handler.removeCallbacks(run);
						handler.postDelayed(run, handlerDelay);
					} else if (touchLeft) {
						moveLeft();
						touchLeft = false;
						handler.removeCallbacks(run);
						handler.postDelayed(run, handlerDelay);
					} else {
						handler.removeCallbacks(run);
						moveDown();
						handler.postDelayed(run, handlerDelay);
					}
				}
				// Cleared after every tick so one swipe is acted on once.
				touchRight = false;
				touchLeft = false;
			}
		}
	};

	/**
	 * Gravity tick in three steps: a fall pass, a merge pass and, only if neither changed
	 * anything, a spawn at the top.
	 */
	private void moveDown() {
		// Marks cells whose tile fell into them or was produced by a merge during this call.
		boolean[][] buttonMoveDown = new boolean[5][4];
		fallingFlag = false;
		// All flags are cleared so only tiles that move during this tick stay controllable.
		for (int i = 0; i <= 4; i++) {
			for (int j = 0; j <= 3; j++) {
				buttonFree[i][j] = false;
				buttonFreeHorizontal[i][j] = false;

			}
		}
		flagFreeHorizontal = false;
		// Scanning bottom-up moves each tile at most one row per call; tiles in rows 0 and 1 above
		// three empty rows end up in rows 1 and 2.
		for (int i = 3; i >= 0; i--) {
			for (int j = 0; j <= 3; j++) {
				if (button[i][j].getValue() != 0
						&& button[i + 1][j].getValue() == 0) {
					fallingFlag = true;
					if (!buttonMoveDown[i][j]) {
						button[i + 1][j].setValue(button[i][j].getValue(), 0);
						TranslateAnimation translate = new TranslateAnimation(0,
								0, -buttonDimension, 0);
						translate.setDuration(animationDuration);
						button[i + 1][j].startAnimation(translate);
						buttonMoveDown[i + 1][j] = true;
						button[i][j].clearImage(0);
						buttonFree[i][j] = false;
						buttonFreeHorizontal[i][j] = false;
						buttonFree[i + 1][j] = true;
						buttonFreeHorizontal[i + 1][j] = true;
					}
				}
			}

		}
		// The merge pass scans top-down. A tile that just fell into row i is skipped, and marking
		// row i+1 stops a fresh merge result from merging again with row i+2 in the same pass.
		for (int i = 0; i <= 3; i++) {
			for (int j = 0; j <= 3; j++) {
				if (button[i][j].getValue() != 0
						&& button[i][j].getValue() == button[i + 1][j]
								.getValue() && !buttonMoveDown[i][j]
						&& button[i + 1][j].getValue() < MAX_NUMBER) {
					fallingFlag = true;
					buttonMoveDown[i + 1][j] = true;
					// The upper tile slides down one cell, then the lower one scales up for
					// another animationDuration; the upper is cleared and the lower doubled once
					// the slide ends.
					TranslateAnimation translate = new TranslateAnimation(0, 0,
							0, buttonDimension);
					translate.setDuration(animationDuration);
					ScaleAnimation scaleAnim = new ScaleAnimation(1.0f, 1.1f,
							1.0f, 1.1f);
					scaleAnim.setStartOffset(animationDuration);
					scaleAnim.setDuration(animationDuration);
					button[i][j].startAnimation(translate);
					button[i][j].bringToFront();
					button[i + 1][j].startAnimation(scaleAnim);
					button[i][j].clearImage(animationDuration);
					button[i + 1][j].setValue(
							button[i + 1][j].getValue() * 2,
							animationDuration);
					buttonFree[i][j] = false;
					buttonFreeHorizontal[i][j] = false;
					buttonFreeHorizontal[i + 1][j] = true;
					flagFreeHorizontal = true;
					score += button[i + 1][j].getValue();
					checkGame(button[i + 1][j].getValue());
				}
			}
		}

		// A new tile appears only on a tick where nothing fell and nothing merged.
		if (!fallingFlag && !flagFreeHorizontal) {
			do {
				// Picks a random column; if its top cell is taken, checks whether any top cell is
				// empty and either loops to pick again or ends the game.
				int j = randInt(0, 3);
				if (button[0][j].getValue() == 0) {
					button[0][j].setValue(nextNumber, 0);
					// Draws the following preview as 2^randInt(1, maxPower); with maxPower 3 that
					// is 2, 4 or 8.
					nextNumber = (int) Math.pow(2, randInt(1, maxPower));
					setNextNumber(nextNumber);

					buttonFree[0][j] = true;
					buttonFreeHorizontal[0][j] = true;
					return;
				}
				gameOver = true;

				for (int k = 0; k < 4; k++) {
					if (button[0][k].getValue() == 0) {
						gameOver = false;
					}

				}

				if (gameOver) {
					// Hands delay, difficulty and score to GameOver. gameOver stays true, so when
					// finish leads to onStop, savePreferences skips storing the board.
					Intent intent = new Intent(this, GameOver.class);
					intent.putExtra("handlerDelay", handlerDelay);
					intent.putExtra("maxPower", maxPower);
					intent.putExtra("score", score);
					startActivity(intent);
					gameOver = true;
					finish();
					return;
				}
			} while (!gameOver);
		}
	}

	/**
	 * Scans top-down, so a tile can drop through several empty rows in one call. down[j] counts
	 * the rows it fell, and the slide animation starts only when it has landed, on an occupied
	 * cell or on row 4. A tile that stays or has landed starts the count again for the next.
	 */
	private void moveDownFast() {
		int[] down = new int[4];
		for (int i = 0; i <= 3; i++) {
			for (int j = 0; j <= 3; j++) {
				if (button[i][j].getValue() != 0
						&& button[i + 1][j].getValue() == 0) {
					down[j]++;
					button[i + 1][j].setValue(button[i][j].getValue(), 0);
					button[i][j].clearImage(0);
					buttonFree[i][j] = false;
					buttonFreeHorizontal[i + 1][j] = true;
					if (i < 3) {
						if (button[i + 2][j].getValue() != 0) {
							TranslateAnimation translate = new TranslateAnimation(
									0, 0, -buttonDimension * down[j], 0);
							translate.setDuration((animationDuration)
									* down[j]);
							button[i + 1][j].startAnimation(translate);
						}
					} else {
						TranslateAnimation translate = new TranslateAnimation(
								0, 0, -buttonDimension * down[j], 0);
						translate
								.setDuration((animationDuration) * down[j]);
						button[i + 1][j].startAnimation(translate);
					}
					if (i < 3) {
						if (button[i + 1][j].getValue() == button[i + 2][j]
								.getValue()) {
							animationDownDuration = (animationDuration)
									* down[j];

						} else {
							animationDownDuration = (animationDuration)
									* down[j] + handlerDelay;
						}
					} else {
						animationDownDuration = (animationDuration) * down[j]
								+ handlerDelay;
					}
				} else if (button[i][j].getValue() != 0) {
					down[j] = 0;
				}
			}
		}

	}

	/**
	 * Right-swipe tick. Each row is scanned left to right, and only the first tile that may slide
	 * into an empty right neighbour or merge with an equal one acts; break limits each row to one
	 * step. The tile's flags move with it, so a further right swipe can move it again.
	 */
	private void moveRight() {
		for (int i = 0; i <= 4; i++) {
			for (int j = 0; j <= 2; j++) {
				if (buttonFree[i][j] && button[i][j].getValue() != 0
						&& button[i][j + 1].getValue() == 0) {
					button[i][j + 1].setValue(button[i][j].getValue(), 0);
					TranslateAnimation translate = new TranslateAnimation(
							-buttonDimension, 0, 0, 0);
					translate.setDuration(animationDuration);
					button[i][j + 1].startAnimation(translate);
					button[i][j].clearImage(0);
					buttonFree[i][j] = false;
					buttonFree[i][j + 1] = true;
					buttonFreeHorizontal[i][j] = false;
					buttonFreeHorizontal[i][j + 1] = true;
					break;
				}
				if (buttonFreeHorizontal[i][j]
						&& button[i][j].getValue() != 0
						&& button[i][j + 1].getValue() == button[i][j]
								.getValue()
						&& button[i][j + 1].getValue() < MAX_NUMBER) {
					// Same merge animation as in moveDown, turned sideways: the left tile slides
					// onto the right one, which then scales up and doubles.
					TranslateAnimation translate = new TranslateAnimation(0,
							buttonDimension, 0, 0);
					translate.setDuration(animationDuration);
					ScaleAnimation scaleAnim = new ScaleAnimation(1.0f, 1.1f,
							1.0f, 1.1f);
					scaleAnim.setStartOffset(animationDuration);
					scaleAnim.setDuration(animationDuration);
					button[i][j].startAnimation(translate);
					button[i][j + 1].startAnimation(scaleAnim);
					int newValue = button[i][j].getValue() * 2;
					button[i][j + 1].setValue(newValue, animationDuration);
					button[i][j].clearImage(animationDuration);
					buttonFreeHorizontal[i][j] = false;
					buttonFreeHorizontal[i][j + 1] = true;
					score += button[i][j + 1].getValue();
					checkGame(button[i][j + 1].getValue());
					break;
				}
			}
		}
	}

	/**
	 * Mirror of moveRight: scans each row from column 3 down to 1 and moves or merges the first
	 * eligible tile one column left.
	 */
	private void moveLeft() {
		for (int i = 0; i <= 4; i++) {
			for (int j = 3; j >= 1; j--) {
				if (buttonFree[i][j] && button[i][j].getValue() != 0
						&& button[i][j - 1].getValue() == 0) {
					button[i][j - 1].setValue(button[i][j].getValue(), 0);
					TranslateAnimation translate = new TranslateAnimation(
							buttonDimension, 0, 0, 0);
					translate.setDuration(animationDuration);
					button[i][j - 1].startAnimation(translate);
					button[i][j].clearImage(0);
					buttonFree[i][j] = false;
					buttonFree[i][j - 1] = true;
					buttonFreeHorizontal[i][j] = false;
					buttonFreeHorizontal[i][j - 1] = true;
					break;
				}
				if (buttonFreeHorizontal[i][j]
						&& button[i][j].getValue() != 0
						&& button[i][j - 1].getValue() == button[i][j]
								.getValue()
						&& button[i][j - 1].getValue() < MAX_NUMBER) {
					TranslateAnimation translate = new TranslateAnimation(0,
							-buttonDimension, 0, 0);
					translate.setDuration(animationDuration);
					ScaleAnimation scaleAnim = new ScaleAnimation(1.0f, 1.1f,
							1.0f, 1.1f);
					scaleAnim.setStartOffset(animationDuration);
					scaleAnim.setDuration(animationDuration);
					button[i][j].startAnimation(translate);
					button[i][j - 1].startAnimation(scaleAnim);
					int newValue = button[i][j].getValue() * 2;
					button[i][j - 1].setValue(newValue, animationDuration);
					button[i][j].clearImage(animationDuration);
					buttonFreeHorizontal[i][j] = false;
					buttonFreeHorizontal[i][j - 1] = true;
					score += button[i][j - 1].getValue();
					checkGame(button[i][j - 1].getValue());
					break;
				}
			}
		}
	}

	/**
	 * Sizes the game bar, text views and tiles from the screen metrics, then binds the tile views.
	 */
	protected void drowButtons() {
		// определение ширины экрана
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int gameContainerPadding = getResources().getDimensionPixelSize(
				R.dimen.game_container_padding);
		screenHeight = metrics.heightPixels;
		screenWidth = metrics.widthPixels;
		// изменение размеров gameBar
		int heightGameBar = screenWidth / 4;
		LinearLayout gameBar = (LinearLayout) findViewById(R.id.game_bar);
		LinearLayout.LayoutParams gameBarParams = (LinearLayout.LayoutParams) gameBar
				.getLayoutParams();
		gameBarParams.height = heightGameBar;
		// изменение размеров btnPause
		PauseButton btnPause = (PauseButton) findViewById(R.id.btnPause);
		LinearLayout.LayoutParams btnPauseLayoutParams = (LinearLayout.LayoutParams) btnPause
				.getLayoutParams();
		btnPauseLayoutParams.height = heightGameBar;
		btnPauseLayoutParams.width = heightGameBar;
		// изменение размеров textView
		int[] textViewId = { R.id.score, R.id.best, R.id.next_number };
		for (int id : textViewId) {
			TextView text = (TextView) findViewById(id);
			LinearLayout.LayoutParams textParams = (LinearLayout.LayoutParams) text
					.getLayoutParams();
			// On a 1080 px wide screen this gives views 236 px wide and 202 px high, a 33 px right
			// margin and 60 px text.
			textParams.width = (int) (screenWidth / 4.57143);
			textParams.height = (int) (screenWidth / 5.33333);
			textParams.setMargins(0, 0, screenWidth / 32, 0);
			text.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth / 18);
		}

		// вычисление размеров кнопок
		buttonDimension = Math.min(screenHeight - getStatusBarHeight()
				- getActionBarHeight() - heightGameBar - gameContainerPadding
				- 10, screenWidth) / 5;
		// buttonDimension is the smaller of the screen width and the height left after the status
		// bar, action bar, game bar, padding and 10 px, divided by 5. For example, 1080×1920 with
		// 72, 168, 270 and 30 px taken gives min(1370, 1080)/5 = 216. Views are found by name, so
		// row 2, column 3 is im_23 and imB_23.
		for (int i = 0; i <= 4; i++) {
			for (int j = 0; j <= 3; j++) {
				String name = "im_" + i + j;
				button[i][j] = (FitImage) findViewById(getResources()
						.getIdentifier(name, "id", getPackageName()));
				buttonBack[i][j] = (FitImage) findViewById(getResources()
						.getIdentifier("imB_" + i + j, "id", getPackageName()));
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) button[i][j]
						.getLayoutParams();
				RelativeLayout.LayoutParams lpB = (RelativeLayout.LayoutParams) buttonBack[i][j]
						.getLayoutParams();
				lp.height = buttonDimension;
				lp.width = buttonDimension;

				lpB.height = buttonDimension;
				lpB.width = buttonDimension;

				// Padding is one twentieth of a tile, 10 px for a 216 px tile.
				int padd = buttonDimension / 20;
				button[i][j].setPadding(padd, padd, padd, padd);
				buttonBack[i][j].setPadding(padd, padd, padd, padd);
				buttonBack[i][j].setValue(0, 0);
			}
		}
	}

	/**
	 * Returns 0 when the platform does not define the status_bar_height dimension.
	 */
	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * Returns 0 when the theme does not resolve actionBarSize.
	 */
	public int getActionBarHeight() {
		int result = 0;
		TypedValue tv = new TypedValue();
		if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
			result = TypedValue.complexToDimensionPixelSize(tv.data,
					getResources().getDisplayMetrics());
		}
		return result;
	}

	boolean flagMove;

	/**
	 * Displacement is measured from the ACTION_DOWN point, because mLastTouchX and mLastTouchY are
	 * not updated while moving. A move past half a tile, e.g. 108 px for a 216 px tile, issues one
	 * command; flagMove blocks further commands until the next touch. Right is checked before left
	 * and down, and upward moves are ignored. The tick is posted at once, which also restarts the
	 * delay countdown.
	 */
	public boolean onTouchEvent(MotionEvent ev) {
		final int action = MotionEventCompat.getActionMasked(ev);

		final int pointerIndex = MotionEventCompat.getActionIndex(ev);

		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			final float x = MotionEventCompat.getX(ev, pointerIndex);
			final float y = MotionEventCompat.getY(ev, pointerIndex);

			// Remember where we started (for dragging)
			mLastTouchX = x;
			mLastTouchY = y;
			flagMove = false;
			break;
		}

		case MotionEvent.ACTION_MOVE: {

			// Fetch the pointer position
			final float x = MotionEventCompat.getX(ev, pointerIndex);
			final float y = MotionEventCompat.getY(ev, pointerIndex);

			final float dx = x - mLastTouchX;
			final float dy = y - mLastTouchY;

			if (dx > buttonDimension / 2 && !flagMove) {
				flagMove = true;
				touchRight = true;
				handler.removeCallbacks(run);
				handler.post(run);
			}
			if (dx < -buttonDimension / 2 && !flagMove) {
				flagMove = true;
				touchLeft = true;
				handler.removeCallbacks(run);
				handler.post(run);
			}
			if (dy > buttonDimension / 2 && !flagMove) {
				flagMove = true;
				touchDown = true;
				handler.removeCallbacks(run);
				handler.post(run);
			}

			break;
		}

		// ACTION_UP falls through into ACTION_CANCEL; both are consumed without action.
		case MotionEvent.ACTION_UP: {
		}

		case MotionEvent.ACTION_CANCEL: {

			break;
		}

		case MotionEvent.ACTION_POINTER_UP: {

			break;
		}

		default:
			return super.onTouchEvent(ev);
		}
		return true;
	}

	/**
	 * Both bounds are inclusive: randInt(1, 3) is nextInt(3) + 1, so 1, 2 or 3.
	 */
	public int randInt(int min, int max) {
		return rand.nextInt((max - min) + 1) + min;
	}

	public void btnPause(View view) {
		PauseButton btnPause = (PauseButton) this.findViewById(R.id.btnPause);
		if (!pause) {
			handler.removeCallbacks(run);
			pause = true;
		} else {
			pause = false;
			handler.postDelayed(run, handlerDelay);
			// Swipes made while paused set these flags even though the paused tick did nothing, so
			// they are cleared here to stop them replaying on resume.
			touchDown = false;
			touchLeft = false;
			touchRight = false;
		}
		btnPause.setPause(pause);
	}

	/**
	 * Called after each merge with the merged value.
	 */
	private void checkGame(final int num) {
		checkScore();
		// Achievement checks run on a new thread.
		new Thread((new Runnable() {
			public void run() {
				checkForAchievements(num);
				pushAchievements();
			}
		})).start();

		// Opens the win screen only the first time winNumber is reached. With a 1000 ms delay,
		// reaching 2048 opens WinGame 900 ms later; maxCurrentNumber becomes 2048, so later 2048
		// merges skip this.
		if ((num == winNumber) && (num > maxCurrentNumber)) {
			Handler handlerWin = new Handler();
			handlerWin.postDelayed(new Runnable() {
				public void run() {
					Intent intent = new Intent(getApplicationContext(),
							WinGame.class);
					intent.putExtra("score", score);
					startActivity(intent);
				}
			}, handlerDelay - 100);
		}
		if (num > maxCurrentNumber) {
			maxCurrentNumber = num;
		}
	}

	private void checkScore() {
		// Uses >=, so a score equal to the best also refreshes the best label.
		if (score >= bestScore) {
			bestScore = score;
			bestText.setText("Best\n" + bestScore);
		}
		scoreText.setText("Score\n" + score);
	}

	/**
	 * Runs only from onStop. It brings bestScore up to date and passes it, with the difficulty, to
	 * saveLeaderboardState on a new thread.
	 */
	private void checkScoreForLeaderboards() {
		if (score >= bestScore) {
			bestScore = score;

			{
				new Thread((new Runnable() {
					public void run() {
						saveLeaderboardState(maxPower, bestScore);
					}
				})).start();
			}
		}
	}

	protected void onPause() {
		super.onPause();
		// Pauses the game so it does not advance while hidden; it resumes only through btnPause.
		pause = true;
		PauseButton btnPause = (PauseButton) this.findViewById(R.id.btnPause);
		btnPause.setPause(pause);
		if (interstitial.isLoaded()) {
	        interstitial.show();
	    }
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Runs before savePreferences so the stored per-difficulty best includes this session.
		checkScoreForLeaderboards();

		savePreferences();
		handler.removeCallbacks(run);
	}

	/**
	 * Always stores delay, difficulty and the per-difficulty best score; the board, score, preview
	 * and maxCurrentNumber are stored only while the game is not over.
	 */
	private void savePreferences() {
		SharedPreferences sharedPref = this.getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putLong("handlerDelay", handlerDelay);
		editor.putInt("maxPower", maxPower);

		switch (maxPower) {
		case 2:
			editor.putLong("bestScoreEasy", bestScore);
			break;
		case 3:
			editor.putLong("bestScoreMedium", bestScore);
			break;
		case 4:
			editor.putLong("bestScoreHurd", bestScore);
			break;
		default:
			break;
		}

		if (!gameOver) {
			editor.putInt("maxCurrentNumber", maxCurrentNumber);
			editor.putInt("nextNumber", nextNumber);
			editor.putLong("score", score);
			for (int i = 0; i < 5; i++) {
				for (int j = 0; j < 4; j++) {
					editor.putInt("button" + i + j, button[i][j].getValue());
					editor.putBoolean("buttonFree" + i + j, buttonFree[i][j]);
					editor.putBoolean("buttonFreeHorizontal" + i + j,
							buttonFreeHorizontal[i][j]);
				}
			}
		}
		// commit writes synchronously, so the data is stored before onStop returns.
		editor.commit();
	}

	/**
	 * Inverse of savePreferences for a continued game. The delay falls back to 750 ms here, and
	 * cells stored as 0 are skipped, leaving those tiles as drowButtons left them.
	 */
	private void readPreferences() {
		SharedPreferences sharedPref = this.getPreferences(MODE_PRIVATE);
		score = sharedPref.getLong("score", 0);
		maxCurrentNumber = sharedPref.getInt("maxCurrentNumber", 0);

		handlerDelay = sharedPref.getLong("handlerDelay", 750);
		maxPower = sharedPref.getInt("maxPower", 3);
		nextNumber = sharedPref.getInt("nextNumber", 2);

		switch (maxPower) {
		case 2:
			bestScore = sharedPref.getLong("bestScoreEasy", 0);
			break;
		case 3:
			bestScore = sharedPref.getLong("bestScoreMedium", 0);
			break;
		case 4:
			bestScore = sharedPref.getLong("bestScoreHurd", 0);
			break;
		default:
			break;
		}

		for (int i = 0; i < 5; i++) {
			for (int j = 0; j < 4; j++) {
				if (sharedPref.getInt("button" + i + j, 0) != 0) {
					button[i][j].setValue(
							sharedPref.getInt("button" + i + j, 0), 0);
				}
				buttonFree[i][j] = sharedPref.getBoolean("buttonFree" + i + j,
						false);
				buttonFreeHorizontal[i][j] = sharedPref.getBoolean(
						"buttonFreeHorizontal" + i + j, false);
			}
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(run);

	}

	/**
	 * Shows the upcoming value; values other than 2, 4, 8 and 16 keep the previous background.
	 */
	private void setNextNumber(int next) {
		nextNum.setText("Next\n" + next);
		switch (next) {
		case 2:
			nextNum.setBackgroundResource(R.drawable.btn_green_normal);
			break;
		case 4:
			nextNum.setBackgroundResource(R.drawable.btn_blue_normal);
			break;
		case 8:
			nextNum.setBackgroundResource(R.drawable.btn_yellow_normal);
			break;
		case 16:
			nextNum.setBackgroundResource(R.drawable.btn_red_normal);
			break;
		default:
			break;
		}
	}

	private void setBackground() {
		// The preference file and its key share the name BACKGROUND_PREF; a missing value selects
		// the non-light background.
		SharedPreferences pref = getSharedPreferences(BACKGROUND_PREF, MODE_PRIVATE);
		boolean backgroundLight = pref.getBoolean(BACKGROUND_PREF, false);
		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.activity_main_layout);
		if (backgroundLight) {
			mainLayout.setBackgroundResource(R.drawable.background_main_light);
		} else {
			mainLayout.setBackgroundResource(R.drawable.background_main);
		}
	}
}
