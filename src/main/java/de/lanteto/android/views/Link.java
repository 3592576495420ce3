package de.lanteto.android.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

public class Link extends TextView
{
	public Link(Context context, String text, String url)
	{
		super(context);
		this.setText(text);
		this.mUrl = url;
	}
	
	public void handleClick()
	{
		
		// This check is case-sensitive, so only lowercase scheme prefixes count as already
		// present.
		if (this.mUrl.startsWith("http://") || this.mUrl.startsWith("https://"))
		{
			Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.mUrl));
			getContext().startActivity(myIntent);
		}
		else
		{
			Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + this.mUrl));
			getContext().startActivity(myIntent);
		}
	}
	
	public String mUrl;
}
