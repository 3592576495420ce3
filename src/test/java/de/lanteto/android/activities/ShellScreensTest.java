/*
 * Covers the screens around the main one: Info with its privacy link, feedback that turns typed
 * text into a mail chooser intent, and settings. For settings, a device account and contact groups
 * are prepared first, and the chosen account, the group and the log-out are read back from
 * Preferences. firstIcon finds the feedback button by walking the title bar's view tree.
 */
package de.lanteto.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;

import de.lanteto.android.Lanteto;
import de.lanteto.android.R;
import de.lanteto.android.UserSteps;
import de.lanteto.android.utils.Preferences;

import host.AppHost;
import host.DeviceContacts;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import webservice.WebServiceStandIn;

/** About screen, feedback by e-mail, settings. */
@RunWith(RobolectricTestRunner.class)
public class ShellScreensTest {

    @Rule
    public final TestRule services = WebServiceStandIn.running();

    /**
     * Searches depth first in child order. It returns the view itself if it is an ImageView,
     * otherwise the first one found below it, or null if there is none.
     */
    private static View firstIcon(View view) {
        if (view instanceof ImageView) {
            return view;
        }
        // For a view that is not a group, the loop ends at once and null is returned.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View icon = firstIcon(((ViewGroup) view).getChildAt(i));
            if (icon != null) {
                return icon;
            }
        }
        return null;
    }

    @Test
    public void infoShowsVersionAndOpensPrivacyLink() {
        Lanteto main = UserSteps.mainScreen();
        AppHost.selectMenuItem(main, "Info");
        Info info = AppHost.startNext();
        // The version text shows the version name with the version code in brackets.
        assertTrue(UserSteps.text(info, R.id.tvInfoVersion).contains("4.0.0 (400)"));
        AppHost.tapText(info, "Datenschutz");
        // The privacy link leaves the app as a view intent carrying a web address.
        Intent browser = AppHost.nextStartedIntent();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.search-service.example/datenschutz/", browser.getDataString());
    }

    @Test
    public void feedbackAsksForTextThenOpensMailChooserWithIt() {
        Lanteto main = UserSteps.mainScreen();
        AppHost.tap(firstIcon(main.findViewById(R.id.TitleBarFeatureContainer)));
        FeedbackActivity feedback = AppHost.startNext();

        // Sending with an empty text shows a hint dialog and keeps the screen open.
        AppHost.tap(feedback.findViewById(R.id.feedbackSendButton));
        Dialog dialog = AppHost.dialog();
        assertTrue(dialog.isShowing());
        assertNotNull(AppHost.findText(dialog.getWindow().getDecorView(), "Bitte geben Sie zuerst Ihr Feedback ein."));
        assertFalse(feedback.isFinishing());
        dialog.dismiss();

        AppHost.type(feedback, R.id.feedbackText, "Die Suche ist schnell.");
        AppHost.tap(feedback.findViewById(R.id.feedbackSendButton));
        Intent chooser = AppHost.nextStartedIntent();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the mail intent in EXTRA_INTENT. The mail's text ends with the typed
        // feedback after a fixed heading.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("Mein Feedback:\nDie Suche ist schnell."));
        // Once the mail is handed off, the feedback screen finishes.
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void settingsKeepChecksChooseAccountAndGroupAndLogOut() {
        // The account and contact groups are set up before the app starts, so the settings dialog
        // lists one account with two groups.
        Shadows.shadowOf(AccountManager.get(AppHost.app())).addAuthenticator("com.google");
        Shadows.shadowOf(AccountManager.get(AppHost.app())).addAccount(new Account("max@example.de", "com.google"));
        DeviceContacts.install("max@example.de", "com.google", "Familie", "Arbeit");
        // A stored user id and name make settings show the reset area; resetting later removes the
        // id.
        Preferences.getInstance(AppHost.app()).setString("userId", "9001");
        Preferences.getInstance(AppHost.app()).setString("username", "testnutzer");
        Lanteto main = UserSteps.mainScreen();

        AppHost.selectMenuItem(main, "Einstellungen");
        SettingsActivity settings = AppHost.startNext();
        CheckBox suggest = (CheckBox) settings.findViewById(R.id.checkSuggest);
        assertTrue(suggest.isChecked());
        // Tapping the area around the checkbox toggles it.
        AppHost.tap(settings.findViewById(R.id.suggestArea));
        assertFalse(suggest.isChecked());

        AppHost.tap(settings.findViewById(R.id.buttonCommercialEntriesAccount));
        Dialog chooser = AppHost.dialog();
        Spinner accounts = (Spinner) chooser.findViewById(R.id.spAccount);
        Spinner groups = (Spinner) chooser.findViewById(R.id.spContactGroup);
        assertEquals(1, accounts.getAdapter().getCount());
        assertEquals(2, groups.getAdapter().getCount());
        // Selecting position 1 picks the second group, Arbeit, which is stored as ContactGroupId
        // 2.
        groups.setSelection(1);
        AppHost.tapText(settings, "Speichern");
        assertFalse(chooser.isShowing());
        Preferences preferences = Preferences.getInstance(AppHost.app());
        assertEquals("max@example.de", preferences.getString("ContactAccountName", null));
        assertEquals(2, preferences.getInt("ContactGroupId", 0));

        assertEquals(View.VISIBLE, settings.findViewById(R.id.resetAccountArea).getVisibility());
        AppHost.tap(settings.findViewById(R.id.buttonResetAccount));
        assertNull(preferences.getString("userId", null));

        // After leaving the screen, the unchecked suggestion setting is found stored as false.
        AppHost.pressBack();
        assertFalse(preferences.getBoolean("conntectedSuggestorEnabled", true));
    }
}
