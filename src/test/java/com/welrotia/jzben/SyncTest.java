/*
 * Runs a bill round trip between two installs through the sync server. The first install adds
 * three bills, syncs, then renames one and deletes one. Its database is saved, and a second
 * install that starts empty gets everything through the wizard's web-user path. An edit made there
 * is then pulled into the restored first database. The helpers create a bill, list local titles in
 * stored order, and list the server's titles sorted. The second test covers error answers and
 * Sync's other buttons.
 */
package com.welrotia.jzben;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.welrotia.jzben.model.Account;
import com.welrotia.jzben.model.Bill;
import com.welrotia.jzben.model.Catelog;
import com.welrotia.jzben.model.Setting;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Sync uploads a device's changes and brings them to another install. */
public class SyncTest extends SyncServerTest {

	/**
	 * Creates an expense of 10 on the first account and the first expense category, then returns
	 * it as read back by title, so titles must be unique within a test.
	 */
	static Bill bill(Context context, String title) {
		Bill bill = new Bill(context);
		bill.setKind("expense");
		bill.setDate("2024-05-01");
		bill.setTitle(title);
		bill.setAmount(10);
		bill.setAccountId(Account.getAll(context).get(0).getAccountId());
		bill.setCatelogId(Catelog.getByKind(context, "expense").get(0).getCatelogId());
		bill.create();
		return Bill.getByCondition(context, "title='" + title + "'").get(0);
	}

	/**
	 * Joins every local title with a trailing comma, in the order the query returns them, for
	 * example "午餐,早饭,".
	 */
	static String titles(Context context) {
		String titles = "";
		for (Bill bill : Bill.getByCondition(context, null)) {
			titles += bill.getTitle() + ",";
		}
		return titles;
	}

	/**
	 * Sorting makes the result independent of the server's row order; titles at index 2 of each
	 * row give strings such as "[午饭, 早饭, 晚饭]".
	 */
	static String serverTitles() throws Exception {
		List<String> titles = new ArrayList<String>();
		JSONArray rows = serverRows("bob", "pw", "jzb_bills");
		for (int i = 0; i < rows.length(); i++) {
			titles.add(rows.getJSONArray(i).getString(2));
		}
		Collections.sort(titles);
		return titles.toString();
	}

	@Test
	public void syncUploadsAndSecondInstallDownloads() throws Exception {
		post("signup.php", "username", "bob", "email", "b@c.d", "password", "pw");
		Main main = installNewUser();
		bill(main, "早饭");
		Bill lunch = bill(main, "午饭");
		Bill supper = bill(main, "晚饭");

		// Without an account, Sync's button asks for one and syncs after Done.
		Sync sync = openSync(main);
		// With no account stored, the sync button starts SyncConfig for a result instead of
		// syncing. The test starts that intent itself and passes the result back by hand.
		click(sync, R.id.ll_sync);
		Intent intent = shadowOf(sync).getNextStartedActivityForResult().intent;
		SyncConfig config = start(intent, SyncConfig.class);
		type(config, R.id.et_username, "bob");
		type(config, R.id.et_password, "pw");
		click(config, R.id.btn_done);
		// Delivering RESULT_OK with the intent that Done set is what makes Sync go on and sync.
		shadowOf(sync).receiveResult(intent, Activity.RESULT_OK, shadowOf(config).getResultIntent());
		runTasks();
		assertEquals("同步已经完成", dialogMessage());
		assertEquals("[午饭, 早饭, 晚饭]", serverTitles());

		// Versions and sync_time have whole seconds: edits in the next second are newer.
		Thread.sleep(1100);
		lunch.setTitle("午餐");
		lunch.update();
		supper.remove();
		click(sync, R.id.ll_sync);
		runTasks();
		assertEquals("同步已经完成", dialogMessage());
		assertEquals("[午餐, 早饭]", serverTitles());
		// Besides bills, the first install's 15 categories and single account are on the server.
		assertEquals(15, serverRows("bob", "pw", "jzb_catelogs").length());
		assertEquals(1, serverRows("bob", "pw", "jzb_accounts").length());
		freshProcess();
		// The stored sync time starts with a year, so comparing it as a string with "2020" shows
		// it was set to a time after the default.
		assertTrue(Setting.getInstance(main).getSyncTime().compareTo("2020") > 0);
		Context app = RuntimeEnvironment.getApplication();
		File first = app.getDatabasePath("jzben.db"), saved = app.getDatabasePath("first.db");
		// The first install's database is kept in first.db so it can be put back later as the
		// first device.
		Files.copy(first.toPath(), saved.toPath());

		// A second install of a web user gets everything through the wizard's sync.
		app.deleteDatabase("jzben.db");
		// With both databases gone, the next start counts as a new install and opens the Wizard.
		app.deleteDatabase("init.db");
		freshProcess();
		Wizard wizard = next(start(Main.class), Wizard.class);
		click(wizard, R.id.rb_web_user);
		click(wizard, R.id.btn_next);
		Wizard2 wizard2 = next(wizard, Wizard2.class);
		click(wizard2, R.id.btn_done);
		// For a web user, the wizard's Done leads to SyncConfig, and Done there syncs at once.
		config = next(wizard2, SyncConfig.class);
		type(config, R.id.et_username, "bob");
		type(config, R.id.et_password, "pw");
		click(config, R.id.btn_done);
		runTasks();
		assertEquals("同步已经完成", dialogMessage());
		// Closing the success dialog is what lets SyncConfig go on to Main.
		clickDialog(R.id.btn_ok);
		main = next(config, Main.class);
		assertEquals(11, Catelog.getByKind(main, "expense").size());
		assertEquals("我的钱包", Account.getAll(main).get(0).getName());
		// Only the renamed and the kept bill arrive; the bill removed on the first install does
		// not.
		assertEquals("午餐,早饭,", titles(main));

		// An edit there reaches the first install on its next sync (AutoSync is off).
		Thread.sleep(1100);
		lunch = Bill.getByCondition(main, "title='午餐'").get(0);
		lunch.setTitle("工作餐");
		lunch.update();
		// This sync is started by hand because AutoSync is off on this install.
		click(openSync(main), R.id.ll_sync);
		runTasks();
		assertEquals("[工作餐, 早饭]", serverTitles());

		app.deleteDatabase("jzben.db");
		Files.copy(saved.toPath(), first.toPath());
		// The restored database still holds its earlier sync time, so its next sync pulls the
		// rename made on the second install.
		freshProcess();
		main = start(Main.class);
		click(openSync(main), R.id.ll_sync);
		runTasks();
		assertEquals("工作餐,早饭,", titles(main));
	}

	@Test
	public void wrongPasswordShowsServerErrorAndOtherButtonsWork() throws Exception {
		Sync sync = openSync(installNewUser());
		click(sync, R.id.ll_sync_config);
		SyncConfig config = next(sync, SyncConfig.class);
		type(config, R.id.et_username, "nobody");
		type(config, R.id.et_password, "x");
		// Done stores the credentials without checking them, so the error only comes from the
		// server at sync.
		click(config, R.id.btn_done);
		click(sync, R.id.ll_sync);
		runTasks();
		assertEquals("出错", dialogText(R.id.tv_title));
		assertEquals("用户名或密码错误", dialogMessage());

		// A row that fits no local column is an error too, and nothing of that answer is kept.
		post("signup.php", "username", "nobody", "email", "n@b.d", "password", "x");
		// Once "nobody" exists, this upload leaves a bill row with an unknown column on the
		// server, and the next sync brings it down.
		post("android.php", "username", "nobody", "password", "x", "data", "{\"SyncTables\":[{\"TableName\":\"jzb_bills\","
				+ "\"PrimaryKey\":\"bill_id\",\"Columns\":[\"bill_id\",\"nosuch\"],\"Data\":[[\"b1\",\"1\"]]}]}");
		click(sync, R.id.ll_sync);
		runTasks();
		assertEquals("处理返回数据时出错", dialogMessage());
		// Neither a bill nor a new sync time is kept from the answer that failed, even after a
		// restart.
		assertEquals(0, Bill.getByCondition(sync, "").size());
		freshProcess();
		assertEquals("2000-01-01 00:00:00", Setting.getInstance(sync).getSyncTime());

		click(sync, R.id.ll_about_sync);
		assertEquals("账户详情", dialogText(R.id.tv_title));
		assertTrue(dialogMessage().contains("同步是指软件和记账本网站进行双向数据同步"));
		click(sync, R.id.ll_open_website);
		Intent browser = shadowOf(sync).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http", browser.getData().getScheme());
	}
}
