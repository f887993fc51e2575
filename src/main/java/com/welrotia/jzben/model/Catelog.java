/*
 * Models a category stored in jzb_catelogs, each tagged with a kind, and derives counts, sums and
 * shares for it from jzb_bills. The whole table is cached in a static list read in kind-then-sort
 * order. getById, getByKind and existByName scan that list; create, remove and update write one
 * row and call clear to force a reload. The statistic methods run a query on every call, each
 * opening and closing its own helper.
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

public class Catelog extends Model {
    /**
     * Context used by this instance's queries and writes; categories built by getAll keep the
     * context that loaded the cache.
     */
    Context context;

    public Catelog(Context context) {
        this.context = context;
    }

    private String catelogId;
    private String name;
    private String kind;
    private String description;
    private int sort;

    /**
     * Resolves through the catelog_kind resource arrays, paired by index in Model; a value with no
     * match yields an empty string.
     */
    public static String getKindTextByValue(Context context, String kind) {
        Resources res = context.getResources();
        String[] texts = res.getStringArray(R.array.catelog_kind_texts), values = res.getStringArray(R.array.catelog_kind_values);
        return getKindTextByValue(texts, values, kind);
    }

    public static String getKindValueByText(Context context, String kind) {
        Resources res = context.getResources();
        String[] texts = res.getStringArray(R.array.catelog_kind_texts), values = res.getStringArray(R.array.catelog_kind_values);
        return getKindValueByText(texts, values, kind);
    }

    /**
     * Gives the value's position in catelog_kind_values, or -1 when it is absent.
     */
    public static int getKindIndexByValue(Context context, String kind) {
        String[] values = context.getResources().getStringArray(R.array.catelog_kind_values);
        return getKindIndexByValue(values, kind);
    }

    public String getCatelogId() {
        return catelogId;
    }

    public void setCatelogId(String catelogId) {
        this.catelogId = catelogId;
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
     * Counts the bills that reference this category; with none, count(*) still returns one row
     * holding 0.
     */
    public int getFrequency() {
        int frequency = 0;
        DatabaseHelper helper = new DatabaseHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        String sql = "SELECT count(*) FROM jzb_bills WHERE  catelog_id=?;";
        Cursor cursor = db.rawQuery(sql, new String[]{this.catelogId});
        while (cursor.moveToNext()) {
            frequency = cursor.getInt(0);
        }
        cursor.close();
        db.close();
        helper.close();
        return frequency;
    }

    /**
     * Sums amount over this category's bills; total() returns 0.0 rather than NULL when none
     * exist.
     */
    public double getTotal() {
        double total = 0d;
        DatabaseHelper helper = new DatabaseHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        String sql = "SELECT total(amount) FROM jzb_bills WHERE  catelog_id=?;";
        Cursor cursor = db.rawQuery(sql, new String[]{this.catelogId});
        while (cursor.moveToNext()) {
            total = cursor.getDouble(0);
        }
        cursor.close();
        db.close();
        helper.close();
        return total;
    }

    /**
     * Returns this category's share of all bills whose kind equals this category's kind. For
     * example, a category total of 30 within a kind total of 120 gives 0.25.
     */
    public double getPercent() {
        double total = 0d, catelogTotal = 0d;
        DatabaseHelper helper = new DatabaseHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        String sql = "SELECT total(amount) FROM jzb_bills where kind=?;";
        Cursor cursor = db.rawQuery(sql, new String[]{this.kind});
        while (cursor.moveToNext()) {
            catelogTotal = cursor.getDouble(0);
        }
        cursor.close();
        db.close();
        helper.close();
        // When the kind total is 0, the method returns 0 instead of dividing, which would give
        // Infinity or NaN for doubles.
        if (catelogTotal != 0) {
            // getTotal opens a separate connection after this one has been closed.
            total = this.getTotal() / catelogTotal;
        }
        return total;
    }

    /**
     * Puts the id, quote-escaped by escSQL, into a condition string and reports whether
     * Bill.getByCondition returns any bill.
     */
    public Boolean hasBills(Context context) {
        List<Bill> bills = Bill.getByCondition(context, " catelog_id='" + escSQL(this.catelogId) + "' ", 1);
        return bills.size() > 0 ? true : false;
    }

    /**
     * Static list shared by all callers; null means not loaded yet. The same list object is
     * returned until clear runs.
     */
    static List<Catelog> cache;

    public static void clear() {
        cache = null;
    }

    /**
     * A clash needs both name and kind to match, so one name may appear under different kinds.
     * With cached C named Food: (Food, null) gives true, (Food, C) gives false, and (Food, D)
     * gives true.
     */
    public static Boolean existByName(Context context, String name, String catelogId, String kind) {
        List<Catelog> list = getAll(context);
        for (Catelog catelog : list) {
            if (catelog.getName().equals(name) && catelog.getKind().equals(kind)) {
                if (catelogId == null || catelogId.length() == 0) {
                    return true;
                } else if (!catelog.getCatelogId().equals(catelogId)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static Catelog getById(Context context, String id) {
        List<Catelog> list = getAll(context);
        for (Catelog b : list) {
            if (b.getCatelogId().equals(id)) {
                return b;
            }
        }
        return null;
    }

    /**
     * Builds a new list on each call that keeps the cache's sort order; its elements are the
     * cached objects themselves.
     */
    public static List<Catelog> getByKind(Context context, String kind) {
        List<Catelog> data = new ArrayList<>();

        for (Catelog catelog : getAll(context)) {
            if (catelog.getKind().equals(kind)) {
                data.add(catelog);
            }
        }

        return data;
    }

    /**
     * Queries only when the cache is null, ordering by kind and then sort; later calls return the
     * same list.
     */
    public static List<Catelog> getAll(Context context) {
        if (cache == null) {
            List<Catelog> data = new ArrayList<Catelog>();
            DatabaseHelper helper = new DatabaseHelper(context);
            SQLiteDatabase db = helper.getReadableDatabase();
            String sql = "SELECT catelog_id,name,kind FROM jzb_catelogs ORDER BY kind, sort;";
            Cursor cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                Catelog b = Catelog.convert(context, cursor);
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
     * Copies catelog_id, name and kind from the current row; description and sort keep their
     * defaults of null and 0.
     */
    static Catelog convert(Context context, Cursor cursor) {
        Catelog b = new Catelog(context);
        b.setCatelogId(cursor.getString(cursor.getColumnIndex("catelog_id")));
        b.setName(cursor.getString(cursor.getColumnIndex("name")));
        b.setKind(cursor.getString(cursor.getColumnIndex("kind")));
        return b;
    }

    /**
     * Inserts a fresh random UUID as the id, an empty string in place of a null name, and the kind
     * as given. The new id is not copied into this object.
     */
    public void create() {
        DatabaseHelper helper = new DatabaseHelper(this.context);
        SQLiteDatabase db = helper.getReadableDatabase();
        UUID id = UUID.randomUUID();
        String sql = "insert into jzb_catelogs(catelog_id,name,kind) values (?,?,?)";
        db.execSQL(sql, new Object[]{id.toString(), this.name == null ? "" : this.name, this.kind});
        db.close();
        helper.close();
        clear();
    }

    /**
     * Deletes only the category row; bills that reference it stay in jzb_bills, so callers can
     * check hasBills first.
     */
    public void remove() {
        DatabaseHelper helper = new DatabaseHelper(this.context);
        SQLiteDatabase db = helper.getReadableDatabase();
        String sql = "DELETE FROM jzb_catelogs where catelog_id=?";
        db.execSQL(sql, new Object[]{this.catelogId});
        db.close();
        helper.close();
        clear();
    }

    /**
     * Writes back the name (empty when null) and the kind, then clears the cache so lookups see
     * the change.
     */
    public void update() {
        DatabaseHelper helper = new DatabaseHelper(this.context);
        SQLiteDatabase db = helper.getReadableDatabase();

        String sql = "UPDATE jzb_catelogs SET name = ?,kind=? WHERE catelog_id= ?";
        db.execSQL(sql, new Object[]{this.name == null ? "" : this.name, this.kind, this.catelogId});
        db.close();
        helper.close();

        clear();
    }
}
