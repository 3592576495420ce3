/*
 * Reverse-lookup tab with one text field and a search button. A click with non-empty text builds
 * an InversSearch from that text and starts the result activity at once, without SearchPreparer or
 * the Locator. Empty text shows a dialog instead. Go or Search on the keyboard clicks the button,
 * and no next field is set.
 */
package de.lanteto.android.activities.metasearch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import de.lanteto.android.R;
import de.lanteto.android.activities.CustomTab;
import de.lanteto.android.activities.metasearch.SearchMetaFragment.IMEAction;
import de.lanteto.android.activities.searchresult._SearchResultActivity;
import de.lanteto.android.dialogs.CustomDialog;
import de.lanteto.android.search.BaseSearch;
import de.lanteto.android.search.InversSearch;
import de.lanteto.android.utils.Utils;

public class SearchMetaInvers implements OnClickListener, CustomTab {
	private Button mSearchButton;
	private AutoCompleteTextView mSearchField;
	private View mBaseView;
	private InversSearch mSearch;
	private SearchMetaFragment mSearchMetaFragment;
	
	public SearchMetaInvers(SearchMetaFragment searchMetaFragment) {
		mSearchMetaFragment = searchMetaFragment;
		LayoutInflater inflater = (LayoutInflater) mSearchMetaFragment.getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(Utils.useTabletLayout(mSearchMetaFragment.getActivity())){
			mBaseView = inflater.inflate(R.layout.search_meta_invers_tablet, null);
		} else {
			mBaseView = inflater.inflate(R.layout.search_meta_invers, null);
		}
		mSearchButton = (Button) mBaseView
				.findViewById(R.id.searchPhoneSearchButtonInvers);
		mSearchButton.setOnClickListener(this);
		mSearchButton.setText(R.string.searchSearchLabel);
		mSearchField = (AutoCompleteTextView) mBaseView
				.findViewById(R.id.whatSearchMetaInvers);
		// The next view is null, so Next is not consumed here.
		mSearchField.setOnEditorActionListener(new IMEAction(mSearchButton,null));
	}
	/**
	 * The empty check happens in onClick, so search() relies on onClick having rejected empty
	 * text.
	 */
	private boolean checkInput() {
		// Any input is accepted
		return true;
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public final void onClick(View v) {
		if (v.equals(mSearchButton)){
			// Any character counts, so a single space starts a search.
			if(mSearchField.getText().length()!=0) {
				search();
			} else {
				Bundle args = new Bundle();
				args.putString("message", mSearchMetaFragment.getString(R.string.SearchMetaNoPhonenumberDialogMessage));
				CustomDialog.showDialog(mSearchMetaFragment.getActivity(),args,null,null);
			}
		}
	}

	private void search() {
		if(checkInput()) {
			mSearch = new InversSearch(mSearchField.getText().toString());
			showResult();
		}
	}
	@Override
	public final View getBaseLayout() {
		return mBaseView;
	}

	@Override
	public final int getActiveThumbResId() {
		return R.drawable.meta_invers_white;
	}

	@Override
	public final int getInactiveThumbResId() {
		return R.drawable.meta_invers_grey;
	}

	@Override
	public final String getTabLabel() {
		return "Invers";
	}

	@Override
	public final void onFocus() {
	}
	
	/**
	 * mSearch is null until search() has run once; the extra uses the same "BaseSearch" key as the
	 * other tabs.
	 */
	public void showResult() {
		Intent intent = new Intent(mSearchMetaFragment.getActivity(), _SearchResultActivity.class);
		intent.putExtra(BaseSearch.class.getSimpleName(), mSearch);
		mSearchMetaFragment.getActivity().startActivity(intent);
	}

}
