/*
 * Robolectric tests of the login screen, with WebServiceRule starting the local SOAP service
 * before each test. start builds a fresh activity, fill types a code and password and checks one
 * login-type radio button, and login adds a click on the login button. Logins that reach the
 * service finish on another thread and report by toast, so those tests wait in awaitToast.
 * Refusals for a blank field or a missing network show their toast during the click and are read
 * at once.
 */
package com.valnoria.nebi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;

import com.valnoria.nebi.R;
import com.valnoria.nebi.WebServiceRule;
import com.valnoria.nebi.model.DatabaseHandler;
import com.valnoria.nebi.model.Salesman;
import com.valnoria.nebi.model.Session;
import com.valnoria.nebi.model.UserName;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * The service sends this licence refusal after an error: prefix; the tests expect the app to
     * show only the text after it.
     */
    private static final String REFUSED = "This device has no licence for the B2B portal";

    @Rule
    public WebServiceRule service = new WebServiceRule();

    private DatabaseHandler db;

    @Before
    public void setUp() {
        db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        // Session.Current is static and survives between tests, so both users are cleared before
        // each test reads what a login put there.
        Session.Current.Customer = null;
        Session.Current.Salesman = null;
    }

    private LoginActivity start() {
        // setup runs create, start and resume, so whatever onCreate loads from the database is
        // already on screen.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static EditText text(LoginActivity activity, int id) {
        return activity.findViewById(id);
    }

    private static boolean checked(LoginActivity activity, int id) {
        return ((RadioButton) activity.findViewById(id)).isChecked();
    }

    private static LoginActivity fill(LoginActivity activity, String code, String password, int type) {
        text(activity, R.id.txt_LoginUserCode).setText(code);
        text(activity, R.id.txt_LoginPassword).setText(password);
        ((RadioButton) activity.findViewById(type)).setChecked(true);
        return activity;
    }

    private static LoginActivity login(LoginActivity activity, String code, String password, int type) {
        fill(activity, code, password, type).findViewById(R.id.btn_Login).performClick();
        return activity;
    }

    /** Runs the main looper until the login thread shows its toast. */
    private static String awaitToast() throws InterruptedException {
        // Up to 400 rounds of 25 ms, about 10 s in all. Each sleep gives the login thread time,
        // and each idle runs the toast it posted to the main looper; if no toast appears by then,
        // the caller's assertion fails.
        for (int i = 0; i < 400 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void startsBlankAsCustomerWhenNothingIsStored() {
        LoginActivity activity = start();
        assertEquals("", text(activity, R.id.txt_LoginUserCode).getText().toString());
        assertEquals("", text(activity, R.id.txt_LoginPassword).getText().toString());
        assertTrue(checked(activity, R.id.rb_LoginCustomer));
        assertFalse(checked(activity, R.id.rb_LoginSalesman));
    }

    @Test
    public void startsWithTheStoredSalesman() {
        // A stored row ending in "1" is expected to open as a salesman, while "0" in the next test
        // opens as a customer.
        db.addUserNames(new UserName("S100", "sales100", "", "1"));
        LoginActivity activity = start();
        assertEquals("S100", text(activity, R.id.txt_LoginUserCode).getText().toString());
        assertEquals("sales100", text(activity, R.id.txt_LoginPassword).getText().toString());
        assertTrue(checked(activity, R.id.rb_LoginSalesman));
        assertTrue(text(activity, R.id.txt_LoginPassword).isFocused());
    }

    @Test
    public void startKeepsOnlyTheFirstOfSeveralStoredUsers() {
        // Three rows are stored; the screen is expected to show the first one added and delete the
        // other two, leaving one row.
        db.addUserNames(new UserName("C300", "cust300", "", "0"));
        db.addUserNames(new UserName("S100", "sales100", "", "1"));
        db.addUserNames(new UserName("S200", "sales200", "", "1"));
        LoginActivity activity = start();
        assertEquals("C300", text(activity, R.id.txt_LoginUserCode).getText().toString());
        assertEquals("cust300", text(activity, R.id.txt_LoginPassword).getText().toString());
        assertTrue(checked(activity, R.id.rb_LoginCustomer));
        List<UserName> left = db.getAllUserNames();
        assertEquals(1, left.size());
        assertEquals("C300", left.get(0).UserName);
    }

    @Test
    public void customerLoginIsStoppedByTheLicence() throws Exception {
        // The service matches the customer, so the session is expected to hold it, yet the licence
        // refusal leaves no remembered user and starts no next activity.
        LoginActivity activity = login(start(), "C300", "cust300", R.id.rb_LoginCustomer);
        assertEquals(REFUSED, awaitToast());
        assertEquals("Poyraz Trade", Session.Current.Customer.Name);
        assertEquals(100, Session.Current.Customer.Users.Id);
        assertEquals(0, db.getUserNameCount());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void salesmanLoginIsStoppedByTheLicence() throws Exception {
        // The same path for a salesman: it is matched into the session, then refused.
        LoginActivity activity = login(start(), "S200", "sales200", R.id.rb_LoginSalesman);
        assertEquals(REFUSED, awaitToast());
        assertEquals(2, Session.Current.Salesman.Id);
        assertEquals("Ece Tan", Session.Current.Salesman.Name);
        assertEquals(0, db.getUserNameCount());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordOnKeyboardDoneGivesLoginError() throws Exception {
        LoginActivity activity = fill(start(), "S100", "wrong", R.id.rb_LoginSalesman);
        // IME_ACTION_DONE on the password field takes the keyboard route to the login. With no
        // matching password the service answers an empty result, which is expected to give
        // login_error and leave the session without a salesman.
        text(activity, R.id.txt_LoginPassword).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(activity.getString(R.string.login_error), awaitToast());
        assertNull(Session.Current.Salesman);
    }

    @Test
    public void emptyFieldOrNoNetworkStopTheLogin() {
        // An empty password is refused during the click itself, so the toast is read without
        // waiting.
        LoginActivity activity = login(start(), "S100", "", R.id.rb_LoginSalesman);
        assertEquals(activity.getString(R.string.login_blank_area), ShadowToast.getTextOfLatestToast());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // An active network that exists but is disconnected, so a check must look at the
        // connection state and not only for a missing network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        login(activity, "S100", "sales100", R.id.rb_LoginSalesman);
        assertEquals(activity.getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void backAsksToExitAndNoKeepsTheScreen() {
        LoginActivity activity = start();
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals(activity.getString(R.string.exit_question), shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The dialog's button click posts the dismiss to the main looper, so the looper must run
        // before isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void behindTheLicenceSessionsAreNewAndTheUserIsRemembered() {
        // Each session id is expected to be 32 lowercase hex digits, the form of a UUID without
        // dashes, and the two calls must give different ids.
        String first = Salesman.GetSession(1, 1, 1);
        String second = Salesman.GetSession(100, 0, 1);
        assertTrue(first, first.matches("[0-9a-f]{32}"));
        assertTrue(second, second.matches("[0-9a-f]{32}"));
        assertFalse(first.equals(second));

        db.addUserNames(new UserName("S100", "sales100", "", "1"));
        // The row is read back first so the update targets the stored object; updateUserName is
        // expected to report one changed row.
        UserName stored = db.getAllUserNames().get(0);
        stored.UserName = "C300";
        stored.LoginType = "0";
        assertEquals(1, db.updateUserName(stored));
        assertEquals("C300", db.getAllUserNames().get(0).UserName);
        assertEquals("0", db.getAllUserNames().get(0).LoginType);
        db.deleteUserName(stored);
        assertEquals(0, db.getUserNameCount());
    }
}
