/*
 * Shows the end-of-game screen. onCreate applies the stored light or dark background, scales
 * buttons and texts to the screen, shows the score passed by the starting intent, and hides the
 * rating prompt once the rated flag is stored. Public handlers taking a View close this screen,
 * also finish GameActivity.current, open the store page, or hand off to the inherited achievement
 * and leaderboard requests. The rated flag lives in this activity's own preferences, while the
 * background flag sits in a separate named preference file.
 */
package com.drarelin.numbers;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class WinGame extends PlayServicesTemplate {

    /**
     * Serves as both the preference file name and the key inside it for the light-background flag.
     */
    public static final String BACKGROUND_PREF = "BackgroundPref";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_win_game);
        // setBackground and resize must run after setContentView, since both look up views of the
        // inflated layout.
        setBackground();
        resize();

        Intent intent = getIntent();
        TextView score = (TextView) findViewById(R.id.game_win_score);
        // A missing "score" extra shows as 0.
        score.setText("Score: " + intent.getLongExtra("score", 0));

        // Defaults to false, so the prompt stays visible until rateMe has stored true.
        boolean rated = getPreferences(Context.MODE_PRIVATE).getBoolean("rated", false);
        TextView pleaseRate = (TextView) findViewById(R.id.PleaseRate);
        Button btnRate = (Button) findViewById(R.id.btn_rate);
        if (rated) {
            pleaseRate.setVisibility(View.INVISIBLE);
            btnRate.setVisibility(View.INVISIBLE);
        }

    }

    public void continueGame(View view) {
        WinGame.this.finish();
    }

    public void exitGame(View view) {
        GameActivity.current.finish();
        WinGame.this.finish();
    }

    public void rateMe(View view) {
        SharedPreferences sharedPref = getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // clear removes every other key in this activity's preference file before rated is
        // written, and commit writes synchronously.
        editor.clear();
        editor.putBoolean("rated", true);
        editor.commit();

        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + this.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            // google play market
        }
    }

    public void achievements(View view) {
        onShowAchievementsRequested();
    }

    public void leaderboards(View view) {
        onShowLeaderboardsRequested();
    }

    private void resize() {

        int buttonArray[] = {R.id.btn_continue_win_game, R.id.btn_exit_win_game, R.id.btn_achievements_win_game,
                R.id.btn_leaderboards_win_game, R.id.btn_rate};

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Sizes come from the height minus the status bar. For example, a 1920 px tall screen with
        // a 72 px bar gives 1848, so each button is 115 px high with a 19 px top margin and 57 px
        // text, and a 1080 px wide screen gives 540 px wide buttons.
        int screenHeight = metrics.heightPixels - getStatusBarHeight();
        int screenWidth = metrics.widthPixels;

        Button btn;
        LinearLayout.LayoutParams param;

        for (int id : buttonArray) {
            btn = (Button) findViewById(id);
            // The cast requires each button's parent to be a LinearLayout.
            param = (LinearLayout.LayoutParams) btn.getLayoutParams();
            param.height = screenHeight / 16;
            param.width = screenWidth / 2;
            param.topMargin = screenHeight / 96;
            btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeight / 32);
        }

        TextView youWin = (TextView) findViewById(R.id.text_win_game);
        youWin.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeight / 10);

        TextView gameWinScore = (TextView) findViewById(R.id.game_win_score);
        gameWinScore.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeight / 16);

        TextView rateMe = (TextView) findViewById(R.id.PleaseRate);
        rateMe.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeight / 32);

    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name, and 0 is returned when no
        // such id is found.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private void setBackground () {
        SharedPreferences prefs = getSharedPreferences(BACKGROUND_PREF, Context.MODE_PRIVATE);
        boolean backgroundLight = prefs.getBoolean(BACKGROUND_PREF, false);

        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.win_game_layout);
        // A missing preference defaults to false, which selects the regular background.
        if (backgroundLight) {
            mainLayout.setBackgroundResource(R.drawable.background_main_light);
        } else {
            mainLayout.setBackgroundResource(R.drawable.background_main);
        }
    }
}
