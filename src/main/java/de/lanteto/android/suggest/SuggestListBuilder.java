/*
 * Loads four semicolon-separated asset files into in-memory suggestion lists once per process and
 * answers lookups by list type. getInstance() builds the single instance on its first call; its
 * constructor reads every file through the application context, and later calls return the same
 * lists whatever context is passed. Each list is filled by initListFromAsset() and afterwards only
 * read through getSuggestList() and isInSuggestList().
 */
package de.lanteto.android.suggest;

import android.content.Context;

import de.lanteto.android.utils.CSVReader;
import de.lanteto.android.utils.LogWrapper;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class SuggestListBuilder {

	private static final String LOG_TAG = "SuggestListBuilder";

	/**
	 * Keys for getSuggestList() and isInSuggestList(); any other value yields null or false.
	 */
	public static final int SUGGESTLIST_CITY = 1;
	public static final int SUGGESTLIST_BRANCH = 2;
	public static final int SUGGESTLIST_FIRSTNAME = 3;
	public static final int SUGGESTLIST_SURNAME = 4;

	private static final String SUGGEST_CITY_FILENAME = "suggest/suggest_city.csv";
	private static final String SUGGEST_BRANCH_FILENAME = "suggest/suggest_branch.csv";
	private static final String SUGGEST_FIRSTNAME_FILENAME = "suggest/suggest_firstname.csv";
	private static final String SUGGEST_SURNAME_FILENAME = "suggest/suggest_surname.csv";

	private List<SuggestorElementStandard> mCityList = new ArrayList<SuggestorElementStandard>();
	private List<SuggestorElementStandard> mBranchList = new ArrayList<SuggestorElementStandard>();
	private List<SuggestorElementStandard> mFirstNameList = new ArrayList<SuggestorElementStandard>();
	private List<SuggestorElementStandard> mSurNameList = new ArrayList<SuggestorElementStandard>();

	private static SuggestListBuilder mInstance = null;

	public static SuggestListBuilder getInstance(Context context) {
		if (mInstance == null)
			mInstance = new SuggestListBuilder(context);
		return mInstance;
	}

	private SuggestListBuilder(Context context) {
		// All four files load synchronously here, so the first getInstance() call does all the
		// asset reading.
		Context appContext = context.getApplicationContext();
		initListFromAsset(appContext, mCityList, SUGGEST_CITY_FILENAME);
		initListFromAsset(appContext, mBranchList, SUGGEST_BRANCH_FILENAME);
		initListFromAsset(appContext, mFirstNameList,
				SUGGEST_FIRSTNAME_FILENAME);
		initListFromAsset(appContext, mSurNameList, SUGGEST_SURNAME_FILENAME);
	}

	private void initListFromAsset(Context context,
			List<SuggestorElementStandard> suggestList, String filename) {
		suggestList.clear();

		try {
			CSVReader reader = new CSVReader(new InputStreamReader(context
					.getResources().getAssets().open(filename), "UTF-8"), ";");

			String[] nextLine;
			int counter = 0;
			while ((nextLine = reader.readNext()) != null) {
				counter++;
				// Only records with exactly two fields are used, name then integer; example:
				// Berlin;42 becomes an element named Berlin with 42. Records with another field
				// count are skipped without a log.
				if (nextLine.length == 2) {
					try {
						suggestList.add(new SuggestorElementStandard(nextLine[0]
								.trim(), Integer.parseInt(nextLine[1].trim())));
					} catch (Exception e) {
						LogWrapper.d(LOG_TAG, "Error parsing " + filename
								+ " in line " + counter + ": " + e);
					}
				}
			}
			reader.close();
		} catch (IOException e) {
			LogWrapper.d(LOG_TAG, "Error paring asset: " + filename);
		}

	}

	/**
	 * Returns the internal list itself, not a copy.
	 */
	public List<SuggestorElementStandard> getSuggestList(int listType) {
		switch (listType) {
		case SUGGESTLIST_CITY:
			return mCityList;
		case SUGGESTLIST_BRANCH:
			return mBranchList;
		case SUGGESTLIST_FIRSTNAME:
			return mFirstNameList;
		case SUGGESTLIST_SURNAME:
			return mSurNameList;
		}
		return null;
	}

	public boolean isInSuggestList(String item, int listType) {
		List<SuggestorElementStandard> list = null;
		switch (listType) {
		case SUGGESTLIST_CITY:
			list = mCityList;
			break;
		case SUGGESTLIST_BRANCH:
			list = mBranchList;
			break;
		case SUGGESTLIST_FIRSTNAME:
			list = mFirstNameList;
			break;
		case SUGGESTLIST_SURNAME:
			list = mSurNameList;
			break;
		}

		if (list != null) {
			// Exact, case-sensitive linear match on name; a null item throws once the list is
			// non-empty.
			for (int i = 0; i < list.size(); i++) {
				if (item.equals(list.get(i).getName()))
					return true;
			}
		}

		return false;
	}
}
