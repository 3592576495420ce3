/*
 * Fills a traffic jam detail section from the current traffic entry: street, length, segment name,
 * message and a trend label. The text views are looked up once in the constructor and then
 * rewritten on each refreshData call. When there is no traffic entry, nothing is updated and the
 * views keep their earlier text.
 */
package de.lanteto.android.activities.detail;

import android.view.View;
import android.widget.TextView;

import de.lanteto.android.R;

public class DetailViewTraficJam extends DetailViewAbstract {

	private View 		mView;
	private static final String LOG_TAG = DetailViewTraficJam.class.getSimpleName();

    
    private TextView mStreet;
    private TextView mLength;
    private TextView mSegment;
    private TextView mMessage;
    private TextView mMessageTitle;
    
    private TextView mTrend;
    private TextView mTrendTitle;

	
	public DetailViewTraficJam(DetailActivityInterface detailActivity) {
		super(detailActivity);
		mView = View.inflate(getContext(), R.layout.detail_view_trafic_jam, null);
		setContentView(mView);
		mStreet = (TextView)mView.findViewById(R.id.detail_view_traffic_jam_street);
		mLength = (TextView)mView.findViewById(R.id.detail_view_traffic_jam_length);
		mSegment = (TextView)mView.findViewById(R.id.detail_view_traffic_jam_segment);
		mMessage = (TextView)mView.findViewById(R.id.detail_view_traffic_jam_message);
		mMessageTitle = (TextView)mView.findViewById(R.id.detail_view_traffic_jam_message_title);
		mTrend = (TextView)mView.findViewById(R.id.detail_view_traffic_jam_trend);
		mTrendTitle = (TextView)mView.findViewById(R.id.detail_view_traffic_jam_trend_title);
	}

	@Override
	public void refreshData()
	{
	    String trend = null;
	    
	    // Each field is read through a fresh getTrafficEntry call rather than a local copy.
	    if(getTrafficEntry() != null)
	    {
	        mStreet.setText(getTrafficEntry().street);

	        // The trend is only translated when the length is positive; otherwise trend stays null
	        // and the trend row is blanked. The length is shown with " km" appended.
	        if(getTrafficEntry().length > 0)
            {
	            mLength.setText(getTrafficEntry().length+" km");

	            // Only the three known trend values map to a label; any other value also leaves
	            // trend null.
	            if(getTrafficEntry().trend.equals("increasing"))
	            {
	                trend = "Steigend";
	            }
	            else if(getTrafficEntry().trend.equals("decreasing"))
	            {
	                trend = "Fallend";
	            }
	            else if(getTrafficEntry().trend.equals("unchanged"))
	            {
	                trend = "Gleichbleibend";
	            }
            }
	        
	        if(trend != null)
	        {
	            mTrendTitle.setVisibility(View.VISIBLE);
	            mTrend.setText(trend);
	        }
	        else
	        {
	            // INVISIBLE rather than GONE keeps the title's space in the layout, and the text
	            // is cleared so no trend from an earlier refresh remains.
	            mTrendTitle.setVisibility(View.INVISIBLE);
	            mTrend.setText("");
	        }
	        
	        
	        mSegment.setText(getTrafficEntry().segmentName);
	        mMessage.setText(getTrafficEntry().message);
	        
	    }
	}
}
