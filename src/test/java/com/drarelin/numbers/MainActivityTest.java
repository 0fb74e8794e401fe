package com.drarelin.numbers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private static int background(View view) {
		Drawable d = view.getBackground();
		return shadowOf(d).getCreatedFromResId();
	}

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

		MainActivity again = Robolectric.setupActivity(MainActivity.class);
		assertEquals(R.drawable.background_main_light, background(again.findViewById(R.id.mainLayout)));
		assertEquals(R.drawable.moon, background(again.findViewById(R.id.lightButton)));
	}
}
