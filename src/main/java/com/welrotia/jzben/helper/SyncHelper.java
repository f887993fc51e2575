/*
 * Runs data sync, password checks and sign-up against an HTTP server on a background thread, and
 * reports outcomes through alerts. doInBackground picks a path from its first argument. Sync
 * gathers rows of six local tables changed since jzb_settings.sync_time, plus recorded deletions,
 * and posts them as JSON. It then applies the server's returned rows and deletions in one
 * transaction and advances sync_time. Worker code reaches the UI only by setting the shared title
 * and message fields and calling publishProgress; onPreExecute shows a wait dialog that
 * onPostExecute dismisses before confirming a successful sync.
 */
package com.welrotia.jzben.helper;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.view.View;

import com.welrotia.jzben.control.MessageBox;
import com.welrotia.jzben.model.Account;
import com.welrotia.jzben.model.Bill;
import com.welrotia.jzben.model.Borrower;
import com.welrotia.jzben.model.Catelog;
import com.welrotia.jzben.model.Setting;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Progress values are never passed (publishProgress is called with no arguments) and the String
 * result is always null; outcomes travel through fields instead.
 */
public class SyncHelper extends AsyncTask<String, Integer, String> {
	/**
	 * Task keys matched against the first execute() argument.
	 */
	public static String SYNC = "sync";
	public static String CHECK = "check";
	public static String UPLOAD = "upload";
	public static String DOWNLOAD = "download";
	public static String SIGNUP = "signup";
	// The jzben.sync.host system property points sync at another server, such as a local one.
	String HOST = System.getProperty("jzben.sync.host", "http://www.ledger.example/sync/");
	/**
	 * Saved by doInBackground so onPostExecute, on the UI thread, knows which task ran.
	 */
	String taskType;
	Context context;
	ProgressDialog dialog;
	/**
	 * Together with message, the alert text handed from the worker to onProgressUpdate; every
	 * publishProgress call here sets both just before.
	 */
	String title;
	String message;

	/**
	 * Set only by SYNC tasks; onPostExecute tests taskType first, so this null Boolean is not
	 * unboxed for other tasks.
	 */
	Boolean syncSuccess;

	/**
	 * Optional; runs when the user taps OK on the sync-complete alert.
	 */
	Callback onCompleted;

	public interface Callback {
		public void onAction();
	}

	/**
	 * The progress dialog is built here from the given context, the same context later used for
	 * every alert.
	 */
	public SyncHelper(Context context) {
		super();
		this.context = context;
		dialog = new ProgressDialog(this.context);
	}

	public void setOnCompleted(Callback callback) {
		onCompleted = callback;
	}

	/**
	 * Posts the credentials to password.php. Only the literal reply "false" counts as a rejection,
	 * and any other body is accepted; an exception from HttpHelper.post is shown as a
	 * communication error. With showOK true a success alert is also shown.
	 */
	private Boolean verifyPassword(String username, String password,
			boolean showOK) {
		String url = HOST + "password.php";
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("username", username));
		nameValuePairs.add(new BasicNameValuePair("password", password));
		String result = "";
		try {
			result = HttpHelper.post(url, nameValuePairs);
		} catch (Exception e) {
			title = "出错";
			message = "与服务器通讯出错";
			publishProgress();
			return false;
		}

		if (result.equals("false")) {
			title = "出错";
			message = "用户名或密码错误";
			publishProgress();
			return false;
		}
		if (showOK) {
			title = "成功";
			message = "用户名密码设置正确";
			publishProgress();
		}
		return true;
	}

	/**
	 * Unlike verifyPassword, success needs the exact reply "true"; any other body is reported with
	 * the username-taken message.
	 */
	private Boolean signUp(String username, String email, String password) {
		String url = HOST + "signup.php";
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("username", username));
		nameValuePairs.add(new BasicNameValuePair("email", email));
		nameValuePairs.add(new BasicNameValuePair("password", password));
		String result = "";
		try {
			result = HttpHelper.post(url, nameValuePairs);
		} catch (Exception e) {
			title = "出错";
			message = "与服务器通讯出错";
			publishProgress();
			return false;
		}

		if (!result.equals("true")) {
			title = "出错";
			message = "注册失败，用户名已被使用";
			publishProgress();
			return false;
		}
		title = "成功";
		message = "注册成功";
		publishProgress();
		return true;
	}

	@SuppressWarnings("resource")
	public JSONObject getSyncTable(String model) throws JSONException {
		String tableName = "jzb_" + model + "s";
		String primaryKey = model + "_id";
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("TableName", tableName);
		jsonObject.put("PrimaryKey", primaryKey);
		jsonObject.accumulate("Columns", primaryKey);

		ArrayList<String> list = new ArrayList<String>();
		// Columns left out of the upload; the key is skipped in the loop because it was already
		// placed first.
		list.add("server_id");
		list.add("user_id");
		list.add("version");
		list.add("server_category_id");
		list.add("server_account_id");
		list.add("server_to_account_id");
		list.add("server_borrower_id");

		String sql = "select * from " + tableName
				+ " where version > (select sync_time from jzb_settings limit 1)";
		DatabaseHelper helper = new DatabaseHelper(this.context);
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);

		ArrayList<String> selectedColumns = new ArrayList<String>();
		selectedColumns.add(primaryKey);
		for (String columnName : cursor.getColumnNames()) {
			if (!list.contains(columnName)
					&& !columnName.equalsIgnoreCase(primaryKey)) {
				jsonObject.accumulate("Columns", columnName);
				selectedColumns.add(columnName);
			}
		}
		JSONArray rowJSONArray = new JSONArray();
		while (cursor.moveToNext()) {
			JSONArray columnJSONArray = new JSONArray();
			for (String column : selectedColumns) {
				int columnIndex = cursor.getColumnIndex(column);
				String data = cursor.getString(columnIndex);
				// SQL NULL is sent as an empty string, so the server cannot tell NULL from "".
				if (data == null) {
					data = "";
				}
				columnJSONArray.put(data);
			}
			rowJSONArray.put(columnJSONArray);
		}

		jsonObject.accumulate("Data", rowJSONArray);
		cursor.close();
		db.close();
		helper.close();
		return jsonObject;
	}

	/**
	 * Deletions recorded since the last sync, as [table_name, record_id] pairs, the same shape
	 * syncTables reads back from the reply's Trashes.
	 */
	public JSONArray getTrashes() throws JSONException {
		String sql = "select table_name,record_id from jzb_trashes where version > "
				+ "(select sync_time from jzb_settings limit 1)";
		DatabaseHelper helper = new DatabaseHelper(this.context);
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		JSONArray trashesJSON = new JSONArray();
		while (cursor.moveToNext()) {
			JSONArray trashJSON = new JSONArray();
			trashJSON.put(cursor.getString(cursor.getColumnIndex("table_name")));
			trashJSON.put(cursor.getString(cursor.getColumnIndex("record_id")));
			trashesJSON.put(trashJSON);
		}
		cursor.close();
		db.close();
		helper.close();
		return trashesJSON;
	}

	/**
	 * Builds the upload body {"SyncTables": [...], "Trashes": [...]}; the model order here matches
	 * the sync_tables field posted alongside it.
	 */
	public String getSyncTables() throws JSONException {
		List<String> models = new ArrayList<String>();
		models.add("account");
		models.add("bill");
		models.add("borrower");
		models.add("budget");
		models.add("budget_item");
		models.add("catelog");

		JSONArray tablesJSONArray = new JSONArray();
		for (String model : models) {
			tablesJSONArray.put(getSyncTable(model));
		}
		JSONArray trashesJSONArray = getTrashes();
		JSONObject json = new JSONObject();
		json.put("SyncTables", tablesJSONArray);
		json.put("Trashes", trashesJSONArray);
		return json.toString();
	}

	/**
	 * Returns true only when the reply was parsed and fully applied; every failure path shows an
	 * alert and returns false.
	 */
	public Boolean syncTables() {
		String json = "";
		try {
			json = getSyncTables();
		} catch (JSONException e) {
			title = "出错";
			message = "格式化上传数据时出错";
			publishProgress();
			e.printStackTrace();
			return false;
		}

		String url = HOST + "android.php";
		// Version, credentials and the last sync time come from the Setting instance for this
		// context.
		Setting setting = Setting.getInstance(context);

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("version", setting
				.getVersion()));
		nameValuePairs.add(new BasicNameValuePair("username", setting
				.getSyncUsername()));
		nameValuePairs.add(new BasicNameValuePair("password", setting
				.getSyncPassword()));
		nameValuePairs.add(new BasicNameValuePair("data", json));
		nameValuePairs
				.add(new BasicNameValuePair("sync_time", setting.getSyncTime()));
		nameValuePairs.add(new BasicNameValuePair("client_time", DateHelper
				.getNowString()));
		nameValuePairs.add(new BasicNameValuePair("sync_tables",
				"jzb_accounts,jzb_bills,jzb_borrowers,jzb_budgets,"
						+ "jzb_budget_items,jzb_catelogs"));

		HttpEntity httpEntity = null;

		try {
			// Form fields are encoded as UTF-8, matching the utf-8 decoding of the reply below.
			httpEntity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			title = "出错";
			message = "编码上传数据时出错";
			publishProgress();
			e.printStackTrace();
			return false;
		}
		
		HttpPost httppost = new HttpPost(url);
		httppost.setEntity(httpEntity);
		HttpClient httpclient = new DefaultHttpClient();
		// Turns off the Expect: 100-continue handshake, so the form body goes out with the request
		// instead of waiting for the server to accept the headers.
		httpclient.getParams().setParameter("http.protocol.expect-continue",
				false);
		HttpResponse httpResponse = null;
		String sResponse = "";
		try {
			httpResponse = httpclient.execute(httppost);
			// Any status other than 200 aborts before the body is read.
			if (httpResponse.getStatusLine().getStatusCode() != 200){
				title = "出错";
				message = "同步出错：" + httpResponse.getStatusLine().getStatusCode();
				publishProgress();
				return false;
			}
			sResponse = EntityUtils
					.toString(httpResponse.getEntity(), "utf-8");
		} catch (ClientProtocolException e) {
			title = "出错";
			message = "与服务器通讯出错";
			publishProgress();
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			title = "出错";
			message = "连接网络时出现错误";
			publishProgress();
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			title = "出错";
			message = "与服务器通讯出错";
			publishProgress();
			e.printStackTrace();
			return false;
		}
		// A reply containing "ERROR:" carries a server message; substring(6) drops that
		// six-character prefix when it starts the body. This branch returns nothing itself and
		// ends at the final return false.
		if (sResponse.indexOf("ERROR:") > -1) {
			// One known server text is replaced by a fixed local message asking for an update.
			if (sResponse.indexOf("您的记账本软件版本太旧了") > -1) {
				title = "出错";
				message = "记账软件版本太旧，请立即更新到最新版本";
				publishProgress();
			} else {
				title = "出错";
				message = sResponse.substring(6);
				publishProgress();
			}
		} else if (sResponse.length() == 0) {
			title = "出错";
			message = "服务器返回数据为空";
			publishProgress();
			return false;
		} else {
			DatabaseHelper helper = new DatabaseHelper(this.context);
			SQLiteDatabase db = helper.getReadableDatabase();
			try {
				JSONObject responseJSON = new JSONObject(sResponse);
				// All row writes, deletions and the sync_time update share this transaction, so a
				// failure midway leaves the database as it was.
				db.beginTransaction();

				JSONArray tablesJSON = (JSONArray) responseJSON.get("SyncTables");

				for (int i = 0; i < tablesJSON.length(); i++) {
					JSONObject tableJSON = (JSONObject) tablesJSON.get(i);
					String tableName = tableJSON.getString("TableName");
					String primaryKey = tableJSON.getString("PrimaryKey");
					JSONArray columnsJSON = (JSONArray) tableJSON
							.get("Columns");
					JSONArray rowsJSON = (JSONArray) tableJSON.get("Data");
					for (int j = 0; j < rowsJSON.length(); j++) {
						JSONArray aRowJSON = (JSONArray) rowsJSON.get(j);

						List<String> columnsValue = new ArrayList<String>();

						for (int k = 0; k < aRowJSON.length(); k++) {
							columnsValue.add(aRowJSON.getString(k));
						}

						// Value 0 is taken as the key, and column 0 of Columns as the key column's
						// name.
						String key = columnsValue.get(0);
						String quotedTable = quoteIdentifier(tableName);
						String quotedKey = quoteIdentifier(primaryKey);
						String selectSql = "Select * From " + quotedTable + " Where "
								+ quotedKey + "=?";
						// Each returned row is applied as an upsert: updated when a local row has
						// the same key, inserted otherwise.
						Cursor cursor = db.rawQuery(selectSql, new String[] { key });
						boolean exists = cursor.moveToNext();
						cursor.close();
						if (exists) {
							String sql = "Update " + quotedTable + " Set ";
							List<Object> args = new ArrayList<Object>();
							// Starts at 1 so the key appears only in the WHERE clause: Columns
							// [bill_id, amount, note] gives Update "jzb_bills" Set
							// "amount"=?,"note"=? Where "bill_id"=? with args [amount, note, key].
							for (int k = 1; k < columnsJSON.length(); k++) {
								sql += quoteIdentifier(columnsJSON.getString(k))
										+ "=?";
								args.add(columnsValue.get(k));
								if (k != columnsJSON.length() - 1) {
									sql += ",";
								}
							}
							sql += " Where " + quotedKey + "=?";
							args.add(key);

							db.execSQL(sql, args.toArray());
						} else {
							StringBuilder columns = new StringBuilder();
							for (int k = 0; k < columnsJSON.length(); k++) {
								if (k > 0) {
									columns.append(",");
								}
								columns.append(quoteIdentifier(columnsJSON
										.getString(k)));
							}
							StringBuilder values = new StringBuilder();
							// The placeholder count follows the row's own length, not the Columns
							// count.
							for (int k = 0; k < columnsValue.size(); k++) {
								if (k > 0) {
									values.append(",");
								}
								values.append("?");
							}
							String sql = "Insert Into " + quotedTable + " ("
									+ columns + ") Values(" + values + ")";
							db.execSQL(sql, columnsValue.toArray());
						}
					}
				}
				JSONArray trashesJSON = (JSONArray) responseJSON.get("Trashes");
				for (int i = 0; i < trashesJSON.length(); i++) {
					JSONArray trashJSON = (JSONArray) trashesJSON.get(i);
					String tableName = trashJSON.getString(0);
					String recordId = trashJSON.getString(1);
					// Deletions for jzb_excategories are skipped, and those for jzb_categories are
					// applied to the local jzb_catelogs table.
					if (tableName.equalsIgnoreCase("jzb_excategories")) {
						continue;
					} else if (tableName.equalsIgnoreCase("jzb_categories")) {
						tableName = "jzb_catelogs";
					}
					String primaryKey = "";
					// Maps each synced table to its key column, the same model + "_id" names
					// getSyncTable uses.
					if (tableName.equalsIgnoreCase("jzb_accounts"))
						primaryKey = "account_id";
					else if (tableName.equalsIgnoreCase("jzb_bills"))
						primaryKey = "bill_id";
					else if (tableName.equalsIgnoreCase("jzb_catelogs"))
						primaryKey = "catelog_id";
					else if (tableName.equalsIgnoreCase("jzb_borrowers"))
						primaryKey = "borrower_id";
					else if (tableName.equalsIgnoreCase("jzb_budgets"))
						primaryKey = "budget_id";
					else if (tableName.equalsIgnoreCase("jzb_budget_items"))
						primaryKey = "budget_item_id";
					String sql = "Delete From " + quoteIdentifier(tableName)
							+ " Where " + quoteIdentifier(primaryKey) + "=?";
					db.execSQL(sql, new Object[] { recordId });
				}
				// Done inside the transaction, so sync_time moves only when every change was
				// applied, and the next upload picks up only rows changed after it.
				db.execSQL("update jzb_settings set sync_time=CURRENT_TIMESTAMP");
				db.setTransactionSuccessful();
			} catch (JSONException | SQLException | IndexOutOfBoundsException e) {
				// Rows that do not fit the tables are an error like malformed data: nothing
				// of this answer is kept, and sync_time stays as it was.
				title = "出错";
				message = "处理返回数据时出错";
				publishProgress();
				return false;
			} finally {
				// inTransaction covers failures in the reply parse, before beginTransaction ran;
				// without setTransactionSuccessful, endTransaction rolls back.
				if (db.inTransaction()) {
					db.endTransaction();
				}
				db.close();
				helper.close();
			}

			// Reached only after the transaction committed.
			Account.clear();
			Bill.clear();
			Borrower.clear();
			Catelog.clear();
			return true;
		}
		return false;
	}

	@Override
	protected String doInBackground(String... params) {
		// CHECK expects username, password and a "true"/"false" flag read by Boolean.valueOf;
		// SIGNUP expects username, email and password.
		taskType = params[0];
		if (params[0].equals(SYNC)) {
			syncSuccess = syncTables();
		} else if (params[0].equals(CHECK)) {
			verifyPassword(params[1], params[2],
					Boolean.valueOf(params[3]));
		} else if (params[0].equals(SIGNUP)) {
			signUp(params[1], params[2], params[3]);
		} else if (params[0].equals(DOWNLOAD)) {

		} else if (params[0].equals(UPLOAD)) {

		}
		return null;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(String result) {
		// Dismissed for every task type; only a successful sync gets a completion alert.
		dialog.dismiss();
		if (SYNC.equals(taskType) && syncSuccess) {
			MessageBox msgbox = new MessageBox(context);
			if (onCompleted != null) {
				// The OK handler is attached only when a callback exists; the inner check reads
				// the field again when the button is tapped.
				msgbox.setOKClick(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onCompleted != null)
							onCompleted.onAction();
					}
				});
			}
			msgbox.showAlert("完成", "同步已经完成");
		}
	}

	@Override
	protected void onPreExecute() {
		dialog.setTitle("请稍候");
		dialog.setMessage("正在处理，请稍候");
		dialog.show();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// Runs on the UI thread for each publishProgress and shows the title and message the
		// worker set just before.
		MessageBox msgbox = new MessageBox(context);
		msgbox.showAlert(title, message);
	}

	/**
	 * Doubles single quotes so s can sit inside a quoted SQL literal, e.g. it's becomes it''s;
	 * null gives the empty string.
	 */
	public String escSQL(String s) {
		if (s == null)
			return "";
		return s.replace("'", "''");
	}

	/**
	 * Wraps a name in double quotes and doubles any inside it, so table and column names taken
	 * from the reply are read only as identifiers; a"b becomes "a""b".
	 */
	private static String quoteIdentifier(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}
}
