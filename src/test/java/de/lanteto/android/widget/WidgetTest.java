/*
 * Drives the home-screen widget through the app's own broadcast and click paths. The test binds
 * widget id 7, sends two update broadcasts and checks that three of the widget's images hold
 * bitmaps. An icon click must lead to a quick search for that icon's trade. A click on the
 * widget's root opens the overlay activity, where a typed trade or an icon leads to a result list
 * and an empty search starts nothing. It also checks that the app logged no "second layout pass"
 * message after the overlay opened.
 */
package de.lanteto.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import de.lanteto.android.R;
import de.lanteto.android.UserSteps;
import de.lanteto.android.widget.activities.WidgetActivity;

import host.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLog;

import webservice.WebServiceStandIn;

/** The home-screen widget. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    @Rule
    public final TestRule services = WebServiceStandIn.running();

    @Test
    public void widgetShowsItsIconsAnIconOrATypedTradeOpensTheResultList() throws Exception {
        // Gives the package a signing certificate before any broadcast, since start, which also
        // does this, is not called until later.
        AppHost.installApp();
        AppWidgetManager manager = AppWidgetManager.getInstance(AppHost.app());
        ShadowAppWidgetManager widgets = shadowOf(manager);
        // The update broadcasts below name only this id, so getViewFor(7) returns the view they
        // built.
        widgets.bindAppWidgetId(7, new ComponentName(AppHost.app(), WidgetProvider.class));
        for (int update = 0; update < 2; update++) { // the second from the image cache, within a millisecond
            // setPackage keeps the broadcast to the app's own receivers, and idle then runs what
            // they posted to the main looper.
            AppHost.app().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                    .setPackage(AppHost.app().getPackageName()).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { 7 }));
            AppHost.idle();
        }
        View widget = widgets.getViewFor(7);
        // Measured exactly at 320 by 100 pixels, the same size the layout call below gives it, so
        // the layout keeps the measured size.
        widget.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        widget.layout(0, 200, 320, 300); // as a home screen lays it out, so a tap hands the overlay its bounds
        // A null drawable or bitmap here means an image never arrived in either update.
        for (int id : new int[] { R.id.icon0, R.id.icon0Background, R.id.icon2 }) {
            assertNotNull(((BitmapDrawable) ((ImageView) widget.findViewById(id)).getDrawable()).getBitmap());
        }

        widget.findViewById(R.id.icon0Background).performClick(); // Pizzeria
        // The click only asks for an activity; startNext starts it, and results appear only once
        // the fix arrives.
        AppHost.startNext();
        UserSteps.gpsFix(13.3885, 52.5175); // Berlin, Hauptstr.
        UserSteps.resultsShowing("Pizzeria Roma");
        // The trade name sent to the service is the one behind icon0, not text typed by the user.
        assertEquals("Pizzeria", WebServiceStandIn.getLastQuery("quickSearch").getJSONObject("trade").getString("name"));

        // The root click opens the overlay, which startNext below starts as the system would.
        widget.findViewById(R.id.root).performClick();
        WidgetActivity overlay = AppHost.startNext();
        // a pass that changes no size asks for no new one
        assertFalse(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("second layout pass: posting in next frame")));
        // "Apotheken" is typed into the overlay's field and sent with its search icon, so this
        // search runs without any widget icon.
        AppHost.type(overlay, R.id.etText, "Apotheken");
        AppHost.tap(overlay.findViewById(R.id.ivSearch));
        UserSteps.gpsFix(13.3885, 52.5175);
        UserSteps.resultsShowing("Apotheke am Markt");

        // The overlay's own icon0Background is tapped here, and it must lead to the same Pizzeria
        // results as the widget's icon did.
        widget.findViewById(R.id.root).performClick();
        AppHost.tap(AppHost.<WidgetActivity>startNext().findViewById(R.id.icon0Background));
        UserSteps.gpsFix(13.3885, 52.5175);
        UserSteps.resultsShowing("Pizzeria Roma");
        widget.findViewById(R.id.root).performClick();
        AppHost.tap(AppHost.<WidgetActivity>startNext().findViewById(R.id.ivSearch)); // no trade typed: no search
        // Null means the search icon with an empty field asked for no activity.
        assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
    }
}
