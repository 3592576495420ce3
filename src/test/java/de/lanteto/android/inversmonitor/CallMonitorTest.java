/*
 * Tests the call monitor by sending phone-state broadcasts the way the system does. A ringing
 * number saved in the device contacts raises no toast. An unknown number raises a toast that first
 * reports the lookup and then the caller found through the reverse query. Going idle then opens
 * ReverseMonitorActivity with buttons for details and calling back. The broadcasts come in the
 * order ringing, then idle, and the activity shows the result of the preceding ring.
 */
package de.lanteto.android.inversmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import de.lanteto.android.R;
import de.lanteto.android.UserSteps;
import de.lanteto.android.activities.detail.DetailActivity;

import host.AppHost;
import host.DeviceContacts;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import webservice.WebServiceStandIn;

/** Call monitor. */
@RunWith(RobolectricTestRunner.class)
public class CallMonitorTest {

    @Rule
    public final TestRule services = WebServiceStandIn.running();

    /** The system's PHONE_STATE broadcast, to apps holding READ_PHONE_STATE. */
    private static void phoneState(String state, String number) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intent.putExtra(TelephonyManager.EXTRA_STATE, state);
        intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        // Sent with READ_PHONE_STATE as the required permission, so only receivers holding it get
        // the intent; AppHost.idle follows so the caller's assertions run after the broadcast is
        // handled.
        AppHost.app().sendBroadcast(intent, Manifest.permission.READ_PHONE_STATE);
        AppHost.idle();
    }

    /** What the toast shown last says in the field with this id. */
    private static String toast(int id) {
        Toast toast = ShadowToast.getLatestToast();
        // Reads a view inside the latest toast's custom layout. It throws a NullPointerException
        // if no toast was shown or the id is not in that layout.
        return ((TextView) toast.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void aRingingUnknownNumberShowsTheCallerAndAfterTheCallOffersCallBackAndDetails() {
        AppHost.installApp();
        ContentValues known = new ContentValues();
        known.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        known.put(Phone.NUMBER, "03023125101");
        // Inserts a phone data row under a device account, so the first ringing number counts as a
        // known contact.
        DeviceContacts.install("max@example.de", "com.google").insert(Data.CONTENT_URI, known);

        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "03023125101");
        // The known number produces no toast at all, so getLatestToast stays null.
        assertNull(ShadowToast.getLatestToast());

        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+492214710104");
        assertEquals("+492214710104", toast(R.id.number));
        // The toast first shows the pending-lookup message; waitFor then polls until the reverse
        // result replaces it.
        assertEquals("Anrufer wird ermittelt …", toast(R.id.message));
        AppHost.waitFor("the caller", () -> toast(R.id.message).equals("Müller, Anna\nAachener Str. 100, 50674 Köln"));
        // The reverse query carries the incoming number exactly as the broadcast delivered it.
        assertEquals("+492214710104", WebServiceStandIn.getLastQuery("reverse").optJSONObject("reverse").optString("phoneNumber"));

        // The idle state carries no number; it ends the call and starts the monitor activity.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        ReverseMonitorActivity monitor = AppHost.startNext();
        assertEquals(View.VISIBLE, monitor.findViewById(R.id.buttonBar).getVisibility());
        assertEquals("Müller, Anna\nAachener Str. 100, 50674 Köln", UserSteps.text(monitor, R.id.message));
        AppHost.tap(monitor.findViewById(R.id.detailButton));
        Intent detail = AppHost.nextStartedIntent();
        // The detail button starts DetailActivity, checked by the component's class name.
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        AppHost.tapText(monitor, "Zurückrufen");
        Intent dial = AppHost.nextStartedIntent();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent uses the tel: scheme with the number as received, and tapping call back
        // also finishes the monitor.
        assertEquals("tel:+492214710104", dial.getDataString());
        assertTrue(monitor.isFinishing());
    }
}
