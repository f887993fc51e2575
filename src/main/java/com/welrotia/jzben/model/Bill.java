/*
 * Represents one ledger entry and stores it in the jzb_bills table. Static finders build SQL from
 * a caller-supplied condition, run it on a fresh helper connection and turn each row into a Bill
 * through convert. Instance methods insert, delete or rewrite the row keyed by billId, each with
 * its own connection. After every write the static cache is cleared. The sign of amount is set by
 * kind: outgoing kinds are stored negative. getSummary relies on that sign when it totals expense
 * and income.
 */
package com.welrotia.jzben.model;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welrotia.jzben.R;
import com.welrotia.jzben.helper.DatabaseHelper;
import com.welrotia.jzben.helper.DateHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Bill extends Model{

	/**
	 * The kind values are also written as literals in getSummary's SQL, so they must stay in step.
	 */
	public static String INCOME = "income";
	public static String EXPENSE = "expense";
	public static String TRANSFER = "transfer";
	public static String LEND = "lend";
	public static String BORROW = "borrow";
	public static String REPAYIN = "repayin";
	public static String REPAYOUT = "repayout";
		
	private String billId;
	private String kind;
	private String date;
	private String month;
	private String title;
	private double amount;
	private String accountId;
	private String toAccountId = "";
	private String catelogId = ""; 
	private String borrowerId = "";
	private String description = "";
	
	/**
	 * Used by the lazy related-object getters and by every database call this object makes.
	 */
	Context context;
	/**
	 * Cache
	 */
	static List<Bill> cache;
	
	/**
	 * 构造器
	 */
	public Bill(Context context) {
		this.context = context;
	}	
	
	
	/**
	 * Loads the kind text and value arrays from resources and hands both to the overload that
	 * takes arrays.
	 */
	public static String getKindTextByValue(Context context,String value){
		Resources res = context.getResources();
		String[] kindtext = res.getStringArray(R.array.bill_kind_texts);
		String[] kindvalue = res.getStringArray(R.array.bill_kind_values);
		return getKindTextByValue(kindtext,kindvalue,value);
	}
	
	public static String getKindValueByText(Context context,String text){
		Resources res = context.getResources();
		String[] kindtext = res.getStringArray(R.array.bill_kind_texts);
		String[] kindvalue = res.getStringArray(R.array.bill_kind_values);
		return getKindValueByText(kindtext,kindvalue,text);
	}
	
	/**
	 * 获取spinner选中value对应的索引
	 * @param context
	 * @param value
	 * @return index
	 */
	public static int getKindIndexByValue(Context context,String value){
		Resources res = context.getResources();
		String[] kindvalue = res.getStringArray(R.array.bill_kind_values);
		return getKindIndexByValue(kindvalue,value);
	}
		
	/***
	 * 简单get，set方法
	 */
	
	public String getBillId() {
		return billId;
	}

	public void setBillId(String billId) {
		this.billId = billId;
	}

	public String getKind() {
		return kind;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
		// The month is derived from the date here; convert then overwrites it with the stored
		// month column.
		this.month =  DateHelper.formatMonth(date);
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}
	
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public double getAmount() {
		return amount;
	}
	
	/**
	 * kind must be set first, because it is dereferenced here. The value is rounded half-up to two
	 * decimals and then signed by kind. For example, expense 12.345 becomes -12.35, and income -5
	 * becomes 5.
	 */
	public void setAmount(double value) {
		BigDecimal amount = BigDecimal.valueOf(value);
		double rounded = amount.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		this.amount = (kind.equals(EXPENSE)||kind.equals(TRANSFER)||kind.equals(LEND)||kind.equals(REPAYOUT))?-Math.abs(rounded):Math.abs(rounded);
	}
	
	public String getAccountId() {
		return accountId;
	}

	/**
	 * 关联Account 延迟载入
	 */
	public Account getAccount() {
		// Queries Account on every call; nothing is kept on this object.
		return Account.getById(context,accountId);
	}
	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}
	
	public String getToAccountId() {
		return toAccountId;
	}

	/**
	 * 关联Account 延迟载入
	 */
	public Account getToAccount() {
		return Account.getById(context,toAccountId);
	}
	public void setToAccountId(String accountId) {
		this.toAccountId = accountId;
	}
	
	public String getCatelogId() {
		return catelogId;
	}

	/**
	 * 关联Catelog 延迟载入
	 */
	public Catelog getCatelog() {
		return Catelog.getById(context,catelogId);
	}
	
	public void setCatelogId(String catelogId) {
		this.catelogId = catelogId;
	}
	
	public String getBorrowerId() {
		return borrowerId;
	}
	
	/**
	 * 关联Borrower 延迟载入
	 */
	public Borrower getBorrower() {
		return Borrower.getById(context, borrowerId);
	}
	
	public void setBorrowerId(String borrowerId) {
		this.borrowerId = borrowerId;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	/**
	 * Called after each create, remove and update, so any cached list is dropped after a write.
	 */
	public static void clear(){
		cache = null;
	}
	
	/**
	 * The id is bound as a parameter. Only the first matching row is converted, and null is
	 * returned when none matches.
	 */
	public static Bill getById(Context context,String id){
		Bill bill = null; 
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "select bill_id,amount,title,description,date,month,catelog_id,account_id,to_account_id,borrower_id,kind,shared from jzb_bills";
		sql += " where bill_id=?";
		Cursor cursor = db.rawQuery(sql,new String[]{id});
		while(cursor.moveToNext()){
			bill  = convert(context,cursor);
			break;
		}
		cursor.close();
		db.close();
		dbHelper.close();
		return bill;
	}
	
	public static List<Bill> getByCondition(Context context,String condition){
		return getByCondition(context,condition,0,0);
	}
	
	public static List<Bill> getByCondition(Context context,String condition,int limit){
		return getByCondition(context,condition,limit,0);
	}
	
	/**
	 * condition is raw SQL appended after "where". Rows come newest date first, then by title.
	 * limit and start are added only when positive: limit 20 with start 40 gives "limit 20 offset
	 * 40".
	 */
	public static List<Bill> getByCondition(Context context,String condition,int limit,int start){
		List<Bill> data = new ArrayList<Bill>();

		//build sql
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "select bill_id,amount,title,description,date,month,catelog_id,account_id,to_account_id,borrower_id,kind,shared from jzb_bills";
		if(condition!=null&&condition.length()>0){
			sql += " where "+condition;
		}
		sql += " order by date desc,title";
	
		if(limit>0){
			sql += " limit "+limit+" ";
		}
		if(start>0){
			sql += " offset "+start+" ";
		}

		//run sql
		Cursor cursor = db.rawQuery(sql,null);

		//convert to List<Bill>
		while(cursor.moveToNext()){
			Bill model  = convert(context,cursor);
			data.add(model);
		}
		cursor.close();
		db.close();
		dbHelper.close();
		return data;
	}
	
	/**
	 * Uses the same condition rules as getByCondition and returns 0 when the cursor has no row.
	 */
	public static int getCountByCondition(Context context, String condition) {
		int count = 0;
		//build sql
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "select count(*) from jzb_bills";
		if(condition!=null&&condition.length()>0){
			sql += " where "+condition;
		}
		
		Cursor cursor = db.rawQuery(sql,null);
		if (cursor.moveToNext()) {
			count = cursor.getInt(0);
		}
		
		cursor.close();
		db.close();
		dbHelper.close();
		
		return count;
	}
	
	/**
	 * Returns [expense total, income total]. total() sums amounts per kind, and a kind with no
	 * rows keeps its 0.0. Rows written through setAmount make the expense total zero or negative.
	 */
	public static Float[] getSummary(Context context,String condition) {

		Float[] data = new Float[]{0.0f,0.0f};
		//build sql
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "select kind ,total(amount) from jzb_bills where (kind='expense' or kind='income')";
		if(condition!=null&&condition.length()>0){
			sql += " and "+condition;
		}
		sql += " group by kind";
		//run sql
		Cursor cursor = db.rawQuery(sql,null);
		while(cursor.moveToNext()){
			String kind = cursor.getString(0);
			if(kind.equals("expense")){
				data[0] = cursor.getFloat(1);
			}else if(kind.equals("income")){
				data[1] = cursor.getFloat(1);
			}
		}
		cursor.close();
		db.close();
		dbHelper.close();
		return data;
	}
	
	/**
	 * Columns are looked up by name, so the select order doesn't matter. setKind must come before
	 * setAmount, and setMonth after setDate so the stored month wins.
	 */
	static Bill convert(Context context,Cursor cursor){
		Bill model = new Bill(context);
		model.setBillId(cursor.getString(cursor.getColumnIndex("bill_id")));
		model.setKind(cursor.getString(cursor.getColumnIndex("kind")));
		model.setDate(cursor.getString(cursor.getColumnIndex("date")));
		model.setMonth(cursor.getString(cursor.getColumnIndex("month")));
		model.setTitle(cursor.getString(cursor.getColumnIndex("title")));
		model.setAmount(cursor.getDouble(cursor.getColumnIndex("amount")));
		model.setAccountId(cursor.getString(cursor.getColumnIndex("account_id")));
		model.setToAccountId(cursor.getString(cursor.getColumnIndex("to_account_id")));
		model.setCatelogId(cursor.getString(cursor.getColumnIndex("catelog_id")));
		model.setBorrowerId(cursor.getString(cursor.getColumnIndex("borrower_id")));
		model.setDescription(cursor.getString(cursor.getColumnIndex("description")));
		return model;
	}
	
	/**
	 * A fresh random UUID becomes the row key each call; the object's billId field is not changed.
	 * shared is written as the literal 'false'.
	 */
	public void create(){
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
		UUID uuid = UUID.randomUUID();
		String sql = "insert into jzb_bills(bill_id,amount,title,catelog_id,account_id,to_account_id,borrower_id,description,date,month,kind,shared)"
				+ " values " +
				"(?,?,?,?,?,?,?,?,?,?,?,'false')";
		db.execSQL(sql, new Object[]{uuid.toString(), amount, title, catelogId, accountId, toAccountId, borrowerId, description, date, month, kind});
		db.close();
		dbHelper.close();
		clear();
	}
	
	public void remove(){
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
		String sql = "DELETE FROM jzb_bills where bill_id=?";
		// Deletes by billId; if no row matches, nothing is removed and no error is raised.
		db.execSQL(sql, new Object[]{billId});
		db.close();
		dbHelper.close();
		clear();
	}
	
	public void update(){
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
		// Rewrites every editable column of the row and resets shared to 'false'.
		String sql = "UPDATE jzb_bills SET amount=?,title = ?,catelog_id=?,account_id=?"
				+",to_account_id=?, description=?,date=?,month=?,kind=?"
				+",borrower_id=?,shared='false' WHERE bill_id =?";
		db.execSQL(sql, new Object[]{amount, title, catelogId, accountId, toAccountId, description, date, month, kind, borrowerId, billId});
		db.close();
		dbHelper.close();
		clear();
	}
	
}
