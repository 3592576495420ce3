/*
 * Runs address resolution for the fields of the Locator supplied by the host, and shows a loading
 * text in flagged fields while it runs. resolveAddress hides the keyboard, starts the resolver and
 * switches loading mode on; the resolver's callback switches it off and clears focus. The item
 * list is the Locator's own list, so items added to the Locator later are seen here too.
 */
package de.lanteto.android.location;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;

import de.lanteto.android.search.AddressResolver;

import java.util.List;

public class UniqueLocationHandler {
    public interface UniqueLocationHandlerInterface {
        public Activity getActivity();
        public Locator getLocator();
    }

    private AddressResolver mAddressResolver;
    private Locator mLocator;
    private List <Locator.Item> mLocatorItems;
    private UniqueLocationHandlerInterface mUniqueLocationHandlerInterface;

    public UniqueLocationHandler(UniqueLocationHandlerInterface uniqueLocationHandlerInterface) {
        mUniqueLocationHandlerInterface = uniqueLocationHandlerInterface;

        mAddressResolver = new AddressResolver(mUniqueLocationHandlerInterface.getActivity(), new AddressResolver.OnAddressResolvedListener() {
            @Override
            public void onAddressResolved(boolean success, String addressId) {

                // Runs for success and failure alike; which text comes back is decided in
                // enableLoadingMode from whether an address ID is now set.
                enableLoadingMode(false);
                if (mUniqueLocationHandlerInterface.getActivity().getCurrentFocus() != null) {
                    mUniqueLocationHandlerInterface.getActivity().getCurrentFocus().clearFocus();
                }
            }
        });

        mLocator = mUniqueLocationHandlerInterface.getLocator();
        mLocatorItems = mLocator.getItems();
    }

    /**
     * Applies only to items flagged to show loading. On enable it saves the current text and shows
     * the loading text; on disable it restores the saved text when no address ID was set. When an
     * ID is set, city and street items get the locator's values instead, and other item types keep
     * the text they hold.
     */
    private void enableLoadingMode(boolean enable) {
        for (Locator.Item item : mLocatorItems) {
            if (item.getShowLoadingNotifiation()) {
                if (enable) {
                    item.storeCurrentContent();
                    item.setText("Wird aufgelöst...");
                } else {
                    if ((mLocator.getAddressId() == null) || (mLocator.getAddressId().length() == 0)) {

                        item.setText(item.getStoredContent());
                    } else {
                        if (item.getItemType().equals(Locator.ITEM_CITY)) {
                            item.setText(mLocator.getCity());
                        } else if (item.getItemType().equals(Locator.ITEM_STREET)) {
                            item.setText(mLocator.getStreet());
                        }
                    }

                    item.clearStoredContent();
                }
            }
        }
    }

    public void closeKeyboard() {
        InputMethodManager imm = (InputMethodManager) mUniqueLocationHandlerInterface.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        IBinder ibinder = null;

        // the window token of the first item is enough
        for (Locator.Item item : mLocatorItems) {
            // Every item sits in the same window, so the first token is used; with no items the
            // token stays null.
            ibinder = item.getView().getApplicationWindowToken();
            break;
        }

        imm.hideSoftInputFromWindow(ibinder, 0);
    }

    public void resolveAddress() {
        closeKeyboard();

        // Resolution runs only in manual mode, without an existing address ID and with some city
        // or street text.
        if ((mLocator.isActive() == false) && (mLocator.hasAddressId() == false)) {
            if (mLocator.hasResolvableData() == true) {
                mAddressResolver.resolveAddress(mLocator, 1);
                enableLoadingMode(true);
            }
        }
    }
}
