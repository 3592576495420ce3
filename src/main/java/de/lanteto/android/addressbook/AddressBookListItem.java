/*
 * Common base type for the address book list rows; it holds no state.
 */
package de.lanteto.android.addressbook;

public abstract class AddressBookListItem {

    public AddressBookListItem() {
        super();
    }

}
