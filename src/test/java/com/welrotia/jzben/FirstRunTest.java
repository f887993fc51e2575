/*
 * Checks what installNewUser leaves behind: a home-screen shortcut broadcast, the jzben.db file,
 * the seeded categories, account and borrowers, and a home screen that shows zero totals and
 * starts no other screen.
 */
package com.welrotia.jzben;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.welrotia.jzben.model.Account;
import com.welrotia.jzben.model.Borrower;
import com.welrotia.jzben.model.Catelog;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The first run creates the database from the bundled one and seeds a new user. */
public class FirstRunTest extends AppTest {

	@Test
	public void newUserGetsSeededDatabaseAndHome() {
		Main main = installNewUser();

		List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", broadcasts.get(0).getAction());
		assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("jzben.db").exists());

		// The seed holds 11 expense and 4 income categories, one cash account named 我的钱包 and two
		// borrowers; other tests index into these lists.
		assertEquals(11, Catelog.getByKind(main, "expense").size());
		assertEquals(4, Catelog.getByKind(main, "income").size());
		assertEquals(1, Account.getAll(main).size());
		assertEquals("我的钱包", Account.getAll(main).get(0).getName());
		assertEquals("cash", Account.getAll(main).get(0).getKind());
		assertEquals(2, Borrower.getAll(main).size());

		// No bill exists yet, so both expense totals read 0.0.
		assertEquals("0.0", text(main, R.id.tv_month_expense));
		assertEquals("0.0", text(main, R.id.tv_today_expense));
		assertEquals("版本：1.0", text(main, R.id.tv_version));
		// With the database in place, Main no longer opens the wizard.
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}
}
