/*
 * Drives the SignUp screen both through the sync settings and by starting it directly, and checks
 * each outcome against the sync server that SyncServerTest starts once for the class. fill types
 * all four fields and then presses OK, so each call is one submission. Answers that need the
 * server only arrive after runTasks, while refusals made on the device show up as toasts at once.
 * Accounts created here stay on the server for the other tests in this class.
 */
package com.welrotia.jzben;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Signing up a sync account from the sync settings. */
public class SignUpTest extends SyncServerTest {

	static void fill(SignUp signUp, String name, String email, String password, String password2) {
		type(signUp, R.id.et_username, name);
		type(signUp, R.id.et_email, email);
		type(signUp, R.id.et_password, password);
		type(signUp, R.id.et_password2, password2);
		click(signUp, R.id.btn_ok);
	}

	@Test
	public void signUpFromSyncConfigThenSameNameRefused() throws Exception {
		Sync sync = openSync(installNewUser());
		click(sync, R.id.ll_sync_config);
		SyncConfig config = next(sync, SyncConfig.class);
		click(config, R.id.btn_signup);
		SignUp signUp = next(config, SignUp.class);
		// The spaces around the name are trimmed before sign-up: the check below logs in as the
		// name without them.
		fill(signUp, " 张三 ", "z@s.cn", "密码 1", "密码 1");
		runTasks();
		assertEquals("成功", dialogText(R.id.tv_title));
		assertEquals("注册成功", dialogMessage());
		assertEquals("true", post("password.php", "username", "张三", "password", "密码 1"));

		// The trimmed name is reused with a new email and password; the login check after it still
		// accepts the first password, so the refused sign-up changed nothing on the server.
		fill(signUp, "张三", "other@s.cn", "x", "x");
		runTasks();
		assertEquals("出错", dialogText(R.id.tv_title));
		assertEquals("注册失败，用户名已被使用", dialogMessage());
		assertEquals("true", post("password.php", "username", "张三", "password", "密码 1"));
	}

	@Test
	public void emptyFieldsAndUnequalPasswordsAreRefused() throws Exception {
		SignUp signUp = start(SignUp.class);
		// A name of only spaces counts as empty, and every refusal below is a toast given before
		// any request is sent.
		fill(signUp, " ", "e@x.cn", "p", "p");
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		fill(signUp, "li", " ", "p", "p");
		assertEquals("请输入邮箱", ShadowToast.getTextOfLatestToast());
		fill(signUp, "li", "e@x.cn", "", "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		fill(signUp, "li", "e@x.cn", "p", "q");
		assertEquals("密码和确认密码不一致", ShadowToast.getTextOfLatestToast());
		// Running the queued tasks and then signing "li" up directly still succeeds, which shows
		// that none of the four refused forms created the account.
		runTasks();
		assertEquals("true", post("signup.php", "username", "li", "email", "e@x.cn", "password", "p"));

		assertFalse(signUp.isFinishing());
		click(signUp, R.id.btn_cancel);
		assertTrue(signUp.isFinishing());
	}
}
