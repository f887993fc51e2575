package com.welrotia.jzben;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.welrotia.jzben.helper.LoginHelper;
import com.welrotia.jzben.model.Account;
import com.welrotia.jzben.model.Bill;
import com.welrotia.jzben.model.Borrower;
import com.welrotia.jzben.model.Catelog;
import com.welrotia.jzben.model.Setting;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Shared steps of the app's tests: a fresh process state, AsyncTasks run on demand, and the
 * screens driven the way a user drives them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	PausedExecutorService executor;

	@Before
	public void freshProcess() throws Exception {
		// Robolectric keeps static fields between tests; a new process starts without them.
		LoginHelper.instance = null;
		Field setting = Setting.class.getDeclaredField("instance");
		setting.setAccessible(true);
		setting.set(null, null);
		Account.clear();
		Bill.clear();
		Catelog.clear();
		Borrower.clear();
		executor = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(executor);
	}

	/** Runs the queued AsyncTasks and then their results on the main thread. */
	void runTasks() {
		while (executor.runAll() > 0) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static <T extends Activity> T start(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	static <T extends Activity> T start(Intent intent, Class<T> screen) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The screen that the given one opened last, checked to be of the given class, started. */
	static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = nextIntent(from, screen);
		return start(intent, screen);
	}

	static Intent nextIntent(Activity from, Class<?> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen opened", intent);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The text of a view inside the dialog shown last. */
	static String dialogText(int id) {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
	}

	static void clickDialog(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		View view = dialog.findViewById(id);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A first run as a new user through Main, Wizard and Wizard2; returns the Main that the
	 * wizard opens at its end.
	 */
	Main installNewUser() {
		Main first = start(Main.class);
		Wizard wizard = next(first, Wizard.class);
		click(wizard, R.id.rb_new_user);
		click(wizard, R.id.btn_next);
		Wizard2 wizard2 = next(wizard, Wizard2.class);
		click(wizard2, R.id.btn_done);
		runTasks();
		return next(wizard2, Main.class);
	}
}
