/*
 * Runs the favorites screen, which switches between a favorites list and a recently viewed
 * (history) list through two title bar tabs and offers a sync button. The constructor finds the
 * views, builds both adapters over list-item arrays that this class keeps and refills in place,
 * registers with Sync, and shows the favorites tab. onEnter sets the DatabaseManager and registers
 * for its change callbacks, rebuilds both lists and picks the tab. Rebuilding and deleting use
 * mManager, which is set only in onEnter, so onEnter must run before them. Change notifications
 * from Sync or the manager come back through onAddressBookChanged and rebuild only the lists that
 * are flagged.
 */
package de.lanteto.android.addressbook;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.activities.base.BaseActivity;
import de.lanteto.android.customizer.Customizer;
import de.lanteto.android.database.DatabaseManager;
import de.lanteto.android.dialogs.CustomDialog;
import de.lanteto.android.domain.WebtrendsRequest;
import de.lanteto.android.mainscreen.MainScreenContentChangedListener;
import de.lanteto.android.net.SearchQuery;
import de.lanteto.android.user.LantetoUser;
import de.lanteto.android.user.UserListener;
import de.lanteto.android.utils.LogWrapper;
import de.lanteto.android.utils.Preferences;
import de.lanteto.android.utils.Utils;
import de.lanteto.android.views.CustomTitleBarButton;
import de.lanteto.android.views.CustomTitleBarTab;

import java.util.ArrayList;

/**
 * This class inflates and handles the content shown in the favorites screen.
 */
public class FavoritesScreen implements MainScreenContentChangedListener, AddressBookChangedListener {
	public static final int LIST_FAVORITES = 0;
	public static final int LIST_HISTORY = 1;

	private BaseActivity mBaseActivity;
	/**	Holds a list item for each dataset object */
	private ArrayList<AddressBookListItem> mFavoriteListItems;
	/**	Holds the favorites from the database */
	private ArrayList<AddressBookEntry> mFavoriteEntries;
	/**	Holds the entries shown as suggestions */
	private ArrayList<AddressBookEntry> mSuggestionEntries;
	/**	Holds the recently viewed entries */
	private ArrayList<AddressBookEntry> mHistoryEntries;
	/**	Holds a list item for each dataset object */
	private ArrayList<AddressBookListItem> mHistoryListItems;
	private ListView mFavoritesList;
	private ListView mHistoryList;
	private DatabaseManager mManager;
	private LastViewedListEntryAdapter mHistoryEntryAdapter;
	private FavoritesListEntryAdapter mFavoritesAdapter;
	private TextView mHistoryEmptyLabel, mFavoritesEmptyLabel;

	private int mCurrentContent;
	private RelativeLayout mSyncAndTabLayout;
	private CustomTitleBarButton mSyncButton;
	private CustomTitleBarTab mTabFavorites;
	private CustomTitleBarTab mTabHistory;
	private final View mFavoritesView;
	private final View mHistoryView;

	public FavoritesScreen(BaseActivity baseActivity) {
		super();
		this.mBaseActivity = baseActivity;

		// Registers this screen with Sync, so synced changes come back through
		// onAddressBookChanged and rebuild the lists.
		Sync.setAddressBookChangedListener(this);

		initSyncAndTabLayout();		

		mFavoritesView = baseActivity.findViewById(R.id.favoritesView);
		mHistoryView = baseActivity.findViewById(R.id.historyView);

		initFavorites();
		initHistory();

		changeContent(LIST_FAVORITES);
	}

	public final void notifyListContentChanged(final boolean favorites, final boolean history) {
		if (favorites) {
			createFavoritesList();
		}
		if (history) {
			createHistoryList();
		}
	}

	/**
	 * Expands the database favorites into rows, with a letter divider wherever the start character
	 * changes and an item divider between entries under the same letter. For example, "Anna",
	 * "auto", "Öl", "!x" give A-divider, Anna, item divider, auto, O-divider, Öl, #-divider, !x.
	 * Dividers follow the order the manager returns, so a start character that comes back after a
	 * different one gets a second divider.
	 */
	private void createFavoritesList() {
		this.mFavoriteEntries = this.mManager.getEntriesFromFavorites(false);
		// The list is cleared, not replaced, because the adapter holds this same list object; a
		// new list would not reach the adapter.
		this.mFavoriteListItems.clear();
		String lastStartChar = null;
		for (int i = 0; i < this.mFavoriteEntries.size(); i++) {
			// First character for setting the letter label (see below)
			String startChar;
			String displayName = this.mFavoriteEntries.get(i).getEntry().name.displayName;
			if (displayName != null && displayName.length() > 0) {
				startChar = displayName.toLowerCase().substring(0, 1);
			} else {
				startChar = "#";
			}
			// German umlauts are folded onto their base letters, so "ä" names are grouped under A.
			startChar = startChar.replaceAll("ä", "a");
			startChar = startChar.replaceAll("ö", "o");
			startChar = startChar.replaceAll("ü", "u");
			LogWrapper.d("FavoritesScreen", "start char is: " + startChar);
			// Check for special characters (letters shall be shown)
			if (!startChar.matches("\\w")) {
				LogWrapper.d("FavoritesScreen", "not a letter, changing to #");
				startChar = "#";
			}
			// Set the letter label that separates the list entries
			boolean isFirst = false;
			if ((lastStartChar == null) || (!lastStartChar.equals(startChar))) {
				this.mFavoriteListItems.add(new AddressBookDivider(this.mBaseActivity, startChar.toUpperCase()));
				lastStartChar = startChar;
				isFirst = true;
			}
			// Add the item divider between list items not after a letter divider
			if (!isFirst) {
				this.mFavoriteListItems.add(new AddressBookItemDivider());
			}
			// Finally the list item with the favorites entry
			this.mFavoriteListItems.add(this.mFavoriteEntries.get(i));
		}

		this.setEmptyListLabel(LIST_FAVORITES);

		if (this.mFavoritesAdapter != null) {
			this.mFavoritesAdapter.refresh();
		}
	}

	/**
	 * History has no letter groups; an item divider goes between entries but not after the last
	 * one. For example, 3 entries give entry, divider, entry, divider, entry, which is 5 rows.
	 */
	private void createHistoryList() {
		this.mHistoryEntries = this.mManager.getEntriesFromHistory();
		this.mHistoryListItems.clear();

		for (int i = 0; i < this.mHistoryEntries.size(); i++) {
			this.mHistoryListItems.add((this.mHistoryEntries.get(i)));
			// Add the item divider between list items not after the last item
			// -1 + mHistoryEntries.size() -> -1 since the index starts at 0
			if (i < -1 + this.mHistoryEntries.size()) {
				this.mHistoryListItems.add((new AddressBookItemDivider()));
			}
		}
		this.setEmptyListLabel(LIST_HISTORY);

		if (this.mHistoryEntryAdapter != null) {
			this.mHistoryEntryAdapter.refresh();
		}
	}

	private void initFavorites() {
		this.mFavoriteListItems = new ArrayList<AddressBookListItem>();

		this.mFavoritesList = (ListView) this.mBaseActivity.findViewById(R.id.favoritesList);
		this.mFavoritesEmptyLabel = (TextView) this.mBaseActivity.findViewById(R.id.labelFavoritesNoEntry);

		// The -1 layout is never inflated by this adapter, because createView inflates its own row
		// layout for each item.
		this.mFavoritesAdapter = new FavoritesListEntryAdapter(this.mBaseActivity, -1,
				R.id.dataListEntryRating, R.id.dataListEntryText1, R.id.dataListEntryText2, R.id.dataListEntryText3,
				R.id.dataListEntryEmailIcon, R.id.dataListEntryWebsiteIcon, this.mFavoriteListItems);
		this.mFavoritesList.setAdapter(this.mFavoritesAdapter);
		this.mFavoritesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(final AdapterView<?> parent, final View view, final int position,
					final long id) {
				// Only entry rows open the detail activity. The entry is passed under its class's
				// simple name, together with a false "Entry may be added to history" flag.
				if (FavoritesScreen.this.mFavoritesList.getAdapter().getItem(position) instanceof AddressBookEntry) {
					Intent intent = new Intent();
					intent.setClassName(FavoritesScreen.this.mBaseActivity,
							Customizer.getDetailActivityClassName());
					intent.putExtra(AddressBookEntry.class.getSimpleName(),
							(AddressBookEntry) ((FavoritesScreen.this.mFavoritesList.getAdapter()).getItem(position)));
					intent.putExtra("Entry may be added to history", false);
					FavoritesScreen.this.mBaseActivity.startActivity(intent);
				}

			}
		});
		this.mFavoritesList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position,
					final long id) {
				if (FavoritesScreen.this.mFavoritesList.getAdapter().getItem(position) instanceof AddressBookEntry) {
					showUpDeleteEntryDialog((AddressBookEntry) ((FavoritesScreen.this.mFavoritesList.getAdapter())
							.getItem(position)));
				}
				// Returning true consumes the long press on every row, including dividers, so no
				// normal click follows it.
				return true;
			}
		});

		// The ListView's own dividers are turned off, because divider items are rows in the data
		// list.
		this.mFavoritesList.setDivider(null);
		this.mFavoritesList.setDividerHeight(0);
	}

	private void initHistory() {
		this.mHistoryListItems = new ArrayList<AddressBookListItem>();

		this.mHistoryList = (ListView) this.mBaseActivity.findViewById(R.id.lastViewedList);

		this.mHistoryEmptyLabel = (TextView) this.mBaseActivity.findViewById(R.id.labelLastViewedNoEntry);
		// The string resource is used as a format pattern, and the app name from Customizer fills
		// its placeholder.
		mHistoryEmptyLabel.setText(String.format(mBaseActivity.getString(R.string.EmptyHistoryLabel), Customizer.getAppName(mBaseActivity)));

		this.mHistoryEntryAdapter = new LastViewedListEntryAdapter(this.mBaseActivity,
				this, -1, R.id.dataListEntryRating, R.id.dataListEntryText1, R.id.dataListEntryText2,
				R.id.dataListEntryText3, R.id.dataListEntryEmailIcon, R.id.dataListEntryWebsiteIcon,
				this.mHistoryListItems);

		this.mHistoryList.setAdapter(this.mHistoryEntryAdapter);
		this.mHistoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(final AdapterView<?> parent, final View view, final int position,
					final long id) {
				if (FavoritesScreen.this.mHistoryList.getAdapter().getItem(position) instanceof AddressBookEntry) {
					Intent intent = new Intent();
					intent.setClassName(FavoritesScreen.this.mBaseActivity,
							Customizer.getDetailActivityClassName());
					intent.putExtra(AddressBookEntry.class.getSimpleName(),
							(AddressBookEntry) ((FavoritesScreen.this.mHistoryList.getAdapter()).getItem(position)));
					intent.putExtra("Entry may be added to history", false);
					FavoritesScreen.this.mBaseActivity.startActivity(intent);
				}
			}
		});
		this.mHistoryList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position,
					final long id) {
				if (FavoritesScreen.this.mHistoryList.getAdapter().getItem(position) instanceof AddressBookEntry) {
					showUpDeleteEntryDialog((AddressBookEntry) (FavoritesScreen.this.mHistoryList.getAdapter().getItem(position)));
				}
				return true;
			}
		});
		this.mHistoryList.setDivider(null);
		this.mHistoryList.setDividerHeight(0);
	}

	private void initSyncAndTabLayout() {
		if (Utils.useTabletLayout(mBaseActivity)) {
			mSyncAndTabLayout = (RelativeLayout) View.inflate(mBaseActivity, R.layout.mainscreen_favorites_tabbar_tablet, null);
		} else {
			mSyncAndTabLayout = (RelativeLayout) View.inflate(mBaseActivity, R.layout.mainscreen_favorites_tabbar, null);
		}

		mSyncButton = (CustomTitleBarButton) mSyncAndTabLayout.findViewById(R.id.syncButton);
		mSyncButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With a known user id the sync starts at once. Otherwise the user is
				// authenticated first and the sync runs in onSuccess. onError does nothing.
				if (LantetoUser.getInstance(mBaseActivity).getId() != null) {
					Sync mSync = new Sync(mBaseActivity, FavoritesScreen.this);
					mSync.doSync(LantetoUser.getInstance(mBaseActivity).getId());
				} else {
					LantetoUser.getInstance(mBaseActivity).authenticateUser(mBaseActivity, new UserListener() {

						@Override
						public void onSuccess(String mUserId) {
							Sync mSync = new Sync(mBaseActivity, FavoritesScreen.this);
							mSync.doSync(LantetoUser.getInstance(mBaseActivity).getId());
						}

						@Override
						public void onError(int errorId, String errorMessage) {
						}

					}, true);
				}
			}
		});

		mTabFavorites = (CustomTitleBarTab) mSyncAndTabLayout.findViewById(R.id.tabFavorites);
		mTabHistory = (CustomTitleBarTab) mSyncAndTabLayout.findViewById(R.id.tabHistory);

		// Each tab switches the visible list and then reports the tab that is now shown.
		mTabFavorites.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				changeContent(LIST_FAVORITES);
				
				sendWebtrendsEvent(mCurrentContent);
				
			}
		});
		mTabHistory.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				changeContent(LIST_HISTORY);
				
				sendWebtrendsEvent(mCurrentContent);
				
			}
		});
	}
	
	/**
	 * Starts a tracking request named after the tab. Content values other than the two list
	 * constants send nothing.
	 */
	private final void sendWebtrendsEvent(final int content) {
		if (content == LIST_FAVORITES) {
			new SearchQuery(mBaseActivity, new WebtrendsRequest("favorites")).start();
		} else if (content == LIST_HISTORY) {
			new SearchQuery(mBaseActivity, new WebtrendsRequest("history")).start();
		}
	}

	/**
	 * Shows the "no entries" label when the list for the given constant is loaded and empty, and
	 * hides it otherwise, including while the entries are still null. The work is posted to the UI
	 * thread, because visibility changes must happen there.
	 */
	private void setEmptyListLabel(final int list) {
		// Show the entry for no entries if the list is empty
		mBaseActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (list == LIST_FAVORITES) {
					if ((mFavoriteEntries != null) && (mFavoriteEntries.size() == 0)) {
						mFavoritesEmptyLabel.setVisibility(View.VISIBLE);
					} else {
						mFavoritesEmptyLabel.setVisibility(View.GONE);
					}
					mFavoritesEmptyLabel.invalidate();

				} else if (list == LIST_HISTORY) {
					if ((mHistoryEntries != null) && (mHistoryEntries.size() == 0)) {
						mHistoryEmptyLabel.setVisibility(View.VISIBLE);
					} else {
						mHistoryEmptyLabel.setVisibility(View.GONE);
					}
					mHistoryEmptyLabel.invalidate();
				}
			}
		});
	}

	/**
	 * The sync button is made INVISIBLE rather than GONE on the history tab, so it keeps its place
	 * in the title bar layout.
	 */
	private void setScreenContent() {
		if (mCurrentContent == LIST_FAVORITES) {
			mFavoritesView.setVisibility(View.VISIBLE);
			mHistoryView.setVisibility(View.GONE);
			mSyncButton.setVisibility(View.VISIBLE);
		} else if (mCurrentContent == LIST_HISTORY) {
			mHistoryView.setVisibility(View.VISIBLE);
			mFavoritesView.setVisibility(View.GONE);
			mSyncButton.setVisibility(View.INVISIBLE);
		}

		toggleTabs(mCurrentContent);
	}

	/**
	 * Deletes the entry only when the positive button is pressed. Type 1 marks a favorite as
	 * deleted and type 0 removes a history row; other types do nothing. The lists are not rebuilt
	 * here; this screen registers with the manager as its change listener in onEnter.
	 */
	private void showUpDeleteEntryDialog(final AddressBookListItem listItem) {
		if (!(listItem instanceof AddressBookEntry)) {
			return;
		}
		final AddressBookEntry entry = (AddressBookEntry) listItem;
		Bundle dialogProperties = new Bundle();

		dialogProperties.putString("message", mBaseActivity.getString(R.string.LastEntriesDeleteEntryDialogMessage));

		String[] buttonLabels = { mBaseActivity.getString(R.string.LastEntriesClearDialogPositiveButton),
				mBaseActivity.getString(R.string.LastEntriesClearDialogNegativeButton) };
		dialogProperties.putStringArray("buttonLabels", buttonLabels);

		CustomDialog.showDialog(mBaseActivity, dialogProperties,
				new CustomDialog.OnButtonPressedListener() {
					public void onButtonPressed(final String pressedButtonLabel, final boolean isChecked) {
						// The pressed button is identified by comparing its label text with the
						// positive button's string resource.
						if (pressedButtonLabel.equals(mBaseActivity.getString(R.string.LastEntriesClearDialogPositiveButton))) {
							// type 1: entry in favorites, type 0: entry in history
							if (entry.getType() == 1) {
								mManager.markFavoriteAsDeleted(entry.getEntryId());
							} else if (entry.getType() == 0) {
								mManager.deleteHistoryEntry(entry.getEntryId());
							}
						}
					}
				}, null);

	}

	private void toggleTabs(final int content) {
		if (content == LIST_FAVORITES) {
			mTabFavorites.setActive(true);
			mTabHistory.setActive(false);
		} else if (content == LIST_HISTORY) {
			mTabFavorites.setActive(false);
			mTabHistory.setActive(true);
		}
	}

	/**
	 * Stores the selection before setScreenContent reads it to set view visibility and tab states.
	 */
	public final void changeContent(final int content) {
		mCurrentContent = content;
		
		setScreenContent();
	}

	public final void enable(final boolean isEnabled) {
		mFavoritesList.setEnabled(isEnabled);
		mHistoryList.setEnabled(isEnabled);
		// Turning off the title bar layout stops clicks only on that layout itself; its child
		// views are enabled or disabled separately.
		mSyncAndTabLayout.setEnabled(isEnabled);
	}

	public View findViewById(final int id) {
		return mBaseActivity.findViewById(id);
	}

	public int getCurrentContent() {
		return mCurrentContent;
	}

	@Override
	public final View getFeatureBarContent(final Context context) {
		return null;
	}

	@Override
	public final View getTitleBarContent(final Context context) {
		// The sync button and tab bar are shown as this screen's title bar content.
		return mSyncAndTabLayout;
	}

	/**
	 * @return <code>true</code> if a divider shall be shown under the feature bar, <code>false</code> if no divider
	 * shall be shown.
	 */
	public boolean showContentDivider() {
		return false;
	}

	public final void onAddressBookChanged(boolean favoritesHasChanged, boolean historyHasChanged) {
		this.notifyListContentChanged(favoritesHasChanged, historyHasChanged);
	}

	public void onEnter() {
		// The manager is set here rather than in the constructor, so the list builders and the
		// delete dialog depend on onEnter having run.
		mManager = DatabaseManager.getInstance(mBaseActivity);
		this.mManager.setAddressBookChangedListener(this);

		this.createFavoritesList();
		this.createHistoryList();

		// A temporary preference flag can open the screen on the history tab instead of the last
		// shown one.
		if (Preferences.getInstance(mBaseActivity).getTempBoolean("FavoritesScreenListContentHistory", false)) {
			mCurrentContent = LIST_HISTORY;
		}

		if (mCurrentContent != LIST_FAVORITES) {
			// Switches back to favorites only when suggestion entries are present, and returns
			// early because changeContent has already updated the views.
			if ((mSuggestionEntries != null) && (mSuggestionEntries.size() > 0)) {
				changeContent(LIST_FAVORITES);
				sendWebtrendsEvent(mCurrentContent);
				return;
			}
		}

		setScreenContent();
		
		sendWebtrendsEvent(mCurrentContent);

	}

	public final void onMainScreenContentChanged(final int oldContent, final int newContent) {
		// Only a switch to main screen content 1 reloads the screen; oldContent is not used.
		if (newContent == 1) {
			this.onEnter();
		}
	}
}
