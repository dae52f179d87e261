/*
 * Stores and loads images in a one-table SQLite database keyed by a text name. insetImage turns a
 * Drawable into PNG bytes and replaces any row with the same name, and getImage reads those bytes
 * back into an ImageHelper. The table is made when the database is first opened at version 1, and
 * onUpgrade does nothing.
 */
package tw.com.ralvavel.its.android.event.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;

import tw.com.ralvavel.its.android.event.domain.ImageHelper;
import tw.com.ralvavel.its.android.event.util.ShareUtils;

/**
 * Keeps images as PNG bytes under a name, such as the device's QR code under "QRCode".
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "Image.db";
    private static final String TABLE_NAME = "Image";

    public DatabaseHelper(Context context) {
        // Version 1; raising it would run the empty onUpgrade and leave the old table as it is.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // name is the primary key, so each name holds at most one image.
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (name TEXT PRIMARY KEY, image BLOB)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Never null; its bytes are null when nothing is kept under the key.
     */
    public ImageHelper getImage(String key) {
        ImageHelper helper = new ImageHelper();
        // The key is bound as a query argument, so any name works without quoting.
        Cursor cursor = getReadableDatabase().query(TABLE_NAME, new String[]{"image"}, "name = ?", new String[]{key}, null, null, null);
        // moveToFirst is false when no row matches, leaving the bytes null.
        if (cursor.moveToFirst())
            helper.setImageByteArray(cursor.getBlob(0));
        cursor.close();
        return helper;
    }

    public void insetImage(Drawable drawable, String key) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect.
        ShareUtils.drawableToBitmap(drawable).compress(Bitmap.CompressFormat.PNG, 100, out);
        ContentValues values = new ContentValues();
        values.put("name", key);
        values.put("image", out.toByteArray());
        // CONFLICT_REPLACE removes an existing row with the same name first, so saving again under
        // a key overwrites the old image.
        getWritableDatabase().insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
