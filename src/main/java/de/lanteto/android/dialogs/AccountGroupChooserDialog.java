/*
 * Lets the user pick a Google or Exchange account and one of its contact groups, with a "remember"
 * checkbox, and reports the choice to a listener. Opening the dialog registers it with
 * AccountManager, whose immediate callback fills the account spinner and loads the first account's
 * groups. The first group load then restores the last saved account, group and checkbox, validated
 * against the device's current accounts and groups. Both spinners keep mSelectedAccount and
 * mSelectedGroup in step through their item-selected listeners, and the OK button saves them to
 * Preferences before notifying the listener.
 */
package de.lanteto.android.dialogs;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.accounts.OnAccountsUpdateListener;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.activities.base.OnClearTaskBroadcastListener;
import de.lanteto.android.utils.LogWrapper;
import de.lanteto.android.utils.Preferences;
import de.lanteto.android.views.CustomButton;

import java.util.ArrayList;

public final class AccountGroupChooserDialog
  extends Dialog
  implements OnAccountsUpdateListener, View.OnClickListener
{
  /**
   * Passed as the button argument of OnButtonPressedListener; onClick sends the literal values -2
   * and -1, which match these two constants.
   */
  public static final int BUTTON_CANCEL = -2;
  public static final int BUTTON_OK = -1;
  private static final String LOG_TAG = AccountGroupChooserDialog.class.getSimpleName();
  /**
   * Only accounts whose type equals one of these strings are offered. Any other account type is
   * left out of the spinner.
   */
  private static final String[] POSSIBLE_ACCOUNT_TYPES = { "com.google", "com.android.exchange" };
  private AccountAdapter mAccountAdapter;
  private Spinner mAccountSpinner;
  private ArrayList<AccountData> mAccounts;
  private CustomButton mButton1;
  private CustomButton mButton2;
  private CheckBox mCheckbox;
  private ContactGroupAdapter mContactGroupAdapter;
  private Spinner mContactGroupSpinner;
  private Context mContext;
  private ArrayList<ContactGroupData> mGroups;
  private RelativeLayout mLayer;
  private RelativeLayout mLayout;
  private OnButtonPressedListener mListener;
  /**
   * True until the first group load, which uses it to run restorePreferences once. Set last in the
   * constructor so that restoring only runs once the spinners exist.
   */
  private boolean mPrepareRestorePreferences;
  private AccountData mSelectedAccount;
  private ContactGroupData mSelectedGroup;
  
  /**
   * Wires the views only; accounts are not loaded until onStart. If the activity implements
   * OnClearTaskBroadcastListener, it is handed this dialog to dismiss.
   */
  public AccountGroupChooserDialog(Activity context, OnButtonPressedListener listener)
  {
    super(context);
    
    if (context instanceof OnClearTaskBroadcastListener) {
      ((OnClearTaskBroadcastListener)context).setDialogToDismiss(this);
    }
    
    this.mContext = context;
    this.mListener = listener;
    
    setContentView(R.layout.custom_dialog);
    setTitle(R.string.agcTitle);
    
    // The shared custom_dialog layout has a message panel and a layer; here the message panel is
    // hidden and the account/group chooser is inflated into the layer.
    findViewById(R.id.messagePanel).setVisibility(View.GONE);
    
    this.mLayer = ((RelativeLayout)findViewById(R.id.rlLayer));
    this.mLayer.setVisibility(View.VISIBLE);
    
    this.mLayout = ((RelativeLayout)View.inflate(context, R.layout.dialogs_layer_accountgroupchooser, null));
    this.mLayer.addView(this.mLayout);
    
    this.mAccountSpinner = ((Spinner)this.mLayer.findViewById(R.id.spAccount));
    
    this.mContactGroupSpinner = ((Spinner)this.mLayer.findViewById(R.id.spContactGroup));
    this.mGroups = new ArrayList();
    this.mContactGroupAdapter = new ContactGroupAdapter(this.mContext, this.mGroups);
    this.mContactGroupSpinner.setAdapter(this.mContactGroupAdapter);
    // Stays disabled until updateContactGroups finds at least one group for the selected account.
    this.mContactGroupSpinner.setEnabled(false);
    this.mContactGroupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
    {
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
      {
        AccountGroupChooserDialog.this.updateContactGroupSelection();
      }
      
      public void onNothingSelected(AdapterView<?> parent) {}
    });
    this.mAccounts = new ArrayList();
    this.mAccountAdapter = new AccountAdapter(this.mContext, this.mAccounts);
    this.mAccountSpinner.setAdapter(this.mAccountAdapter);
    // Picking an account reloads its groups and selects the group the spinner then shows.
    this.mAccountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
    {
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
      {
        AccountGroupChooserDialog.this.updateAccountSelection();
      }
      
      public void onNothingSelected(AdapterView<?> parent) {}
    });
    this.mCheckbox = ((CheckBox)findViewById(R.id.checkbox));
    this.mCheckbox.setVisibility(View.VISIBLE);
    this.mCheckbox.setText(R.string.agcCheckbox);
    
    ViewGroup buttonPanel = (ViewGroup)findViewById(R.id.buttonPanel);
    
    this.mButton1 = new CustomButton(context);
    // -1 and -2 are MATCH_PARENT and WRAP_CONTENT; the weight of 1 gives both buttons an equal
    // share of the panel's width.
    this.mButton1.setLayoutParams(new LinearLayout.LayoutParams(-1, -2, 1.0F));
    this.mButton1.setText(R.string.agcButtonPositiv);
    this.mButton1.setOnClickListener(this);
    buttonPanel.addView(this.mButton1);
    
    this.mButton2 = new CustomButton(context);
    this.mButton2.setLayoutParams(new LinearLayout.LayoutParams(-1, -2, 1.0F));
    this.mButton2.setText(R.string.agcButtonNegativ);
    buttonPanel.addView(this.mButton2);
    this.mButton2.setOnClickListener(this);
    
    this.mPrepareRestorePreferences = true;
  }
  
  /**
   * Linear search by type. Throws instead of returning null, so an account of an accepted type
   * whose authenticator is not listed makes onAccountsUpdated fail.
   */
  private static AuthenticatorDescription getAuthenticatorDescription(String type, AuthenticatorDescription[] descriptions)
  {
    for (int i = 0; i < descriptions.length; i++) {
      if (descriptions[i].type.equals(type)) {
        return descriptions[i];
      }
    }
    throw new RuntimeException("Unable to find matching authenticator");
  }
  
  /**
   * Maps the standard system group ids to German labels. Appending to a StringBuilder turns a null
   * system id into the text "null", so equalsIgnoreCase never runs on null; such a group falls
   * through to the title check. Any other group keeps its own title, which may itself be null.
   */
  public static String getTitleDE(ContactGroupData groupData)
  {
    String systemId = new StringBuilder().append(groupData.getSystemId()).toString();
    
    if (systemId.equalsIgnoreCase("Family")) {
      return "Familie";
    }
    
    if (systemId.equalsIgnoreCase("Contacts")) {
      return "Meine Kontakte";
    }
    
    if (systemId.equalsIgnoreCase("Friends")) {
      return "Freunde";
    }
    
    if (systemId.equalsIgnoreCase("Coworkers")) {
      return "Kollegen";
    }
    
     if ((groupData.getTitle() != null) && (groupData.getTitle().equalsIgnoreCase("Starred in Android")))
    {
      return "Favoriten";
    }
    
    return groupData.getTitle();
  }
  
  /**
   * Called once from the first updateContactGroups. The account is restored first, and it reloads
   * the group list for that account, so the group lookup below searches the restored account's
   * groups. If the saved account no longer exists, nothing after the checkbox is restored.
   */
  private void restorePreferences()
  {
    LogWrapper.d(LOG_TAG, "restorePreferences");
    
    Preferences preferences = Preferences.getInstance(this.mContext);
    
    String accountName = preferences.getString("ContactAccountName", "");
    String accountType = preferences.getString("ContactAccountType", "");
    int groupId = preferences.getInt("ContactGroupId", 0);
    boolean dialogShown = preferences.getBoolean("ContactDialogShown", false);
    boolean remember = preferences.getBoolean("ContactRememberAccountGroup", false);
    
    LogWrapper.d(LOG_TAG, new StringBuilder().append("Shown: ").append(dialogShown).toString());
    LogWrapper.d(LOG_TAG, new StringBuilder().append("accountName: ").append(accountName).toString());
    LogWrapper.d(LOG_TAG, new StringBuilder().append("accountType: ").append(accountType).toString());
    LogWrapper.d(LOG_TAG, new StringBuilder().append("groupId: ").append(groupId).toString());
    
    // Before the dialog has ever been confirmed, the checkbox starts checked. After that it shows
    // the saved choice.
    if (!dialogShown) {
      this.mCheckbox.setChecked(true);
    } else {
      this.mCheckbox.setChecked(remember);
    }
    
    if (!validateAccountData(this.mContext, accountName, accountType)) {
      return;
    }
    
    int i = 0;
    
    for (i = 0; i < this.mAccountAdapter.getCount(); i++)
    {
       AccountData accountData = this.mAccountAdapter.getItem(i);
      
      if ((accountData.getName() != null) && (accountData.getName().equals(accountName)) && (accountData.getType() != null) && (accountData.getType().equals(accountType)))
      {
        // The groups are loaded directly here rather than left to the spinner's listener, so
        // mContactGroupAdapter already holds this account's groups when the group loop below runs.
        // mPrepareRestorePreferences is already false, so this call cannot re-enter
        // restorePreferences.
        this.mAccountSpinner.setSelection(i);
        this.mSelectedAccount = accountData;
        updateContactGroups(accountData.getName(), accountData.getType());
        break;
      }
    }
    
    // A saved group id that no longer exists for this account leaves the spinner's current group
    // selected.
    if (!validateAccountGroupData(this.mContext, accountName, accountType, groupId)) {
      return;
    }
    
    for (i = 0; i < this.mContactGroupAdapter.getCount(); i++)
    {
      ContactGroupData groupData = this.mContactGroupAdapter.getItem(i);
      
      if (groupData.getGroupId() == groupId)
      {
        // mSelectedGroup is not set here; it follows through the group spinner's item-selected
        // listener.
        this.mContactGroupSpinner.setSelection(i);
        break;
      }
    }
  }
  
  /**
   * Only the OK path calls this. "Shown" is always set to true, and a null account or group is
   * saved as null strings or group id 0. restorePreferences and the static validators then treat
   * those as not found.
   */
  private void storePreferences(AccountData accountData, ContactGroupData groupData, boolean remember)
  {
    LogWrapper.d(LOG_TAG, "storePreferences");
    
    Preferences preferences = Preferences.getInstance(this.mContext);
    
    preferences.setBoolean("ContactRememberAccountGroup", remember);
    preferences.setBoolean("ContactDialogShown", true);
    
    if (accountData != null)
    {
      LogWrapper.d(LOG_TAG, new StringBuilder().append("accountName: ").append(accountData.getName()).toString());
      LogWrapper.d(LOG_TAG, new StringBuilder().append("accountType: ").append(accountData.getType()).toString());
      
      preferences.setString("ContactAccountName", accountData.getName());
      preferences.setString("ContactAccountType", accountData.getType());
    }
    else
    {
      LogWrapper.d(LOG_TAG, "accountName: null");
      LogWrapper.d(LOG_TAG, "accountType: null");
      
      preferences.setString("ContactAccountName", null);
      preferences.setString("ContactAccountType", null);
    }
    
    if (groupData != null)
    {
      LogWrapper.d(LOG_TAG, new StringBuilder().append("groupId: ").append(groupData.getGroupId()).toString());
      
      preferences.setInt("ContactGroupId", groupData.getGroupId());
    }
    else
    {
      LogWrapper.d(LOG_TAG, "groupId: 0");
      preferences.setInt("ContactGroupId", 0);
    }
  }
  
  private void updateAccountSelection()
  {
    // Called from the account spinner's listener, so an item is selected and the cast value is not
    // null.
    this.mSelectedAccount = ((AccountData)this.mAccountSpinner.getSelectedItem());
    
    updateContactGroups(this.mSelectedAccount.getName(), this.mSelectedAccount.getType());
  }
  
  private void updateContactGroupSelection()
  {
    this.mSelectedGroup = ((ContactGroupData)this.mContactGroupSpinner.getSelectedItem());
  }
  
  /**
   * Loads the groups that belong to exactly this account name and type. mSelectedGroup becomes the
   * group the spinner shows, so a group from the previously selected account is never reported
   * with the new one.
   */
  private void updateContactGroups(String accountName, String type)
  {
    this.mSelectedGroup = null;
    Cursor cursor = this.mContext.getContentResolver().query(ContactsContract.Groups.CONTENT_URI,
    		new String[] { "title", "system_id", "_id" }, "account_name = ? AND account_type = ?",
    		new String[] { accountName, type }, null);
    
    int titleIndex = 0;
    this.mGroups.clear();
    
    // Without any group the spinner is disabled and mGroups stays empty. The Spinner then reports
    // no selected item, so mSelectedGroup remains null.
    if (cursor.getCount() > 0)
    {
      this.mContactGroupSpinner.setEnabled(true);
      
      titleIndex = cursor.getColumnIndex("title");
      int idIndex = cursor.getColumnIndex("_id");
      int systemIndex = cursor.getColumnIndex("system_id");
      
      cursor.moveToFirst();
      
      while (!cursor.isAfterLast())
      {
         ContactGroupData g = new ContactGroupData(cursor.getString(titleIndex), cursor.getInt(idIndex), cursor.getString(systemIndex));
        
        this.mGroups.add(g);
        cursor.moveToNext();
      }
    }
    else
    {
      this.mContactGroupSpinner.setEnabled(false);
    }
    
    cursor.close();
    this.mContactGroupAdapter.notifyDataSetChanged();
    // The spinner keeps its old position across accounts. If the previous account's list was
    // longer, the position is clamped to the last group. For example, position 4 of 5 becomes
    // position 2 when the new account has 3 groups.
    if ((this.mGroups.size() > 0) && (this.mContactGroupSpinner.getSelectedItemPosition() >= this.mGroups.size())) {
      this.mContactGroupSpinner.setSelection(this.mGroups.size() - 1);
    }
    updateContactGroupSelection();
    
    if (this.mPrepareRestorePreferences)
    {
      LogWrapper.d(LOG_TAG, "restoring prefs");
      // Cleared before the call because restorePreferences itself calls updateContactGroups;
      // otherwise the two would recurse into each other.
      this.mPrepareRestorePreferences = false;
      restorePreferences();
    }
  }
  
  /**
   * Checks that the account saved in Preferences still exists on the device.
   */
  public static boolean validateAccountData(Context context)
  {
    Preferences preferences = Preferences.getInstance(context);
    
    String accountName = preferences.getString("ContactAccountName", "");
    String accountType = preferences.getString("ContactAccountType", "");
    
    return validateAccountData(context, accountName, accountType);
  }
  
  public static boolean validateAccountData(Context context, String accName, String accType)
  {
    // Appending to a StringBuilder turns a null argument into the text "null", so the equals calls
    // below never receive null.
    String accountType = new StringBuilder().append(accType).toString();
    String accountName = new StringBuilder().append(accName).toString();
    
    AccountManager accountManager = AccountManager.get(context);
    Account[] accounts = accountManager.getAccounts();
    
    for (int i = 0; i < accounts.length; i++) {
      // Both name and type must match exactly. An account with the right name but another type
      // does not count.
      if ((accounts[i].name != null) && (accounts[i].name.equals(accountName)) && (accounts[i].type != null) && (accounts[i].type.equals(accountType))) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Checks that the group saved in Preferences still exists under the saved account.
   */
  public static boolean validateAccountGroupData(Context context) {
    Preferences preferences = Preferences.getInstance(context);
    
    String accountName = preferences.getString("ContactAccountName", "");
    String accountType = preferences.getString("ContactAccountType", "");
    int groupId = preferences.getInt("ContactGroupId", 0);
    
    return validateAccountGroupData(context, accountName, accountType, groupId);
  }
  
  public static boolean validateAccountGroupData(Context context, String accName, String accType, int groupId) {
    boolean found = false;
    
    ContentResolver cr = context.getContentResolver();
    
    // Matches on account name, account type and group row id together. A group id that exists
    // under another account does not count.
    Cursor cursor = cr.query(ContactsContract.Groups.CONTENT_URI, new String[] { "title", "system_id", "_id" }, "account_name = ?  AND account_type = ? AND _id = ?", new String[] { accName, accType, String.valueOf(groupId) }, null);
    
    if (cursor.getCount() > 0) {
      found = true;
    }
    
    cursor.close();
    return found;
  }
  
  /**
   * Called by AccountManager right after registration in onStart and again whenever accounts
   * change. The list is rebuilt from scratch each time. For example, accounts of types com.google,
   * com.twitter and com.android.exchange give two entries, in the order AccountManager lists them.
   */
  public void onAccountsUpdated(Account[] accounts) {
    this.mAccounts.clear();
    
    AuthenticatorDescription[] authenticators = AccountManager.get(this.mContext).getAuthenticatorTypes();
    
    for (int i = 0; i < accounts.length; i++) {
      String type = accounts[i].type;
      
      for (int k = 0; k < POSSIBLE_ACCOUNT_TYPES.length; k++) {
        if (POSSIBLE_ACCOUNT_TYPES[k].equals(type)) {
          AuthenticatorDescription description = getAuthenticatorDescription(type, authenticators);
          
          AccountData data = new AccountData(accounts[i].name, description);
          this.mAccounts.add(data);
        }
      }
    }
    
    this.mAccountAdapter.notifyDataSetChanged();
    
    // The first account's groups are loaded explicitly. On the first call this is also what
    // triggers restorePreferences, and with no matching accounts nothing is restored.
    if (this.mAccounts.size() > 0)
      updateContactGroups(this.mAccounts.get(0).getName(), this.mAccounts.get(0).getType());
  }
  
  public void onClick(View view)
  {
    // Any view other than mButton1 counts as cancel. Only OK writes Preferences; cancel reports
    // null account and group but still passes the checkbox state.
    if (view.equals(this.mButton1))
    {
      storePreferences(this.mSelectedAccount, this.mSelectedGroup, this.mCheckbox.isChecked());
      
      if (this.mListener != null) {
        this.mListener.onButtonPressed(-1, this.mSelectedAccount, this.mSelectedGroup, this.mCheckbox.isChecked());
      }
    }
    else if (this.mListener != null) {
      this.mListener.onButtonPressed(-2, null, null, this.mCheckbox.isChecked());
    }
    
    // Runs for both buttons, so onStop follows and removes the accounts listener.
    dismiss();
  }
  
  protected void onStart()
  {
    super.onStart();
    
    // The true flag makes AccountManager call onAccountsUpdated right away with the current
    // accounts; with a null handler, callbacks come on the main thread.
    AccountManager.get(this.mContext).addOnAccountsUpdatedListener(this, null, true);
  }
  
  protected void onStop()
  {
    super.onStop();
    
    // Paired with the registration in onStart so the dialog stops receiving account changes once
    // it is no longer shown.
    AccountManager.get(this.mContext).removeOnAccountsUpdatedListener(this);
  }
  
  /**
   * The collapsed spinner uses simple_spinner_item and so shows AccountData.toString, the account
   * name. The dropdown rows show name, type label and icon.
   */
  private class AccountAdapter
    extends ArrayAdapter<AccountData>
  {
    public AccountAdapter(Context context, ArrayList<AccountData> accounts)
    {
      super(context, android.R.layout.simple_spinner_item, accounts);
      
      setDropDownViewResource(R.layout.spinner_account_item);
    }
    
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
      View view = convertView;
      
      if (view == null) {
        view = AccountGroupChooserDialog.this.getLayoutInflater().inflate(R.layout.spinner_account_item, parent, false);
      }
      
      TextView firstLineView = (TextView)view.findViewById(R.id.firstAccountLine);
      TextView secondLineView = (TextView)view.findViewById(R.id.secondAccountLine);
      ImageView iconView = (ImageView)view.findViewById(R.id.accountIcon);
      
      AccountGroupChooserDialog.AccountData accountData = getItem(position);
      
      firstLineView.setText(accountData.getName());
      secondLineView.setText(accountData.getTypeLabel());
      
      Drawable icon = accountData.getIcon();
      
      // Covers an AccountData built with a null description, which has no icon.
      if (icon == null) {
        icon = AccountGroupChooserDialog.this.mContext.getResources().getDrawable(android.R.drawable.ic_menu_search);
      }
      
      iconView.setImageDrawable(icon);
      return view;
    }
  }
  
  /**
   * Precomputes type, type label and icon from the authenticator so the dropdown does no
   * PackageManager lookups while drawing.
   */
  public final class AccountData
  {
    private Drawable mIcon;
    private String mName;
    private String mType;
    private CharSequence mTypeLabel;
    
    public AccountData(String name, AuthenticatorDescription description)
    {
      this.mName = name;
      
      // With a null description, only the name is set; type, label and icon stay null.
      if (description != null)
      {
        this.mType = description.type;
        
        String packageName = description.packageName;
        
        PackageManager packageManager = AccountGroupChooserDialog.this.mContext.getPackageManager();
        
        // A label id of 0 means no label, which becomes an empty string. A non-zero id whose text
        // cannot be found throws IllegalArgumentException.
        if (description.labelId != 0)
        {
          this.mTypeLabel = packageManager.getText(packageName, description.labelId, null);
          
          if (this.mTypeLabel == null) {
            throw new IllegalArgumentException("LabelID provided, but label not found");
          }
        }
        else
        {
          this.mTypeLabel = "";
        }
        
        // Any missing icon, whether its id is 0 or the lookup fails, falls back to the platform
        // default app icon.
        if (description.iconId == 0)
        {
          this.mIcon = AccountGroupChooserDialog.this.mContext.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
        }
        else
        {
          this.mIcon = packageManager.getDrawable(packageName, description.iconId, null);
          
          if (this.mIcon == null) {
            this.mIcon = AccountGroupChooserDialog.this.mContext.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
          }
        }
      }
    }
    
    public Drawable getIcon() {
      return this.mIcon;
    }
    
    public String getName() {
      return this.mName;
    }
    
    public String getType() {
      return this.mType;
    }
    
    public CharSequence getTypeLabel() {
      return this.mTypeLabel;
    }
    
    public String toString() {
      return this.mName;
    }
  }
  
  /**
   * Both the collapsed view, through toString, and the dropdown rows show the German title from
   * getTitleDE.
   */
  private class ContactGroupAdapter extends ArrayAdapter<AccountGroupChooserDialog.ContactGroupData> {
    public ContactGroupAdapter(Context context, ArrayList<AccountGroupChooserDialog.ContactGroupData> groups) {
      super(context, android.R.layout.simple_spinner_item, groups);
      
      setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
    
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
      View view = convertView;
      
      if (view == null) {
        view = AccountGroupChooserDialog.this.getLayoutInflater().inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
      }
      
      TextView textView = (TextView)view.findViewById(android.R.id.text1);
      textView.setText(getItem(position).getTitleDE());
      
      return view;
    }
  }
  
  public final class ContactGroupData
  {
    private int mGroupId;
    private String mSystemId;
    private String mTitle;
    private String mTitleDE;
    
    /**
     * Title and system id must be set before getTitleDE(this) runs, since it reads both. The
     * German title is computed once and does not change when setTitle or setSystemId are called
     * later.
     */
    public ContactGroupData(String title, int groupId, String systemId) {
      setTitle(title);
      setGroupId(groupId);
      setSystemId(systemId);
      setTitleDE(AccountGroupChooserDialog.getTitleDE(this));
    }
    
    public int getGroupId() {
      return this.mGroupId;
    }
    
    public String getSystemId() {
      return this.mSystemId;
    }
    
    public String getTitle() {
      return this.mTitle;
    }
    
    public String getTitleDE() {
      return this.mTitleDE;
    }
    
    public void setGroupId(int groupId) {
      this.mGroupId = groupId;
    }
    
    public void setSystemId(String systemId) {
      this.mSystemId = systemId;
    }
    
    public void setTitle(String title) {
      this.mTitle = title;
    }
    
    public void setTitleDE(String titleDE) {
      this.mTitleDE = titleDE;
    }
    
    public String toString() {
      return this.mTitleDE;
    }
  }
  
  /**
   * button is BUTTON_OK or BUTTON_CANCEL. On cancel, accountData and groupData are null. On OK,
   * either may be null if nothing was selected.
   */
  public abstract interface OnButtonPressedListener {
    public abstract void onButtonPressed(int button, AccountGroupChooserDialog.AccountData accountData, AccountGroupChooserDialog.ContactGroupData groupData, boolean remember);
  }
}
