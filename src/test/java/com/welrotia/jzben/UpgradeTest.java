/*
 * Writes an older-schema jzben.db by hand before the app starts, then starts Main and reads the
 * file back. The read-only checks confirm the settings version went from 0 to 1 and the sync name
 * was kept, and that jzb_bills gained [shared]. They also confirm the budget items table and the
 * delete trigger now exist, and that no _temp_ object is left. The one bill is then read back
 * through the model with its amount and account name.
 */
package com.welrotia.jzben;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welrotia.jzben.model.Bill;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** An older database is rebuilt to the bundled schema on start, keeping its data. */
public class UpgradeTest extends AppTest {

	/**
	 * Returns the first column of the first row as a string, so it is only given queries that
	 * return a row, such as count(*).
	 */
	static String scalar(SQLiteDatabase db, String sql) {
		Cursor cursor = db.rawQuery(sql, null);
		cursor.moveToFirst();
		String value = cursor.getString(0);
		cursor.close();
		return value;
	}

	@Test
	public void olderDatabaseIsRebuiltKeepingRows() {
		Context context = RuntimeEnvironment.getApplication();
		// This is the path the app opens, and it is written before any activity has run.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("jzben.db"), null);
		// An older version: jzb_bills lacks [shared], jzb_budget_items is missing, no triggers.
		old.execSQL("CREATE TABLE [jzb_bills] ([bill_id] TEXT PRIMARY KEY, [amount] REAL, [title] TEXT, [description] TEXT, [date] TEXT, [month] TEXT, [catelog_id] TEXT, [account_id] TEXT, [to_account_id] TEXT, [borrower_id] TEXT, [kind] TEXT, [version] TEXT)");
		old.execSQL("CREATE TABLE [jzb_accounts] ([account_id] TEXT PRIMARY KEY, [name] TEXT, [kind] TEXT, [amount] REAL, [description] TEXT, [sort] INTEGER, [version] TEXT)");
		old.execSQL("CREATE TABLE [jzb_catelogs] ([catelog_id] TEXT PRIMARY KEY, [name] TEXT, [kind] TEXT, [sort] INTEGER, [version] TEXT)");
		old.execSQL("CREATE TABLE [jzb_borrowers] ([borrower_id] TEXT PRIMARY KEY, [name] TEXT, [kind] TEXT, [sort] INTEGER, [version] TEXT)");
		old.execSQL("CREATE TABLE [jzb_budgets] ([budget_id] TEXT PRIMARY KEY, [version] TEXT)");
		old.execSQL("CREATE TABLE [jzb_trashes] ([table_name] TEXT, [record_id] TEXT, [version] TEXT)");
		old.execSQL("CREATE TABLE [jzb_settings] ([password] TEXT, [sync_time] TEXT, [sync_username] TEXT, [sync_password] TEXT, [version] TEXT, [auto_update] TEXT)");
		// The stored version is 0 and the sync account is set, so the checks below can tell an
		// upgrade apart from a fresh install.
		old.execSQL("INSERT INTO jzb_settings VALUES ('', '2000-01-01 00:00:00', 'someone', 'secret', '0', 'false')");
		old.execSQL("INSERT INTO jzb_accounts VALUES ('a1', '钱包', 'cash', 5, '', 0, '2020-01-01 00:00:00')");
		// The bill points at account a1 and category c1; the check at the end resolves its account
		// name through a1.
		old.execSQL("INSERT INTO jzb_bills VALUES ('b1', -12.5, '午饭', '', '2020-01-02', '202001', 'c1', 'a1', '', '', 'expense', '2020-01-02 00:00:00')");
		// Closing before Main starts lets the app open the file on its own.
		old.close();

		Main main = start(Main.class);

		SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("jzben.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		assertEquals("1", scalar(db, "select version from jzb_settings"));
		assertEquals("someone", scalar(db, "select sync_username from jzb_settings"));
		assertTrue(scalar(db, "select sql from sqlite_master where name='jzb_bills'").contains("[shared]"));
		assertEquals("1", scalar(db, "select count(*) from sqlite_master where name='jzb_budget_items'"));
		assertEquals("1", scalar(db, "select count(*) from sqlite_master where type='trigger' and name='jzb_bills_delete'"));
		// In LIKE each _ matches any one character, so this counts every object whose name holds
		// "temp" between two characters.
		assertEquals("0", scalar(db, "select count(*) from sqlite_master where name like '%_temp_%'"));
		db.close();

		List<Bill> bills = Bill.getByCondition(main, "", 0);
		assertEquals(1, bills.size());
		assertEquals("午饭", bills.get(0).getTitle());
		// A tolerance of 0 requires the REAL amount -12.5 to come through the rebuild exactly.
		assertEquals(-12.5, bills.get(0).getAmount(), 0);
		assertEquals("钱包", bills.get(0).getAccount().getName());
	}
}
