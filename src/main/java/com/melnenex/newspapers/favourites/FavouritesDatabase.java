/*
 * Stores user favourites in a single SQLite table, favourites, keyed by a caller-supplied favID
 * with name, link and type text columns. SQLiteOpenHelper creates the table the first time the
 * database is opened, and the insert, read and count methods each open their own database handle.
 * The table does not generate ids; getHighestId reports the largest stored one.
 * addFavouriteIfAbsent refuses an entry whose name and type already appear.
 */
package com.melnenex.newspapers.favourites;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class FavouritesDatabase extends SQLiteOpenHelper {

    public FavouritesDatabase(Context context) {
        super(context, "favouritesDB", null,1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        String CREATE_SITES_TABLE = "CREATE TABLE IF NOT EXISTS favourites(favID INTEGER (10) PRIMARY KEY, favName TEXT, favLink TEXT, favType TEXT)";
        sqLiteDatabase.execSQL(CREATE_SITES_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Any version change drops the table and every saved favourite before recreating it.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS favourites");
        onCreate(sqLiteDatabase);
    }

    public final List<Favourite> getFavourites(){
        List<Favourite> list = new ArrayList<>();

        String selectQuery = "SELECT  * FROM favourites ORDER BY favID DESC" ;

        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                // Column indexes 0 to 3 follow the CREATE TABLE order of id, name, link and type,
                // since the query selects *.
                Favourite favourite = new Favourite(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3));

                // Adding favourite to list
                list.add(favourite);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    public final void addFavourite(Favourite favourite) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("favID", favourite.id);
        values.put("favName", favourite.name);
        values.put("favLink", favourite.link);
        values.put("favType", favourite.type);
        db.insert( "favourites", null, values);
        db.close();
    }

    public final int getCount() {
        int count;
        String countQuery = "SELECT  * FROM favourites";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        // The count is the number of rows the full SELECT returns, so with three stored favourites
        // this gives 3.
        count = cursor.getCount();
        cursor.close();
        return count;

    }

    public final int getHighestId() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT MAX(favID) FROM favourites", null);
        // MAX on an empty table still returns one row holding NULL, so moveToFirst succeeds there;
        // the 0 fallback applies only if no row comes back.
        int highestId = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        cursor.close();
        return highestId;
    }

    public final boolean addFavouriteIfAbsent(Favourite favourite){

        SQLiteDatabase db = this.getReadableDatabase();

        // Duplicates are matched on name and type only, so two entries with the same name and type
        // but different links still count as one.
        Cursor cursor = db.rawQuery("SELECT COUNT (*) FROM favourites WHERE favName=? AND favType=?", new String[]{favourite.name, favourite.type});

        int count = 0;

        if (cursor != null && cursor.getCount() > 0){
            cursor.moveToFirst();
            count = cursor.getInt(0);
        }
        assert cursor != null;
        cursor.close();

        db.close();

        // False means a row with the same name and type already exists, or the insert wrote nothing.
        if (count > 0)
            return false;
        else {
            // A fresh writable handle is opened because the read handle was closed above.
            SQLiteDatabase db1 = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("favID", favourite.id);
            values.put("favName", favourite.name);
            values.put("favLink", favourite.link);
            values.put("favType", favourite.type);
            // insert returns -1 when nothing was written, e.g. for an id already taken.
            long row = db1.insert("favourites", null, values);
            db1.close();
            return row != -1;
        }
    }
}
