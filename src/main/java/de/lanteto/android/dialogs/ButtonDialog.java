/*
 * Shows a dialog with a fixed cancel button and a list of buttons added at runtime through
 * addButton. The listener's onInit runs before the first show, so it can add buttons there. Each
 * click is reported either as a cancel or with the clicked button's view id, and the dialog then
 * dismisses itself.
 */
package de.lanteto.android.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import de.lanteto.android.R;
import de.lanteto.android.activities.base.OnClearTaskBroadcastListener;

public final class ButtonDialog extends Dialog implements View.OnClickListener
{
	private Context mContext;
	private LinearLayout mButtonLayout;
	private Button mCancelButton;
	/**
	 * Makes sure onInit runs on the first show only, so showing the dialog again does not add its
	 * buttons twice.
	 */
	private boolean mInitialized = false;
	
	private ButtonDialogListener mListener;
	
	public static interface ButtonDialogListener
	{
		public abstract void onCancelClick(ButtonDialog dialog);
		
		public abstract void onButtonClick(int id, ButtonDialog dialog);
		
		public abstract void onInit(ButtonDialog dialog);
	}
	
	public ButtonDialog(Context context, ButtonDialogListener l)
	{
		super(context);
		// The theme is set before setContentView so the inflated layout picks it up.
		getContext().setTheme(R.style.buttonDialogTheme);
		
		if ( context instanceof OnClearTaskBroadcastListener )
		{
			((OnClearTaskBroadcastListener) context).setDialogToDismiss(this);
		}
		
		setContentView(R.layout.dialogs_button_dialog);
		mContext = context;
		mListener = l;
		
		mButtonLayout = (LinearLayout) findViewById(R.id.llButtons);
		mCancelButton = (Button) findViewById(R.id.buttonCancel);
		mCancelButton.setOnClickListener(this);
	}
	
	public void addButton(int id, int resId)
	{
		addButton(id, mContext.getString(resId));
	}
	
	/**
	 * The view id is what onButtonClick reports, so ids must differ from each other and from the
	 * cancel button's id for the listener to tell them apart.
	 */
	public void addButton(int id, String label)
	{
		Button button = new Button(mContext);
		button.setId(id);
		button.setOnClickListener(this);
		button.setText(label);
		
		if (mButtonLayout != null)
		{
			mButtonLayout.addView(button, new TableLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}
	
	public void onClick(View v)
	{
		if ( v.equals(mCancelButton) )
		{
			if ( mListener != null ) mListener.onCancelClick(this);
		}
		else
		{
			if ( mListener != null ) mListener.onButtonClick(v.getId(), this);
		}
		
		// Every click, whether cancel or another button, closes the dialog after the listener has
		// been notified.
		dismiss();
	}
	
	@Override
	public void show()
	{
		// With no listener, onInit is never called and the flag stays false.
		if (mListener != null && !mInitialized)
		{
			mListener.onInit(this);
			mInitialized = true;
		}
		
		super.show();
	}
}
