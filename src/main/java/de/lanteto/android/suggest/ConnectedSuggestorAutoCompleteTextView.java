package de.lanteto.android.suggest;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * Public interface for utilizing {@link ConnectedSuggestor}
 * 
 */
public final class ConnectedSuggestorAutoCompleteTextView extends
		AutoCompleteTextView {

	private static final String LOG_TAG = ConnectedSuggestorAutoCompleteTextView.class
			.getSimpleName();

	public ConnectedSuggestorAutoCompleteTextView(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ConnectedSuggestorAutoCompleteTextView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
	}

	public ConnectedSuggestorAutoCompleteTextView(Context context) {
		super(context, null);
	}

	/* Callback to convert selected SuggestorElement to a matching String */
	@Override
	protected final CharSequence convertSelectionToString(Object selectedItem) {
		// If selected item is an SuggestorElementEntry, edit text will be set to
		// complete text of the edit box
		if (selectedItem instanceof SuggestorElementEntry) {
			return getText();
		}

		return getFilter().convertResultToString(selectedItem);
	}

	public interface OnDropDownListener {
		void onDropDown();
	}

	private OnDropDownListener mOnDropDownListener;

	public void setOnDropDownListener(OnDropDownListener onDropDownListener) {
		mOnDropDownListener = onDropDownListener;
	}

	@Override
	public void showDropDown() {
		super.showDropDown();
		if (mOnDropDownListener != null) {
			mOnDropDownListener.onDropDown();
		}
	}
}
