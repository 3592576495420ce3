/*
 * Tab fragment that hosts three search screens: business at index 0, person at 1 and reverse
 * lookup at 2. All of them share one Locator, which is created in onActivityCreated before the
 * screens, because the business and person constructors read it through getLocator(). On tablet
 * layouts a UniqueLocationHandler resolves the address when the keyboard hides or when the Locator
 * reports a found address. Every location change is also passed on to an optional outside
 * listener. The nested IMEAction maps keyboard actions to a search click or to a focus move.
 */
package de.lanteto.android.activities.metasearch;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import de.lanteto.android.R;
import de.lanteto.android.activities.base.BaseActivity;
import de.lanteto.android.fragments.TabFragment;
import de.lanteto.android.location.Locator;
import de.lanteto.android.location.OnLocationChangedListener;
import de.lanteto.android.location.UniqueLocationHandler;
import de.lanteto.android.utils.Utils;
import de.lanteto.android.widget.OnKeyboardHideListener;

public class SearchMetaFragment extends TabFragment implements  UniqueLocationHandler.UniqueLocationHandlerInterface,OnLocationChangedListener{

	private static final String LOG_TAG = SearchMeta.class.getSimpleName();

	private Locator mLocator;

	private UniqueLocationHandler mUniqueLocationHandler;

	private OnLocationChangedListener mOnLocationChangedListener;

	/**
	 * Picks the tab container layout by device: the tablet variant when Utils reports a tablet
	 * layout, otherwise the phone variant.
	 */
	@Override
	public int getContentView() {
		if(Utils.useTabletLayout(getActivity())) {
			return R.layout.custom_tab_tablet;
		} else {
			return R.layout.custom_tab;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The Locator must exist and be active before addScreen, since the screen constructors
		// register fields with it; on phones the business screen switches it off again.
		mLocator = new Locator(SearchMetaFragment.this.getActivity());
		mLocator.setActive(true);
		mLocator.setOnLocationChangedListener(this);

		super.addScreen(0, new SearchMetaBusiness(this));
		super.addScreen(1, new SearchMetaPerson(this));
		super.addScreen(2, new SearchMetaInvers(this));


		if(Utils.useTabletLayout(getActivity())){
			mUniqueLocationHandler = new UniqueLocationHandler(this);
			// The keyboard-hide hook is set only when the host is a BaseActivity. It reads
			// mUniqueLocationHandler at call time, so it uses the handler that replaceScreens
			// created.
			if(getActivity() instanceof BaseActivity) {
				((BaseActivity)getActivity()).setOnKeyboardHideListener(new OnKeyboardHideListener(){

					@Override
					public void onKeyboardHide() {
						mUniqueLocationHandler.resolveAddress();
					}				
				});
			}
		}

		if(Utils.useTabletLayout(getActivity())) {
			drawBottomLine(false);
			setTabHighlightBackgroundColor(getResources().getColor(R.color.tooltippBackground));
		}

		invalidate();

	}

	@Override
	public boolean putTabsInTitleBar(Context context) {
		if(Utils.useTabletLayout(context)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public Locator getLocator() {
		return mLocator;
	}



	@Override
	public void onResume() {
		super.onResume();
		mLocator.updateConnectedTextViewItems(null);
	}


	/**
	 * Swaps in three new screen instances. Each new business and person screen registers its
	 * fields with the same Locator again, and on tablets a new UniqueLocationHandler is made.
	 */
	public void replaceScreens() {


		super.replaceScreen(0, new SearchMetaBusiness(this));
		super.replaceScreen(1, new SearchMetaPerson(this));
		super.replaceScreen(2, new SearchMetaInvers(this));

		if(Utils.useTabletLayout(getActivity())){
			mUniqueLocationHandler = new UniqueLocationHandler(this);
		}

		// The adapter is notified of the new screens before the last tab is reset.
		super.notifyAdapter();
		super.resetLastTab();

	}

	@Override
	public void onLocationChanged(boolean active, final boolean didFindAddress) {
		// The address is resolved only on tablets, where the handler exists, and only when an
		// address was found. The outside listener always gets both flags.
		if(mUniqueLocationHandler != null) {
			if(didFindAddress){
				mUniqueLocationHandler.resolveAddress();
			}
		}
		if(mOnLocationChangedListener != null) {
			mOnLocationChangedListener.onLocationChanged(active, didFindAddress);
		}

	}


	/**
	 * Passing null stops the forwarding in onLocationChanged.
	 */
	public void setOnLocationChangedListener(
			OnLocationChangedListener onLocationChangedListener) {
		this.mOnLocationChangedListener = onLocationChangedListener;

	}


	/**
	 * Listener class to perform an action, when the IME_ACTION of the
	 * specific field is called.
	 */
	public static class IMEAction implements OnEditorActionListener {

		/** The button to search. */
		private Button mSearch;

		/** The next field to focus. */
		private View mNext;

		/**
		 * Instantiates a new iME action.
		 *
		 * @param search
		 *            the search
		 * @param next
		 *            the next
		 */
		public IMEAction(Button search, View next) {
			mSearch = search;
			mNext = next;
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see
		 * android.widget.TextView.OnEditorActionListener#onEditorAction(android
		 * .widget.TextView, int, android.view.KeyEvent)
		 */
		@Override
		public final boolean onEditorAction(TextView v, final int actionId,
				KeyEvent event) {

			// Go and Search both click the search button, and Next moves focus to the next view.
			// The method returns true only when it handled the action. With a null next view, as
			// on the reverse-lookup screen, Next is left to the default handling.
			switch (actionId) {
			case EditorInfo.IME_ACTION_GO :
			case EditorInfo.IME_ACTION_SEARCH :
				if (mSearch != null) {
					mSearch.performClick();
					return true;
				} else {
					return false;
				}
			case EditorInfo.IME_ACTION_NEXT :

				if (mNext != null) {
					mNext.requestFocus();
					return true;
				} else {
					return false;
				}
			default:
				return false;
			}
		}
	}

}
