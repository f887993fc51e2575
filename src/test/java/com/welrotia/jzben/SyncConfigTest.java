/*
 * Opens SyncConfig from Main through Sync, checks credentials with Verify against the sync server,
 * and stores them with Done. The first test checks what a new process reads back and that AutoSync
 * syncs on opening Sync. The second test shows the refusals: a wrong password from the server,
 * blank fields caught on the device, and a server that cannot be reached. Each account is made
 * directly on the server with signup.php before the app is installed.
 */
package com.welrotia.jzben;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.welrotia.jzben.model.Setting;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The sync settings verify the account against the server and save it. */
public class SyncConfigTest extends SyncServerTest {

	/**
	 * Always goes from Main to Sync and then to its settings button; next returns the activity
	 * that the click started.
	 */
	static SyncConfig openConfig(Main main) {
		Sync sync = openSync(main);
		click(sync, R.id.ll_sync_config);
		return next(sync, SyncConfig.class);
	}

	@Test
	public void verifyThenDoneSavesAccountAndAutoSync() throws Exception {
		post("signup.php", "username", "carol", "email", "c@d.cn", "password", "pw");
		Main main = installNewUser();
		SyncConfig config = openConfig(main);
		// The spaces around the name are trimmed when it is stored; the stored name read after the
		// restart is "carol".
		type(config, R.id.et_username, " carol ");
		type(config, R.id.et_password, "pw");
		click(config, R.id.btn_verify);
		runTasks();
		assertEquals("成功", dialogText(R.id.tv_title));
		assertEquals("用户名密码设置正确", dialogMessage());
		((CheckBox) config.findViewById(R.id.cb_auto_sync)).setChecked(true);
		click(config, R.id.btn_done);
		assertTrue(config.isFinishing());

		// A new process reads what Done stored; AutoSync then syncs as soon as Sync opens.
		freshProcess();
		assertEquals("carol", Setting.getInstance(main).getSyncUsername());
		config = openConfig(main);
		assertEquals("carol", text(config, R.id.et_username));
		assertEquals("pw", text(config, R.id.et_password));
		assertTrue(((CheckBox) config.findViewById(R.id.cb_auto_sync)).isChecked());
		// Opening Sync is enough to start a sync here, without a click on its sync button, because
		// AutoSync is on.
		openSync(main);
		runTasks();
		assertEquals("同步已经完成", dialogMessage());
		// The first sync uploads the install's categories, 15 rows, the same count SyncTest
		// expects.
		assertEquals(15, serverRows("carol", "pw", "jzb_catelogs").length());
	}

	@Test
	public void verifyAndDoneRefuseWhatIsWrong() throws Exception {
		post("signup.php", "username", "dave", "email", "d@e.cn", "password", "pw");
		SyncConfig config = openConfig(installNewUser());
		type(config, R.id.et_username, "dave");
		type(config, R.id.et_password, "bad");
		click(config, R.id.btn_verify);
		runTasks();
		assertEquals("出错", dialogText(R.id.tv_title));
		assertEquals("用户名或密码错误", dialogMessage());

		type(config, R.id.et_username, " ");
		click(config, R.id.btn_verify);
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		type(config, R.id.et_username, "dave");
		type(config, R.id.et_password, "");
		click(config, R.id.btn_verify);
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		// The reset makes sure the next toast comes from Done and is not the one Verify left
		// behind.
		ShadowToast.reset();
		click(config, R.id.btn_done);
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		assertFalse(config.isFinishing());
		// The refused Done stores nothing, so the stored sync name is still empty.
		assertEquals("", Setting.getInstance(config).getSyncUsername());

		// With the server stopped, Verify cannot reach it.
		Process stopped = startStandIn();
		// The server script, started with port 0, prints the port it got as its first output line.
		// Reading it and then ending the process gives a port that nothing listens on.
		String port = new BufferedReader(new InputStreamReader(stopped.getInputStream())).readLine();
		stopped.destroy();
		stopped.waitFor();
		System.setProperty("jzben.sync.host", "http://127.0.0.1:" + port + "/sync/");
		try {
			type(config, R.id.et_password, "pw");
			click(config, R.id.btn_verify);
			runTasks();
			assertEquals("与服务器通讯出错", dialogMessage());
		} finally {
			// The class-wide host is restored so later tests in this class reach the running
			// server.
			System.setProperty("jzben.sync.host", host);
		}
	}
}
