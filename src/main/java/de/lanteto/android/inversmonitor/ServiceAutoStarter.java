/*
 * Receives phone state broadcasts and forwards them to the PhoneNumberSolver singleton, but only
 * when the call monitor setting is on and the number matches no contact. Ringing starts the
 * lookup, off hook is passed on, and any other state ends it.
 */
package de.lanteto.android.inversmonitor;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import de.lanteto.android.utils.Preferences;

public class ServiceAutoStarter extends BroadcastReceiver
{
    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        mContext = context;
        Bundle bundle = intent.getExtras();
        String state = null;
        String number = null;
        // Without extras the state stays null and the broadcast is ignored.
        if (bundle != null)
        {
            state = bundle.getString(TelephonyManager.EXTRA_STATE);
            number = bundle.getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
        }
        if (state != null)
        {
            // check:
            // 1. correct setting
            // 2. number not in contacts
            ContentResolver cr = context.getContentResolver();
            // The setting counts as true when never stored; the contacts query runs only when it
            // is on, because && stops at the first false operand.
            if (Preferences.getInstance(context).getBoolean("callMonitor", true)
                    && isUnknownNumber(cr, number))
            {
                if (state.equals(TelephonyManager.EXTRA_STATE_RINGING))
                {
                    PhoneNumberSolver.getInstance(mContext).onIncomingCall(number);
                    return;
                }
                else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK))
                {
                    PhoneNumberSolver.getInstance(mContext).onOffHook();
                    return;
                }
                else
                {
                    // Any state other than ringing or off hook, such as idle, is treated as the
                    // end of the call.
                    PhoneNumberSolver.getInstance(mContext).onEnd();
                    return;
                }
            }
        }
    }

    // true if no contact matches the number; the lookup cursor is closed afterwards
    private static boolean isUnknownNumber(ContentResolver cr, String number)
    {
        // PhoneLookup's filter URI matches the encoded number, appended as the last path segment,
        // against the numbers stored in contacts.
        Cursor cursor = cr.query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
                null, null, null, null);
        try
        {
            return cursor.getCount() == 0;
        }
        finally
        {
            cursor.close();
        }
    }
}
