/*
 * Drives the account screens end to end. Each test starts from Host.setUp and works through the
 * screens with the Steps helpers. It checks both what is shown and what lands in the default
 * shared preferences. The two private readers see stored values raw and, through PreferencesUtils,
 * decoded, which lets a test show that the password is kept only sealed. The crash tests throw on
 * a real background thread and then check that the stored trace is sent and its pending value
 * emptied.
 */
package com.pelratec.boatwizard;

import static com.pelratec.boatwizard.Steps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.pelratec.boatwizard.activities.ForgotPasswordActivity;
import com.pelratec.boatwizard.activities.TabBarActivity;
import com.pelratec.boatwizard.host.Host;
import com.pelratec.boatwizard.host.HostRunner;
import com.pelratec.boatwizard.utils.PreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

/** Sign in, forgotten password, the tab bar, the crash report and settings. */
@RunWith(HostRunner.class)
public class AccountJobsTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    /**
     * Raw values as stored, with the password in its sealed form.
     */
    private static SharedPreferences stored() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * The password as PreferencesUtils decodes it; these tests read "" as no password stored.
     */
    private static String storedPassword() {
        return PreferencesUtils.getInstance(RuntimeEnvironment.getApplication()).getString("password", "");
    }

    // Sign in ----------------------------------------------------------------------------------

    @Test
    public void brokerSignsInToTheTabsWithTheSessionStored() {
        // signIn returns the activity reached after signing in.
        Activity tabs = signIn(BROKER, BROKER_PASSWORD);

        assertTrue(tabs instanceof TabBarActivity);
        assertEquals(1001, stored().getInt("accountId", -1));
        assertTrue(stored().getBoolean("isBroker", false));
        assertEquals(501, stored().getInt("userAccountId", -1));
        assertFalse(stored().getString("sessionId", "").isEmpty());
        assertEquals(BROKER_PASSWORD, storedPassword());
        // The whole raw map, keys and values alike, is searched, so a plain copy under any key
        // would fail this check.
        assertFalse("the password is stored only obfuscated", stored().getAll().toString().contains(BROKER_PASSWORD));
    }

    @Test
    public void doneOnTheKeyboardSignsInAndTheNextStartSignsInByItself() {
        Activity login = Host.launch();
        type(login, R.id.userName, BROKER);
        type(login, R.id.password, BROKER_PASSWORD);
        ((EditText) login.findViewById(R.id.password)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The keyboard's Done action alone must start the sign-in, with no tap on the button.
        assertTrue(Host.follow() instanceof TabBarActivity);

        // A second launch keeps what the first sign-in stored and must reach the tabs without any
        // typing.
        Host.launch();
        assertTrue(Host.follow() instanceof TabBarActivity);
    }

    @Test
    public void wrongPasswordAlertsAndForgetsTheStoredPassword() {
        Activity login = Host.launch();
        type(login, R.id.userName, BROKER);
        type(login, R.id.password, "wrong");
        tap(login, R.id.login);

        // The refusal stays on the login screen, starts nothing and leaves the stored password
        // reading empty.
        assertEquals(login.getString(R.string.dialog_login_failed), alertMessage());
        assertNull(Host.nextIntent());
        assertEquals("", storedPassword());
    }

    @Test
    public void individualAccountIsRefusedAndSignedOut() {
        Activity login = Host.launch();
        type(login, R.id.userName, "ivy");
        type(login, R.id.password, "weekend");
        tap(login, R.id.login);

        // Unlike a wrong password, this refusal also removes the session id and the user name from
        // storage.
        assertEquals(login.getString(R.string.msg_brokerage_only), alertMessage());
        assertNull(Host.nextIntent());
        assertFalse(stored().contains("sessionId"));
        assertFalse(stored().contains("username"));
    }

    @Test
    public void emptyFieldsAreCheckedBeforeSigningIn() {
        Activity login = Host.launch();
        // With both fields empty, only the user name message shows. Filling the name moves the
        // check on to the password.
        tap(login, R.id.login);
        assertEquals(login.getString(R.string.msg_validate_username), alertMessage());

        type(login, R.id.userName, BROKER);
        tap(login, R.id.login);
        assertEquals(login.getString(R.string.msg_validate_password), alertMessage());
        assertNull(Host.nextIntent());
    }

    // Forgotten password -----------------------------------------------------------------------

    @Test
    public void forgotPasswordResetsAndReturnsToSignIn() {
        Activity login = Host.launch();
        type(login, R.id.userName, BROKER);
        type(login, R.id.password, BROKER_PASSWORD);
        tap(login, R.id.forget);
        Activity forgot = Host.follow();
        // The user name typed on the login screen is carried over to the reset form.
        assertEquals(BROKER, text(forgot, R.id.forgotPasswordUsername));

        tap(forgot, R.id.resetButton);
        // Only the start of the address is checked.
        assertTrue(alertMessage().startsWith("Your new password was sent to ann@"));
        // Confirming the alert opens sign-in again, and the stored password now reads empty.
        answer(AlertDialog.BUTTON_POSITIVE);

        assertEquals(LoginActivity.class.getName(), Host.nextIntent().getComponent().getClassName());
        assertEquals("", storedPassword());
    }

    @Test
    public void forgotPasswordShowsTheServersRefusalAndChecksTheField() {
        // Started on its own, without the login screen, so going back must start sign-in rather
        // than return to it.
        Activity forgot = Host.start(new Intent(RuntimeEnvironment.getApplication(), ForgotPasswordActivity.class));
        type(forgot, R.id.forgotPasswordUsername, "nobody");
        tap(forgot, R.id.resetButton);
        // The server's refusal is shown word for word.
        assertEquals("No account was found for the user name nobody.", alertMessage());

        // An emptied field is refused with the local message, whatever the server would say.
        type(forgot, R.id.forgotPasswordUsername, "");
        tap(forgot, R.id.resetButton);
        assertEquals(forgot.getString(R.string.msg_validate_username), alertMessage());

        back(forgot);
        assertEquals(LoginActivity.class.getName(), Host.nextIntent().getComponent().getClassName());
    }

    // Tab bar and crash report -----------------------------------------------------------------

    @Test
    public void tabBarShowsTheFourTabs() {
        TabBarActivity tabs = signInAsBroker();

        // Tabs are matched in order by the simple class name of each tab's activity.
        assertEquals(4, tabs.getTabWidget().getTabCount());
        assertEquals("InventoryActivity", tab(tabs, 0).getClass().getSimpleName());
        assertEquals("InventorySearchActivity", tab(tabs, 1).getClass().getSimpleName());
        assertEquals("LeadManagerActivity", tab(tabs, 2).getClass().getSimpleName());
        assertEquals("SettingsActivity", tab(tabs, 3).getClass().getSimpleName());
    }

    @Test
    public void crashIsRecordedAndSentOnTheNextStart() throws Exception {
        Host.launch();
        crash();
        // The trace is already stored before any sign-in.
        assertTrue(stored().getString("errors", "").contains("boom"));

        // Signing in sends the stored trace.
        signInAsBroker();

        // Exactly one report is sent, holding the trace.
        assertEquals(1, Host.mws.reports().size());
        assertTrue(Host.mws.reports().get(0).contains("boom"));
        // After sending, the key holds "" rather than being removed, which is why the default of
        // null never comes back.
        assertEquals("", stored().getString("errors", null));
    }

    @Test
    public void crashReportStaysPendingUntilItIsSent() throws Exception {
        TabBarActivity tabs = signInAsBroker();
        crash();
        // With background data off, resuming must send nothing and leave the trace stored.
        Host.setBackgroundData(false);
        resume(tabs);
        assertTrue(Host.mws.reports().isEmpty());
        assertTrue(stored().getString("errors", "").contains("boom"));

        // Turning background data on and resuming once more sends the same trace, and only once.
        Host.setBackgroundData(true);
        resume(tabs);
        assertEquals(1, Host.mws.reports().size());
        assertEquals("", stored().getString("errors", null));
    }

    /**
     * The exception escapes a plain thread, so the uncaught-exception handling stores its trace.
     * join waits for that write before the test reads it.
     */
    private static void crash() throws InterruptedException {
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        thread.start();
        thread.join();
    }

    /**
     * Pauses then resumes the activity, then runs Host.idle before the checks.
     */
    private static void resume(Activity activity) {
        Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnResume(activity);
        Host.idle();
    }

    // Settings ---------------------------------------------------------------------------------

    private static PreferenceActivity settings(TabBarActivity tabs) {
        // The fourth tab, index 3, is the settings screen.
        return (PreferenceActivity) tab(tabs, 3);
    }

    /** Taps the settings row of the preference with that key. */
    private static void choose(PreferenceActivity settings, String key) {
        // The row index is found by identity between the preference and each adapter item, not
        // written in by hand.
        for (int i = 0; i < settings.getListView().getAdapter().getCount(); i++) {
            if (settings.findPreference(key) == settings.getListView().getAdapter().getItem(i)) {
                shadowOf(settings.getListView()).performItemClick(i);
                Host.idle();
                return;
            }
        }
        // A key without a row fails the test instead of silently tapping nothing.
        fail("no row for " + key);
    }

    @Test
    public void settingsShowVersionAndChoicesThatTheSearchAndDetailsFollow() {
        TabBarActivity tabs = signInAsBroker();
        Activity criteria = tab(tabs, 1);
        PreferenceActivity settings = settings(tabs);
        // The values shown before any choice is made.
        assertEquals("1.0 build 1", settings.findPreference("settings_version").getTitle().toString());
        assertEquals("US dollar (USD)", settings.findPreference("settings_currency").getSummary().toString());
        assertEquals("Imperial", settings.findPreference("settings_sys_of_units").getSummary().toString());

        choose(settings, "settings_currency");
        // Item 1 of each list, which the checks below show as euro and metric.
        shadowOf(alert()).clickOnItem(1);
        choose(settings, "settings_sys_of_units");
        shadowOf(alert()).clickOnItem(1);
        Host.idle();
        assertEquals("Euro (EUR)", settings.findPreference("settings_currency").getSummary().toString());
        assertEquals("Metric", settings.findPreference("settings_sys_of_units").getSummary().toString());

        // The criteria screen was opened before the change and must now show the new currency and
        // units.
        tab(tabs, 1);
        pickRange(criteria, R.id.inventory_search_price, 1, -1);
        pickRange(criteria, R.id.inventory_search_length, 1, -1);
        // Index 1 reads €5K for price and 3m for length. Under imperial units, the other test file
        // shows length index 1 as 10'.
        assertEquals("€5K - Any", text(criteria, R.id.priceText));
        assertEquals("3m - Any", text(criteria, R.id.lengthText));

        tap(criteria, "Search");
        tapRow(tabs, 0);
        Activity details = shown(tabs);
        // Details give the listing price followed by a converted euro price, and the length in
        // metres.
        assertTrue(text(details, R.id.twoprices).contains(" / ~€"));
        assertTrue(text(details, R.id.basic_length).endsWith(" m"));
    }

    @Test
    public void searchesSendTheCoBrokerageAndCentralSwitches() {
        TabBarActivity tabs = signInAsBroker();
        PreferenceActivity settings = settings(tabs);
        // With co-brokerage switched, My Boats gives 18 of 18, against 20 of 24 with the defaults.
        choose(settings, "settings_cobrokerage");
        tap(tab(tabs, 0), R.id.myBoats);
        assertEquals("18 of 18", text(shown(tabs), R.id.inventory_search_results_total));

        // Central exclusive narrows the same list further, to 3 of 3.
        choose(settings(tabs), "settings_central_exclusive");
        tab(tabs, 0);
        back(tabs);
        tap(shown(tabs), R.id.myBoats);
        // The hub is reopened through back and a fresh tap, so the new list reflects the second
        // switch.
        assertEquals("3 of 3", text(shown(tabs), R.id.inventory_search_results_total));
    }

    @Test
    public void privacyPolicyOpensItsAddressAndLogoutReturnsToSignIn() {
        TabBarActivity tabs = signInAsBroker();
        PreferenceActivity settings = settings(tabs);
        choose(settings, "settings_privacy_policy");
        Intent view = Host.nextIntent();
        // The policy opens as a view intent for the address held in resources.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(settings.getString(R.string.settings_privacy_policy_url), view.getDataString());

        // Logout finishes the tabs and clears both the session and the stored password.
        choose(settings, "settings_logout");
        assertTrue(tabs.isFinishing());
        assertFalse(stored().contains("sessionId"));
        assertEquals("", storedPassword());
        Activity login = Host.follow();
        assertTrue(login instanceof LoginActivity);
        // With the password gone, the login screen must not start a sign-in by itself.
        assertNull("no sign-in by itself", Host.nextIntent());
    }

    // Rules the jobs rest on -------------------------------------------------------------------

    @Test
    public void passwordIsStoredSealedAndATamperedValueReadsAsTheDefault() {
        // Checks the stored-password rules directly, without any screens.
        PreferencesUtils prefs = PreferencesUtils.getInstance(RuntimeEnvironment.getApplication());
        prefs.putString("password", "s3cret");
        String sealed = stored().getString("password", null);
        assertFalse(sealed.contains("s3cret"));
        assertEquals("s3cret", prefs.getString("password", ""));

        // Replacing the first four Base64 characters changes the first three stored bytes. The
        // read must then give the default, not altered text or an exception.
        stored().edit().putString("password", "AAAA" + sealed.substring(4)).commit();
        assertEquals("unset", prefs.getString("password", "unset"));
    }

    @Test
    public void expiredSessionSignsInAgainAndRetries() {
        TabBarActivity tabs = signInAsBroker();
        // After Host.mws.reset(), the same list request must still succeed.
        Host.mws.reset();

        tap(tab(tabs, 0), R.id.myBoats);
        // The default first page, as in the other tests, so the retry gives the normal result.
        assertEquals("20 of 24", text(shown(tabs), R.id.inventory_search_results_total));
    }
}
