/*
 * Checks that the menu's light button turns the main layout from the dark to the light background
 * and its own icon from sun to moon, and that a new menu built after the first is destroyed starts
 * in that light state.
 */
package com.drarelin.numbers;

import static com.drarelin.numbers.GameDriver.background;
import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void sunMoonButtonSwitchesBackgroundAndKeepsIt() {
		ActivityController<MainActivity> menu = Robolectric.buildActivity(MainActivity.class).setup();
		View layout = menu.get().findViewById(R.id.mainLayout);
		View light = menu.get().findViewById(R.id.lightButton);
		assertEquals(R.drawable.background_main, background(layout));
		assertEquals(R.drawable.sun, background(light));

		light.performClick();
		assertEquals(R.drawable.background_main_light, background(layout));
		assertEquals(R.drawable.moon, background(light));
		menu.pause().stop().destroy();

		// A fresh MainActivity, so the choice must outlive the destroyed one.
		MainActivity again = Robolectric.setupActivity(MainActivity.class);
		assertEquals(R.drawable.background_main_light, background(again.findViewById(R.id.mainLayout)));
		assertEquals(R.drawable.moon, background(again.findViewById(R.id.lightButton)));
	}
}
