package de.lanteto.android.addressbook;

/**
 * Interface for callbacks to be invoked when the address book changed
 */
public interface AddressBookChangedListener
{
    /**
     * Callback method. Invoked when the address book changed.
     * 
     * @param favoritesChanged {@code true} if the favorites part changed
     * @param contactsChanged {@code true} if the local contacts part changed
     */
    void onAddressBookChanged(final boolean favoritesChanged, final boolean contactsChanged);
}
