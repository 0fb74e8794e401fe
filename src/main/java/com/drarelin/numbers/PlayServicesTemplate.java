/*
 * Base activity that connects to Google Play Games and keeps achievement and leaderboard progress
 * in the PLAY_SERVICES preference file until it can be sent. The client is built in onCreate,
 * connected in onStart and disconnected in onStop, while onResume reloads the pending state from
 * preferences. checkForAchievements and saveLeaderboardState record progress. onConnected pushes
 * whatever is pending and opens any achievements or leaderboards screen the user asked for while
 * signed out.
 */
package com.drarelin.numbers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;
import com.google.example.games.basegameutils.BaseGameUtils;

public class PlayServicesTemplate extends Activity implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	// Tag for logging
	final String TAG = "Matrix 2048";

	private GoogleApiClient mGoogleApiClient;
	/**
	 * Set while a sign-in resolution is showing, so repeated failures do not start a second one.
	 * It is cleared when RC_SIGN_IN returns or when resolution could not start.
	 */
	private boolean mResolvingConnectionFailure = false;
	/**
	 * Set when the matching screen was requested while signed out. onConnected opens that screen
	 * and clears the flag, and a failed or cancelled sign-in clears it as well.
	 */
	private boolean mAchievementsClicked = false;
	private boolean mLeaderboardsClicked = false;
	private boolean mAutoStartSignInFlow = false;
	
	/**
	 * Request codes that onActivityResult uses to tell the sign-in, achievements and leaderboards
	 * results apart.
	 */
	private static final int RC_SIGN_IN = 9001;
	private static final int RC_ACHIEVEMENTS = 5001;
	private static final int RC_LEADERBOARD = 5002;

	protected static final int NUM_ACHIEVEMENTS = 6;
	private static final String PREF_NAME = "PLAY_SERVICES";

	/**
	 * For each difficulty, whether a score is waiting to be submitted and its value;
	 * saveLeaderboardState sets them and pushLeaderboards sends them.
	 */
	protected boolean writeEasyLeaderboardScore;
	protected boolean writeMediumLeaderboardScore;
	protected boolean writeHardLeaderboardScore;
	protected long easyLeaderboardScore;
	protected long mediumLeaderboardScore;
	protected long hardLeaderboardScore;
	/**
	 * Each slot is 0 when not earned, 1 when earned but not yet unlocked on Play Games, and 2 once
	 * unlocked. The same number is stored under "achievement" plus the index, and a missing key
	 * reads as 0.
	 */
	protected int achievement[] = new int[NUM_ACHIEVEMENTS];

    /**
     * Builds the client with the Plus and Games APIs and with this activity as both connection and
     * failure callback. No connection is attempted until onStart.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Create the Google Api Client with access to the Play Game services
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN)
                .addApi(Games.API).addScope(Games.SCOPE_GAMES)
                .build();
    }

    /**
     * Return true if user is signed in, false otherwise.
     * */
    private boolean isSignedIn() {
        return (mGoogleApiClient != null && mGoogleApiClient.isConnected());
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart(): connecting");
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop(): disconnecting");
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }
    
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the front, so state saved in the shared preferences by another
		// screen is back in memory here.
		loadAchievements();
		loadLeaderboards();
	}    
    /**
     * Shows the "achievements" UI, connecting first if the user is not
     * signed in yet.
     */
    public void onShowAchievementsRequested() {
        // When signed out, the request is remembered and a connection is started. onConnected then
        // calls this method again, which now takes the signed-in branch.
        if (isSignedIn()) {
            startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient),
                    RC_ACHIEVEMENTS);
        } else {
        	mAchievementsClicked = true;
        	Log.d(TAG, "onShowAchievementsRequested(): connecting");
            mGoogleApiClient.connect();
        }
    } 
    
    public void onShowLeaderboardsRequested() {
        if (isSignedIn()) {
            startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(mGoogleApiClient),
                    RC_LEADERBOARD);
        } else {
        	mLeaderboardsClicked = true;
        	Log.d(TAG, "onShowLeaderboardsRequested(): connecting");
            mGoogleApiClient.connect();
        }
    }    
 
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionFailed(): attempting to resolve");
        // Only one resolution runs at a time; failures arriving while it is showing are ignored.
        if (mResolvingConnectionFailure) {
            Log.d(TAG, "onConnectionFailed(): already resolving");
            return;
        }

        // Without a pending screen request, and with mAutoStartSignInFlow set only to false in
        // this class, a failed automatic connection from onStart shows no sign-in prompt.
        if (mAchievementsClicked || mLeaderboardsClicked || mAutoStartSignInFlow) {
        	Log.d(TAG, "onConnectionFailed(): resolving");
        	mAutoStartSignInFlow = false;
        	mResolvingConnectionFailure = true;

        	// Attempt to resolve the connection failure using BaseGameUtils.
        	if (!BaseGameUtils.resolveConnectionFailure(this,
        			mGoogleApiClient, connectionResult,
        			RC_SIGN_IN, getString(R.string.signin_other_error))) {
        		// On a false return the guard is released, so a later failure can try again.
        		mResolvingConnectionFailure = false;
        	}
        }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A successful sign-in reconnects, and onConnected then opens any screen requested
		// earlier. A failed or cancelled one shows an error and drops those requests.
		if (requestCode == RC_SIGN_IN) {
            mResolvingConnectionFailure = false;
            if (resultCode == RESULT_OK) {
                mGoogleApiClient.connect();
            } else {
                BaseGameUtils.showActivityResultError(this, requestCode, resultCode, R.string.signin_other_error);
        		mAchievementsClicked = false;
        		mLeaderboardsClicked = false;
            }
        }
        // For this result code from the achievements or leaderboards screens, the client is
        // disconnected, so isSignedIn reports false afterwards.
        if ((requestCode == RC_ACHIEVEMENTS || requestCode == RC_LEADERBOARD) && resultCode == 10001) {
            mGoogleApiClient.disconnect();
        }
	}

	@Override
	public void onConnected(Bundle bundle) {
		Log.d(TAG, "onConnected(): connected to Google APIs");
		
		// Pending achievements and scores are sent before any requested screen opens.
		pushAchievements();	
		pushLeaderboards();	
		
		if (mAchievementsClicked) {
			onShowAchievementsRequested();
			// The client is connected at this point, so the call above opens the screen instead of
			// reconnecting, and the flag is cleared after it.
			mAchievementsClicked = false;
		}
		if (mLeaderboardsClicked) {
			onShowLeaderboardsRequested();
			mLeaderboardsClicked = false;
		}		
	}

	@Override
	public void onConnectionSuspended(int i) {
		Log.d(TAG, "onConnectionSuspended(): attempting to connect");
		mGoogleApiClient.connect();
	}
	
	void loadAchievements() {
		SharedPreferences sharedPref = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		
		for (int i=0;i<NUM_ACHIEVEMENTS;i++){
			achievement[i] = sharedPref.getInt("achievement"+i, 0);				
		}
	}
	
	void loadLeaderboards() {
		SharedPreferences sharedPref = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// The key names here, in saveLeaderboardState and in pushLeaderboards must stay identical,
		// or a stored score reads back as not pending.
		writeEasyLeaderboardScore = sharedPref.getBoolean("writeEasyLeaderboardScope", false);
		writeMediumLeaderboardScore = sharedPref.getBoolean("writeMediumLeaderboardScope", false);
		writeHardLeaderboardScore = sharedPref.getBoolean("writeHurdLeaderboardScope", false);
		easyLeaderboardScore = sharedPref.getLong("easyLeaderboardScope", 0);
		mediumLeaderboardScore = sharedPref.getLong("mediumLeaderboardScope", 0);
		hardLeaderboardScore = sharedPref.getLong("hurdLeaderboardScope", 0);
	}	
	
    
	void saveAchievements() {
		SharedPreferences sharedPref = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();		
		// clear() empties the whole PLAY_SERVICES file, so the leaderboard keys stored there are
		// removed too; only the six achievement keys are written back.
		editor.clear();
		for (int i=0;i<NUM_ACHIEVEMENTS;i++){
			editor.putInt("achievement"+i, achievement[i]);
		}
		editor.commit();
	}	
	
	void saveAchievement(String item, int value) {
		SharedPreferences sharedPref = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt(item,value);
		editor.commit();
	}		
	
	void saveLeaderboardState(int level, long score) {
		SharedPreferences sharedPref = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		// level follows maxPower (2, 3 and 4, as MainActivity passes them for easy, medium and
		// hard). The new score replaces the stored one whether higher or lower, and any other
		// level just commits an empty edit.
		switch (level) {
		case 2:
			writeEasyLeaderboardScore = true;
			easyLeaderboardScore = score;
			editor.putBoolean("writeEasyLeaderboardScope", writeEasyLeaderboardScore);
			editor.putLong("easyLeaderboardScope", easyLeaderboardScore);
			break;
		case 3:
			writeMediumLeaderboardScore = true;
			mediumLeaderboardScore = score;
			editor.putBoolean("writeMediumLeaderboardScope", writeMediumLeaderboardScore);
			editor.putLong("mediumLeaderboardScope", mediumLeaderboardScore);			
			break;
		case 4:
			writeHardLeaderboardScore = true;
			hardLeaderboardScore = score;
			editor.putBoolean("writeHurdLeaderboardScope", writeHardLeaderboardScore);
			editor.putLong("hurdLeaderboardScope", hardLeaderboardScore);			
			break;
		}
		editor.commit();
	}	
	
	void saveLeaderboardFlag(String item, boolean value) {
		SharedPreferences sharedPref = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean(item,value);
		editor.commit();
	}	
	
	void checkForAchievements(int score) {
		// Only the exact values 256 to 8192 match. For example, 2048 sets slot 3 to 1 unless it is
		// already 1 or 2, so each milestone is recorded once.
		switch (score) {
		case 256:
			if (achievement[0] == 0) {
				achievement[0] = 1;
				saveAchievement("achievement0",1);
			}
			break;
		case 512:
			if (achievement[1] == 0) {
				achievement[1] = 1;
				saveAchievement("achievement1",1);
			}
			break;

		case 1024:
			if (achievement[2] == 0) {
				achievement[2] = 1;
				saveAchievement("achievement2",1);
			}
			break;

		case 2048:
			if (achievement[3] == 0) {
				achievement[3] = 1;
				saveAchievement("achievement3",1);
			}
			break;

		case 4096:
			if (achievement[4] == 0) {
				achievement[4] = 1;
				saveAchievement("achievement4",1);
			}
			break;

		case 8192:
			if (achievement[5] == 0) {
				achievement[5] = 1;
				saveAchievement("achievement5",1);
			}
			break;
		}
	}
	
	void pushAchievements() {
		// Does nothing while signed out, so earned achievements stay at 1 until a later
		// connection. Each one unlocked here moves to 2 in memory and in preferences, so it is not
		// sent again.
		if (isSignedIn()) {
			if (achievement[0] == 1) {
				Games.Achievements.unlock(mGoogleApiClient, getString(R.string.achievement_256));
				achievement[0] = 2;
				saveAchievement("achievement0", 2);
			}
			if (achievement[1] == 1) {
				Games.Achievements.unlock(mGoogleApiClient, getString(R.string.achievement_512));
				achievement[1] = 2;
				saveAchievement("achievement1", 2);
			}
			if (achievement[2] == 1) {
				Games.Achievements.unlock(mGoogleApiClient, getString(R.string.achievement_1024));
				achievement[2] = 2;
				saveAchievement("achievement2", 2);
			}
			if (achievement[3] == 1) {
				Games.Achievements.unlock(mGoogleApiClient, getString(R.string.achievement_2048));
				achievement[3] = 2;
				saveAchievement("achievement3", 2);
			}
			if (achievement[4] == 1) {
				Games.Achievements.unlock(mGoogleApiClient, getString(R.string.achievement_4096));
				achievement[4] = 2;
				saveAchievement("achievement4", 2);
			}
			if (achievement[5] == 1) {
				Games.Achievements.unlock(mGoogleApiClient, getString(R.string.achievement_8192));
				achievement[5] = 2;
				saveAchievement("achievement5", 2);
			}
		}
	}
	
	void pushLeaderboards() {
		// Each pending score is submitted and its stored flag set to false; the in-memory flags
		// are reread from preferences by loadLeaderboards on the next onResume.
		if (isSignedIn()) {
			if (writeEasyLeaderboardScore == true) {
				Games.Leaderboards.submitScore(mGoogleApiClient, getString(R.string.leaderboard_easy), easyLeaderboardScore);
				saveLeaderboardFlag("writeEasyLeaderboardScope", false);
			}
			if (writeMediumLeaderboardScore == true) {
				Games.Leaderboards.submitScore(mGoogleApiClient, getString(R.string.leaderboard_medium), mediumLeaderboardScore);
				saveLeaderboardFlag("writeMediumLeaderboardScope", false);
			}
			if (writeHardLeaderboardScore == true) {
				Games.Leaderboards.submitScore(mGoogleApiClient, getString(R.string.leaderboard_hard), hardLeaderboardScore);
				saveLeaderboardFlag("writeHurdLeaderboardScope", false);
			}
		}
	}
	
}
