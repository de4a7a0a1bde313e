/*
 * Keeps up to five remembered logins in the SQLite table garnetix_user_table_100, matched by
 * username. It reads back the password, the user type, and the most or least recent login. Every
 * method first re-fetches the database from GarnetixController into the shared db field, because
 * other methods close it and set db to null through closeDb. saveUser ties the pieces together: it
 * reads all usernames, then updates an existing row or inserts a new one, and at the limit it
 * first evicts the row with the oldest login_time.
 */
package com.garnetix.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.garnetix.engine.controller.GarnetixController;

public final class UserDao {
    private SQLiteDatabase db;

    static {
        String[] columns = new String[3];
        columns[0] = "username";
        columns[1] = "password";
        columns[2] = "issaved";
    }

    /**
     * Returns the new rowid from insert, the affected row count from updateUser, or -1 when the
     * database was unavailable below the limit or the insert failed. The database is closed before
     * returning.
     */
    public final long saveUser(String username, String pw,
                               String mgUserId, String displayName, String logintoken, String loginType,long loginTime, int pwSavedable) {
    	Logger.logDebug("保存或更新用户名密码");
        db = GarnetixController.getInstance().getDatabase();
        boolean exists = false;
        long result = -1;
        String[] oldNames = getAllUsernames();
        // With 5 names already stored, a new username evicts the oldest login before inserting,
        // while an existing username is updated in either case.
        int maxAccountAmount = 5;
        if (oldNames.length < maxAccountAmount) {
            for (int i = 0; i < oldNames.length; i++) {
                if (username.equals(oldNames[i])) {
                    exists = true;
                    break;
                }
            }
            if (exists) {
                result = updateUser(username, pw,
                        mgUserId, displayName,logintoken,loginType, loginTime);
            } else {
                if (db != null) {
                    ContentValues values = new ContentValues();
                    values.put("username", username);
                    values.put("password", pw);
                    values.put("userid", mgUserId);
                    values.put("displayname", displayName);
                    values.put("logintoken", logintoken);
                    values.put("usertype", loginType);
                    values.put("login_time", loginTime);
                    values.put("issaved", pwSavedable);
                    result = db.insert("garnetix_user_table_100",
                            null, values);
                }
            }
        } else {
            for (int i = 0; i < oldNames.length; i++) {
                if (username.equals(oldNames[i])) {
                    exists = true;
                    break;
                }
            }
            if (exists) {
                result = updateUser(username, pw,
                        mgUserId, displayName,logintoken,loginType, loginTime);
            } else {
                // Too many saved accounts: drop the one with the oldest login first
                deleteByUsername(getOldestUsername());
                // getOldestUsername closes db and sets it to null, and deleteByUsername then
                // fetches it again, so db is open once more for this insert.
                ContentValues values = new ContentValues();
                values.put("username", username);
                values.put("password", pw);
                values.put("userid", mgUserId);
                values.put("displayname", displayName);
                values.put("logintoken", logintoken);
                values.put("usertype", loginType);
                values.put("login_time", loginTime);
                values.put("issaved", pwSavedable);
                result = db.insert("garnetix_user_table_100",
                        null, values);
            }
        }
        // getAllUsernames leaves the database open, so this call closes it after an insert; after
        // updateUser it does nothing because db is already null.
        closeDb();
        return result;
    }

    /**
     * String.valueOf turns a null type into the text null, which matches only rows whose usertype
     * is that string. The database is left open and the deleted row count is returned.
     */
    public final long deleteByUserType(String loginType) {
    	Logger.logError("deleteType ====》》  删除");
        db = GarnetixController.getInstance().getDatabase();
        return db.delete("garnetix_user_table_100", "usertype = ?", new String[]{String.valueOf(loginType)});
    }

    public final long deleteByUsername(String username) {
        db = GarnetixController.getInstance().getDatabase();
        return db.delete("garnetix_user_table_100", "username = ?", new String[]{String.valueOf(username)});
    }

    /**
     * Overwrites every stored field except issaved for rows with this username, then closes the
     * database. Returns the number of rows changed, which is 0 when the name is absent.
     */
    private long updateUser(String username, String password,
                             String mgUserId, String displayName,String logintoken, String loginType, long loginTime) {
        db = GarnetixController.getInstance().getDatabase();
        ContentValues cv = new ContentValues();
        cv.put("username", username);
        cv.put("password", password);
        cv.put("userid", mgUserId);
        cv.put("login_time", loginTime);
        cv.put("userid", mgUserId);
        cv.put("displayname", displayName);
        cv.put("logintoken", logintoken);
        cv.put("usertype", loginType);
        long result = db.update("garnetix_user_table_100", cv, "username = ?",
                new String[]{String.valueOf(username)});
        closeDb();
        return result;
    }

    /**
     * Matches on userid rather than username, so username, password and issaved keep their values;
     * returns the affected row count.
     */
    public final long updateUserById(String mgUserId, String displayName, String logintoken, String loginType,
                                     long loginTime) {
        db = GarnetixController.getInstance().getDatabase();
        ContentValues cv = new ContentValues();
        cv.put("userid", mgUserId);
        cv.put("login_time", loginTime);
        cv.put("userid", mgUserId);
        cv.put("displayname", displayName);
        cv.put("logintoken", logintoken);
        cv.put("usertype", loginType);
        long result = db.update("garnetix_user_table_100", cv, "userid = ?",
                new String[]{String.valueOf(mgUserId)});
        closeDb();
        return result;
    }

    /**
     * Works in two passes: it first finds the largest login_time, starting from 0, then fetches a
     * row with exactly that time. For times 100, 300 and 200 it returns the username stored with
     * 300. With ties, the first row the query yields wins, and an empty table gives an empty
     * string.
     */
    public final String getLastLoginUsername() {
        db = GarnetixController.getInstance().getDatabase();
        Cursor cursor = db.query("garnetix_user_table_100", null, null, null, null, null, null);
        int amount = cursor.getCount();
        long loginTime = 0L;
        String lastLoginUsername = "";
        if (amount > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < amount; i++) {
                long currentTime = cursor.getLong(cursor
                        .getColumnIndex("login_time"));
                if (currentTime > loginTime) {
                    loginTime = currentTime;
                }
                cursor.moveToNext();
            }
        }
        cursor.close();
        String query = "select * from garnetix_user_table_100 where login_time = '" + loginTime + "'";
        cursor = db.rawQuery(query, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            lastLoginUsername = cursor.getString(cursor.getColumnIndex("username"));
        }
        cursor.close();
        closeDb();
        return lastLoginUsername;
    }
    
   
    /**
     * Mirrors getLastLoginUsername but takes the minimum, seeded with the current time, so only
     * rows with a login_time before now can be chosen. Returns an empty string when no row has the
     * resulting time.
     */
    private String getOldestUsername() {
        db = GarnetixController.getInstance().getDatabase();
        Cursor cursor = db.query("garnetix_user_table_100", null, null, null, null, null, null);
        int amount = cursor.getCount();
        long loginTime = System.currentTimeMillis();
        String oldestUsername = "";
        if (amount > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < amount; i++) {
                long currentTime = cursor.getLong(cursor
                        .getColumnIndex("login_time"));
                if (currentTime < loginTime) {
                    loginTime = currentTime;
                }
                cursor.moveToNext();
            }
        }
        cursor.close();
        String query = "select * from garnetix_user_table_100 where login_time = '" + loginTime + "'";
        cursor = db.rawQuery(query, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            oldestUsername = cursor.getString(cursor.getColumnIndex("username"));
        }
        cursor.close();
        closeDb();
        return oldestUsername;
    }
    
    
    /**
     * Returns the password of the first row for this username, or an empty string if there is
     * none, then closes the database.
     */
    public final String getPassword(String username) {
        db = GarnetixController.getInstance().getDatabase();
        String query = "select * from garnetix_user_table_100 where username = ?";
        String password = "";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(username)});
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            password = cursor.getString(cursor.getColumnIndex("password"));
        }
        cursor.close();
        closeDb();
        return password;
    }

    /**
     * Same lookup as getPassword but reads usertype, giving an empty string when the name is not
     * stored.
     */
    public final String getUserType(String username) {
        db = GarnetixController.getInstance().getDatabase();
        String query = "select * from garnetix_user_table_100 where username = ?";
        String userType = "";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(username)});
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            userType = cursor.getString(cursor.getColumnIndex("usertype"));
        }
        cursor.close();
        closeDb();
        return userType;
    }

    /**
     * Returns an empty array when no database is available, and otherwise one entry per row in
     * query order. Unlike the other readers it does not close the database, and saveUser then
     * keeps using db for its null check and insert.
     */
    public final String[] getAllUsernames() {
    	String[] usernames = new String[0];
    	db = GarnetixController.getInstance().getDatabase();
        if (db == null)
			return usernames;        		
        Cursor cursor = db.query("garnetix_user_table_100", null, null, null, null, null, null);
        int amount = cursor.getCount();
        usernames = new String[amount];
        if (amount > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < amount; i++) {
                usernames[i] = cursor.getString(cursor
                        .getColumnIndex("username"));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return usernames;
    }

    /**
     * Setting db to null after closing makes any further call do nothing until a method fetches
     * the database again.
     */
    public final void closeDb() {
        if (db != null) {
            db.close();
            db = null;
        }
    }
}
