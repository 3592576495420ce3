/*
 * Builds a styled TextView that acts as a section header row in the address book lists. The view
 * is created once in the constructor, and every getView call returns that same instance.
 */
package de.lanteto.android.addressbook;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.utils.Utils;

public class AddressBookDivider extends AddressBookListItem {
	private TextView mView;
	
	public AddressBookDivider(Context context, String text) {
		mView = new TextView(context);
		// Padding is given in dp and converted to pixels with the current display metrics. Tablet
		// layouts get 12dp on the left and 2dp top and bottom, instead of 4dp on the left and no
		// vertical padding.
		int paddingLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());
		int paddingVertical = 0;
		if (Utils.useTabletLayout(context))
		{
			paddingLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
			paddingVertical = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics());
		}
		mView.setPadding(paddingLeft, paddingVertical, 0, paddingVertical);
		mView.setBackgroundResource(R.drawable.background_list_seperator);
		mView.setTextColor(context.getResources().getColor(R.color.tgTextColorLight1));
		
		mView.setText(text);
		// Radius, offsets and color of the text shadow all come from resources, so the header
		// shadow matches the app's other themed text.
		mView.setShadowLayer(context.getResources().getInteger(R.integer.tgTextShadowRadius), context.getResources().getInteger(R.integer.tgTextShadowDx),
				context.getResources().getInteger(R.integer.tgTextShadowDy), context.getResources().getColor(R.color.tgTextShadowColor));
	}
	
	public View getView()
	{
		return mView;
	}
}
