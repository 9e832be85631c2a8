/*
 * Persists download tasks in an SQLite table, keyed by a user id string, through the platform
 * SQLiteOpenHelper. SetApplicationContext must be called before the no-argument constructor, which
 * reads the static context to open the "file_downloader" database at version 1; onCreate creates
 * the downloadinfo table on first open. Tasks are written by InsertTask, by InsertTasks inside one
 * transaction, or rewritten by UpdateTask. LoadAllTaskInfo reads them back in addTime order and
 * rebuilds each TKDownloadTask, decoding its user object as a TKAppInfo.
 */
package com.le4.download.newdownload;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

public class TKDownloadDB extends SQLiteOpenHelper {
    /**
     * Static so that the no-argument constructor can reach it; every instance shares it.
     */
    private static Context _context;
    public final static String DownloadInfoTableName = "downloadinfo";

    public static void SetApplicationContext(Context context){
        _context = context;
    }

    public TKDownloadDB(){
        super(_context, "file_downloader", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is an internal autoincrement row key, while taskID holds the task's own id as text.
        // Lengths, state and addTime are stored as integers, and userObject as text from
        // TKSerializeToString.
        String createTableSql = "CREATE TABLE IF NOT EXISTS "+DownloadInfoTableName+" (id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL ," +
                "userID VARCHAR(20), taskID VARCHAR(40), url VARCHAR(200), savePath VARCHAR(200), totalLength INTEGER, completedLength INTEGER," +
                "state INTEGER,addTime INTEGER,userObject TEXT)";
        db.execSQL(createTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    ////////////////////////////////////////////////////////////////////////

    public void RemoveAllTaskInfo(String userID){
        SQLiteDatabase db = getWritableDatabase();
        // Deletes every row for this user, whatever its taskID.
        db.delete(DownloadInfoTableName, "userID = ? ",new String[]{userID} );
    }

    public void RemoveTaskInfo(Object id, String userID){

        SQLiteDatabase db = getWritableDatabase();
        // The id is matched through its toString, the same form the insert paths store.
        db.delete(DownloadInfoTableName, "userID = ? AND taskID = ? ",new String[]{userID, id.toString()} );
    }

    public void InsertTask(TKDownloadTask task, String userID){
        // These reads sit outside the try below, so a null user object throws straight to the
        // caller.
        String taskID = task.Id.toString();
        String url = task.getUrl();
        String savePath = task.getSavePath();
        long totalLength = task.getTotalSize();
        long completedLength = task.getCompletedSize();
        TKDownloadTaskState state = task.getState();
        long addTime = task.addTime;
        String userObject = task.getUserObject().TKSerializeToString();

        ContentValues insertValue = new ContentValues();
        insertValue.put("userID", userID);
        insertValue.put("taskID", taskID);
        insertValue.put("url", url);
        insertValue.put("savePath", savePath);
        insertValue.put("totalLength", totalLength);
        insertValue.put("completedLength", completedLength);
        // State is stored as its value(); loading maps it back with TKDownloadTaskState.valueOf.
        insertValue.put("state", state.value());
        insertValue.put("addTime", addTime);
        insertValue.put("userObject", userObject);


        // Only opening and inserting are guarded: any exception there is discarded and the method
        // returns normally. The table has no unique constraint on taskID, so inserting the same
        // task twice stores two rows.
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.insert(DownloadInfoTableName,null,insertValue);
        }
        catch (Exception e){
        }
    }

    public void InsertTasks(ArrayList<TKDownloadTask> tasks, String userID){
        // An empty list returns before the database is opened or a transaction is begun.
        if(tasks.size()==0) return;

        SQLiteDatabase db = getWritableDatabase();
        String sql = "insert into "+DownloadInfoTableName+"(userID,taskID,url,savePath,totalLength,completedLength,state,addTime,userObject)" +
                " " +
                " values(?,?,?,?,?,?,?,?,?)";

        SQLiteStatement statement = db.compileStatement(sql);

        // One transaction for all rows, reusing one compiled statement with rebinding per task;
        // any exception skips setTransactionSuccessful, so the finally rolls the transaction back
        // and closes the statement.
        db.beginTransaction();
        try {
        for(TKDownloadTask task : tasks){
            // Parameter indexes 1 to 9 follow the column list in sql. bindString throws on a null
            // value, which skips setTransactionSuccessful and rolls back every row of this call.
            statement.bindString(1, userID);
            statement.bindString(2, task.Id.toString());
            statement.bindString(3, task.getUrl());
            statement.bindString(4, task.getSavePath());
            statement.bindLong(5, task.getTotalSize());
            statement.bindLong(6, task.getCompletedSize());
            statement.bindLong(7, task.getState().value());
            statement.bindLong(8, task.addTime);
            statement.bindString(9, task.getUserObject().TKSerializeToString());

            statement.executeInsert();
        }
        db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            statement.close();
        }
    }

    /**
     * Rewrites every column except userID and taskID.
     */
    public void UpdateTask(TKDownloadTask task){
        String taskID = task.Id.toString();
        String url = task.getUrl();
        String savePath = task.getSavePath();
        long totalLength = task.getTotalSize();
        long completedLength = task.getCompletedSize();
        TKDownloadTaskState state = task.getState();
        long addTime = task.addTime;
        String userObject = task.getUserObject().TKSerializeToString();

        ContentValues insertValue = new ContentValues();
        insertValue.put("url", url);
        insertValue.put("savePath", savePath);
        insertValue.put("totalLength", totalLength);
        insertValue.put("completedLength", completedLength);
        insertValue.put("state", state.value());
        insertValue.put("addTime", addTime);
        insertValue.put("userObject", userObject);

        try{
            SQLiteDatabase db = getWritableDatabase();
            // Matches on taskID alone, so rows with this taskID under any userID are all updated,
            // and a taskID with no row changes nothing.
            db.update(DownloadInfoTableName,
                    insertValue
                    ,"taskID = ?",new String[]{ taskID });
        }
        catch (Exception e){
        }
    }

    /**
     * Rows come back with the oldest addTime first.
     */
    public ArrayList<TKDownloadTask> LoadAllTaskInfo(String userID){
        SQLiteDatabase db = getWritableDatabase();
        ArrayList<TKDownloadTask> tasks = new ArrayList<>();

        // An exception during the query or while decoding a row stops loading; the tasks decoded
        // before it are still returned.
        try {
            Cursor cursor = db.rawQuery("SELECT * from "+DownloadInfoTableName+" WHERE userID = ? order by addTime asc",
                    new String[]{userID});
            while(cursor.moveToNext()){
                TKDownloadTask task = TKDownloadTaskFromDBContent(cursor);
                tasks.add(task);
            }
            cursor.close();
        }
        catch (Exception e){
        }

        return tasks;
    }

    private TKDownloadTask TKDownloadTaskFromDBContent(Cursor cursor) {
        String id = cursor.getString(cursor.getColumnIndex("taskID"));
        String url = cursor.getString(cursor.getColumnIndex("url"));
        String savePath = cursor.getString(cursor.getColumnIndex("savePath"));
        long totalLength = cursor.getLong(cursor.getColumnIndex("totalLength"));
        long completedLength = cursor.getLong(cursor.getColumnIndex("completedLength"));
        TKDownloadTaskState state = TKDownloadTaskState.valueOf(cursor.getInt(cursor.getColumnIndex("state")));
        long addTime = cursor.getLong(cursor.getColumnIndex("addTime"));
        String userObjectStr = cursor.getString(cursor.getColumnIndex("userObject"));
        TKSerializableObject userObject = DecodeSavedUserObject(userObjectStr);

        // addTime and state are not constructor arguments, so the chained setters restore the
        // saved values and return the task.
        return new TKDownloadTask(id, url, savePath,  totalLength, completedLength,userObject)
                .setRawAddTime(addTime)
                .setRawState(state)
                ;
    }

    /**
     * Always decodes as TKAppInfo, whatever object was saved. A value with fewer than five
     * comma-separated fields makes TKSerializeDecode throw, and LoadAllTaskInfo catches that.
     */
    public static TKSerializableObject DecodeSavedUserObject(String value){
        TKAppInfo app = new TKAppInfo();
        app.TKSerializeDecode(value);

        return app;
    }
}
