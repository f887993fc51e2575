package com.welrotia.jzben;

import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.shadows.ShadowDialog;

/** Runs the sync server stand-in on a free local port for the tests of a class. */
public abstract class SyncServerTest extends AppTest {
	static Process server;
	static String host;

	@BeforeClass
	public static void startServer() throws Exception {
		server = startStandIn();
		host = "http://127.0.0.1:" + new BufferedReader(new InputStreamReader(server.getInputStream())).readLine() + "/sync/";
		System.setProperty("jzben.sync.host", host);
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.destroy();
		server.waitFor();
		System.clearProperty("jzben.sync.host");
	}

	static Process startStandIn() throws Exception {
		return new ProcessBuilder("python3", "stubs/sync_server.py", "0").redirectError(ProcessBuilder.Redirect.INHERIT).start();
	}

	/** The message of the MessageBox shown last. */
	static String dialogMessage() {
		ViewGroup content = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_content);
		return ((TextView) content.getChildAt(0)).getText().toString();
	}

	/** Main, then Sync from its sync button. */
	static Sync openSync(Main main) {
		click(main, R.id.ll_sync);
		return next(main, Sync.class);
	}

	/** Posts name/value pairs to a page of the stand-in and returns its answer. */
	static String post(String page, String... pairs) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < pairs.length; i += 2) {
			form.append(i > 0 ? "&" : "").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(host + page).openConnection();
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(form.toString().getBytes("UTF-8"));
		}
		try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
			return in.readLine();
		}
	}

	/** The user's rows of a table that the stand-in holds, each row as a JSON array. */
	static JSONArray serverRows(String user, String password, String table) throws Exception {
		JSONObject answer = new JSONObject(post("android.php", "username", user, "password", password,
				"data", "{}", "sync_time", "2000-01-01 00:00:00"));
		JSONArray tables = answer.getJSONArray("SyncTables");
		for (int i = 0; i < tables.length(); i++) {
			if (tables.getJSONObject(i).getString("TableName").equals(table)) {
				return tables.getJSONObject(i).getJSONArray("Data");
			}
		}
		return new JSONArray();
	}
}
