/*
 * Stores remembered login accounts in one SQLite table with an id plus user name, password,
 * customer code and login type text columns. Any change of database version drops and recreates
 * the table, losing saved rows. Each method opens the database through the helper. Add and delete
 * close it afterwards, while the others leave it open.
 */
package com.valnoria.nebi.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {

    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 3;

    // Database Name
    private static final String DATABASE_NAME = "geneloto_b2b";

    // username table name
    private static final String TABLE_USERNAME = "username";

    // username Table Columns names
    private static final String KEY_ID = "id";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_PASSWORD = "password";
    /**
     * The CustomerCode value is kept in a column named usercode.
     */
    private static final String KEY_CUSTOMERCODE = "usercode";
    private static final String KEY_LOGINTYPE = "logintype";
   

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column order here fixes the cursor indexes 0 to 4 read in getAllUserNames.
        String CREATE_USERNAME_TABLE = "CREATE TABLE " + TABLE_USERNAME + "("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_USERNAME + " TEXT, "
                + KEY_PASSWORD + " TEXT, " + KEY_CUSTOMERCODE + " TEXT, "
                + KEY_LOGINTYPE + " TEXT);";
        db.execSQL(CREATE_USERNAME_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USERNAME);
        // Create tables again
        onCreate(db);
    }

    // Adding new user name
    public void addUserNames(UserName userName) {
        // The id is left out so AUTOINCREMENT assigns it, and the passed object's Id field is not
        // set from the new row.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_USERNAME, userName.UserName);
        values.put(KEY_PASSWORD, userName.Password);
        values.put(KEY_CUSTOMERCODE, userName.CustomerCode);
        values.put(KEY_LOGINTYPE, userName.LoginType);
        

        // Inserting Row
        db.insert(TABLE_USERNAME, null, values);
        db.close(); // Closing database connection
    }

    // Getting All UserNames
    public List<UserName> getAllUserNames() {
        // Rows are read without ORDER BY, and callers treat index 0 as the account to keep.
        List<UserName> userNameList = new ArrayList<UserName>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_USERNAME;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
            	UserName userName = new UserName();
            	// Column 0 is the integer id. It is read as text and parsed back to an int.
            	userName.Id = Integer.parseInt(cursor.getString(0));
            	userName.UserName = cursor.getString(1);
            	userName.Password = cursor.getString(2);
            	userName.CustomerCode =cursor.getString(3);
            	userName.LoginType = cursor.getString(4);
            	                
                // Adding user name to list
                userNameList.add(userName);
            } while (cursor.moveToNext());
        }
        cursor.close();

        // return user name list
        return userNameList;
    }

    // Updating single user name
    public int updateUserName(UserName userName) {
        // Matches the row by userName.Id, so the object should come from getAllUserNames. Returns
        // the number of rows changed, which is 0 if that id no longer exists.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        
        values.put(KEY_USERNAME, userName.UserName);
        values.put(KEY_PASSWORD, userName.Password);
        values.put(KEY_CUSTOMERCODE, userName.CustomerCode);
        values.put(KEY_LOGINTYPE, userName.LoginType);
        
        
        // updating row
        return db.update(TABLE_USERNAME, values, KEY_ID + " = ?", new String[]{String.valueOf(userName.Id)});
    }

    // Deleting single user name
    public void deleteUserName(UserName userName) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes by id only, so the other fields of the passed object are ignored.
        db.delete(TABLE_USERNAME, KEY_ID + " = ?", new String[]{String.valueOf(userName.Id)});
        db.close();
    }

    // Getting user names count
    public int getUserNameCount() {
        // Counts by loading every row and taking the cursor size.
        String countQuery = "SELECT  * FROM " + TABLE_USERNAME;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
 
        // return count
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
   
}
