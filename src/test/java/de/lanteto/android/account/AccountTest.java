/*
 * Walks the account screens while no user is stored. openAccountChooser reaches the chooser
 * through the favourites tab's sync button and the advantages screen; form and loginForm go on to
 * the registration and log-in form. Each test types into a form and confirms the message dialog
 * that the answer produces. The WebServiceStandIn rule's recorded queries and users show what the
 * app sent. Facebook.signInAs prepares a Facebook user, and logOut clears both after every test so
 * the static user does not carry into the next one.
 */
package de.lanteto.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.facebook.android.Facebook;

import de.lanteto.android.Lanteto;
import de.lanteto.android.R;
import de.lanteto.android.UserSteps;
import de.lanteto.android.activities.detail.DetailActivity;
import de.lanteto.android.user.LantetoUser;

import host.AppHost;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import webservice.WebServiceStandIn;

/** The account screens, from the favourites' sync button while no user is stored. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Rule
    public final TestRule services = WebServiceStandIn.running();

    /**
     * The app keeps the signed-in user in a static, which outlives a test in this JVM: log out as the settings
     * screen does, and sign the Facebook stand-in out.
     */
    @After
    public void logOut() {
        // The top activity serves as the context because the tests end on different screens.
        LantetoUser.getInstance(AppHost.top()).logout();
        // Passing nulls signs the Facebook side out, so the next test starts without a Facebook
        // session.
        Facebook.signInAs(null, null, null);
    }

    /** The main screen; the favourites tab's sync button opens the advantages, whose button opens the chooser. */
    private static Lanteto openAccountChooser() {
        Lanteto main = UserSteps.mainScreen();
        AppHost.tapText(main.findViewById(R.id.mainScreenTabBarPlaceHolder), "Favoriten");
        AppHost.tap(main.findViewById(R.id.syncButton));
        AccountAdvantagesActivity advantages = AppHost.startNext();
        assertTrue(UserSteps.shows(advantages, "Ihre Vorteile mit einem Lanteto-Konto"));
        // Closing the advantages screen starts the account chooser, which callers then take with
        // AppHost.startNext.
        AppHost.tap(advantages.findViewById(R.id.closeButton));
        return main;
    }

    /** The registration form, opened with the chooser's lanteto button. */
    private static LantetoRegistrationLoginActivity form() {
        openAccountChooser();
        // The chooser is taken from the queue of started activities, and only its lanteto button
        // is used.
        AppHost.tap(AppHost.<AccountChooserActivity>startNext().findViewById(R.id.lantetoButton));
        return AppHost.startNext();
    }

    /** The log-in form: the registration form switched with its link. */
    private static LantetoRegistrationLoginActivity loginForm(String nameOrEmail, String password) {
        LantetoRegistrationLoginActivity form = form();
        // The link switches the same activity from registration to log-in, so the fields typed
        // next belong to the log-in layout.
        AppHost.tap(form.findViewById(R.id.registerLoginLink));
        AppHost.type(form, R.id.userName, nameOrEmail);
        AppHost.type(form, R.id.userPassword, password);
        return form;
    }

    /** Back on the main screen, which starts a favourites sync of the user. */
    private static void syncsAs(Lanteto main, String userId) {
        // The sync is only looked for once the main screen is back on top, which is where it
        // starts.
        AppHost.waitFor("the main screen", () -> AppHost.top() == main);
        AppHost.waitFor("a sync of user " + userId, () -> {
            JSONObject sync = WebServiceStandIn.getLastQuery("syncFavorites");
            // The user id is compared as a string, e.g. "9001", read from the query's user object.
            return sync != null && userId.equals(sync.optJSONObject("user").optString("userId"));
        });
    }

    @Test
    public void registerChecksTheFormAndShowsTheServersText() {
        LantetoRegistrationLoginActivity form = form();
        AppHost.type(form, R.id.userName, "neu");
        AppHost.type(form, R.id.userEmail, "neu@lanteto");
        AppHost.type(form, R.id.userPassword, "passwort1");
        AppHost.type(form, R.id.userPasswordRepeat, "passwort1");
        AppHost.tap(form.findViewById(R.id.registerLoginButton));
        // The form reports one problem per tap, so each fix reveals the next: first the name, then
        // the e-mail, then the terms checkbox.
        UserSteps.confirmMessage("Ungültiger Benutzername");
        AppHost.type(form, R.id.userName, "testnutzer");
        AppHost.tap(form.findViewById(R.id.registerLoginButton));
        UserSteps.confirmMessage("Ungültige E-Mail-Adresse");
        AppHost.type(form, R.id.userEmail, "neu@lanteto.test");
        AppHost.tap(form.findViewById(R.id.registerLoginButton));
        UserSteps.confirmMessage("Bitte akzeptiere unsere Nutzungsbedingungen");

        AppHost.tap(form.findViewById(R.id.termsOfUseCheckBox));
        AppHost.tap(form.findViewById(R.id.registerLoginButton));
        // Once the form's checks pass, the server's answer is shown: testnutzer is rejected as
        // taken, and changing only the name lets the same e-mail register.
        UserSteps.confirmMessage("Benutzername oder E-Mail-Adresse sind schon vergeben.");
        AppHost.type(form, R.id.userName, "neu.nutzer");
        AppHost.tap(form.findViewById(R.id.registerLoginButton));
        UserSteps.confirmMessage("Vielen Dank für Ihre Registrierung. Bitte bestätigen Sie Ihre E-Mail-Adresse "
                + "mit dem Link, den wir Ihnen gesendet haben.");
        // The new account is stored as pending, under the name sent with the last tap.
        assertEquals("pending", WebServiceStandIn.getUser("neu@lanteto.test").optString("status"));
        assertEquals("neu.nutzer", WebServiceStandIn.getUser("neu@lanteto.test").optString("name"));
    }

    @Test
    public void logInWithEmailAndPasswordStartsTheSync() {
        Lanteto main = openAccountChooser();
        UserSteps.logIn("test@lanteto.test", "geheim123");
        // The known account has user id 9001, so a sync for that id shows that the log-in stored
        // the user.
        syncsAs(main, "9001");
    }

    @Test
    public void logInWithFacebookAfterTheTerms() throws Exception {
        // The Facebook user is set before the chooser opens, so the Facebook button logs in as
        // this user.
        Facebook.signInAs("100001", "Test Nutzer", "test@lanteto.test");
        Lanteto main = openAccountChooser();
        AppHost.tap(AppHost.<AccountChooserActivity>startNext().findViewById(R.id.facebookButton));
        // The Facebook route asks for the terms first; accepting them is what leads to the loginFB
        // query.
        ConfirmAnbActivity terms = AppHost.startNext();
        AppHost.tap(terms.findViewById(R.id.termsOfUseCheckBox));
        AppHost.tap(terms.findViewById(R.id.confirmANBPositiveButton));
        AppHost.top();
        UserSteps.confirmMessage("Sie sind jetzt mit Facebook angemeldet.");
        // The loginFB query carries the Facebook id and e-mail given to signInAs.
        JSONObject login = WebServiceStandIn.getLastQuery("loginFB").getJSONObject("user");
        assertEquals("100001", login.optString("facebookId"));
        assertEquals("test@lanteto.test", login.optString("email"));
        syncsAs(main, "9001");
    }

    @Test
    public void recommendOnFacebookFromTheDetail() throws Exception {
        Facebook.signInAs("100001", "Test Nutzer", "test@lanteto.test");
        // The flow runs from search to result to detail, where the share menu's Facebook item
        // posts through the Facebook object, which records its posts.
        UserSteps.search(UserSteps.searchForm(), "Pizzeria", "Berlin");
        AppHost.tapText(UserSteps.resultsShowing("Pizzeria Roma"), "Pizzeria Roma");
        DetailActivity detail = AppHost.startNext();
        AppHost.tapText(detail, "Teilen");
        AppHost.tapText(detail, "Auf Facebook");
        List<Bundle> posts = Facebook.getPosts();
        // The last post's attachment is a JSON string whose caption is the recommended place.
        JSONObject attachment = new JSONObject(posts.get(posts.size() - 1).getString("attachment"));
        assertEquals("Ich empfehle:", attachment.getString("name"));
        assertEquals("Pizzeria Roma", attachment.getString("caption"));
    }

    @Test
    public void wrongPasswordThenForgotPassword() throws Exception {
        LantetoRegistrationLoginActivity form = loginForm("testnutzer", "falsch");
        AppHost.tap(form.findViewById(R.id.registerLoginButton));
        UserSteps.confirmMessage("Das Passwort ist nicht richtig.");
        // The forgot-password link carries the typed user name into the next screen's field.
        AppHost.tapText(form, "Passwort vergessen ?");
        ForgotPasswordActivity forgot = AppHost.startNext();
        assertEquals("testnutzer", UserSteps.text(forgot, R.id.ForgotPasswordEmailOrUsername));
        AppHost.tap(forgot.findViewById(R.id.ForgotPasswordSubmitButton));
        UserSteps.confirmMessage("Wir haben Ihnen eine E-Mail zum Zurücksetzen des Passworts gesendet.");
        // After the confirmation, the forgot-password screen closes and the log-in form is back on
        // top.
        AppHost.waitFor("the log-in form", () -> AppHost.top() == form);
        assertEquals("testnutzer", WebServiceStandIn.getLastQuery("forgotPassword").getJSONObject("user").getString("nameOrEmail"));
    }

    @Test
    public void pendingAccountExtendsItsActivation() throws Exception {
        // Logging in as "wartend" opens the double opt-in screen instead of a message.
        LantetoRegistrationLoginActivity form = loginForm("wartend", "geheim123");
        AppHost.tap(form.findViewById(R.id.registerLoginButton));
        DoubleOptInActivity optIn = AppHost.startNext();
        assertEquals("Ihr Konto ist noch nicht aktiviert. Bitte bestätigen Sie Ihre E-Mail-Adresse.",
                UserSteps.text(optIn, R.id.DoubleOptInMessage));
        AppHost.type(optIn, R.id.DoubleOptInEmail, "wartend@lanteto.test");
        // Resending sends an extendActivation query with the typed e-mail.
        AppHost.tap(optIn.findViewById(R.id.DoupleOptInSubmitButton));
        UserSteps.confirmMessage("Wir haben Ihnen die Aktivierungs-E-Mail noch einmal gesendet.");
        assertEquals("wartend@lanteto.test",
                WebServiceStandIn.getLastQuery("extendActivation").getJSONObject("user").getString("email"));
    }
}
