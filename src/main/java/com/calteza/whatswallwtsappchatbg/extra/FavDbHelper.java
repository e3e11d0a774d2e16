/*
 * Stores favourite file paths in a single SQLite table, fav, in the database "MyDb" at version 1.
 * Each public method opens the writable database, runs one insert, delete or query, and closes it
 * again, using the database field only as a temporary. Nothing makes path unique, so the same path
 * can be added more than once; removeFavorite deletes every matching row, and findFavoriteId
 * returns the id of the first row the query yields.
 */
package com.calteza.whatswallwtsappchatbg.extra;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class FavDbHelper extends SQLiteOpenHelper {

    private SQLiteDatabase database;

    public FavDbHelper(Context context) {
        super(context,"MyDb", null,1);

    }

    public void removeFavorite(String path)
    {
        database = getWritableDatabase();
        database.delete("fav", "path=?", new String[]{path});
        database.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created; SQLite assigns id itself.
        db.execSQL("create table fav (id integer primary key autoincrement, path text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public int addFavorite(String path)
    {
        database = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("path", path);
        // insert returns the new row id, or -1 on failure, narrowed here to int.
        int id = (int) database.insert("fav", null, contentValues);
        database.close();
        return id;
    }

    public ArrayList<String> getFavorites()
    {
        database = getWritableDatabase();
        ArrayList<String> arrayList = new ArrayList<>();
        String selectQuery = "select * from fav";
        Cursor cursor = database.rawQuery(selectQuery, null);

        // moveToFirst is false on an empty table, leaving the list empty; otherwise the do-while
        // visits each row in the order SQLite returns them.
        if (cursor.moveToFirst())
        {
            do {
                arrayList.add(cursor.getString(cursor.getColumnIndex("path")));
            }while (cursor.moveToNext());
        }
        cursor.close();
        database.close();

        return arrayList;
    }

    public int findFavoriteId(String path)
    {
        // Stays -1 when no row has this path.
        int id = -1;
        database = getWritableDatabase();
        String selectQuery = "select * from fav where path=?";
        Cursor cursor = database.rawQuery(selectQuery, new String[]{path});

        if (cursor.moveToFirst())
        {
            id = cursor.getInt(cursor.getColumnIndex("id"));
        }
        cursor.close();
        database.close();

        return id;
    }
}
