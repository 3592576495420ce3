/*
 * Saves a search result as a device contact. The first addToContacts decides whether saving can go
 * ahead, and whether to reuse a remembered account and group or ask the user through
 * AccountGroupChooserDialog. It then calls saveContact, which builds one ContentProviderOperation
 * batch from the contactAdd helpers and applies it to the contacts provider. The result reaches
 * the caller through OnAddToContactsListener, possibly only after the dialog closes. The second
 * addToContacts writes a simpler record through the deprecated Contacts API instead.
 */
package de.lanteto.android.addressbook;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.provider.Contacts;
import android.provider.Contacts.People;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import de.lanteto.android.dialogs.AccountGroupChooserDialog;
import de.lanteto.android.dialogs.AccountGroupChooserDialog.AccountData;
import de.lanteto.android.dialogs.AccountGroupChooserDialog.ContactGroupData;
import de.lanteto.android.dialogs.AccountGroupChooserDialog.OnButtonPressedListener;
import de.lanteto.android.result.SearchResultDataItem;
import de.lanteto.android.result.SearchResultDataItem.EntryPhoneNumber;
import de.lanteto.android.utils.LogWrapper;
import de.lanteto.android.utils.Preferences;
import de.lanteto.android.utils.Utils;

import java.util.ArrayList;

public class ContactManager {
	
	private static final String LOG_TAG = ContactManager.class.getSimpleName();
	
	/**
	 * Context used for account lookups, preferences and the content resolver.
	 */
	private Context mContext;
	
	public ContactManager(Context context) {
		super();
		
		mContext = context;
	}
	
	/**
	 * Returns false only when the device has no accounts, so the caller can react. Every other
	 * path returns true, including the case where the save is still pending behind the dialog.
	 */
	public boolean addToContacts(Activity activity, final SearchResultDataItem entry, final OnAddToContactsListener listener) {
		// This check comes before the null-type check, so when Utils.isBlackBerry reports true the
		// listener is never called.
		if (Utils.isBlackBerry(activity)) {
			return true;
		}
		
		// Entries without a type are not saved; the listener, if any, gets RESULT_SKIPPED.
		if (entry.type == null) {
			if (listener != null) {
				listener.onSaveContactResult(OnAddToContactsListener.RESULT_SKIPPED);
				return true;
			}
			else { 
				return true;
			}
		}
		
		if (AccountManager.get(mContext).getAccounts().length == 0) {
			return false;
		}
		
		// not blackberry and there are accounts on the device
		boolean addContactDialog = true;
		
		final Preferences pref = Preferences.getInstance(mContext);
		
		// A remembered account and group is used only if validateAccountGroupData still accepts
		// it. Otherwise addContactDialog stays true and the chooser is shown instead.
		if (pref.getBoolean("ContactRememberAccountGroup", false)) {
			String accountType = pref.getString("ContactAccountType", "");
			String accountName = pref.getString("ContactAccountName", "");
			int groupId = pref.getInt("ContactGroupId", 0);
			
			addContactDialog = !AccountGroupChooserDialog.validateAccountGroupData(mContext, accountName, accountType, groupId);
			if (!addContactDialog) {
				boolean saved = saveContact(entry, accountType, accountName, groupId);
				if (listener != null) {
					listener.onSaveContactResult(saved ? OnAddToContactsListener.RESULT_OK : OnAddToContactsListener.RESULT_CANCEL);
				}
			}
		}
		if (addContactDialog) {
			AccountGroupChooserDialog dlg = new AccountGroupChooserDialog(activity, new OnButtonPressedListener() {
				
				@Override
				public void onButtonPressed(int button, AccountData accountData, ContactGroupData groupData, boolean rememberChoice) {
					if (button == DialogInterface.BUTTON_POSITIVE) {
						// A group id of 0 means no group was chosen; saveContact then adds no
						// group membership row.
						int groupId = 0;
						if (groupData != null) {
							groupId = groupData.getGroupId();
						}
						boolean saved = saveContact(entry, accountData.getType(), accountData.getName(), groupId);
						// Remembering stores the account and group under the same preference keys
						// read above, so later calls skip the dialog while validation keeps
						// passing.
						if (rememberChoice) {
							pref.setBoolean("ContactRememberAccountGroup", true);
							pref.setString("ContactAccountName", accountData.getName());
							pref.setString("ContactAccountType", accountData.getType());
							pref.setInt("ContactGroupId", groupId);
						}
						if (listener != null) {
							listener.onSaveContactResult(saved ? OnAddToContactsListener.RESULT_OK : OnAddToContactsListener.RESULT_CANCEL);
						}
					}
					else {
						// Any button other than positive is reported as RESULT_CANCEL.
						if (listener != null) {
							listener.onSaveContactResult(OnAddToContactsListener.RESULT_CANCEL);
							return;
						}
					}
			}});
			dlg.show();
		}
		
		return true;
	}
	
	/**
	 * Assembles all rows for one contact and applies them in a single batch. Returns false for an
	 * untyped entry or when the provider throws, and true after the batch is applied.
	 */
	private boolean saveContact(SearchResultDataItem entry, String accountType, String accountName, int groupId) {
		if (entry.type == null) {
			LogWrapper.d(LOG_TAG, "Added entry to contacts was skipped, special entry!");
			return false;
		}
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		
		// This raw contact insert must stay at index 0. Every later row takes its raw contact id
		// through a back reference to operation 0; StructuredPostal.RAW_CONTACT_ID names that same
		// raw contact id column.
		ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
				.withValue(RawContacts.ACCOUNT_TYPE, accountType)
				.withValue(RawContacts.ACCOUNT_NAME, accountName)
				.build());
		
		if (groupId != 0) {
			contactAddGroup(ops, "Contacts", groupId);
		}
		contactAddContact(ops, entry);
		contactAddPhonenumbers(ops, entry);
		contactAddEmail(ops, entry);
		contactAddWebsite(ops, entry);
		contactAddAddress(ops, entry);
		contactAddLogo(ops, entry);
		

		// Any exception from applyBatch is logged and turned into a false result.
		try {
			mContext.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
		}
		catch (Exception e) {
			LogWrapper.e(LOG_TAG, e.getMessage(), e);
			return false;
		}
		LogWrapper.d(LOG_TAG, "Added entry to contacts");
		
		return true;
	}
	
	/**
	 * Adds a group membership row pointing at groupId for the raw contact created first in the
	 * batch.
	 */
	private void contactAddGroup(ArrayList<ContentProviderOperation> ops, String accountType, int groupId) {
		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
				.withValueBackReference(StructuredPostal.RAW_CONTACT_ID, 0)
				.withValue(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE)
				.withValue(GroupMembership.GROUP_ROW_ID, groupId)
				.build());
	}
	/**
	 * Residential entries with a first name get separate prefix, given, family and suffix fields.
	 * Residential entries without a first name, and every other type, store the display name as
	 * the family name.
	 */
	private void contactAddContact(ArrayList<ContentProviderOperation> ops, SearchResultDataItem entry) {
		if (entry.type.equals("residential")) {
			if (entry.name.first == null || entry.name.first.length()<=0) {
				ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
						.withValueBackReference(StructuredPostal.RAW_CONTACT_ID, 0)
						.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
						.withValue(StructuredName.FAMILY_NAME, entry.name.displayName)
						.build());
			}
			else {
				ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
						.withValueBackReference(StructuredPostal.RAW_CONTACT_ID, 0)
						.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
						.withValue(StructuredName.PREFIX, entry.name.prefix)
						.withValue(StructuredName.FAMILY_NAME, entry.name.last)
						.withValue(StructuredName.GIVEN_NAME, entry.name.first)
						.withValue(StructuredName.SUFFIX, entry.name.suffix)
						.build());
			}
		}
		else {
			ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
				.withValueBackReference(StructuredPostal.RAW_CONTACT_ID, 0)
				.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
				.withValue(StructuredName.FAMILY_NAME, entry.name.displayName)
				.build());
		}
	}
	
	/**
	 * The three arrays are parallel: index 0 is a regular phone, 1 is mobile and 2 is fax.
	 * Residential entries map to the private types, all other types to the business ones.
	 */
	private void contactAddPhonenumbers(ArrayList<ContentProviderOperation> ops, SearchResultDataItem entry) {
		String[] phoneTypes = new String[]{"phone", "mobile", "fax"};
		int[] phoneTypePrivate = new int[]{Phone.TYPE_HOME, Phone.TYPE_MOBILE, Phone.TYPE_FAX_HOME};
		int[] phoneTypeBusiness = new int[]{Phone.TYPE_WORK, Phone.TYPE_MOBILE, Phone.TYPE_FAX_WORK};
		// A null or empty phone list adds no rows, and null elements inside the list are skipped.
		if (entry.phoneNumbers != null && entry.phoneNumbers.length > 0) {
			for (EntryPhoneNumber pn : entry.phoneNumbers) {
				if (pn != null) {
					int phoneType;
					if (entry.type.equals("residential")) {
						if (pn.type.equals(phoneTypes[1])) {
							phoneType = phoneTypePrivate[1];
						}
						else if (pn.type.equals(phoneTypes[2])) {
							phoneType = phoneTypePrivate[2];
						}
						else {
							phoneType = phoneTypePrivate[0];
						}
					}
					else {
						if (pn.type.equals(phoneTypes[1])) {
							phoneType = phoneTypeBusiness[1];
						}
						else if (pn.type.equals(phoneTypes[2])) {
							phoneType = phoneTypeBusiness[2];
						}
						else {
							phoneType = phoneTypeBusiness[0];
						}
					}
					LogWrapper.d(LOG_TAG, "pn.areaCode: " + pn.areaCode);
					ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
							.withValueBackReference(StructuredPostal.RAW_CONTACT_ID, 0)
							.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
							.withValue(Phone.NUMBER, pn.getFullNumberString())
							.withValue(Phone.TYPE, phoneType)
							.build());
				}
			}
		}
	}
	
	/**
	 * Adds nothing when there is no primary mail. Otherwise the mail is typed home for residential
	 * entries and work for all others.
	 */
	private void contactAddEmail(ArrayList<ContentProviderOperation> ops, SearchResultDataItem entry) {
		int emailType;
		if (entry.getPrimaryMail() == null || entry.getPrimaryMail().length()<=0) {
			return;
		}
		if (entry.type.equals("residential")) {
			emailType = Email.TYPE_HOME;
		}
		else {
			emailType = Email.TYPE_WORK;
		}
		
		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
				.withValueBackReference(StructuredPostal.RAW_CONTACT_ID, 0)
				.withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE)
				.withValue(Email.DATA, entry.getPrimaryMail())
				.withValue(Email.TYPE, emailType)
				.build());
	}
	
	/**
	 * Same rule as the mail row: no URL, no row; residential entries get home, others get work.
	 */
	private void contactAddWebsite(ArrayList<ContentProviderOperation> ops, SearchResultDataItem entry) {
		int websiteType;
		if (entry.getPrimaryUrl() == null || entry.getPrimaryUrl().length() <= 0) {
			return;
		}
		if (entry.type.equals("residential")) {
			websiteType = Website.TYPE_HOME;
		}
		else {
			websiteType = Website.TYPE_WORK;
		}
		
		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
				.withValueBackReference(StructuredPostal.RAW_CONTACT_ID, 0)
				.withValue(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE)
				.withValue(Website.URL, entry.getPrimaryUrl())
				.withValue(Website.TYPE, websiteType)
				.build());
	}
	
	/**
	 * Builds a street line and a city line, preferring the ready-made display strings. For
	 * example, street "Main St", house number 12 and addition "a" give "Main St 12a"; a house
	 * number of 0 or less drops the number and the addition.
	 */
	private void contactAddAddress(ArrayList<ContentProviderOperation> ops, SearchResultDataItem entry) {
		if (entry.address == null) {
			return;
		}
		
		String address = "";
		if (entry.address.streetDisplayString != null && entry.address.streetDisplayString.length() > 0) {
			address = entry.address.streetDisplayString;
		}
		else {
			if (entry.address.street != null) {
				address = entry.address.street;
				if (entry.address.houseNumber > 0) {
					address += " " + entry.address.houseNumber;
					if (entry.address.houseNumberAddition != null) {
						address += entry.address.houseNumberAddition;
					}
				}
			}
		}
		address = address.trim();
		
		String city = "";
		if (entry.address.cityDisplayString != null && entry.address.cityDisplayString.length() > 0) {
			city = entry.address.cityDisplayString;
		}
		else {
			// Without a display string, the city line is zip plus city, trimmed afterwards. For
			// example, a null zip with city "Berlin" gives " Berlin", which becomes "Berlin".
			if (entry.address.zipCode != null) {
				city = entry.address.zipCode;
			}
			if (entry.address.city != null) {
				city += " " + entry.address.city;
			}
		}
		city = city.trim();
		
		int addressType;
		// The row is added only if the street or city line is non-empty. POSTCODE and CITY take
		// the raw zip and city fields, not the composed city line, and the country is always the
		// fixed name below.
		if (address.length() > 0 || city.length() > 0) {
			if (entry.type.equals("residential")) {
				addressType = StructuredPostal.TYPE_HOME;
			}
			else {
				addressType = StructuredPostal.TYPE_WORK;
			}
			ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValueBackReference(StructuredPostal.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE)
					.withValue(StructuredPostal.TYPE, addressType)
					.withValue(StructuredPostal.STREET, address)
					.withValue(StructuredPostal.POSTCODE, entry.address.zipCode)
					.withValue(StructuredPostal.CITY, entry.address.city)
					.withValue(StructuredPostal.COUNTRY, "Deutschland")
					.build());
		}
	}
	
	private void contactAddLogo(ArrayList<ContentProviderOperation> ops, SearchResultDataItem entry) {
	}
	
	/**
	 * Writes a contact through the deprecated Contacts API. An entry without a type writes nothing
	 * and still returns true. Any exception returns false, possibly after some rows were already
	 * inserted.
	 */
	@SuppressWarnings("deprecation")
	public boolean addToContacts(final SearchResultDataItem entry) {
		// all the basic entry info
		ContentValues values = new ContentValues();
		
		try {
			if (entry.type != null) {
				boolean isPrivateEntry = entry.type.equals("residential");
				
				values.put(People.NAME, entry.name.displayName);
				values.put(People.STARRED, 0);
				
				if (entry.getPrimaryUrl() != null && entry.getPrimaryUrl().length() != 0) {
					values.remove(People.NOTES);
					values.put(People.NOTES, "Website: " + entry.getPrimaryUrl());
				}

				// A null URI means the person row was not created, so no detail rows are
				// attempted.
				Uri contactRef = mContext.getContentResolver().insert(People.CONTENT_URI, values);
				if (contactRef == null)
				{
					return false;
				}
				// The numeric id of the new person is taken from the last path segment of the
				// returned URI.
				People.addToMyContactsGroup(mContext.getContentResolver(), Integer.parseInt(contactRef.getLastPathSegment()));
				
				// phones
				EntryPhoneNumber phoneNumber = entry.getPrimaryPhoneNumber();
				// Only the primary phone number is stored, typed home for residential entries and
				// work for all others.
				if (phoneNumber != null) {
					Uri contactNum = Uri.withAppendedPath(contactRef, People.Phones.CONTENT_DIRECTORY);
					values.clear();
					if (isPrivateEntry) {
						values.put(People.Phones.TYPE, People.Phones.TYPE_HOME);
					} else {
						values.put(People.Phones.TYPE, People.Phones.TYPE_WORK);
					}
					values.put(People.Phones.NUMBER, phoneNumber.getFullNumberString());
					mContext.getContentResolver().insert(contactNum, values);
				}
				
				// email address
				if (entry.getPrimaryMail() != null && entry.getPrimaryMail().length() != 0) {
					Uri contactEmail = Uri.withAppendedPath(contactRef, People.ContactMethods.CONTENT_DIRECTORY);
					values.clear();
					values.put(People.ContactMethods.KIND, Contacts.KIND_EMAIL);
					values.put(People.ContactMethods.DATA, entry.getPrimaryMail());
					if (isPrivateEntry) {
						values.put(People.Phones.TYPE, Contacts.ContactMethodsColumns.TYPE_HOME);
					} else {
						values.put(People.Phones.TYPE, Contacts.ContactMethodsColumns.TYPE_WORK);
					}
					mContext.getContentResolver().insert(contactEmail, values);
				}
				
				// address
				if (entry.address != null && entry.address.cityDisplayString != null && entry.address.cityDisplayString.length() != 0) {
					Uri contactAddress = Uri.withAppendedPath(contactRef, People.ContactMethods.CONTENT_DIRECTORY);
					values.clear();
					values.put(People.ContactMethods.KIND, Contacts.KIND_POSTAL);
					values.put(People.ContactMethods.DATA, entry.address.cityDisplayString);
					if (isPrivateEntry) {
						values.put(People.Phones.TYPE, Contacts.ContactMethodsColumns.TYPE_HOME);
					} else {
						values.put(People.Phones.TYPE, Contacts.ContactMethodsColumns.TYPE_WORK);
					}
					mContext.getContentResolver().insert(contactAddress, values);
				}
			}
		}
		catch (Exception e) {
			return false;
		}
		LogWrapper.d(LOG_TAG, "Added entry to contacts");
		
		return true;
	}
	
	/**
	 * Result codes passed to onSaveContactResult: saved, cancelled or not saved, and skipped
	 * because the entry has no type.
	 */
	public interface OnAddToContactsListener {
		public static final int RESULT_OK = 0;
		public static final int RESULT_CANCEL = 1;
		public static final int RESULT_SKIPPED = 2;
		
		public void onSaveContactResult(int resultCode);
	}
}
