package com.welrotia.jzben;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The app's start: launches Main, the launcher activity, on a fresh install under Robolectric,
 * prints what its screen shows and the screen it opens next, and that screen too. No test: the
 * normal test run leaves it out; run it with mvn -q test -Dtest=Start.
 */
public class Start extends AppTest {

	static void print(Activity screen) {
		System.out.println("== " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView());
	}

	static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	@Test
	public void start() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		print(main);
		for (Intent sent : shadowOf(main.getApplication()).getBroadcastIntents()) {
			System.out.println("broadcast: " + sent.getAction());
		}
		Intent opened = shadowOf(main).getNextStartedActivity();
		if (opened == null) {
			System.out.println("opened next: nothing");
			return;
		}
		System.out.println("opened next: " + opened.getComponent().getClassName());
		try {
			print(Robolectric.buildActivity(Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened).setup().get());
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}
}
