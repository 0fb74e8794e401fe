/*
 * Shows the instructions layout and sets its scroll view background from the boolean that
 * MainActivity stores under the BackgroundPref key of the BackgroundPref preference file. True
 * selects background_main_light, and false, also the default when nothing is stored, selects
 * background_main.
 */
package com.drarelin.numbers;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ScrollView;

public class InstructionActivity extends Activity {
	public static final String BACKGROUND_PREF = "BackgroundPref";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_instruction);
		
		setBackground();
	}

	private void setBackground() {
		SharedPreferences pref = getSharedPreferences(BACKGROUND_PREF, MODE_PRIVATE);
		boolean backgroundLight = pref.getBoolean(BACKGROUND_PREF, false);
		ScrollView mainLayout = (ScrollView) findViewById(R.id.instruction_layout);
		if (backgroundLight) {
			mainLayout.setBackgroundResource(R.drawable.background_main_light);
		} else {
			mainLayout.setBackgroundResource(R.drawable.background_main);
		}
	}

}
