/*
 * Ships a prebuilt SQLite database as an app asset, copies it into the app's database directory
 * and opens it read-write. prepareDatabase copies only when a stored preference flag differs from
 * 70. Before copying it calls getReadableDatabase and close, so the helper creates the database
 * file, which the copy then overwrites. openDatabaseFile should follow prepareDatabase so that the
 * copied file is the one opened, and close releases both that handle and the helper's own.
 */
package tw.alvenor.free.farmers.calendar;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import prefs.PrefsHelper;

public class DatabaseHelper extends SQLiteOpenHelper
{

    /**
     * Static and filled in by the constructor; copyDatabaseFromAssets and openDatabaseFile both
     * read it, so a helper must be constructed before either runs.
     */
    private static String databasePath = "";
    private static String databaseName = "farmerscalendar.mpg";
    private SQLiteDatabase database;
    static SQLiteDatabase sharedDatabase;
    private final Context context;

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }


    public DatabaseHelper(Context context) {

        super(context, databaseName, null, 1);
        DatabaseHelper.databasePath = context.getDatabasePath(
                DatabaseHelper.databaseName).getPath();
        this.context = context;

    }


    /**
     * Copies the database from the assets folder to the database path in the
     * system folder, from where it can be accessed and handled.
     * This is done by transferring byte stream.
     * */
    private void copyDatabaseFromAssets() throws IOException{
        InputStream myInput = this.context.getAssets().open(DatabaseHelper.databaseName);
        OutputStream myOutput = new FileOutputStream(DatabaseHelper.databasePath);
        byte[] buffer = new byte[1024];
        int length;
        // Copies in 1024-byte chunks until read returns -1 at end of stream.
        while ((length = myInput.read(buffer)) > 0){
            myOutput.write(buffer, 0, length);
        }
        myOutput.flush();
        // The streams are closed only on success; an exception from read or write leaves both
        // open.
        myOutput.close();
        myInput.close();
    }

    public void prepareDatabase() throws IOException {

        SharedPreferences preferences = PrefsHelper.getPreferences(this.context.getApplicationContext());
        SharedPreferences.Editor editor = preferences.edit();
        int updateFlg = preferences.getInt("updateflg", 0);
        // Any stored value other than 70, including the default 0 on a first run, triggers a fresh
        // copy; once the copy succeeds the flag stays 70 and later calls skip it.
        if(updateFlg!=70) {
            this.getReadableDatabase();
            this.close();
            try{
                // The flag is committed before copying, so if the copy fails the catch resets it
                // to 0 and the next call tries again.
                editor.putInt("updateflg", 70);
                editor.commit();
                this.copyDatabaseFromAssets();
            }catch(IOException e){
                editor.putInt("updateflg", 0);
                editor.commit();
                // The IOException becomes an Error, so a caller catching IOException from
                // prepareDatabase never sees a failed copy that way.
                throw new Error("Error copying database");
            }
        }
    }

    public void openDatabaseFile()
    {
        this.database = SQLiteDatabase.openDatabase(DatabaseHelper.databasePath, null, SQLiteDatabase.OPEN_READWRITE);
    }

    @Override
    public synchronized void close(){
        // database stays null until openDatabaseFile runs, so the check lets close work before
        // that.
        if(this.database != null)
            this.database.close();
        super.close();
    }

};
