/*
 * Builds the JSON body for a favorites sync request. addEntry turns each address book entry into
 * an id plus two timestamps in seconds and files it under the run list or the delete list,
 * depending on the action constant. getQueryParameter then writes the command, the user id and
 * both lists as statusRun and statusDelete arrays.
 */
package de.lanteto.android.addressbook;

import de.lanteto.android.search.BaseSearch;
import de.lanteto.android.utils.LogWrapper;
import de.lanteto.android.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncRequest extends BaseSearch {
	private ArrayList<SyncEntry> mDelete;
	private ArrayList<SyncEntry> mRun;
	private SimpleDateFormat mDateFormat;

	private String mUserId = null;

	private static final String LOG_TAG = SyncRequest.class.getSimpleName();

	public SyncRequest(String _userId) {
		mRun = new ArrayList<SyncEntry>();
		mDelete = new ArrayList<SyncEntry>();
		mUserId = _userId;
		// The pattern holds only a date, so each parsed value is midnight of that day in the
		// device's default time zone.
		mDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	}

	public static final int ENTRY_ADD = 0;
	public static final int ENTRY_DELETE = 1;

	/**
	 * Both dates are Unix timestamps in seconds.
	 */
	private class SyncEntry {
		String entryId;
		long dateLastAction;
		long dateLastChange;
	}

	public void addEntry(AddressBookEntry entry, int action) {
		// A null entry is ignored.
		if (entry != null) {
			SyncEntry item = new SyncEntry();
			item.entryId = entry.getEntry().entryId;
			item.dateLastAction = entry.getLastActionUnixTimestamp();

			// dateLastChange from search
			String lastChange = entry.getEntry().dateLastChange;
			if (lastChange != null) {
				try {
					// Date.getTime is in milliseconds, so it is divided by 1000. For example,
					// 86,400,000 ms becomes 86,400 s.
					item.dateLastChange = mDateFormat.parse(lastChange)
							.getTime() / 1000;
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} else
				item.dateLastChange = Utils.getServerTimeAsTimestamp();

			// An action other than ENTRY_ADD or ENTRY_DELETE leaves the entry out of both lists.
			if (action == ENTRY_ADD) {
				LogWrapper.d(LOG_TAG,"Entry to add id: " + item.entryId + " action: "+item.dateLastAction+" change: "+item.dateLastChange);
				mRun.add(item);
			} else if (action == ENTRY_DELETE) {
				LogWrapper.d(LOG_TAG,"Entry to delete id: " + item.entryId + " action: "+item.dateLastAction+" change: "+item.dateLastChange);
				mDelete.add(item);
			}

		}
	}

	@Override
	public JSONObject getQueryParameter() {
		JSONObject json = new JSONObject();
		try {
			json.put("command", "syncFavorites");
			
			JSONObject userParam = new JSONObject();
			userParam.put("userId", mUserId);
			json.put("user", userParam);

			JSONArray statusRun = new JSONArray();
			if (mRun.size() > 0)
				for (SyncEntry e : mRun) {
					JSONObject entry = new JSONObject();
					entry.put("entryId", e.entryId);
					entry.put("dateLastAction", e.dateLastAction);
					entry.put("dateLastChange", e.dateLastChange);
					statusRun.put(entry);
				}
			// Both arrays are always written, and they are empty when no entries were added.
			json.put("statusRun", statusRun);

			JSONArray statusDelete = new JSONArray();
			if (mDelete.size() > 0)
				for (SyncEntry e : mDelete) {
					JSONObject entry = new JSONObject();
					entry.put("entryId", e.entryId);
					entry.put("dateLastAction", e.dateLastAction);
					entry.put("dateLastChange", e.dateLastChange);
					statusDelete.put(entry);
				}
			json.put("statusDelete", statusDelete);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public int getSearchType() {
		return 22;
	}

}
