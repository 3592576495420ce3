/*
 * A row of four module tabs inside a scroll view, used to switch the main screen's content. It is
 * a GridView with one column per label, and the inner adapter builds each cell from a layout
 * holding an icon, a label and a badge. A tap, setCurrentItem or setCurrentItemByLabel stores the
 * index and passes it to the main screen's changeContent. It then invalidates the grid, so getView
 * redraws the selected cell with the active icon and white text. The main screen comes from
 * setMainScreen and is static, so all instances share it; getView asks it about the fourth cell's
 * badge, so it has to be set before the grid first draws.
 */
package de.lanteto.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import de.lanteto.android.Lanteto;
import de.lanteto.android.R;
import de.lanteto.android.utils.Utils;

/** Menu der Hauptseite, das zum Umschalten der einzelnen Dienste verwendet wird */
public class MainScreenSliderMenu extends ScrollView {
	private final static String LOG_TAG = MainScreenSliderMenu.class.getSimpleName();

	private Context mContext;
	private GridView mMenuItemGrid;
	/**
	 * Index of the selected entry, starting at 0. getView compares it with each position to choose
	 * the icon and the text color.
	 */
	private int mCurrentItem;
	/**
	 * Static, so every menu instance uses the same main screen for changeContent calls, badge
	 * queries and UI-thread posting.
	 */
	private static Lanteto mNewLanteto;
	private boolean mShowNewSuggestionsBadge = true;
	/**
	 * The order of the labels fixes each module's index, and their count sets the column count and
	 * column width. Both drawable arrays follow the same order and have to be at least this long.
	 */
	private static String[] mThumbLabels = { "Suchen", "Favoriten", "Events", "Lokale Tipps" };

	private Integer[] mThumbIdsActive = {
			R.drawable.mainscreen_searches, //  Bilder für aktive Module
			R.drawable.mainscreen_favorites,
			R.drawable.mainscreen_event,
			R.drawable.mainscreen_lokale_tipps
	};

	private Integer[] mThumbIdsInactive = {
			R.drawable.mainscreen_searches_inactive, //  Bilder für inaktive Module
			R.drawable.mainscreen_favorites_inactive,
			R.drawable.mainscreen_event_inactive,
			R.drawable.mainscreen_lokale_tipps_inactive
	};

	public MainScreenSliderMenu(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public MainScreenSliderMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public MainScreenSliderMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	private void init() {
		mMenuItemGrid = new GridView(mContext);
		mMenuItemGrid.setAdapter(new ImageAdapter(mContext));

		// Splits the display width evenly; for example, 480 px over four labels gives 120 px per
		// column.
		mMenuItemGrid.setColumnWidth(Utils.getDisplayWidth(mContext) / mThumbLabels.length);
		mMenuItemGrid.setNumColumns(mThumbLabels.length);
		mMenuItemGrid.setGravity(Gravity.CENTER);
		mMenuItemGrid.setPadding(0, 4, 0, 4);
		mMenuItemGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Taps go through setCurrentItem, so they notify the main screen and redraw
				// exactly like a selection made in code.
				setCurrentItem(position);
			}
		});

		addView(mMenuItemGrid);
	}

	/** Zeichnet das Menü im UI-Thread neu. */
	private void showNewDealomioDealBadge() {
		// Posting through runOnUiThread lets callers on any thread trigger the redraw; it needs
		// mNewLanteto to be set.
		mNewLanteto.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				repaint();
			}
		});
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Draws a line one pixel high across the full width at y = 1, on top of what the scroll
		// view draws itself.
		Paint paint = new Paint();
		paint.setColor(0xFF505050);
		paint.setStyle(Style.FILL);
		Canvas c = canvas;
		c.drawLine(0, 1, canvas.getWidth() - 1, 1, paint);
	}

	/** Löst das Neuzeichnen des Menüs aus. */
	public void repaint() {
		if (mMenuItemGrid != null) {
			// invalidateViews makes the grid ask the adapter for every cell again, which is how a
			// changed selection or badge becomes visible.
			mMenuItemGrid.invalidateViews();
		}
	}

	/** Schaltet den Hauptbereich "auf" den Index item. Die Datenbereich werden aktualisiert. */
	public final void setCurrentItem(final int item) {
		mCurrentItem = item;
		// The flag is false only while index 1 is selected and is reset to true for any other
		// index.
		if (mCurrentItem == 1) { // Favoriten
			mShowNewSuggestionsBadge = false;
		} else {
			mShowNewSuggestionsBadge = true;
		}

		// Without a registered main screen, only the highlight in the menu changes.
		if (mNewLanteto != null) {
			mNewLanteto.changeContent(mCurrentItem);
		}
		repaint();
	}

	/** Schalten den Hauptbereich "auf" das Modul label. Die Datenbereiche werden aktualisiert. */
	public final void setCurrentItemByLabel(final String label) {
		// Exact, case-sensitive match; for example, "Events" matches at i = 2 and selects index 2.
		// An unknown label leaves the selection unchanged.
		for (int i = 0; i < mThumbLabels.length; i++) {
			if (mThumbLabels[i].equals(label)) {
				setCurrentItem(i);
				return;
			}
		}
	}

	public final void setMainScreen(final Lanteto main) {
		mNewLanteto = main;
	}

	/** Elementklasse des Menüs */
	public class ImageAdapter extends BaseAdapter {
		private Context mContext;

		/** Constructor */
		public ImageAdapter(Context c) {
			mContext = c;
		}

		@Override
		public final int getCount() {
			// The count comes from the inactive drawable array, which holds four entries matching
			// the labels.
			return mThumbIdsInactive.length;
		}

		@Override
		public final Object getItem(int position) {
			return null;
		}

		@Override
		public final long getItemId(int position) {
			return 0;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {

			// A new cell is inflated on every call and convertView is not reused, so every redraw
			// builds fresh views.
			View v = View.inflate(mContext, R.layout.mainscreen_tab, null);
			RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.mainscreen_tab);

			ImageView imageView = (ImageView) rl.findViewById(R.id.icon);
			imageView.setScaleType(ImageView.ScaleType.CENTER);

			if (mCurrentItem == position) {
				imageView.setImageResource(mThumbIdsActive[position]);
			} else {
				imageView.setImageResource(mThumbIdsInactive[position]);
			}

			TextView label = (TextView) rl.findViewById(R.id.label);
			label.setText(mThumbLabels[position]);

			if (mCurrentItem == position) {
				label.setTextColor(Color.WHITE);
			} else {
				label.setTextColor(0xFF4C524C);
			}
			
			// Only position 3 can show the "NEU" badge, and only when the main screen reports
			// local offers; in every other case the badge view is hidden.
			if (position == 3 && mNewLanteto.showLocalOffersBadge()) {
				TextView digitLabel = (TextView) rl.findViewById(R.id.digit);
				digitLabel.setText("NEU");
				digitLabel.setVisibility(View.VISIBLE);
			} else {
				View digitLabel = rl.findViewById(R.id.digit);
				digitLabel.setVisibility(View.GONE);
			}

			return rl;
		}
	}
}
