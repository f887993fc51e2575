/*
 * Tests the password lock through the screens themselves: Password is reached from the fourth
 * settings row, and Login is expected each time Main resumes while a password is set and the user
 * is logged out. The home controller is kept in a field so a resume can be replayed at will, and a
 * direct Logout call takes the place of the exit dialog's OK. Refusals are read from the latest
 * dialog through alert.
 */
package com.welrotia.jzben;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welrotia.jzben.helper.LoginHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Password sets, changes and clears the password that Login asks for. */
public class PasswordTest extends AppTest {
	/**
	 * Set by install, which each test calls first.
	 */
	ActivityController<Main> home;
	Main main;

	/** A first run, then Main opened again as on a later start of the app. */
	void install() {
		installNewUser();
		home = Robolectric.buildActivity(Main.class).setup();
		main = home.get();
	}

	/** Opens Password from SettingList and presses OK with the given entries. */
	Password password(String current, String password, String password2) {
		click(main, R.id.ll_setting_list);
		SettingList settings = next(main, SettingList.class);
		ListView lv = (ListView) settings.findViewById(R.id.lv_setting_list);
		shadowOf(Looper.getMainLooper()).idle();
		// Row 3 of the settings list is Password; the row must be laid out before it is clicked,
		// hence the idle above.
		lv.performItemClick(lv.getChildAt(3), 3, 3);
		Password screen = next(settings, Password.class);
		if (current != null)
			type(screen, R.id.et_current_password, current);
		type(screen, R.id.et_password, password);
		type(screen, R.id.et_password2, password2);
		click(screen, R.id.btn_ok);
		return screen;
	}

	/** Resumes Main and returns the Login it opens, or null. */
	Login resumeMain() {
		// Earlier starts are cleared so only a start made by this resume is seen.
		shadowOf(main).clearNextStartedActivities();
		home.pause().resume();
		return shadowOf(main).peekNextStartedActivity() == null ? null : next(main, Login.class);
	}

	static boolean enter(Login login, String password) {
		type(login, R.id.et_password, password);
		click(login, R.id.btn_add);
		// Login closes itself on the right password and stays open otherwise.
		return login.isFinishing();
	}

	static String alert() {
		LinearLayout content = (LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.ll_content);
		// The message is the last child of the dialog's content layout, joined after the title
		// with a colon.
		return dialogText(R.id.tv_title) + ":" + ((TextView) content.getChildAt(content.getChildCount() - 1)).getText();
	}

	@Test
	public void setPasswordLocksMainUntilEntered() {
		install();
		assertNull(resumeMain());
		Password screen = password(null, "1234", "1234");
		// With no password set yet, the current-password row is hidden.
		assertEquals(View.GONE, screen.findViewById(R.id.tr_current_password).getVisibility());
		assertTrue(screen.isFinishing());

		Login login = resumeMain();
		assertFalse(enter(login, "0000"));
		assertEquals("错误:密码错误", alert());
		// Back leaves Login in place over the locked screen.
		assertTrue(login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(login.isFinishing());
		assertTrue(enter(login, "1234"));

		assertNull(resumeMain());
		click(main, R.id.ll_bill_list);
		next(main, BillList.class);
		// Once logged in, opening BillList starts nothing further, so no Login follows.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void changeNeedsCurrentAndMatchingEntriesAndTakesEffectAtOnce() {
		install();
		password(null, "1234", "1234");
		assertTrue(enter(resumeMain(), "1234"));

		// A password now exists, so the current-password row is shown and checked before the two
		// new entries.
		Password screen = password("0000", "5678", "5678");
		assertEquals(View.VISIBLE, screen.findViewById(R.id.tr_current_password).getVisibility());
		assertEquals("错误:当前密码错误", alert());
		assertFalse(screen.isFinishing());
		screen = password("1234", "5678", "8765");
		assertEquals("错误:密码和确认密码不一致", alert());
		assertFalse(screen.isFinishing());
		assertTrue(password("1234", "5678", "5678").isFinishing());

		// Main's exit asks first; its OK logs out (and ends the process, so it is not clicked here).
		shadowOf(main).clickMenuItem(3);
		assertEquals("退出程序", dialogText(R.id.tv_title));
		LoginHelper.getInstance(main).Logout();
		// After logout the new password is needed and the old one is refused.
		Login login = resumeMain();
		assertFalse(enter(login, "1234"));
		assertTrue(enter(login, "5678"));
	}

	@Test
	public void clearingWithTwoEmptyEntriesRemovesTheLock() {
		install();
		password(null, "1234", "1234");
		assertTrue(enter(resumeMain(), "1234"));
		// Two empty entries with the right current password remove the password, so no Login
		// follows the next resume.
		assertTrue(password("1234", "", "").isFinishing());
		LoginHelper.getInstance(main).Logout();
		assertNull(resumeMain());
	}
}
