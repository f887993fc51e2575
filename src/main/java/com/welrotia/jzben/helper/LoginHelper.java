/*
 * App lock kept as a process-wide singleton. It holds the stored password and an in-memory
 * logged-in flag. checkLogin opens the Login screen while a password is set and the flag is false.
 * login compares against the cached password. savePassword writes through to SharedPreferences and
 * to the cache. The flag is never persisted, so a new process starts logged out.
 */
package com.welrotia.jzben.helper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.welrotia.jzben.Login;

public class LoginHelper {
	private Context context;
	private Boolean isLogined = false;
	private String savedPassword;
	public static LoginHelper instance;
	
	private LoginHelper(Context context) {
		this.context = context;
		
		SharedPreferences mPrefs = context.getSharedPreferences("password",
				Context.MODE_PRIVATE);
		// The password is read once here; savePassword keeps this field in step.
		savedPassword = mPrefs.getString("password", "");
	}
	
	/**
	 * The context from the first call is kept for every later startActivity and preferences
	 * access; later contexts are ignored.
	 */
	public static LoginHelper getInstance(Context context) {
		if (instance == null) {
			instance = new LoginHelper(context);
		} 
		return instance;
	}
	
	public Boolean hasPassword() {
		// An empty string counts as no password, so saving "" turns the lock off.
		return getPassword() != null && getPassword().length() > 0
				? true : false;
	}
	public Boolean checkLogin() {
		// Returns false only after launching Login; every other case passes.
		if ((!isLogined) && hasPassword()) {
			Intent login = new Intent(context, Login.class);
			context.startActivity(login);
			return false;
		}
		return true;
	}
	public Boolean login(String password) {
		// A wrong attempt also clears an earlier successful login.
		if (password != null && password.equals(savedPassword)) {
			isLogined = true;
		} else {
			isLogined = false;
		}
		
		return isLogined; 
	}
	
	public void Logout() {
		isLogined = false;
	}
	
	public void savePassword(String password) {
		SharedPreferences mPrefs = context.getSharedPreferences("password",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString("password", password);
		editor.commit();
		savedPassword = password;
	}
	
	public String getPassword() {
		return savedPassword;
	}
}
