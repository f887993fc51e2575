/*
 * Models a borrower stored in jzb_borrowers and reports bill sums for it from jzb_bills. All
 * borrowers are read once into a static list that getAll, getById and existByName share. create,
 * remove and update each write one row and then call clear, so the next getAll reloads from the
 * database. The sum methods query on every call. Each database access opens its own DatabaseHelper
 * and closes the cursor, database and helper before returning.
 */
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

public class Borrower extends Model {
    /**
     * Context used by this instance's queries and writes; borrowers built by getAll keep the
     * context that loaded the cache.
     */
    Context context;

    public Borrower(Context context) {
        this.context = context;
    }

    private String borrowerId;
    private String name;
    private String description;
    private int sort;

    /**
     * Reads both resource arrays on every call and pairs them by index through Model; a value with
     * no match yields an empty string.
     */
    public static String getKindTextByValue(Context context, String kind) {
        Resources res = context.getResources();
        String[] texts = res.getStringArray(R.array.borrower_kind_texts), values = res.getStringArray(R.array.borrower_kind_values);
        return getKindTextByValue(texts, values, kind);
    }

    public static String getKindValueByText(Context context, String kind) {
        Resources res = context.getResources();
        String[] texts = res.getStringArray(R.array.borrower_kind_texts), values = res.getStringArray(R.array.borrower_kind_values);
        return getKindValueByText(texts, values, kind);
    }

    public static int getKindIndexByValue(Context context, String kind) {
        String[] values = context.getResources().getStringArray(R.array.borrower_kind_values);
        return getKindIndexByValue(values, kind);
    }

    public String getBorrowerId() {
        return borrowerId;
    }

    public void setBorrowerId(String borrowerId) {
        this.borrowerId = borrowerId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
     * Sums amount over this borrower's bills of kind borrow or lend. SQLite's total() gives 0.0
     * when no bill matches; bills of 100 and 50 give 150.0.
     */
    public double getBorrow() {
        double total = 0d;
        DatabaseHelper helper = new DatabaseHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        String sql = "SELECT total(amount) FROM jzb_bills WHERE  borrower_id=? and (" + "kind='borrow' or kind='lend' );";

        Cursor cursor = db.rawQuery(sql, new String[]{this.borrowerId});
        // The aggregate always yields exactly one row, so the loop body runs once.
        while (cursor.moveToNext()) {
            total = cursor.getDouble(0);
        }
        cursor.close();
        db.close();
        helper.close();
        return total;
    }

    /**
     * Same steps as getBorrow, counting only repayin and repayout bills.
     */
    public double getRepay() {
        double total = 0d;
        DatabaseHelper helper = new DatabaseHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        String sql = "SELECT total(amount) FROM jzb_bills WHERE  borrower_id=? and (" + "kind='repayin' or kind='repayout' );";

        Cursor cursor = db.rawQuery(sql, new String[]{this.borrowerId});
        while (cursor.moveToNext()) {
            total = cursor.getDouble(0);
        }
        cursor.close();
        db.close();
        helper.close();
        return total;
    }

    /**
     * Sums every bill of this borrower regardless of kind, so it covers the rows of both getBorrow
     * and getRepay.
     */
    public double getBalance() {
        double total = 0d;
        DatabaseHelper helper = new DatabaseHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        String sql = "SELECT total(amount) FROM jzb_bills WHERE  borrower_id=? ;";
        Cursor cursor = db.rawQuery(sql, new String[]{this.borrowerId});
        while (cursor.moveToNext()) {
            total = cursor.getDouble(0);
        }
        cursor.close();
        db.close();
        helper.close();
        return total;
    }

    /**
     * Passes the id through escSQL, which doubles single quotes, inside the condition text, and
     * reports whether Bill.getByCondition returns any bill.
     */
    public Boolean hasBills(Context context) {
        List<Bill> bills = Bill.getByCondition(context, " borrower_id='" + escSQL(this.borrowerId) + "' ", 1);
        return bills.size() > 0 ? true : false;
    }

    /**
     * Static list shared by all callers; null means not loaded yet. The same list object is handed
     * out until clear runs.
     */
    static List<Borrower> cache;

    public static void clear() {
        cache = null;
    }

    /**
     * Looks for a borrower with the same name other than the one being edited. With a cached
     * borrower A named Tom: (Tom, null) gives true, (Tom, A) gives false, and (Tom, B) gives true.
     * Names are compared case-sensitively.
     */
    public static Boolean existByName(Context context, String name, String borrowerId) {
        List<Borrower> list = getAll(context);
        for (Borrower borrower : list) {
            if (borrower.getName().equals(name)) {
                if (borrowerId == null || borrowerId.length() == 0) {
                    return true;
                } else if (!borrower.getBorrowerId().equals(borrowerId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Scans the cache linearly and returns the cached object itself, or null when no id matches.
     */
    public static Borrower getById(Context context, String id) {
        List<Borrower> list = getAll(context);
        for (Borrower b : list) {
            if (b.getBorrowerId().equals(id)) {
                return b;
            }
        }
        return null;
    }

    /**
     * Queries only when the cache is null and reads rows in sort order; later calls return the
     * same list without touching the database.
     */
    public static List<Borrower> getAll(Context context) {
        if (cache == null) {
            List<Borrower> data = new ArrayList<Borrower>();
            DatabaseHelper helper = new DatabaseHelper(context);
            SQLiteDatabase db = helper.getReadableDatabase();
            String sql = "SELECT borrower_id,name,kind FROM jzb_borrowers ORDER BY sort;";
            Cursor cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                Borrower b = Borrower.convert(context, cursor);
                data.add(b);
            }
            cursor.close();
            db.close();
            helper.close();
            cache = data;
        }
        return cache;
    }

    /**
     * Copies only borrower_id and name from the current cursor row; description and sort keep
     * their defaults of null and 0.
     */
    static Borrower convert(Context context, Cursor cursor) {
        Borrower b = new Borrower(context);
        b.setBorrowerId(cursor.getString(cursor.getColumnIndex("borrower_id")));
        b.setName(cursor.getString(cursor.getColumnIndex("name")));
        return b;
    }

    /**
     * Inserts a fresh random UUID as the id and an empty string in place of a null name. The new
     * id is not copied into this object.
     */
    public void create() {
        DatabaseHelper helper = new DatabaseHelper(this.context);
        SQLiteDatabase db = helper.getReadableDatabase();
        UUID id = UUID.randomUUID();
        String sql = "insert into jzb_borrowers(borrower_id,name) values (?,?)";
        db.execSQL(sql, new Object[]{id.toString(), this.name == null ? "" : this.name});
        db.close();
        helper.close();
        clear();
    }

    /**
     * Deletes only the borrower row; bills that carry this id stay in jzb_bills, so callers can
     * check hasBills first.
     */
    public void remove() {
        DatabaseHelper helper = new DatabaseHelper(this.context);
        SQLiteDatabase db = helper.getReadableDatabase();
        String sql = "DELETE FROM jzb_borrowers where borrower_id=?";
        db.execSQL(sql, new Object[]{this.borrowerId});
        db.close();
        helper.close();
        clear();
    }

    /**
     * Writes back only the name, as an empty string when null, then clears the cache so later
     * lookups see the change.
     */
    public void update() {
        DatabaseHelper helper = new DatabaseHelper(this.context);
        SQLiteDatabase db = helper.getReadableDatabase();

        String sql = "UPDATE jzb_borrowers SET name = ? WHERE borrower_id= ?";
        db.execSQL(sql, new Object[]{this.name == null ? "" : this.name, this.borrowerId});
        db.close();
        helper.close();

        clear();
    }
}
