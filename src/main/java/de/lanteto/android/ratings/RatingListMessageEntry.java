/*
 * Shows one plain text message as a row in the rating list. The message is fixed when the entry is
 * built, and getView writes it into a message layout.
 */
package de.lanteto.android.ratings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import de.lanteto.android.R;

/**
 * Representation of a message entry in the rating list.
 * 
 */
public class RatingListMessageEntry implements RatingListEntry
{

	private String mMessage;

	public RatingListMessageEntry(String message)
	{
		this.mMessage = message;
	}

	@Override
	public final View getView(LayoutInflater inflater, View view, Context context)
	{
		// The passed view is overwritten, so every call inflates a new row instead of reusing a
		// recycled one.
		view = inflater.inflate(R.layout.rating_list_message_item, null);

		TextView message = (TextView) view.findViewById(R.id.message);
		message.setText(mMessage);

		return view;
	}

}
