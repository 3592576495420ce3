/*
 * Builds and shows dialogs and toasts through static helpers that take the calling activity.
 * showDialog and showSelectionDialog read their content from a Bundle under the CONTENT_* keys and
 * inflate a fixed layout. They fill or reveal only the parts whose keys are present, then report
 * the user's choice through the listener interfaces before dismissing. The progress helpers wrap
 * ProgressDialog with an optional block on the back key. Each dialog helper first passes its
 * dialog to setDialogToDismiss when the activity implements OnClearTaskBroadcastListener.
 */
package de.lanteto.android.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.lanteto.android.R;
import de.lanteto.android.activities.base.OnClearTaskBroadcastListener;
import de.lanteto.android.quicksearch.IconItem;
import de.lanteto.android.quicksearch.IconManager;
import de.lanteto.android.views.CustomButton;

/**
 * 
 * Built in activities provide a very limiting concept of a Dialog. This class
 * purpose is to create custom dialogs based on an Android Dialog but we can extend its content.
 * 
 * You can create checkboxes and buttons dynamically. 
 *
 * 
 */
public abstract class CustomDialog {
    
    /**
     * Listener to be triggered when a button is pressed.
     */
    public interface OnButtonPressedListener {
        /**
         * buttonLabel is the pressed button's displayed text, so the default button reports
         * BUTTON_LABEL_OK. checkboxChecked is the checkbox state at press time, and it stays false
         * when no checkbox label was given.
         */
        public void onButtonPressed(String buttonLabel, boolean checkboxChecked);
    }
    
    /**
     * Listener to be triggered when a list item is selected.
     */
    public interface OnSelectionListener {
        /**
         * The selection dialog was closed and the new item was selected.
         * @param wasSelectionModified Indicates if the old selection was modified (new item selected)
         * @param newSelectedItem The currently selected item
         */
        public void onItemSelected(boolean wasSelectionModified, String newSelectedItem);
    }
    
    /**
     * Bundle keys read by showDialog and showSelectionDialog. A missing key leaves its part of the
     * layout at its default, which is hidden or empty.
     */
    public static final String CONTENT_TITLE = "title";
    
    public static final String CONTENT_MESSAGE = "message";
    
    public static final String CONTENT_MESSAGE_BELOW = "messageBelow";
    
    public static final String CONTENT_BUTTON_LABELS = "buttonLabels";
    
    public static final String CONTENT_CHECKBOX_LABEL = "checkBoxLabel";
    
    public static final String CONTENT_CHECKBOX_ENABLED = "checkBoxEnabled";
    
    public static final String CONTENT_MESSAGE_ICON_QUICK_SEARCH_ICON_ITEM = "messageIconQuickSearchIconItem";
    
    public static final String CONTENT_SELECTION_CHECKED_ITEM = "selectionCheckedItem";
    
    public static final String CONTENT_SELECTION_ITEMS = "selectionItems";
    
    public static final String CONTENT_NO_RADIO_BOX = "noRadioBox";
    
    /**
     * Text of the single button that showDialog adds when the bundle has no button labels.
     */
    public static final String BUTTON_LABEL_OK = "Ok";
    
    public static final String BUTTON_LABEL_CANCEL = "Abbrechen";
    
    /**
     * Shows a dialog built from the given bundle; without button labels a single "Ok" button is added.
     */
    public static void showDialog(final Activity context, final Bundle data, final OnButtonPressedListener onButtonPressedListener, final DialogInterface.OnDismissListener onDismissListener) {

        final Dialog dialog = new Dialog(context);
        
        // Registration happens before any content is set, so the activity holds the dialog even if
        // building it fails later.
        if (context instanceof OnClearTaskBroadcastListener) {
            ((OnClearTaskBroadcastListener) context).setDialogToDismiss(dialog);
        }
        
        // The no-title feature must be requested before setContentView, because Android rejects
        // window features once content is added.
        if (data.getString(CONTENT_TITLE) == null) {
        	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        else {
        	dialog.setTitle(data.getString(CONTENT_TITLE));
        }
        
        // The layout must be set before any findViewById call below, or those lookups return null.
        dialog.setContentView(R.layout.custom_dialog);
        
        
        if (data.getString(CONTENT_MESSAGE) != null) {
        	TextView message = (TextView) dialog.findViewById(R.id.message);
        	message.setText(data.getString(CONTENT_MESSAGE));
        }
        
        // The below-message text lives inside a container that stays hidden unless this key is
        // present.
        if (data.getString(CONTENT_MESSAGE_BELOW) != null) {
        	LinearLayout parent = (LinearLayout) dialog.findViewById(R.id.linearLayout);
        	parent.setVisibility(View.VISIBLE);
        	
        	TextView messageBelow = (TextView) dialog.findViewById(R.id.messageBelow);
        	messageBelow.setText(data.getString(CONTENT_MESSAGE_BELOW));
        }
        
        // The icon view stays hidden unless an IconItem is given, and IconManager draws the bitmap
        // with its background.
        if (data.getSerializable(CONTENT_MESSAGE_ICON_QUICK_SEARCH_ICON_ITEM) != null) {
        	IconItem iconItem = (IconItem) data.getSerializable(CONTENT_MESSAGE_ICON_QUICK_SEARCH_ICON_ITEM);
        	
        	ImageView iv = (ImageView) dialog.findViewById(R.id.messageIcon);
        	iv.setImageBitmap(IconManager.getBitmapWithBackground(context, iconItem));
        	iv.setVisibility(View.VISIBLE);
        }

        // The checkbox starts unchecked unless CONTENT_CHECKBOX_ENABLED is true.
        if (data.getString(CONTENT_CHECKBOX_LABEL) != null) {
        	CheckBox cb = (CheckBox) dialog.findViewById(R.id.checkbox);
        	cb.setVisibility((View.VISIBLE));
        	cb.setText(data.getString(CONTENT_CHECKBOX_LABEL));
        	cb.setChecked(data.getBoolean(CONTENT_CHECKBOX_ENABLED, false));
        }

        ViewGroup buttonPanel = (ViewGroup) dialog.findViewById(R.id.buttonPanel);
        buttonPanel.setVisibility(View.VISIBLE);
        
        // A null label array and an empty one both fall through to the single Ok button below.
        if (data.getStringArray(CONTENT_BUTTON_LABELS) != null && data.getStringArray(CONTENT_BUTTON_LABELS).length > 0) {
            for (int i = 0; i < data.getStringArray(CONTENT_BUTTON_LABELS).length; i++) {
            	final CustomButton button = new CustomButton(context);
            	button.setText(data.getStringArray(CONTENT_BUTTON_LABELS)[i]);
            	
            	// Each button gets an equal share of the row width. For example, 3 labels give
            	// each button a weight of 1/3 ≈ 0.333, and 1 label gives weight 1.0.
            	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1/(float)data.getStringArray(CONTENT_BUTTON_LABELS).length);
            	
            	button.setLayoutParams(layoutParams);
            	
            	button.setOnClickListener(new OnClickListener() {
            		@Override
            		public void onClick(View v) {
            			if (onButtonPressedListener != null) {
            				// The checkbox is read even when it is hidden, which works because it
            				// always exists in the layout.
            				onButtonPressedListener.onButtonPressed(button.getText().toString(), ((CheckBox) dialog.findViewById(R.id.checkbox)).isChecked());
            			}
            			// Dismissal comes after the callback, so the listener still sees the
            			// checkbox state. Dismissing also fires any dismiss listener set below.
            			dialog.dismiss();
            		}
            	});
            	
            	buttonPanel.addView(button);
            }
        } else {
        	// No weight is set here because this is the only button in the panel.
        	final CustomButton button = new CustomButton(context);
        	button.setText(BUTTON_LABEL_OK);
        	
        	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        	
        	button.setLayoutParams(layoutParams);
        	
        	button.setOnClickListener(new OnClickListener() {

        		@Override
        		public void onClick(View v) {
        			if (onButtonPressedListener != null) {
        				onButtonPressedListener.onButtonPressed(button.getText().toString(), ((CheckBox) dialog.findViewById(R.id.checkbox)).isChecked());
        			}
        			dialog.dismiss();
        		}
        	});
        	
        	buttonPanel.addView(button);
        }
                
        // The dismiss listener runs after any button press and also on any other dismissal, such
        // as the back key.
        if (onDismissListener != null) {
            dialog.setOnDismissListener(onDismissListener);
        }
        
        dialog.show();
    }

    /**
     * Create a dialog with a progress spinner.
     * 
     * @param title resource id of the dialog title
     * @param message the message to display
     * @param cancelListener listener to cancel the progress (optional)
     * @return Dialog
     */
    public static ProgressDialog showProgressDialog(int title, int message, DialogInterface.OnCancelListener cancelListener, Activity context, boolean disableCancelAction) {
        // disableCancelAction = true disables the 'back' key

        ProgressDialog progressDialog = new ProgressDialog(context) {
            /**
             * Block 'back' key; this method is called from the system regarding the key-event!
             */
            @Override
            public void onBackPressed() {
                // disableCancelAction is captured by the anonymous subclass. When it is true, the
                // back key is swallowed and the cancel listener never fires from it.
                if (!disableCancelAction) {
                    super.onBackPressed();
                } else {
                    return;
                }
            }
        };

        if (context instanceof OnClearTaskBroadcastListener) {
            ((OnClearTaskBroadcastListener) context).setDialogToDismiss(progressDialog);
        }

        // title is a string resource id, and message is resolved through the activity's resources.
        // Both must be valid ids, or the lookup throws.
        progressDialog.setTitle(title);
        progressDialog.setMessage(context.getString(message));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setOnCancelListener(cancelListener);
        // Clears any dismiss listener. Only the cancel listener reports user cancellation.
        progressDialog.setOnDismissListener(null);
        progressDialog.show();

        return progressDialog;
    }

    /**
     * Create a dialog with a progress spinner.
     * 
     * @param title dialog title
     * @param message custom dialog message, set to default if 'null'
     * @param cancelListener listener to cancel the progress (optional)
     * @return Dialog
     */
    public static ProgressDialog showProgressDialog(String title, String message, DialogInterface.OnCancelListener cancelListener, Activity context, boolean disableCancelAction) {
        // disableCancelAction = true disables the 'back' key

        ProgressDialog progressDialog = new ProgressDialog(context) {
            /**
             * Block 'back' key; this method is called from the system regarding the key-event!
             */
            @Override
            public void onBackPressed() {
                if (!disableCancelAction) {
                    super.onBackPressed();
                } else {
                    return;
                }
            }
        };

        if (context instanceof OnClearTaskBroadcastListener) {
            ((OnClearTaskBroadcastListener) context).setDialogToDismiss(progressDialog);
        }

        progressDialog.setTitle(title);
        // A null message falls back to the shared serverConnectionProgressDialogContent string.
        if (message != null) {
            progressDialog.setMessage(message);
        } else {
            progressDialog.setMessage(progressDialog.getContext().getResources().getString(R.string.serverConnectionProgressDialogContent));
        }

        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setOnCancelListener(cancelListener);
        progressDialog.show();

        return progressDialog;
    }

    /**
     * Creates a selection dialog to choose a string...
     */
    public static final void showSelectionDialog(final Activity context, final Bundle data, final OnSelectionListener onSelectionListener) {

        final Dialog dialog = new Dialog(context);
        
        if (context instanceof OnClearTaskBroadcastListener) {
            ((OnClearTaskBroadcastListener) context).setDialogToDismiss(dialog);
        }
        
        // As in showDialog, the title feature has to be settled before the content view is set.
        if (data.getString(CONTENT_TITLE) == null) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        } else {
            dialog.setTitle(data.getString(CONTENT_TITLE));
        }
        
        dialog.setContentView(R.layout.custom_selection_dialog);
        
        //set up the selection listview 
        if (data.getStringArray(CONTENT_SELECTION_ITEMS) != null) {
            
            // Single-choice mode keeps at most one row checked, so the initial check is replaced
            // by the tapped row.
            final ListView itemList = (ListView) dialog.findViewById(R.id.itemList);
            itemList.setAdapter(new ArrayAdapter<String>(context, R.layout.custom_selection_dialog_item, data.getStringArray(CONTENT_SELECTION_ITEMS)));
            itemList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            
            // With no CONTENT_SELECTION_CHECKED_ITEM, the first item starts checked.
            final int selectedItem = data.getInt(CONTENT_SELECTION_CHECKED_ITEM, 0);
            itemList.setItemChecked(selectedItem, true);
            
            itemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public final void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {
                    itemList.setItemChecked(position, true);
                    
                    if (onSelectionListener != null) {
                        // wasSelectionModified compares against the initial index. Starting at 2,
                        // a tap on 2 gives false and a tap on 0 gives true with item 0's text.
                        onSelectionListener.onItemSelected(selectedItem != position, (String) itemList.getAdapter().getItem(position));
                    }
                    
                    dialog.dismiss();
                }
            });
            
            // The show call sits inside the items check, so without CONTENT_SELECTION_ITEMS the
            // dialog is registered but never shown.
            dialog.show();
        }
    }
    
    /**
     * Same as {@link Toast} but with centered text.
     */
    public static void showShortToast(final Activity context, final int message) {
        LayoutInflater inflater = context.getLayoutInflater();
        // The root is looked up in the activity's own layout. If the activity has no such view,
        // the lookup yields null and the toast view is inflated without a parent.
        View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) context.findViewById(R.id.custom_toast_root));

        TextView text = (TextView) layout.findViewById(R.id.message);
        text.setGravity(Gravity.CENTER);
        // The int overload passes a string resource id, which setText resolves. The String
        // overload below passes text directly and is otherwise the same.
        text.setText(message);

        Toast toast = new Toast(context);
        // The toast is centered vertically with zero x and y offset.
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }
    
    /**
     * Same as {@link Toast} but with centered text.
     */
    public static void showShortToast(final Activity context, final String message) {
        LayoutInflater inflater = context.getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) context.findViewById(R.id.custom_toast_root));

        TextView text = (TextView) layout.findViewById(R.id.message);
        text.setGravity(Gravity.CENTER);
        text.setText(message);

        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }
}
