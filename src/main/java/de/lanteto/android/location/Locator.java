/*
 * Binds EditText fields for city, street, street number and a combined address to one location
 * record, and switches them between an active mode and a manual mode. In active mode each field
 * shows its replacement text in black and cannot take focus; in manual mode the fields show and
 * edit the stored location. The record and the active flag are static, so every instance shares
 * them, while each instance keeps its own items. User edits go from an item's TextWatcher into the
 * record and then to the other items; program writes raise mBlockTextChangedListener so they do
 * not loop back.
 */
package de.lanteto.android.location;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.widget.EditText;

import de.lanteto.android.utils.LogWrapper;

import java.util.ArrayList;
import java.util.List;

public final class Locator implements View.OnKeyListener, View.OnTouchListener {

	public static final String	ACTION_RECEIVE_LOCATOR_DATA		= "actionReceiveAddressId";
	public static final String	INTENT_FLAG_ADDRESS_ID			= "addressId";
	public static final String	INTENT_FLAG_UPDATE_LOCATOR		= "actionUpdateLocator";
	public static final String	INTENT_FLAG_USE_CURRENT_LOCATION = "useCurrentLocation";

	public static final String	INTENT_FLAG_CITY = "city";
	public static final String	INTENT_FLAG_STREET = "street";
	public static final String	INTENT_FLAG_STREET_NUMBER = "streetNumber";

	public static final String	ITEM_ADDRESS = "address";
	public static final String ITEM_CITY = "city";
	public static final String ITEM_STREET = "street";
	public static final String ITEM_STREET_NUMBER = "streetNumber";

	private static final String	LOG_TAG			= Locator.class.getSimpleName();

	/**
	 * Shared by every Locator instance, so a value one instance sets is what every other
	 * instance's getters and items show.
	 */
	private static Location		mLocation		= new Location();
	/**
	 * Static mode flag shared across instances; mItemsActive below tracks whether this instance's
	 * fields have actually been switched.
	 */
	private static boolean		mActive			= false;

	private Activity			mActivity;
	private List<Item>			mItems;
	private OnLocationChangedListener mOnLocationChangedListener;
	/**
	 * While true, the TextWatcher attached in Item ignores changes, so text set by code is not
	 * written back into mLocation and does not reset the address ID.
	 */
	private boolean				mBlockTextChangedListener;
	/**
	 * Whether this instance's own items currently show the active state.
	 */
	private boolean				mItemsActive;

	public Locator(Activity activity) {
		mActivity = activity;
		mItems = new ArrayList<Item>();
		mBlockTextChangedListener = false;
	}

	/**
	 * Saves each item's current text colors before forcing black, so deactivate can restore them;
	 * the mItemsActive guard keeps a second call from overwriting the saved colors with black.
	 */
	private void activate() {
		mActive = true;
		if (mItemsActive == false) {
			mItemsActive = true;

			for (Item item : mItems) {
				EditText editText = item.getView();
				item.setColor(editText.getTextColors());
				item.setText(item.getReplacement());
				editText.setTextColor(Color.BLACK);
				
				editText.setFocusable(false);
				editText.setFocusableInTouchMode(false);
			}
		}
	}

	/**
	 * Ignores a view that is already registered, so adding the same EditText twice keeps the first
	 * item and its listeners. A new item starts with replacement text when active mode is on and
	 * location is enabled, otherwise with the matching part of the shared record.
	 */
	private void addEditText(EditText editText, String replacement, String itemtype, OnTouchListener onTouchListener, OnKeyListener onKeyListener, boolean addListeners, boolean displayOnly, boolean showLoadingNotification) {
		boolean itemAlreadyExists = false;

		for (Item item : mItems) {
			if (item.getView() != null) {
				if (item.getView().equals(editText)) {
					itemAlreadyExists = true;
					break;
				}
			}
		}

		if (itemAlreadyExists == false) {
			Item newItem = new Item(editText, itemtype, editText.getText().toString(), editText.getTextColors(), replacement, onTouchListener, onKeyListener, displayOnly, showLoadingNotification);
			mItems.add(newItem);
			// Marks this instance's items as active, so a later deactivate restores them even
			// though activate never ran for this instance.
			if (isActive()) {
				mItemsActive = true;
			}
			
			if (addListeners) {
				newItem.getView().setOnKeyListener(this);
				newItem.getView().setOnTouchListener(this);
			}

			if (isActive() && LocationHelper.getInstance(mActivity).isLocationEnabled()) {
				newItem.setText(replacement);
			} else {
				if (itemtype.equals(ITEM_CITY)) {
					newItem.setText(mLocation.mCity);
				} else if (itemtype.equals(ITEM_STREET)) {
					newItem.setText(mLocation.mStreet);
				} else if (itemtype.equals(ITEM_STREET_NUMBER)) {
					newItem.setText(mLocation.mStreetNumber);
				} else if (itemtype.equals(ITEM_ADDRESS)) {
					newItem.setText(getAddressString());
				}
			}
		}
	}

	/**
	 * Restores colors saved by activate, makes editable items focusable again, and refills each
	 * field from the shared record; display-only items stay unfocusable.
	 */
	private void deactivate() {

		mActive = false;
		if (mItemsActive) {
			mItemsActive = false;
			
			for (Item item : mItems) {
				EditText editText = item.getView();
				editText.setTextColor(item.getColor());
				
				if (item.displayOnly() == false) {
					editText.setFocusableInTouchMode(true);
					editText.setFocusable(true);
				}
				
				if (item.getItemType().equals(ITEM_CITY)) {
					item.setText(mLocation.mCity);
				} else if (item.getItemType().equals(ITEM_STREET)) {
					item.setText(mLocation.mStreet);
				} else if (item.getItemType().equals(ITEM_STREET_NUMBER)) {
					item.setText(mLocation.mStreetNumber);
				} else if (item.getItemType().equals(ITEM_ADDRESS)) {
					item.setText(getAddressString());
				}
				
				// Puts the cursor after the refilled text so typing continues at the end.
				editText.setSelection(editText.getText().length());
			}
		}
	}

	/**
	 * Calls setAddressId only when an ID is present, so the listener is told of an address change
	 * only when one actually happens.
	 */
	private void resetAddressId() {
		LogWrapper.d(LOG_TAG, "resetAddressId()");
		
		if ((mLocation.mAddressId != null) && (mLocation.mAddressId.length() > 0)) {
			setAddressId("");
		}
	}

	public void addEditText(EditText editText, String replacement, String itemtype, boolean addListeners, boolean displayOnly, boolean showLoadingNotification) {
		addEditText(editText, replacement, itemtype, null, null, addListeners, displayOnly, showLoadingNotification);
	}

	public String getAddressId() {
		return mLocation.mAddressId;
	}

	/**
	 * Joins the non-empty parts, e.g. city "Berlin", street "Main St", number "5" gives "Berlin,
	 * Main St 5". The number is added only together with a street, so city "Berlin" with number
	 * "5" and no street gives "Berlin"; all empty gives "".
	 */
	public String getAddressString() {
		String address = "";

		if ((mLocation.mCity != null) && (mLocation.mCity.length() > 0)) {
			address += mLocation.mCity;
		}

		if ((mLocation.mStreet != null) && (mLocation.mStreet.length() > 0)) {
			if (address.length() > 0) {
				address += ", ";
			}

			address += mLocation.mStreet;

			if ((mLocation.mStreetNumber != null) && (mLocation.mStreetNumber.length() > 0)) {
				address += " " + mLocation.mStreetNumber;
			}
		}

		return address;
	}

	public String getCity() {
		return mLocation.mCity;
	}

	public List<Item> getItems() {
		return mItems;
	}

	public Location getLocation() {
		return mLocation;
	}

	public String getStreet() {
		return mLocation.mStreet;
	}

	public String getStreetNumber() {
		return mLocation.mStreetNumber;
	}

	public boolean hasAddressId() {
		if ((getAddressId() != null) && getAddressId().length() > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * True when city or street holds any non-whitespace text; a street number alone does not
	 * count.
	 */
	public boolean hasResolvableData() {
		boolean hasData = false;

		if (((getCity() != null) && (getCity().trim().length() > 0)) || (getStreet() != null) && (getStreet().trim().length() > 0)) {
			hasData = true;
		}

		return hasData;
	}

	public boolean isActive() {
		return mActive;
	}

	/**
	 * Forwards the event to the item's own key listener and ignores that listener's result.
	 * Returning false lets the EditText still handle the key itself.
	 */
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		Item item = null;
		
		for (Item currentItem : mItems) {
			
			EditText editText = currentItem.getView();
			
			if (editText.equals(view)) {
				item = currentItem;
				break;
			}
		}

		if (item != null) {
			OnKeyListener onKeyListener = item.getOnKeyListener();

			if (onKeyListener != null) {
				onKeyListener.onKey(view, keyCode, event);
			}
		}
		
		// navigation keys keep the current state, any other key switches to manual input
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_DPAD_CENTER: {
				break;
			}
			default: {
				// Runs for both key down and key up of any other key, so typing leaves active mode
				// before the character reaches the field.
				setActive(false);
				break;
			}
		}

		return false;
	}

	/**
	 * A touch on any view while active leaves active mode through toggle; the event then goes to
	 * the matching item's own touch listener, and false lets the view handle it too.
	 */
	public boolean onTouch(View view, MotionEvent event) {
		
		if (isActive()) {
			toggle();
		}

		for (Item item : mItems) {
			if (item.getView().equals(view)) {
				if (item.getOnTouchListener() != null) {
					item.getOnTouchListener().onTouch(view, event);
				}
				
				break;
			}
		}
		
		return false;
	}

	/**
	 * Only drops the items; their listeners stay attached to the views.
	 */
	public void removeAllEditTexts() {
		mItems.clear();
	}

	/**
	 * Acts when either the shared flag or this instance's item state differs, so an instance can
	 * catch up after another instance already changed the static flag. Asking for active mode
	 * while location is disabled ends in deactivate instead.
	 */
	public void setActive(boolean active) {
		if ((mActive != active) || (mItemsActive != active)) {

			if (active && LocationHelper.getInstance(mActivity).isLocationEnabled()) {
				activate();
			} else {
				deactivate();
			}
			
			if (mOnLocationChangedListener != null) {
				// Reports (false, true): the editing mode may have changed, not the address ID.
				mOnLocationChangedListener.onLocationChanged(false, true);
			}
		}
	}

	/**
	 * Switches to active mode only when both city and street are null or blank.
	 */
	public void setActiveIfLocationIsEmtpy() {
		if (((mLocation.mCity == null) || (mLocation.mCity.trim().length() == 0)) && ((mLocation.mStreet == null) || (mLocation.mStreet.trim().length() == 0))) {
			setActive(true);
		}
	}

	public void setAddressId(String addressId) {
		LogWrapper.d(LOG_TAG, "setAddressId(): " + addressId);
		
		// Stores "" rather than null, so hasAddressId and the resolver checks see no ID.
		if (addressId == null) {
			addressId = "";
		}

		mLocation.mAddressId = addressId;
		
		if (mOnLocationChangedListener != null) {
			mOnLocationChangedListener.onLocationChanged(true, false);
		}
	}

	public void setCity(String city) {
		// Null becomes "", so record fields set through these setters are never null.
		if (city == null) {
			city = "";
		}
		LogWrapper.d(LOG_TAG, "setCity: " + city);
		mLocation.mCity = city;
	}

	public void setOnLocationChangedListener(OnLocationChangedListener onLocationChangedListener) {
		mOnLocationChangedListener = onLocationChangedListener;
	}

	public void setStreet(String street) {
		if (street == null) {
			street = "";
		}

		mLocation.mStreet = street;
	}

	public void setStreetNumber(String streetNumber) {
		if (streetNumber == null) {
			streetNumber = "";
		}

		mLocation.mStreetNumber = streetNumber;
	}

	public void toggle() {
		setActive(isActive() ? false : true);
	}

	/**
	 * Refreshes other items after a change. With a null tabooItem every field-type item is
	 * refreshed; otherwise only items of the same type as tabooItem, i.e. other views of the same
	 * field. Address items are refreshed in both cases because they combine all fields. The
	 * changed item itself is skipped so its cursor and text stay as typed.
	 */
	public void updateConnectedTextViewItems(Item tabooItem) {
		mBlockTextChangedListener = true;
		
		for (Item item : mItems) {
			if (item.equals(tabooItem) == false) {
				if ((tabooItem == null) || item.getItemType().equals(tabooItem.getItemType())) {
					if (item.getItemType().equals(ITEM_CITY)) {
						if (mActive) {
							item.getView().setText(item.getReplacement());
						} else {
							item.getView().setText(mLocation.mCity);
						}
					} else if (item.getItemType().equals(ITEM_STREET)) {
						if (mActive) {
							item.getView().setText(item.getReplacement());
						} else {
							item.getView().setText(mLocation.mStreet);
						}
					} else if (item.getItemType().equals(ITEM_STREET_NUMBER)) {
						if (mActive) {
							item.getView().setText(item.getReplacement());
						} else {
							item.getView().setText(mLocation.mStreetNumber);
						}
					}
				}

				if (item.getItemType().equals(ITEM_ADDRESS)) {
					if (mActive) {
						item.getView().setText(item.getReplacement());
					} else {
						item.getView().setText(getAddressString());
					}
				}
			}
		}

		mBlockTextChangedListener = false;
	}

	/**
	 * Holds one registered EditText with its type, the text shown in active mode, the saved text
	 * colors, forwarded listeners and a slot used to keep text during loading.
	 */
	public final class Item {
		private EditText		mView;
		private String			mContent;
		private String			mStoredContent;
		private String			mReplacement;
		private String			mItemType;
		private ColorStateList	mColor;
		private OnKeyListener	mKeyListener;
		private OnTouchListener	mOnTouchListener;
		private	boolean			mDisplayOnly;
		private	boolean			mShowLoadingNotifiation;

		public Item(final EditText editText, final String itemType, final String content, final ColorStateList color, final String replacement, final OnTouchListener onTouchListener, final OnKeyListener onKeyListener, boolean displayOnly, boolean showLoadingNotifiation) {

			mView = editText;
			mItemType = itemType;
			mContent = content;
			mReplacement = replacement;
			mColor = color;
			mKeyListener = onKeyListener;
			mOnTouchListener = onTouchListener;
			mDisplayOnly = displayOnly;
			mShowLoadingNotifiation = showLoadingNotifiation;
			
			// Display-only fields get no watcher, so they never write into the shared record.
			if (displayOnly == false) {
				editText.addTextChangedListener(new TextWatcher() {
	
					@Override
					public void afterTextChanged(Editable s) {
						if (mBlockTextChangedListener) {
							return;
						}
	
						LogWrapper.d(LOG_TAG, "item, after text changed: mBlockTextChangedListener = " + mBlockTextChangedListener);
						
						// Any manual edit clears the resolved address ID, because the typed
						// address no longer matches it.
						resetAddressId();
	
						if (itemType.equals(ITEM_CITY)) {
							setCity(editText.getText().toString());
						} else if (itemType.equals(ITEM_STREET)) {
							setStreet(editText.getText().toString());
						} else if (itemType.equals(ITEM_STREET_NUMBER)) {
							setStreetNumber(editText.getText().toString());
						}
	
						// Passes this item so other views of the same field and all address items
						// show the new value.
						updateConnectedTextViewItems(Item.this);
					}
	
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}
	
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}
				});
			}
			
			// Focusability follows the shared mode at creation time; display-only items are never
			// made focusable here.
			if (isActive()) {
				editText.setFocusable(false);
				editText.setFocusableInTouchMode(false);
			}
			else
			{
				if (displayOnly == false) {
					editText.setFocusable(true);
					editText.setFocusableInTouchMode(true);
				}
			}
		}

		public void clearStoredContent() {
			mStoredContent = null;
		}

		public boolean displayOnly() {
			return mDisplayOnly;
		}

		public ColorStateList getColor() {
			return mColor;
		}

		public String getItemType() {
			return mItemType;
		}

		public OnKeyListener getOnKeyListener() {
			return mKeyListener;
		}

		public OnTouchListener getOnTouchListener() {
			return mOnTouchListener;
		}

		public String getReplacement() {
			return mReplacement;
		}

		public boolean getShowLoadingNotifiation() {
			return mShowLoadingNotifiation;
		}

		public String getStoredContent() {
			return mStoredContent;
		}

		public EditText getView() {
			return mView;
		}

		public void setColor(ColorStateList color) {
			mColor = color;
		}

		/**
		 * Raises the block flag around the write so the item's own watcher, and any other item's,
		 * ignores this change.
		 */
		public void setText(String text) {
			LogWrapper.d(LOG_TAG, "item:setText(): " + text);
			mBlockTextChangedListener = true;
			mView.setText(text);
			mBlockTextChangedListener = false;
		}

		public void storeCurrentContent() {
			mStoredContent = mView.getText().toString();
			
			LogWrapper.d(LOG_TAG, "storeCurrentContent = " + mStoredContent);
		}
	}
}
