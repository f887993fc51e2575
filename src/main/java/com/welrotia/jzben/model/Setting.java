/*
 * Holds the application settings read from the first row of jzb_settings as a single lazily
 * created, static instance. getInstance loads it through get and convert on first use and returns
 * that same object afterward. update writes the editable fields back to the table. The constructor
 * is private, so instances come only from get and convert.
 */
package com.welrotia.jzben.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welrotia.jzben.helper.DatabaseHelper;

public class Setting {
    /**
     * Context that update uses to open the database.
     */
    Context context;

    private Setting(Context context) {
        this.context = context;
    }

    String password;//锁定密码

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    String syncTime;//同步时间

    public String getSyncTime() {
        return syncTime;
    }

    public void setSyncTime(String syncTime) {
        this.syncTime = syncTime;
    }

    String syncUsername;//同步帐号

    public String getSyncUsername() {
        return syncUsername;
    }

    public void setSyncUsername(String syncUsername) {
        this.syncUsername = syncUsername;
    }

    String syncPassword;//同步密码

    public String getSyncPassword() {
        return syncPassword;
    }

    public void setSyncPassword(String syncPassword) {
        this.syncPassword = syncPassword;
    }

    String version;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    String autoUpdate;

    public String getAutoUpdate() {
        return autoUpdate;
    }

    public void setAutoUpdate(String autoUpdate) {
        this.autoUpdate = autoUpdate;
    }

    /**
     * Nothing here resets it, so the values stay as loaded, or as changed through the setters, for
     * the life of the process.
     */
    private static Setting instance;

    public static Setting getInstance(Context context) {
        if (instance == null)
            instance = get(context);
        return instance;
    }

    /**
     * With an empty table, the bare instance created on the first line is returned with every
     * field null.
     */
    private static Setting get(Context context) {
        Setting setting = new Setting(context);

        DatabaseHelper helper = new DatabaseHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        String sql = "select password,sync_time,sync_username,sync_password,version,auto_update from jzb_settings";
        Cursor cursor = db.rawQuery(sql, null);
        // Only the first row is read; any further rows are ignored.
        if (cursor.moveToNext()) {
            setting = Setting.convert(context, cursor);
        }
        cursor.close();
        db.close();
        helper.close();

        return setting;
    }

    static Setting convert(Context context, Cursor cursor) {
        Setting s = new Setting(context);
        s.setPassword(cursor.getString(cursor.getColumnIndex("password")));
        s.setSyncTime(cursor.getString(cursor.getColumnIndex("sync_time")));
        s.setSyncUsername(cursor.getString(cursor.getColumnIndex("sync_username")));
        s.setSyncPassword(cursor.getString(cursor.getColumnIndex("sync_password")));
        s.setVersion(cursor.getString(cursor.getColumnIndex("version")));
        s.setAutoUpdate(cursor.getString(cursor.getColumnIndex("auto_update")));
        return s;
    }

    public void update() {
        // A null password, sync username or sync password is stored back on this object as an
        // empty string before binding; autoUpdate is bound as it is.
        this.password = this.password == null ? "" : this.password;
        this.syncUsername = this.syncUsername == null ? "" : this.syncUsername;
        this.syncPassword = this.syncPassword == null ? "" : this.syncPassword;

        // With no WHERE clause, every row receives these values; sync_time and version are not
        // written.
        String sql = "UPDATE jzb_settings SET password = ?"
                + ",sync_username = ?"
                + ",sync_password = ?"
                + ",auto_update = ?";

        DatabaseHelper helper = new DatabaseHelper(this.context);
        SQLiteDatabase db = helper.getReadableDatabase();
        db.execSQL(sql, new Object[]{this.password, this.syncUsername, this.syncPassword, this.autoUpdate});
        db.close();
        helper.close();
    }
}
