/* Host side: the device's contacts provider (authority com.android.contacts) with the tables the app reads and
 * writes: groups, raw_contacts and data, and the look-up of a phone number (phone_lookup/<number>). Robolectric
 * has none; a run or test installs this one with the device's groups. Not part of the app. */
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

public class DeviceContacts extends ContentProvider {

    private SQLiteDatabase mDatabase;

    /** Installs the provider with one group per title for the account; returns it. */
    public static DeviceContacts install(String accountName, String accountType, String... groupTitles) {
        return Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY)
                .addGroups(accountName, accountType, groupTitles);
    }

    /** Adds one group per title for another account of the device; returns this provider. */
    public DeviceContacts addGroups(String accountName, String accountType, String... groupTitles) {
        for (String title : groupTitles) {
            ContentValues group = new ContentValues();
            group.put(ContactsContract.Groups.TITLE, title);
            group.put(ContactsContract.Groups.ACCOUNT_NAME, accountName);
            group.put(ContactsContract.Groups.ACCOUNT_TYPE, accountType);
            insert(ContactsContract.Groups.CONTENT_URI, group);
        }
        return this;
    }

    @Override
    public boolean onCreate() {
        mDatabase = SQLiteDatabase.create(null);
        mDatabase.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY, title TEXT, system_id TEXT,"
                + " account_name TEXT, account_type TEXT)");
        mDatabase.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, account_name TEXT, account_type TEXT)");
        StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER,"
                + " mimetype TEXT");
        for (int i = 1; i <= 15; i++) {
            data.append(", data").append(i).append(" TEXT");
        }
        mDatabase.execSQL(data.append(")").toString());
        return true;
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (table(uri).equals("phone_lookup")) {
            return mDatabase.rawQuery("SELECT raw_contact_id AS _id, data1 AS number FROM data WHERE mimetype = ? AND data1 = ?",
                    new String[] { ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, uri.getLastPathSegment() });
        }
        return mDatabase.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, mDatabase.insert(table(uri), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mDatabase.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mDatabase.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
