package com.welrotia.jzben.model;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welrotia.jzben.R;
import com.welrotia.jzben.helper.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Account extends Model {
    Context context;

    public Account(Context context) {
        this.context = context;
    }

    private String accountId;
    private String name;
    private String kind;
    private double amount;
    private String description;
    private int sort;

    public static String getKindTextByValue(Context context, String kind) {
        Resources res = context.getResources();
        String[] texts = res.getStringArray(R.array.account_kind_texts), values = res.getStringArray(R.array.account_kind_values);
        return getKindTextByValue(texts, values, kind);
    }

    public static String getKindValueByText(Context context, String kind) {
        Resources res = context.getResources();
        String[] texts = res.getStringArray(R.array.account_kind_texts), values = res.getStringArray(R.array.account_kind_values);
        return getKindValueByText(texts, values, kind);
    }

    public static int getKindIndexByValue(Context context, String kind) {
        String[] values = context.getResources().getStringArray(R.array.account_kind_values);
        return getKindIndexByValue(values, kind);
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    /**
     * The initial amount the account was opened with.
     */
    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    /**
     * total(amount) of the bills that match the condition for this account. Amounts are stored
     * signed by Bill.setAmount, so expense, lend, repayout and a transfer's source are negative.
     */
    private double getTotal(String condition) {
        double total = 0d;
        DatabaseHelper helper = new DatabaseHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        String sql = "SELECT total(amount) FROM jzb_bills WHERE " + condition + ";";
        Cursor cursor = db.rawQuery(sql, new String[]{this.accountId});
        while (cursor.moveToNext()) {
            total = cursor.getDouble(0);
        }
        cursor.close();
        db.close();
        helper.close();
        return total;
    }

    public double getIncome() {
        return getTotal("account_id=? and kind='income'");
    }

    public double getExpense() {
        return getTotal("account_id=? and kind='expense'");
    }

    /**
     * A transfer stores a negative amount against its source account, so the receiving account
     * counts it negated.
     */
    public double getTransferIn() {
        return -getTotal("to_account_id=? and kind='transfer'");
    }

    public double getTransferOut() {
        return getTotal("account_id=? and kind='transfer'");
    }

    public double getBorrow() {
        return getTotal("account_id=? and kind='borrow'");
    }

    public double getLend() {
        return getTotal("account_id=? and kind='lend'");
    }

    public double getRepayin() {
        return getTotal("account_id=? and kind='repayin'");
    }

    public double getRepayout() {
        return getTotal("account_id=? and kind='repayout'");
    }

    public double getBalance() {
        return amount + getTotal("account_id=?") + getTransferIn();
    }

    public Boolean hasBills(Context context) {
        DatabaseHelper helper = new DatabaseHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        String sql = "SELECT bill_id FROM jzb_bills WHERE account_id=? or to_account_id=? LIMIT 1;";
        Cursor cursor = db.rawQuery(sql, new String[]{this.accountId, this.accountId});
        boolean has = cursor.moveToNext();
        cursor.close();
        db.close();
        helper.close();
        return has;
    }

    static List<Account> cache;

    public static void clear() {
        cache = null;
    }

    public static Boolean existByName(Context context, String name, String accountId) {
        List<Account> list = getAll(context);
        for (Account account : list) {
            if (account.getName().equals(name)) {
                if (accountId == null || accountId.length() == 0) {
                    return true;
                } else if (!account.getAccountId().equals(accountId)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static Account getById(Context context, String id) {
        List<Account> list = getAll(context);
        for (Account a : list) {
            if (a.getAccountId().equals(id)) {
                return a;
            }
        }
        return null;
    }

    public static List<Account> getAll(Context context) {
        if (cache == null) {
            List<Account> data = new ArrayList<Account>();
            DatabaseHelper helper = new DatabaseHelper(context);
            SQLiteDatabase db = helper.getReadableDatabase();
            String sql = "SELECT account_id,name,kind,amount,description FROM jzb_accounts ORDER BY sort;";
            Cursor cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                Account a = Account.convert(context, cursor);
                data.add(a);
            }
            cursor.close();
            db.close();
            helper.close();
            cache = data;
        }
        return cache;
    }

    static Account convert(Context context, Cursor cursor) {
        Account a = new Account(context);
        a.setAccountId(cursor.getString(cursor.getColumnIndex("account_id")));
        a.setName(cursor.getString(cursor.getColumnIndex("name")));
        a.setKind(cursor.getString(cursor.getColumnIndex("kind")));
        a.setAmount(cursor.getDouble(cursor.getColumnIndex("amount")));
        a.setDescription(cursor.getString(cursor.getColumnIndex("description")));
        return a;
    }

    public void create() {
        DatabaseHelper helper = new DatabaseHelper(this.context);
        SQLiteDatabase db = helper.getReadableDatabase();
        UUID id = UUID.randomUUID();
        String sql = "insert into jzb_accounts(account_id,name,kind,amount,description) values (?,?,?,?,?)";
        db.execSQL(sql, new Object[]{id.toString(), this.name == null ? "" : this.name, this.kind, this.amount, this.description == null ? "" : this.description});
        db.close();
        helper.close();
        clear();
    }

    public void remove() {
        DatabaseHelper helper = new DatabaseHelper(this.context);
        SQLiteDatabase db = helper.getReadableDatabase();
        String sql = "DELETE FROM jzb_accounts where account_id=?";
        db.execSQL(sql, new Object[]{this.accountId});
        db.close();
        helper.close();
        clear();
    }

    public void update() {
        DatabaseHelper helper = new DatabaseHelper(this.context);
        SQLiteDatabase db = helper.getReadableDatabase();

        String sql = "UPDATE jzb_accounts SET name = ?,kind=?,amount=?,description=? WHERE account_id= ?";
        db.execSQL(sql, new Object[]{this.name == null ? "" : this.name, this.kind, this.amount, this.description == null ? "" : this.description, this.accountId});
        db.close();
        helper.close();

        clear();
    }
}
