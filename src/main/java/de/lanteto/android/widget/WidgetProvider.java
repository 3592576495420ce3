/*
 * Fills each home-screen widget instance with its own RemoteViews. A tap on the root opens
 * WidgetActivity, and up to three icon slots launch it with a chosen icon item. The slot items are
 * looked up by fixed ids from the IconManager singleton, with a tablet set that differs in the
 * third id. A lookup that returns null leaves that slot as the layout defines it.
 */
package de.lanteto.android.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import de.lanteto.android.R;
import de.lanteto.android.quicksearch.IconItem;
import de.lanteto.android.quicksearch.IconManager;
import de.lanteto.android.quicksearch.QuickSearchApplicationBuilder;
import de.lanteto.android.utils.Utils;
import de.lanteto.android.widget.activities.WidgetActivity;

public class WidgetProvider extends AppWidgetProvider {
    /**
     * Icon item ids, not view ids; array position 0 to 2 selects the slot in onUpdate.
     */
    public static final int[] BUTTON_DEFAULT_IDS = new int[] { 201, 501, 1010 };
    public static final int[] BUTTON_DEFAULT_IDS_TABLET = new int[] { 201, 501, 1110 };
    private static final String LOG_TAG = WidgetProvider.class.getSimpleName();
    public static final String RESTART_WIDGET_ACTIVITY = "restartWidgetActivity";
    public static final String EDIT_TEXT_VALUE = "WidgetActivityEditTextValue";
    
    
    /**
     * Shows the item's icon and background bitmaps and makes the background view the click target.
     */
    private void setupImageButton(Context context, RemoteViews views, int imageViewId, int backgroundViewId, IconItem iconFromItem) {
        // setup button image plus background image
        if (iconFromItem == null) {
            return;
        }
        // The extra carries the item fetched again by its icon id, while the bitmaps are drawn
        // from the passed item.
        IconItem rawItem = QuickSearchApplicationBuilder.getIconManagerSingleton(context).getItemFromId(iconFromItem.getIconId());
        views.setImageViewBitmap(imageViewId, IconManager.getBitmap(context.getApplicationContext(), iconFromItem));
        views.setImageViewBitmap(backgroundViewId, IconManager.getBackgroundBitmap(context.getApplicationContext(), iconFromItem));
        // a unique intent action keeps each pending intent distinct
        Intent intent = new Intent(context.getApplicationContext(), WidgetActivity.class);
        // No history, multiple tasks and exclusion from recents keep the launched activity out of
        // the back stack and the recents list.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // PendingIntent matching ignores extras, so without a distinct action all buttons would
        // share one intent and FLAG_UPDATE_CURRENT would overwrite the item extra. The time alone
        // repeats within one update, so the slot's view id is added.
        intent.setAction("NO CACHE: " + System.currentTimeMillis() + " " + imageViewId);
        intent.putExtra("intentFlagIconItemSerialized", rawItem);
        views.setOnClickPendingIntent(backgroundViewId, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
    }
    
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each widget instance gets its own RemoteViews and update call.
        final int N = appWidgetIds.length;
        
        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];
            
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_search);
            // make whole layout clickable
            Intent intent = new Intent(context.getApplicationContext(), WidgetActivity.class);
            // With flags 0 a matching PendingIntent is reused as is. This is harmless here,
            // because the root intent carries no extras.
            intent.setAction("NO CACHE: " + System.currentTimeMillis());
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            views.setOnClickPendingIntent(R.id.root, PendingIntent.getActivity(context, 0, intent, 0));
            
            int[] buttonIds = BUTTON_DEFAULT_IDS;
            // Tablets swap in the list whose third item differs.
            if (Utils.useTabletLayout(context)) {
                buttonIds = BUTTON_DEFAULT_IDS_TABLET;
            }
            for (int a = 0; a < buttonIds.length; a++) {
                IconItem iconFromItem = QuickSearchApplicationBuilder.getIconManagerSingleton(context).getItemFromId(buttonIds[a]);
                if (iconFromItem != null) {
                    // Maps the array position to the slot's view ids, so ids beyond the third are
                    // ignored.
                    switch (a) {
                        case 0:
                            setupImageButton(context, views, R.id.icon0, R.id.icon0Background, iconFromItem);
                            break;
                        case 1:
                            setupImageButton(context, views, R.id.icon1, R.id.icon1Background, iconFromItem);
                            break;
                        case 2:
                            setupImageButton(context, views, R.id.icon2, R.id.icon2Background, iconFromItem);
                            break;
                    }
                }
            }
            // call update-view for current widget
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
        // call global on-update function
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
