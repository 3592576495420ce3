/*
 * Stores an address book of viewed entries (history) and saved favorites in SQLite. It also keeps
 * per-table lists of typed city and trade suggestions and a use counter for quick-search terms.
 * Each item's JSON is stored once in the entries table, and history and favorites rows reuse that
 * row's _id as their own _id. This lets one entries row serve both lists, and it is deleted only
 * when neither list still holds that _id. Callers get the single instance from getInstance and
 * open it with init on a background thread, and most public readers use mDatabase directly, so
 * they need init to have finished. During onUpgrade the same add helpers run against the
 * framework's database, reached through mInitDB while mIsReady is still false.
 */
package de.lanteto.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import de.lanteto.android.addressbook.AddressBookChangedListener;
import de.lanteto.android.addressbook.AddressBookEntry;
import de.lanteto.android.result.SearchResultDataItem;
import de.lanteto.android.suggest.UserSuggestionItem;
import de.lanteto.android.utils.EntryIdConverter;
import de.lanteto.android.utils.LogWrapper;
import de.lanteto.android.utils.Utils;

import java.sql.Timestamp;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SQLiteOpenHelper calls onCreate or onUpgrade from getWritableDatabase the first time the file is
 * opened, which here happens inside init's background thread.
 */
public class DatabaseManager extends SQLiteOpenHelper {

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version: an old version
     * of exactly 26 is migrated, anything below 26 just gets the tables created, and any other old
     * version changes nothing.
     */
    private static final int            DATABASE_VERSION                    = 27;
    private static final String         DATABASE_NAME                       = "lanteto4android.db";
    /**
     * Sample business record parsed only by createDummyFavoriteEntries to seed favorites.
     */
    private static final String         DUMMY_JSON                          = "{\"id\":\"514ef876180000480cd80d1a\",\"pid\":177,\"address\":{\"communityId\":\"05315000\",\"houseNumber\":26,\"geo\":{\"wgs\":{\"center\":{\"x\":6.979876,\"y\":51.001143},\"east\":6.979876,\"north\":51.001143,\"west\":6.979876,\"south\":51.001143},\"quality\":\"A\"},\"district\":\"Flittard\",\"municipality\":\"Köln, Stadt\",\"parentIds\":[{\"addressId\":\"4957258\",\"detailDepth\":\"A\"},{\"addressId\":\"148990\",\"detailDepth\":\"T\"},{\"addressId\":\"51166\",\"detailDepth\":\"O\"},{\"addressId\":\"98\",\"detailDepth\":\"K\"},{\"addressId\":\"11\",\"detailDepth\":\"B\"},{\"addressId\":\"1\",\"detailDepth\":\"L\"},{\"addressId\":\"204845\",\"detailDepth\":\"P\"},{\"addressId\":\"4952158\",\"detailDepth\":\"S\"}],\"city\":\"Köln\",\"cityShort\":\"Köln\",\"street\":\"Musterstr.\",\"streetAlternatives\":[\"Muster Str.\",\"Muster Straße\",\"Musterstraße\"],\"zipCode\":\"51061\",\"zipCodes\":[\"51061\"],\"cityCode\":\"31771500\",\"cityId\":65282319,\"addressId\":\"4998300\",\"countryCode\":\"D\",\"detailDepth\":\"H\",\"isCityValid\":true},\"channels\":[\"KTWEB\",\"KTMOBILE\",\"TGWEB\",\"TGMOBILE\",\"VOICE\",\"SINGLE\",\"NET\"],\"entryId\":\"43306669\",\"isAddressVisible\":true,\"isFoundNationwide\":false,\"name\":{\"last\":\"Musterfirma Beispiel\",\"displayName\":\"Musterfirma Beispiel\"},\"phoneNumbers\":[{\"type\":\"phone\",\"areaCode\":\"221\",\"number\":\"5550100\",\"countryCode\":\"49\",\"reverseAllowed\":true}],\"sourceRecId\":\"910265206\",\"trades\":[{\"id\":3300469,\"name\":\"Bäckereien\",\"type\":\"WEB3\",\"isPrimary\":true},{\"id\":219,\"name\":\"Bäckereien\",\"type\":\"DG\",\"isPrimary\":true}],\"type\":\"business\",\"additional\":{\"distance\":1.4155122595091,\"relevance\":0.891,\"randomSort\":0,\"meType\":\"\"},\"dateLastChange\":\"2012-01-19\",\"lastupdate\":\"2013-04-29 15:35:45.765\",\"isRateable\":true}";

    /**
     * Holds the item JSON plus an uppercased display name used for sorting; its AUTOINCREMENT _id
     * is the key the other two address book tables copy.
     */
    private static final String         TABLE_ENTRIES                       = "tbl_entries";
    /**
     * Each row's _id equals the entries row it shows; isDeleted marks a soft delete that readers
     * can filter on.
     */
    private static final String         TABLE_FAVORITES                     = "tbl_favorites";
    /**
     * Each row's _id equals the entries row it shows; isFavorite mirrors whether a non-deleted
     * favorite with the same entryId exists.
     */
    private static final String         TABLE_HISTORY                       = "tbl_history";

    /**
     * Read in onUpgrade only to drop it during the v26 migration.
     */
    public static final String         TABLE_DEALOMIO_IDS_V26              = "dealomioIds";

    /**
     * Enforced in the private addEntryToHistory, which removes the oldest row before inserting
     * when this many rows already exist, so the table stays at this size.
     */
    public static final int             MAX_HISTORY_ENTRIES                 = 20;
    /**
     * Enforced in addSuggest after each insert, separately for the city and the trade table.
     */
    public static final int             MAX_USER_SUGGESTIONS                = 40;

    /**
     * v26 table that onUpgrade reads for both favorites (addressBookType 1) and history
     * (addressBookType 0) before dropping it.
     */
    public static final String          TABLE_PHONEBOOK_FAVORITES_V26       = "favoritesNew";
    public static final String          TABLE_PHONEBOOK_FAVORITES_PRE26     = "favorites";
    public static final String          TABLE_PHONEBOOK_LASTVIEWED_PRE26    = "lastViewed";
    /**
     * Only dropped by the v26 migration; its rows are not carried over.
     */
    public static final String          TABLE_PHONEBOOK_DELETED_FAVORITES_V26 = "deletedFavorites";
    public static final String          TABLE_ICONS_PRE26                   = "icons";
    public static final String          TABLE_PHONEBOOK_SUGGESTIONS_PRE26   = "suggestions";

    private static final String         TABLE_HISTORY_QUICKSEARCH           = "historyQuicksearch";

    private static final String         TABLE_USER_SUGGESTIONS_CITY         = "userSuggestionsCity";
    private static final String         TABLE_USER_SUGGESTIONS_TRADE        = "userSuggestionsTrade";

    /**
     * The same numbers onUpgrade uses as addressBookType values in the v26 table: 0 for history
     * rows, 1 for favorites.
     */
    public static final int             DATA_TYPE_LASTVIEWED                = 0;
    public static final int             DATA_TYPE_FAVORITES                 = 1;

    /**
     * Assigned by init's background thread after getWritableDatabase returns; it stays null until
     * then, which getSuggests and countQuickSearch check.
     */
    private SQLiteDatabase              mDatabase;
    /**
     * Non-null only while onUpgrade runs, so the shared helpers can write to the database being
     * upgraded before mDatabase exists.
     */
    private SQLiteDatabase              mInitDB;

    /**
     * Lazily created by getInstance and kept for the life of the process.
     */
    private static DatabaseManager      mInstance                           = null;
    private AddressBookChangedListener  mListener                           = null;
    /**
     * Set once when the database is open; it picks mDatabase over mInitDB in the helpers and gates
     * every listener notification, so the upgrade migration fires none.
     */
    private static boolean              mIsReady                            = false;

    /**
     * Keeps a second init call from starting another opener thread while the first is still
     * running.
     */
    private boolean                     mIsInitializing                     = false;

    /**
     * Read by the opener thread only when it finishes, so it reports to whichever listener the
     * last init call stored.
     */
    private OnDatabaseManagerInitializedListener    mOnDatabaseManagerInitializedListener;

    private static final String         LOG_TAG = DatabaseManager.class.getSimpleName();



    /**
     * Only passes name and version to SQLiteOpenHelper; the file is not opened until
     * getWritableDatabase runs in init.
     */
    private DatabaseManager(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Returns the shared instance, creating it on first call from the application context of
     * whatever context is passed.
     */
    public static DatabaseManager getInstance(Context context)
    {
        if (mInstance == null)
        {
            // Use the application context, which will ensure that you 
            // don't accidentally leak an Activity's context.
            mInstance = new DatabaseManager(context.getApplicationContext());
        }
        return mInstance;
    }


    /**
     * Opens the database once and reports through the listener; a call after opening completes
     * answers at once on the caller's thread.
     */
    public void init(OnDatabaseManagerInitializedListener listener)
    {
        mOnDatabaseManagerInitializedListener = listener;

        // Already open: the callback runs synchronously before init returns.
        if (DatabaseManager.mIsReady)
        {
            listener.onDatabaseInitialized();
        }
        else
        {
            // We also need to do the whole init in a new thread because instantiating the DB might take some time...
            if (!mIsInitializing)
            {
                // Set before the thread starts so a repeated init during opening only replaces the
                // listener instead of starting another thread.
                mIsInitializing = true;

                new Thread()
                {
                    @Override
                    public void run()
                    {
                        long t = System.currentTimeMillis();
                        // First open may run onCreate or onUpgrade here, which still see mIsReady
                        // false and therefore use mInitDB.
                        mDatabase = getWritableDatabase();

                        // Set before the callback so the listener can use the readers that go
                        // straight to mDatabase.
                        DatabaseManager.mIsReady = true;
                        long t1 = System.currentTimeMillis();
                        LogWrapper.d(LOG_TAG, "database init time: " + (t1 - t));

                        // Runs on the background thread, not on the caller's thread.
                        mOnDatabaseManagerInitializedListener.onDatabaseInitialized();
                        // Cleared only after the callback returns; from then on init takes the
                        // mIsReady branch.
                        mIsInitializing = false;

                    }
                }.start();


            }
        }
    }

    /**************************************************************
     * addEntryToHistory
     *************************************************************/

    /**
     * Tries to add an entry to the history. Will recycle an existing row or add a new one if the
     * entry is not already present.
     */
    public void addEntryToHistory(SearchResultDataItem item)
    {
        // Checked before the private call because that call inserts a history row when none
        // exists, which would make a later check always true.
        boolean viewedBefore = getIdInHistory(item.entryId) >= 0;
        // A refresh keeps the old timestamp inside this call, and the following
        // updateHistoryEntryById stamps the row with the current server time and recomputes
        // isFavorite. Because that call repoints the row, the _id is looked up again afterward.
        addEntryToHistory(item, Utils.getServerTimeAsTimestamp());
        // An entry viewed again gets the current time, so it moves to the top of the list.
        if (viewedBefore)
            updateHistoryEntryById(getIdInHistory(item.entryId), item);

        // Not fired before init completes, so nothing is notified from the upgrade migration.
        if (mListener != null && mIsReady)
            mListener.onAddressBookChanged(false, true);
    }

    /**
     * Shared by the public method and the v26 migration in onUpgrade, which passes the old stored
     * timestamp instead of the current time.
     */
    private void addEntryToHistory(SearchResultDataItem item, long time)
    {
        SQLiteDatabase db = null;

        // Same choice in every write helper: mDatabase after init, otherwise the database handed
        // to onUpgrade.
        if (mIsReady)
            db = mDatabase;
        else
            db = mInitDB;

        // Starts at -1, meaning not present, which matches what getIdInHistory returns when
        // nothing is found.
        long id = -1;

        // check if id already present
        // ---------------------------
        id = getIdInHistory(item.entryId);

        // In this branch the history row keeps its timestamp (the public addEntryToHistory then
        // refreshes it). Only its _id and isFavorite are rewritten.
        if (id >= 0)
        {
            // id was found in history so we need to update that entry
            // maybe it's also a favorite, check that
            long fid = getIdInFavorites(item.entryId);

            // The entries row is shared with a favorite, so rewriting it in place would also
            // change the favorite's stored JSON; a fresh row is created instead.
            if (fid >= 0)
            {
                // we need to add a new entry, leaving the old favorite entry untouched
                long entryId = createEntry(item);

                // now point the history entry to the new entry
                updateHistoryEntryByEntryId(entryId, item.entryId, true);

                // the row the history entry used before is no longer referenced unless the favorite owns it
                if (id != fid)
                    deleteEntry(id);
            }
            else
            {
                // not a favorite part, so we can simply recycle that entry
                updateEntry(id, item);

                // and update the corresponding history entry
                updateHistoryEntryByEntryId(id, item.entryId, false);
            }
        }
        else
        {
            // Stays -1 unless the history is full, so the delete branch below is skipped for a
            // history of fewer than MAX_HISTORY_ENTRIES rows.
            long oldestId = -1;

            // Ascending timestamp puts the oldest row first. For example, with 20 rows the first
            // one is removed and the new one inserted, leaving 20.
            Cursor cursor = db.query(TABLE_HISTORY, new String[]
                {
                    BaseColumns._ID,
                    "timestamp"
                }, null, null, null, null, "timestamp ASC");

            // movetofirst will be true if we have at least one entry.
            if (cursor.getCount() >= MAX_HISTORY_ENTRIES && cursor.moveToFirst())
                oldestId = cursor.getLong(0);

            // The cursor is closed before any delete runs on the same table.
            cursor.close();

            // if we have a valid id then the history is full, so remove the oldest entry
            if (oldestId >= 0)
            {
                // first remove that entry from history
                db.delete(TABLE_HISTORY, BaseColumns._ID + "=?", new String[]
                    {
                        String.valueOf(oldestId)
                    });

                // check favorites if the entry is also in there
                // if so, keep the entry in the entries table
                cursor = db.query(TABLE_FAVORITES, new String[]
                    {
                        BaseColumns._ID
                    }, BaseColumns._ID + "=?", new String[]
                    {
                        String.valueOf(oldestId)
                    }, null, null, null);

                // no match -> we can delete the entry from entries table
                boolean deleteFlag = !cursor.moveToFirst();
                cursor.close();

                // Only an entries row that no favorite shares by _id is removed, so evicting a
                // favorite from history keeps its JSON.
                if (deleteFlag)
                {
                    deleteEntry(oldestId);
                }
            }

            // simply add a new entry to entries
            id = createEntry(item);

            // and create a new corresponding history entry
            createHistoryEntry(id, item, time);
        }

    }

    /**
     * Returns the _id of the first history row with this entryId, or -1.
     */
    private long getIdInHistory(String entryId)
    {
        return getIdForEntry(entryId, TABLE_HISTORY);
    }

    /***************************
     * addEntryToFavorites
     **************************/
    public void addEntryToFavorites(SearchResultDataItem item)
    {
        // we need to handle two different cases here:
        // a) item is already present only in history
        // b) item is already present in both history and favorites

        addEntryToFavorites(item, Utils.getServerTimeAsTimestamp());

        if (mListener != null && mIsReady)
            mListener.onAddressBookChanged(true, true);
    }

    /******************************************************
     * add EntryToFavorites with custom timestamp
     * 
     * 
     * used when restoring data during DB update procedure
     *****************************************************/

    private void addEntryToFavorites(SearchResultDataItem item, long time)
    {
        // Both ids are looked up before any change so the branches below see the state from before
        // this call.
        long fid = getIdInFavorites(item.entryId);
        // In the v26 migration favorites are added first, so hid is normally -1 here then.
        long hid = getIdInHistory(item.entryId);

        // The migration passes -1 when the old row had no stored timestamp; the current server
        // time is used instead.
        if (time < 0)
        {
            LogWrapper.d(LOG_TAG, "Adding faventry, timestamp is < 0, using current server time");
            time = Utils.getServerTimeAsTimestamp();
        }

        // Refresh path: the JSON is overwritten in place, and updateFavoritesEntryById also clears
        // isDeleted, so re-adding a soft-deleted favorite restores it.
        if (fid >= 0)
        {
            // entry already in favorites
            // we simply recycle the old rows

            // update entry
            updateEntry(fid, item);

            // A history row with its own entries row is repointed to the favorite's _id and its
            // own JSON row dropped, so both lists share one entries row again.
            if (hid >= 0 && hid != fid)
            {
                // history entry points to a different row than the favorite
                // this is just precautionary because in theory, this condition would lead to a broken history
                // so if that happens, we point the history to the favorite's entry

                // get rid of old item
                deleteEntry(hid);
                // update corresponding history
                updateHistoryEntryByEntryId(fid, item.entryId, true);
            }

            // update favorite
            updateFavoritesEntryById(fid, item, time);

        }
        else
        {
            // don't have such id in favorites so we need to add an entry
            // before that we need to handle history entry since that determines the id

            long id;

            // we have to simply add a new entry
            // but if we are converting the data from old database, it's possible that
            // the item is already in the new history database
            // so we have to check for that and possibly recycle the history entry
            // instead of always adding new
            if (hid >= 0)
            {
                // we have a history entry with that id so we just need to recycle the entry
                updateEntry(hid, item);

                // favorite has same id so that's why we reuse it from here
                id = hid;
            }
            else
            {
                // item is not yet present in new database so we can add it directly
                id = createEntry(item);
            }

            // now that we definitely have a valid id, create the actual entry
            // this will handle updating corresponding history as well
            createFavoritesEntry(id, item, time);
        }
    }

    /**
     * Returns the _id of the first favorites row with this entryId, or -1, including soft-deleted
     * rows.
     */
    private long getIdInFavorites(String entryId)
    {
        return getIdForEntry(entryId, TABLE_FAVORITES);
    }

    /***************************
     * Delete Favorite Entry
     **************************/
    public void deleteFavoriteEntry(String entryId)
    {
        // Hard delete: removes the favorites row, clears the history flag and drops the entries
        // row when no history row shares its _id.
        SQLiteDatabase db = null;

        if (mIsReady)
            db = mDatabase;
        else
            db = mInitDB;

        long favId = -1;

        // Finds the row by entryId whether or not it is marked deleted.
        Cursor cursor = db.query(TABLE_FAVORITES, new String[]
            {
                BaseColumns._ID
            }, "entryId=?", new String[]
            {
                entryId
            }, null, null, null);

        // Only the first match is taken.
        if (cursor.moveToFirst())
            favId = cursor.getLong(0);

        cursor.close();

        // if no favorite entry is present there is nothing to do here
        if (favId >= 0)
        {
            // valid id found, it is present in favs

            // first delete entry from favs
            db.delete(TABLE_FAVORITES, BaseColumns._ID + "=?", new String[]
                {
                    String.valueOf(favId)
                });

            // mark as not favorite in history (in case it's in there)
            ContentValues values = new ContentValues();

            // Cleared by entryId, so a history row pointing at a different entries row is updated
            // too.
            values.put("isFavorite", 0);

            // update simply changes zero rows when the entry was never viewed.
            db.update(TABLE_HISTORY, values, "entryId=?", new String[]
                {
                    entryId
                });


            // check if this was a favorite-only entry
            // if it was, we also have to delete the corresponding entry in entries table
            cursor = db.query(TABLE_HISTORY, new String[]
                {
                    "entryId"
                }, "_id=?", new String[]
                {
                    String.valueOf(favId)
                }, null, null, null);

            // True when no history row holds favId as its _id, meaning the entries row now has no
            // owner.
            boolean flag = !cursor.moveToNext();

            cursor.close();

            if (flag)
            {
                deleteEntry(favId);
            }

        }

        // Fired even when no favorite was found, as long as init has finished.
        if (mListener != null && mIsReady)
            mListener.onAddressBookChanged(true, false);

    }

    /***************************
     * Delete History Entry
     **************************/
    public void deleteHistoryEntry(String entryId)
    {
        // Removes the history row and drops its entries row unless a favorite shares that _id.
        SQLiteDatabase db = null;

        if (mIsReady)
            db = mDatabase;
        else
            db = mInitDB;

        // Starts at -1 so an unknown entryId skips all deletes and only the listener call runs.
        long histId = -1;

        Cursor cursor = db.query(TABLE_HISTORY, new String[]
            {
                BaseColumns._ID
            }, "entryId=?", new String[]
            {
                entryId
            }, null, null, null);

        if (cursor.moveToFirst())
            histId = cursor.getLong(0);

        cursor.close();

        if (histId >= 0)
        {
            // Deletes every history row with this entryId, but only the first row's _id is checked
            // against favorites below.
            db.delete(TABLE_HISTORY, "entryId=?", new String[]
                {
                    entryId
                });

            // check if that item was also a favorite
            // in that case we need to keep the item in the entries database
            cursor = db.query(TABLE_FAVORITES, new String[]
                {
                    "entryId"
                }, "_id=?", new String[]
                {
                    String.valueOf(histId)
                }, null, null, null);

            // True when no favorite owns histId, so the JSON can go.
            boolean flag = !cursor.moveToNext();
            cursor.close();


            if (flag)
                deleteEntry(histId);
        }

        // Fired even when nothing was deleted, once init has finished.
        if (mListener != null && mIsReady)
            mListener.onAddressBookChanged(false, true);
    }

    /**************************
     * Clear History
     *************************/
    public void clearHistory()
    {
        // simply empty history table
        // first, get list of items
        ArrayList<String> entries = new ArrayList<String>();

        // Uses mDatabase directly, so init must have completed.
        Cursor cursor = mDatabase.query(TABLE_HISTORY, new String[]
            {
                "entryId"
            }, null, null, null, null, null);


        if (cursor.moveToFirst())
        {
            do
            {
                entries.add(cursor.getString(0));
            } while (cursor.moveToNext());

        }

        cursor.close();

        // loop through items and delete from history and if needed de entries table as well
        if (entries.size() > 0)
        {
            // Ids are collected first and the cursor closed, so each delete runs without an open
            // cursor on the same table and keeps the shared-row rules of deleteHistoryEntry. Each
            // delete also notifies the listener, so n entries give n+1 notifications.
            for (String e : entries)
            {
                deleteHistoryEntry(e);
            }
        }

        if (mListener != null && mIsReady)
            mListener.onAddressBookChanged(false, true);

    }


    public void clearFavorites()
    {

        // simply empty favorites table
        // first, get list of entry ids
        ArrayList<String> entries = new ArrayList<String>();

        // Uses mDatabase directly, so init must have completed.
        Cursor cursor = mDatabase.query(TABLE_FAVORITES, new String[]
            {
                "entryId"
            }, null, null, null, null, null);


        if (cursor.moveToFirst())
        {
            do
            {
                entries.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }

        cursor.close();


        // loop through ids and delete each entry
        if (entries.size() > 0)
        {
            // Each deleteFavoriteEntry notifies the listener itself; no extra notification follows
            // the loop.
            for (String e : entries)
            {
                deleteFavoriteEntry(e);
            }
        }

    }

    /*************************************************
     * mark favorite as deleted
     * 
     *************************************************/
    public void markFavoriteAsDeleted(String entryId)
    {
        // Soft delete: the favorites row and its JSON stay, so unmarkFavoriteAsDeleted can restore
        // it and deleteMarkedFavorites can later purge it.
        SQLiteDatabase db = null;

        if (mIsReady)
            db = mDatabase;
        else
            db = mInitDB;

        ContentValues values = new ContentValues();
        // isDeleted=1 excludes the row from getEntriesFromFavorites(false) and from the isFavorite
        // checks in the history helpers.
        values.put("isDeleted", 1);

        db.update(TABLE_FAVORITES, values, "entryId=?", new String[]
            {
                entryId
            });

        // update history entry as well
        values.clear();
        // History then shows the item as not a favorite while the mark is set.
        values.put("isFavorite", "0");

        db.update(TABLE_HISTORY, values, "entryId=?", new String[]
            {
                entryId
            });

        if (mListener != null && mIsReady)
            mListener.onAddressBookChanged(true, true);

    }

    /*********************************************************
     * unmarkFavoriteAsDeleted
     * 
     *******************************************************/
    public void unmarkFavoriteAsDeleted(String entryId)
    {
        // Reverses markFavoriteAsDeleted; the history flag is set without checking that a
        // favorites row exists.
        SQLiteDatabase db = null;

        if (mIsReady)
            db = mDatabase;
        else
            db = mInitDB;

        ContentValues values = new ContentValues();
        // Clearing the mark makes the row visible again to getEntriesFromFavorites(false).
        values.put("isDeleted", 0);

        db.update(TABLE_FAVORITES, values, "entryId=?", new String[]
            {
                entryId
            });

        // update history entry as well
        values.clear();
        // History rows with this entryId are flagged as favorite again.
        values.put("isFavorite", "1");

        db.update(TABLE_HISTORY, values, "entryId=?", new String[]
            {
                entryId
            });

        if (mListener != null && mIsReady)
            mListener.onAddressBookChanged(true, true);

    }


    /*******************************************************
     * Delete Marked Favorites
     * 
     * Will delete every entry in favorites that is marked as deleted
     ******************************************************/
    public void deleteMarkedFavorites()
    {
        // Turns every soft delete into a hard delete through deleteFavoriteEntry.
        SQLiteDatabase db = null;

        if (mIsReady)
            db = mDatabase;
        else
            db = mInitDB;

        // Only rows still marked are collected; rows unmarked in between are left alone.
        Cursor cursor = db.query(TABLE_FAVORITES, new String[]
            {
                "entryId"
            }, "isDeleted=?", new String[]
            {
                "1"
            }, null, null, null);

        // Stays null on an empty result, which skips the loop below.
        String[] marked = null;

        if (cursor.moveToFirst())
        {
            // Sized from the result count; the loop fills exactly that many slots.
            marked = new String[cursor.getCount()];
            int index = 0;

            // The first row is already current from moveToFirst, so the loop reads before
            // advancing and stops when moveToNext fails.
            while (true)
            {
                marked[index] = cursor.getString(0);
                index++;
                if (!cursor.moveToNext())
                    break;
            }
        }

        cursor.close();

        if (marked != null)
        {
            // The cursor is already closed, so each delete runs on its own and also notifies the
            // listener.
            for (String s : marked)
            {
                // delete marked entries
                deleteFavoriteEntry(s);
            }
        }

    }


    /**
     * Returns a list of entries from the favorites. Returns either the entries
     * marked as deleted or the unmarked ones, depending on getMarked.
     */
    public ArrayList<AddressBookEntry> getEntriesFromFavorites(boolean getMarked)
    {
        // Joins favorites to entries on _id and builds one AddressBookEntry per row, ordered by
        // the uppercased display name.
        ArrayList<AddressBookEntry> items = new ArrayList<AddressBookEntry>();
        AddressBookEntry entry;

        // Ordering by the uppercased name column gives a case-insensitive alphabetical list;
        // entries without a display name have no name value.
        Cursor cursor = mDatabase.query(TABLE_FAVORITES + " INNER JOIN " + TABLE_ENTRIES,
                                        new String[]
                                            {
                                                TABLE_ENTRIES + ".json",
                                                TABLE_FAVORITES + ".timestamp"
                                            },
                                        TABLE_FAVORITES + "." + BaseColumns._ID + "=" + TABLE_ENTRIES + "."
                                                + BaseColumns._ID + " AND " + TABLE_FAVORITES + ".isDeleted=?",
                                        new String[]
                                            {
                                                getMarked ? "1" : "0"
                                            }, null, null, TABLE_ENTRIES + ".name ASC");

        LogWrapper.d(LOG_TAG, "reading favs, count: " + cursor.getCount());

        if (cursor.moveToFirst())
        {
            do
            {
                JSONObject json;
                try
                {
                    json = new JSONObject(cursor.getString(0));
                }
                catch (JSONException e)
                {
                    // A row whose JSON does not parse is skipped instead of failing the whole
                    // list.
                    json = null;

                }

                if (json != null)
                {
                    // The second argument is 1 here and 0 in getEntriesFromHistory.
                    entry = new AddressBookEntry(SearchResultDataItem.ItemFactory.createDataItemFromJSON(json),
                                                                                                           1);
                    entry.setStored(1);
                    // Favorites store the timestamp as the long passed to addEntryToFavorites,
                    // read back as the last action time.
                    entry.setLastActionUnixTimestamp(cursor.getLong(1));
                    items.add(entry);
                }

            } while (cursor.moveToNext());
        }

        cursor.close();


        return items;
    }

    /**
     * Reads the history joined to its JSON, newest first, with isFavorite copied into each entry.
     */
    public ArrayList<AddressBookEntry> getEntriesFromHistory()
    {
        // Uses mDatabase directly, so init must have completed.
        ArrayList<AddressBookEntry> items = new ArrayList<AddressBookEntry>();
        AddressBookEntry entry;

        // Descending timestamp puts the most recently viewed entry at index 0.
        Cursor cursor = mDatabase.query(TABLE_HISTORY + " INNER JOIN " + TABLE_ENTRIES,
                                        new String[]
                                            {
                                                TABLE_ENTRIES + ".json",
                                                TABLE_HISTORY + ".timestamp",
                                                TABLE_HISTORY + " .isFavorite"
                                            }, TABLE_HISTORY + "." + BaseColumns._ID + "=" + TABLE_ENTRIES + "."
                                                + BaseColumns._ID, null, null, null, TABLE_HISTORY
                                                + ".timestamp DESC");

        LogWrapper.d(LOG_TAG, "reading history, count: " + cursor.getCount());

        if (cursor.moveToFirst())
        {
            do
            {
                JSONObject json;

                try
                {
                    json = new JSONObject(cursor.getString(0));
                }
                catch (JSONException e)
                {
                    json = null;
                }

                if (json != null)
                {
                    entry = new AddressBookEntry(SearchResultDataItem.ItemFactory.createDataItemFromJSON(json),
                                                                                                           0);

                    // when connecting table with boolean, returned value is instead integer
                    // so manually get the value and convert it
                    entry.setStored(cursor.getInt(2) > 0 ? 1 : 0);

                    // The history timestamp is the long written by createHistoryEntry or
                    // updateHistoryEntryById.
                    entry.setLastActionUnixTimestamp(cursor.getLong(1));
                    items.add(entry);
                }

            } while (cursor.moveToNext());
        }

        cursor.close();


        return items;
    }

    /***********************************************************************************************
     * 
     * quicksearch history methods
     * 
     **********************************************************************************************/

    public void markQuicksearchShortcutSet(String searchterm)
    {
        // Sets the marked flag for a term already counted by countQuickSearch.
        ContentValues values = new ContentValues();

        values.put("marked", 1);

        // Changes nothing when the term has no row yet, because only an update is issued.
        mDatabase.update(TABLE_HISTORY_QUICKSEARCH, values, "searchterm=?", new String[]
            {
                searchterm
            });
    }

    /**
     * False when the term is unknown or its marked column is 0.
     */
    public boolean isQuickSearchShortcut(String searchterm)
    {
        boolean shortcut = false;

        Cursor cursor = mDatabase.query(TABLE_HISTORY_QUICKSEARCH, new String[]
            {
                "marked"
            }, "searchterm=?", new String[]
            {
                searchterm
            }, null, null, null);

        // Any non-zero marked value counts as set.
        if (cursor.moveToFirst())
            shortcut = cursor.getInt(0) != 0;

        cursor.close();

        return shortcut;
    }


    /**
     * Returns the stored use count, or 0 for a term never counted.
     */
    public int getQuickSearchCount(String searchterm)
    {
        int count = 0;

        Cursor cursor = mDatabase.query(TABLE_HISTORY_QUICKSEARCH, new String[]
            {
                "calls"
            }, "searchterm=?", new String[]
            {
                searchterm
            }, null, null, null);

        if (cursor.moveToFirst())
            count = cursor.getInt(0);

        cursor.close();

        return count;
    }



    /**
     * @return returns number of times the searchterm has been used
     */
    public int countQuickSearch(String searchterm)
    {
        // Before init finishes the counter is not touched and 1 is returned.
        if (mDatabase != null)
        {
            boolean found = false;
            // Starts at 1 for the current use, so the first use stores 1 and a term stored with 3
            // calls becomes 4.
            int count = 1;

            Cursor cursor = mDatabase.query(TABLE_HISTORY_QUICKSEARCH, new String[]
                {
                    "calls"
                }, "searchterm=?", new String[]
                {
                    searchterm
                }, null, null, null);


            Timestamp timestamp = new Timestamp(Utils.getServerTimeAsTimestamp() * 1000);
            String timestampString = timestamp.toString();

            if (cursor.moveToFirst())
            {
                found = true;
                count += cursor.getInt(0);
            }

            cursor.close();

            ContentValues values = new ContentValues();
            values.put("calls", count);

            // The UNIQUE constraint on searchterm allows one row per term, so a new term is
            // inserted once and later calls update it.
            if (!found)
            {
                values.put("searchterm", searchterm);
                // New terms start unmarked, so isQuickSearchShortcut stays false until
                // markQuicksearchShortcutSet is called.
                values.put("marked", 0);

                mDatabase.insert(TABLE_HISTORY_QUICKSEARCH, null, values);
            }
            else
            {
                mDatabase.update(TABLE_HISTORY_QUICKSEARCH, values, "searchterm=?", new String[]
                    {
                        searchterm
                    });
            }

            // Returns the count just written, including this use.
            return count;
        }

        return 1;

    }

    /***********************************************************************************************
     * user city suggestions
     **********************************************************************************************/

    public void addCitySuggest(String input)
    {
        // Records the typed city text, refreshing its timestamp if it already exists.
        addSuggest(TABLE_USER_SUGGESTIONS_CITY, input);
    }

    /**
     * Returns stored city suggestions, newest first, or an empty list before init.
     */
    public ArrayList<UserSuggestionItem> getCitySuggests()
    {
        return getSuggests(TABLE_USER_SUGGESTIONS_CITY);
    }

    /**
     * Builds a debug text listing of the city suggestion table, newest first.
     */
    public String dumpCitySuggests()
    {
        StringBuffer sb = new StringBuffer();

        Cursor cursor = mDatabase.query(TABLE_USER_SUGGESTIONS_CITY, new String[]
            {
                "_id", "suggestion", "timestamp"
            }, null, null, null, null, "timestamp DESC");

        sb.append("content of TABLE_USER_SUGGESTIONS_CITY:\n");

        if (cursor.moveToFirst())
        {

            do
            {
                // One formatted line per row with id, suggestion text and stored timestamp string.
                sb.append(String.format("id: %3d --- suggest: %8s%n --- timestamp: %12s", cursor.getInt(0), cursor.getString(1),
                                        cursor.getString(2)));

            } while (cursor.moveToNext());

        }

        cursor.close();

        return sb.toString();
    }

    /***********************************************************************************************
     * user trade suggestions
     **********************************************************************************************/
    public void addTradeSuggest(String input)
    {
        // Records the typed trade text, refreshing its timestamp if it already exists.
        addSuggest(TABLE_USER_SUGGESTIONS_TRADE, input);
    }

    /**
     * Returns stored trade suggestions, newest first, or an empty list before init.
     */
    public ArrayList<UserSuggestionItem> getTradeSuggests()
    {
        return getSuggests(TABLE_USER_SUGGESTIONS_TRADE);
    }

    /**
     * Builds a debug text listing of the trade suggestion table, newest first.
     */
    public String dumpTradeSuggests()
    {
        StringBuffer sb = new StringBuffer();

        Cursor cursor = mDatabase.query(TABLE_USER_SUGGESTIONS_TRADE, new String[]
            {
                "_id", "suggestion", "timestamp"
            }, null, null, null, null, "timestamp DESC");

        sb.append("content of TABLE_USER_SUGGESTIONS_TRADE:\n");

        if (cursor.moveToFirst())
        {

            do
            {
                sb.append(String.format("id: %3d --- suggest: %8s%n --- timestamp: %12s", cursor.getInt(0), cursor.getString(1),
                                        cursor.getString(2)));

            } while (cursor.moveToNext());

        }

        cursor.close();

        return sb.toString();
    }


    /***********************************************************************************************
     * user suggest 
     **********************************************************************************************/
    private void addSuggest(String tableName, String input)
    {
        // Upserts one suggestion into the given table and trims it to MAX_USER_SUGGESTIONS rows.
        LogWrapper.d(LOG_TAG, "Adding suggest: " + input);

        // Null and one-character input are ignored, so a single letter is never stored.
        if (input == null || input.length() < 2)
        {
            LogWrapper.d(LOG_TAG, "suggest invalid, leaving");
            return;
        }

        SQLiteDatabase db = null;

        if (mIsReady)
            db = mDatabase;
        else
            db = mInitDB;

        int count = 0;

        Timestamp timestamp;
        // The server time is multiplied by 1000 for the millisecond Timestamp constructor and
        // stored as its toString text.
        timestamp = new Timestamp(Utils.getServerTimeAsTimestamp() * 1000);
        String timestampString = timestamp.toString();

        // simply try to update with input and current timestamp
        ContentValues values = new ContentValues();
        values.put("timestamp", timestampString);

        // Existing suggestions only get a new timestamp; count is the number of rows matched, so 0
        // means the text is new.
        count = db.update(tableName, values, "suggestion=?", new String[]
            {
                input
            });


        LogWrapper.d(LOG_TAG, "update response " + count);

        if (count <= 0)
        {
            LogWrapper.d(LOG_TAG, "adding suggest " + input);

            long id = -1;

            // add new suggest to table
            values.clear();
            values.put("suggestion", input);
            values.put("timestamp", timestampString);

            // After the insert the table is read newest first, and if it now holds more than
            // MAX_USER_SUGGESTIONS rows, the last one (the oldest) is deleted. For example, a 41st
            // row removes exactly one old row.
            db.insert(tableName, null, values);


            // check if we now have more than max number of entries
            // if so delete oldest entry
            Cursor cursor = db.query(tableName, new String[]
                {
                    "_id",
                    "timestamp"
                }, null, null, null, null, "timestamp DESC");

            // table is sorted by timestamp descending
            // so the last entry is the oldest
            if (cursor.getCount() > MAX_USER_SUGGESTIONS && cursor.moveToLast())
                id = cursor.getLong(0);

            cursor.close();

            // delete oldest entry
            if (id >= 0)
            {
                // At most one row is removed per insert, which keeps the size at the limit when
                // each insert adds one.
                LogWrapper.d(LOG_TAG, "deleting suggest with id " + id);
                db.delete(tableName, "_id=?", new String[]
                    {
                        String.valueOf(id)
                    });
            }
        }
    }


    /**
     * Debug listing of entries rows with their _id and entryId.
     */
    public String dumpEntries()
    {
        // list entries table
        StringBuffer sb = new StringBuffer();

        Cursor cursor = mDatabase.query(TABLE_ENTRIES, new String[]
            {
                BaseColumns._ID,
                "entryId"
            }, null, null, null, null, null);

        sb.append("content of TABLE_ENTRIES:\n");

        if (cursor.moveToFirst())
        {
            do
            {
                sb.append(String.format("id: %3d --- entryId: %8s%n", cursor.getInt(0), cursor.getString(1)));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return sb.toString();
    }

    /**
     * Debug listing of favorites rows, including soft-deleted ones.
     */
    public String dumpFavorites()
    {
        StringBuffer sb = new StringBuffer();

        // list favorites table
        Cursor cursor = mDatabase.query(TABLE_FAVORITES, new String[]
            {
                BaseColumns._ID,
                "entryId",
            }, null, null, null, null, null);

        sb.append("content of TABLE_FAVORITES:\n");

        if (cursor.moveToFirst())
        {
            do
            {
                sb.append(String.format("id: %3d --- entryId: %8s%n", cursor.getInt(0), cursor.getString(1)));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return sb.toString();
    }

    /**
     * Debug listing of history rows with timestamp and favorite flag.
     */
    public String dumpHistory()
    {
        StringBuffer sb = new StringBuffer();

        Cursor cursor = mDatabase.query(TABLE_HISTORY, new String[]
            {
                BaseColumns._ID,
                "entryId",
                "timestamp",
                "isFavorite"
            }, null, null, null, null, null);

        sb.append("content of TABLE_HISTORY:\n");

        if (cursor.moveToFirst())
        {
            do
            {
                sb.append(String.format("id: %3d --- entryId: %8s --- timestamp: %12s --- isFav: %2d%n", cursor.getInt(0),
                                        cursor.getString(1), cursor.getString(2), cursor.getInt(3)));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return sb.toString();
    }


    /***********************************************************************************************
     * Shared Methods between history and favorites
     **********************************************************************************************/

    /***************************************
     * creates a new entry and returns row id
     * 
     **************************************/
    private long createEntry(SearchResultDataItem item)
    {
        // Inserts the item's JSON and returns the new _id, which callers then reuse as the history
        // or favorites _id.
        SQLiteDatabase db = null;

        if (mIsReady)
            db = mDatabase;
        else
            db = mInitDB;

        long id;

        // The stored JSON is whatever the item's dumpToJSON produces, and list readers rebuild
        // items from it.
        JSONObject json = item.dumpToJSON();

        ContentValues values = new ContentValues();

        values.put("entryId", item.entryId);
        values.put("json", json.toString());

        // The name is uppercased so getEntriesFromFavorites can sort case-insensitively; it is
        // left empty when no display name exists.
        if (item.name != null && item.name.displayName != null)
            values.put("name", item.name.displayName.toUpperCase());

        // SQLiteDatabase.insert returns -1 when the insert fails.
        id = db.insert(TABLE_ENTRIES, null, values);

        return id;
    }


    /**
     * Rewrites entryId, JSON and name of an existing entries row and returns the number of rows
     * changed (0 for an unknown id).
     */
    private long updateEntry(long id, SearchResultDataItem item)
    {
        SQLiteDatabase db = null;

        if (mIsReady)
            db = mDatabase;
        else
            db = mInitDB;

        long row = -1;

        JSONObject json = item.dumpToJSON();

        ContentValues values = new ContentValues();

        values.put("entryId", item.entryId);
        values.put("json", json.toString());

        if (item.name != null && item.name.displayName != null)
            values.put("name", item.name.displayName.toUpperCase());


        // The row's _id stays the same, so history and favorites rows pointing at it need no
        // change.
        row = db.update(TABLE_ENTRIES, values, BaseColumns._ID + "=?", new String[]
            {
                String.valueOf(id)
            });

        return row;
    }

    /**
     * Shared lookup for history and favorites: the first matching row's _id, or -1 when entryId is
     * absent.
     */
    private long getIdForEntry(String entryId, String table)
    {
        SQLiteDatabase db = null;

        if (mIsReady)
            db = mDatabase;
        else
            db = mInitDB;

        long id = -1;

        Cursor cursor = db.query(table, new String[]
            {
                BaseColumns._ID
            }, "entryId=?", new String[]
            {
                entryId
            }, null, null, null);

        // Only the first match is used if several rows share an entryId.
        if (cursor.moveToFirst())
            id = cursor.getLong(0);

        cursor.close();

        return id;
    }

    /**
     * Removes only the JSON row; callers first make sure no history or favorites row still uses
     * this _id.
     */
    private void deleteEntry(long id)
    {
        SQLiteDatabase db = null;

        if (mIsReady)
            db = mDatabase;
        else
            db = mInitDB;

        db.delete(TABLE_ENTRIES, BaseColumns._ID + "=?", new String[]
            {
                String.valueOf(id)
            });
    }




    /***********************************************************************************************
     * Favorites specific methods
     **********************************************************************************************/


    /*******************************************
     * creates new favorites entry and updates history if needed
     * 
     ******************************************/
    private long createFavoritesEntry(long id, SearchResultDataItem item, long time)
    {
        // Inserts the favorites row under the entries _id and flags matching history rows,
        // returning the insert result.
        SQLiteDatabase db = null;

        if (mIsReady)
            db = mDatabase;
        else
            db = mInitDB;

        long row = -1;

        // create favorites entry
        ContentValues values = new ContentValues();
        // The favorite takes the entries row's _id, which is how getEntriesFromFavorites joins it
        // to its JSON.
        values.put(BaseColumns._ID, id);
        values.put("entryId", item.entryId);
        values.put("timestamp", time);


        row = db.insert(TABLE_FAVORITES, null, values);

        // History is only flagged when the insert succeeded (insert returns -1 on failure, for
        // example on an _id that already exists).
        if (row >= 0)
        {
            // update history table
            values.clear();
            values.put("isFavorite", 1);
            db.update(TABLE_HISTORY, values, "entryId=?", new String[]
                {
                    item.entryId
                });
        }

        return row;
    }

    /*****************************************************
     * update favorites entry by row id
     * 
     ****************************************************/
    private void updateFavoritesEntryById(long id, SearchResultDataItem item, long time)
    {
        // Refreshes an existing favorite's timestamp and clears isDeleted, then marks history rows
        // with this entryId as favorite.
        SQLiteDatabase db = null;

        if (mIsReady)
            db = mDatabase;
        else
            db = mInitDB;

        ContentValues values = new ContentValues();

        values.put("entryId", item.entryId);
        values.put("timestamp", time);
        // Clearing isDeleted here is what makes re-adding a soft-deleted favorite restore it.
        values.put("isDeleted",  0);

        db.update(TABLE_FAVORITES, values, BaseColumns._ID + "=?", new String[]
            {
                String.valueOf(id)
            });

        // update history table
        values.clear();
        values.put("isFavorite", 1);
        // Every history row with this entryId is flagged, regardless of its _id.
        db.update(TABLE_HISTORY, values, "entryId=?", new String[]
            {
                item.entryId
            });
    }

    /***********************************************************************************************
     * history specific methods
     **********************************************************************************************/

    private void createHistoryTable(SQLiteDatabase db)
    {
        // _id values are supplied by the callers from the entries table, and timestamp defaults to
        // the current time if none is given.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_HISTORY + " (" + BaseColumns._ID
                + " INTEGER PRIMARY_KEY, entryId TEXT, "
                + "timestamp TIMESTAMP NOT NULL DEFAULT current_timestamp, "
                + "isFavorite INTEGER);");
    }

    private void createFavoritesTable(SQLiteDatabase db)
    {
        // _id is set explicitly from the entries table, so each entries row can appear at most
        // once here.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_FAVORITES + " (" + BaseColumns._ID
                + " INTEGER PRIMARY KEY, entryId TEXT, "
                + "timestamp TIMESTAMP NOT NULL DEFAULT current_timestamp, "
                + "isDeleted INTEGER DEFAULT 0);");
    }


    private void createEntryTable(SQLiteDatabase db)
    {
        // AUTOINCREMENT keeps SQLite from handing out an _id again after its row is deleted, so a
        // new entry cannot take the _id of a removed row.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_ENTRIES + " (" + BaseColumns._ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT,entryId TEXT,"
                + "json TEXT, name TEXT, "
                + "timestamp TIMESTAMP NOT NULL DEFAULT current_timestamp );");
    }

    /**
     * Inserts a history row under the entries _id with isFavorite computed from favorites; a
     * negative time becomes the current server time.
     */
    private long createHistoryEntry(long id, SearchResultDataItem item, long time)
    {
        SQLiteDatabase db = null;

        if (mIsReady)
            db = mDatabase;
        else
            db = mInitDB;

        if (time < 0)
            time = Utils.getServerTimeAsTimestamp();

        // check if that entry is also in favorites, so set correct value for isFavorite
        boolean isFav = false;

        // Soft-deleted favorites are not counted, so a marked item enters history as not a
        // favorite.
        Cursor cursor = db.query(TABLE_FAVORITES, new String[]
            {
                BaseColumns._ID
            }, "entryId=? AND isDeleted=?", new String[]
            {
                item.entryId,
                "0"
            }, null, null, null);

        if (cursor.moveToFirst())
        {
            isFav = true;
        }

        cursor.close();

        ContentValues values = new ContentValues();
        // The same _id as the entries row, which getEntriesFromHistory joins on.
        values.put(BaseColumns._ID, id);
        values.put("entryId", item.entryId);
        values.put("timestamp", time);
        values.put("isFavorite", isFav ? 1 : 0);


        return db.insert(TABLE_HISTORY, null, values);
    }

    /**
     * Stamps an existing history row with the current server time and recomputes isFavorite. It
     * uses mDatabase directly and is only reached from the public addEntryToHistory.
     */
    private void updateHistoryEntryById(long id, SearchResultDataItem item)
    {
        LogWrapper.d(LOG_TAG, "updating history entry");
        ContentValues values = new ContentValues();
        values.put("entryId", item.entryId);
        // Using the current time moves the row to the front of getEntriesFromHistory.
        values.put("timestamp", Utils.getServerTimeAsTimestamp());

        // check if that history item is also a favorite
        Cursor cursor = mDatabase.query(TABLE_FAVORITES, new String[]
            {
                BaseColumns._ID
            }, "entryId=? AND isDeleted=?", new String[]
            {
                item.entryId,
                "0"
            }, null, null, null);
        long fid = cursor.moveToFirst() ? cursor.getLong(0) : -1;
        cursor.close();

        // Only a favorite not marked deleted sets the flag.
        values.put("isFavorite", fid >= 0 ? 1 : 0);

        mDatabase.update(TABLE_HISTORY, values, BaseColumns._ID + "=?", new String[]
            {
                String.valueOf(id)
            });
    }

    /**
     * Repoints every history row with this entryId to entries row id and sets its favorite flag;
     * the timestamp is left unchanged.
     */
    private void updateHistoryEntryByEntryId(long id, String entryId, boolean isFavorite)
    {
        SQLiteDatabase db = null;

        if (mIsReady)
            db = mDatabase;
        else
            db = mInitDB;

        // simply update corresponding history entry

        ContentValues values = new ContentValues();

        // Rewriting _id is what moves the history row onto a different entries row.
        values.put(BaseColumns._ID, id);
        values.put("isFavorite", isFavorite ? 1 : 0);

        db.update(TABLE_HISTORY, values, "entryId=?", new String[]
            {
                entryId
            });
    }

    /***********************************************************************************************
     * user suggests specific methods
     **********************************************************************************************/
    private ArrayList<UserSuggestionItem> getSuggests(String tableName)
    {
        // Loads all suggestions of one table newest first; it returns an empty list before init.
        ArrayList<UserSuggestionItem> items = new ArrayList<UserSuggestionItem>();
        UserSuggestionItem item;

        if (mDatabase != null)
        {


            // Ordered by the stored timestamp text, newest first.
            Cursor cursor = mDatabase.query(tableName, new String[]
                {
                    "_id", "suggestion", "timestamp"
                }, null, null, null, null, "timestamp DESC");

            if (cursor.moveToFirst())
            {

                do
                {
                    item = new UserSuggestionItem();

                    item.setId(cursor.getInt(0));
                    item.setSuggestion(cursor.getString(1));
                    // The timestamp column is read with getLong although addSuggest writes it as
                    // Timestamp.toString text.
                    item.setTimestamp(cursor.getLong(2));

                    items.add(item);

                    LogWrapper.d(LOG_TAG, "########### Loaded suggestion.");
                    LogWrapper.d(LOG_TAG, "id:      " + item.getId());
                    LogWrapper.d(LOG_TAG, "suggest: " + item.getSuggestion());
                    LogWrapper.d(LOG_TAG, "date:    " + item.getTimestamp());

                } while (cursor.moveToNext());

            }

            cursor.close();

        }

        return items;
    }

    private void createTableUserSuggestionsCity(SQLiteDatabase db)
    {
        // AUTOINCREMENT _id plus suggestion text and a timestamp that addSuggest sets on every
        // insert and reuse.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_USER_SUGGESTIONS_CITY
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT," + "suggestion TEXT,"
                + "timestamp TIMESTAMP NOT NULL DEFAULT current_timestamp" + ");");
    }

    private void createTableUserSuggestionsTrade(SQLiteDatabase db)
    {
        // Same layout as the city table; addSuggest and getSuggests work on either by name.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_USER_SUGGESTIONS_TRADE
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT," + "suggestion TEXT,"
                + "timestamp TIMESTAMP NOT NULL DEFAULT current_timestamp" + ");");
    }

    /**
     * Quick-search counter table with one row per search term.
     */
    private void createTableHistoryQuicksearch(SQLiteDatabase db)
    {
        String qry = "";

        qry += "CREATE TABLE IF NOT EXISTS %s (_id INTEGER PRIMARY KEY AUTOINCREMENT,";
        qry += "searchterm TEXT,";
        qry += "calls INTEGER,";
        // UNIQUE(searchterm) keeps one row per term, so countQuickSearch's update by term touches
        // at most one row.
        qry += "marked INTEGER, UNIQUE (searchterm) );";

        // Fills the %s placeholder with the table name.
        qry = String.format(qry, TABLE_HISTORY_QUICKSEARCH);

        db.execSQL(qry);

    }

    /**
     * Creates all six tables; every statement uses IF NOT EXISTS, so onUpgrade can also call it on
     * a database that already holds some of them.
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        LogWrapper.d(LOG_TAG, "Creating tables");

        // create city-specific tables
        createTableUserSuggestionsCity(db);

        // create trade-specific tables
        createTableUserSuggestionsTrade(db);

        // quicksearch search history
        createTableHistoryQuicksearch(db);

        // create new entry table and adressbook tables
        createEntryTable(db);
        createFavoritesTable(db);
        createHistoryTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Set before any helper runs, because mDatabase is still unassigned and mIsReady false
        // while getWritableDatabase is inside this callback.
        mInitDB = db;

        // Branches on the stored version alone; only 26 triggers the data migration.
        switch(oldVersion)
        {
            // 26 cannot be handled by onCreate, it needs special handling
            case 26:

                LogWrapper.d(LOG_TAG, "starting upgrade from v26");

                // Used to pass each old entryId through convertLegacyEntryId before storing.
                EntryIdConverter idConverter = new EntryIdConverter();

                LogWrapper.d(LOG_TAG, "creating tables");

                // create new data tables
                createEntryTable(db);
                // New tables must exist before the add helpers write into them.
                createFavoritesTable(db);
                createHistoryTable(db);

                // create list of favorites to convert and store favorites first
                // simply pass them to create favorite routine which will check
                // whether each favorite item is also in history
                LogWrapper.d(LOG_TAG, "loading old favorites");
                ArrayList<SearchResultDataItem> oldItems;
                ArrayList<Long> oldItemTimestamps;
                SearchResultDataItem item;

                oldItems = new ArrayList<SearchResultDataItem>();
                oldItemTimestamps = new ArrayList<Long>();

                // addressBookType 1 rows are the old favorites; all columns are read so the item
                // factory can build items from the cursor.
                Cursor cursor = db.query(TABLE_PHONEBOOK_FAVORITES_V26, null, "addressBookType=?", new String[]
                    {
                        String.valueOf(1)
                    }, null, null, null);

                if (cursor.moveToFirst())
                {
                    do
                    {
                        item = SearchResultDataItem.ItemFactory.createDataItemFromCursor(cursor);
                        if (item != null)
                        {
                            // Items are stored under the converted entryId, so later lookups by
                            // entryId use the new form.
                            item.entryId = idConverter.convertLegacyEntryId(item.entryId);
                            oldItems.add(item);

                            // The timestamp list is filled in step with oldItems, with -1 when the
                            // old column is absent, so index i pairs each item with its time.
                            int index = cursor.getColumnIndex("addressBookStoredUnixTimestamp");
                            if (index >= 0)
                                oldItemTimestamps.add(cursor.getLong(index));
                            else
                                oldItemTimestamps.add(Long.valueOf(-1));

                        } 
                    } while (cursor.moveToNext());

                }

                cursor.close();

                // now loop through favorites and add to new
                int i = 0;
                LogWrapper.d(LOG_TAG, oldItems.size() + " favorites loaded, storing in new table");
                for (SearchResultDataItem it : oldItems)
                {
                    // Items without an entryId are skipped, but i still advances to keep the
                    // timestamp list aligned.
                    if (it.entryId == null)
                    {
                        LogWrapper.d(LOG_TAG, "item without id");
                        i++;
                        continue;
                    }

                    // Migrated through the private overload, which keeps the old time and sends no
                    // listener notification.
                    addEntryToFavorites(it, oldItemTimestamps.get(i));
                    i++;
                }

                // now same for history
                LogWrapper.d(LOG_TAG, "loading old history");
                oldItems = new ArrayList<SearchResultDataItem>();
                oldItemTimestamps = new ArrayList<Long>();

                // addressBookType 0 rows are the old history; favorites were stored first, so
                // createHistoryEntry can set isFavorite for items already present.
                cursor = db.query(TABLE_PHONEBOOK_FAVORITES_V26, null, "addressBookType=?", new String[]
                    {
                        String.valueOf(0)
                    }, null, null, null);

                if (cursor.moveToFirst())
                {
                    do
                    {
                        item = SearchResultDataItem.ItemFactory.createDataItemFromCursor(cursor);
                        if (item != null)
                        {
                            item.entryId = idConverter.convertLegacyEntryId(item.entryId);
                            oldItems.add(item);
                            int index = cursor.getColumnIndex("addressBookStoredUnixTimestamp");
                            if (index >= 0)
                                oldItemTimestamps.add(cursor.getLong(index));
                            else
                                oldItemTimestamps.add(Long.valueOf(-1));
                        }
                    } while (cursor.moveToNext());
                }

                cursor.close();

                // now loop through old items and add to new
                LogWrapper.d(LOG_TAG, "finished loading history, adding to new table");
                i = 0;
                for (SearchResultDataItem it : oldItems)
                {
                    if (it.entryId == null)
                    {
                        LogWrapper.d(LOG_TAG, "item without id");
                        i++;
                        continue;
                    }

                    // The post-increment keeps the index aligned with oldItemTimestamps, as in the
                    // favorites loop.
                    addEntryToHistory(it, oldItemTimestamps.get(i++));
                }

                // delete old tables
                LogWrapper.d(LOG_TAG, "dropping tables");
                // Old tables are dropped only after both lists have been copied.
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_DEALOMIO_IDS_V26);
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_PHONEBOOK_FAVORITES_V26);
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_PHONEBOOK_DELETED_FAVORITES_V26);

                break;

            default:
                // Versions below 26 only get the new tables; versions above 26 fall through with
                // no change.
                if (oldVersion < 26)
                    onCreate(db);

                break;
        }

        // Cleared so that after the upgrade no helper writes through the upgrade handle.
        mInitDB = null;
    }

    /**
     * Callback from init, called directly when already open and otherwise on the opener thread.
     */
    public interface OnDatabaseManagerInitializedListener
    {
        public void onDatabaseInitialized();
    }

    /**
     * Stored as given; notifications are only sent after init has finished.
     */
    public void setAddressBookChangedListener(AddressBookChangedListener listener)
    {
        mListener = listener;

    }

    // dummy favorites
    public void createDummyFavoriteEntries()
    {
        // Seeds favorites from DUMMY_JSON; it returns without change if that text does not parse.
        JSONObject json = null;

        try
        {
            json = new JSONObject(DUMMY_JSON);
        }
        catch (JSONException e)
        {
            json = null;
            e.printStackTrace();
        }

        if (json == null)
            return;

        try
        {
            JSONObject name = json.getJSONObject("name");

            // Renaming here changes the object that the first favorite is built from.
            name.put("displayName", "DUMMY: Musterfirma Beispiel");

            json.put("name", name);

            json.put("dateLastChange", "1980-01-01");

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // The public overload is used, so this first dummy favorite notifies the listener.
        addEntryToFavorites(SearchResultDataItem.ItemFactory.createDataItemFromJSON(json));

        // add one that does not belong here
        try
        {
            JSONObject name = json.getJSONObject("name");

            name.put("displayName", "DUMMY: Invalid entry id");

            json.put("name", name);
            // The same object is reused, so this second favorite keeps the first one's data except
            // for name and entryId.
            json.put("entryId", "xxxxxx");

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // The private overload is used, so this second addition sends no listener notification.
        addEntryToFavorites(SearchResultDataItem.ItemFactory.createDataItemFromJSON(json), Utils.getServerTimeAsTimestamp());


    }




}
