package tw.com.ralvavel.its.android.event.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * TABLE_NAME: Information
 */
public class _InformationSql {
    // table and field names
    private final static String _ID  = "_id";
    private final static String TABLE_NAME = "Information";
    private final static String FieldType  = "FieldType";
    private final static String FieldName = "FieldName";
    private final static String FieldCont = "FieldCont";
    private Context mCtx = null;
    private final static String DATABASE_NAME = "HeadacheDiary.db";
    /**
     * _id is an INTEGER PRIMARY KEY, so it is the SQLite rowid itself. append() supplies it
     * explicitly, so an id that is already present makes the insert fail.
     */
    private final static String CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME
                    + " (" + _ID + " INTEGER PRIMARY KEY,"
                    + FieldType + " TEXT,"
                    + FieldName + " TEXT,"
                    + FieldCont + " TEXT)";

    public SQLiteDatabase db = null; // Database object for the application

    /**
     * Constructor - takes the context to allow the database to be opened/created
     *
     * @param ctx the Context within which to work
     */
    public _InformationSql(Context ctx)
    {
        this.mCtx = ctx;
    }

    /**
     * Open or create the database and try to create the table. A failure to
     * create the table (e.g. because it already exists) is ignored.
     *
     * @throws SQLException
     *             if the database could not be opened
     */
    public void open() throws SQLException
    {
        db = mCtx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE,
                null);
        try {
            // The statement has no IF NOT EXISTS, so it throws on every open after the first. The
            // catch lets open() go on with the existing table.
            db.execSQL(CREATE_TABLE);
        }catch (Exception ex){
            ex.getStackTrace();
        }
        }

        /**
        * close return type: void
        */
        public void close()
        {
            // Requires a successful open(); db stays null until then.
            db.close();
        }


    public Cursor getAll()
    {
        String where = null;
        // Returns every row with no ordering. The caller owns the cursor and must close it.
        Cursor c = db.query(TABLE_NAME, new String[] { _ID, FieldType,
                FieldName, FieldCont }, where, null, null, null, null, null);
        return c;
    }

    /**
     * get return type: android.database.Cursor
     *
     * @param rowId
     * @return
     * @throws SQLException
     */
    public Cursor get(long rowId) throws SQLException
    {
        // rowId is a long, so the clause is a plain number, e.g. rowId 42 gives "_id=42".
        String where =_ID + "=" + rowId;
        Cursor mCursor =
                db.query(TABLE_NAME, new String[] { _ID, FieldType,
                                FieldName,FieldCont }, where,
                        null, null, null, null, null);
        if (mCursor != null) {
            // On an empty result this returns false and the cursor has no current row, so callers
            // must check getCount() before reading columns.
            mCursor.moveToFirst();
        }
        return mCursor;
    }


    /**
     * append return type: long
     */
    public long append(long rowId,String fieldType,String fieldName  ,String fieldCont)
    {
        ContentValues uValues = new ContentValues();
        uValues.put(_ID, rowId);
        uValues.put(FieldType, fieldType);
        uValues.put(FieldName, fieldName);
        uValues.put(FieldCont, fieldCont);
        // Returns the new row id, or -1 when the insert fails, for example on a duplicate _id.
        return db.insert(TABLE_NAME, null, uValues);
    }

    /**
     * delete return type: boolean
     *
     * @param rowId
     * @return
     */
    public boolean delete(long rowId)
    {
        String where = _ID + "=" +rowId ;
        // True only when at least one row was removed.
        return db.delete(TABLE_NAME, where, null) > 0;
    }

    /**
     * update return type: boolean
     *
     * @param rowId
     * @return
     */
    public boolean update(long rowId, String fieldType,String fieldName  ,String fieldCont)
    {
        ContentValues uValues = new ContentValues();
        // _id is written back with the same value, so the key never changes.
        uValues.put(_ID, rowId);
        uValues.put(FieldType, fieldType);
        uValues.put(FieldName, fieldName);
        uValues.put(FieldCont, fieldCont);

        String where = _ID + "=" +rowId ;
        // False when no row has this id; nothing is inserted in that case.
        return db.update(TABLE_NAME, uValues, where, null) > 0;
    }

}
