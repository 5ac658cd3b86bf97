/*
 * Robolectric tests that drive the settings screen of the launched app. start() clears the
 * remembered tab and launches, settings() taps the action bar icon and returns the settings list,
 * and row, tap and dialog read a row as bound, click it and find the showing dialog of a type. The
 * first test checks that blank login input shows no toast, that a filled form gets the
 * outdated-version message with the dialog kept open and nobody logged in, then sets a user
 * directly and logs out through the row. The second checks the mail and web intents, the
 * starting-page chooser, the rate dialog and that a new start opens the chosen tab.
 */
package com.elrito.zdnet.fragments.setings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elrito.zdnet.AppDriver;
import com.elrito.zdnet.MainActivity;
import com.elrito.zdnet.R;
import com.elrito.zdnet.baseactivity.ZDNetBaseActivity;
import com.elrito.zdnet.dialogs.LoginDialog;
import com.elrito.zdnet.model.UserDataService;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.DialogFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Login and logout and the settings rows, from the app's start through the settings
 * icon of the list screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginSettingsTest {

    private MainActivity main;

    /** Starts the app after its first run (with no tab remembered). */
    private void start() {
        // With the key removed, the launch cannot fall back on a tab remembered from an earlier
        // run, which the second call of start in the last test relies on.
        AppDriver.prefs().edit().remove("kCurPage").commit();
        main = AppDriver.launchMain();
    }

    /** Opens settings from the action bar's icon. */
    private ListView settings() {
        main.findViewById(R.id.menu_settings).performClick();
        AppDriver.settle();
        return (ListView) main.findViewById(R.id.settings_listview);
    }

    /** Title | subtitle of the settings row as the list binds it. */
    private static String row(ListView list, int position) {
        // Passing null as the recycled view makes the adapter bind a fresh row, so the text is
        // read even when that row is not laid out on screen.
        View v = list.getAdapter().getView(position, null, list);
        return ((TextView) v.findViewById(android.R.id.text1)).getText() + " | "
                + ((TextView) v.findViewById(android.R.id.text2)).getText();
    }

    private static void tap(ListView list, int position) {
        list.performItemClick(null, position, position);
        AppDriver.settle();
    }

    private <T extends DialogFragment> T dialog(Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // A fragment that is still added but whose dialog was cancelled is skipped; null comes
            // back when no dialog of the type is showing.
            if (type.isInstance(f) && f.isAdded() && ((DialogFragment) f).getDialog().isShowing()) return type.cast(f);
        }
        return null;
    }

    @Test
    public void loginSendsNothingBlankShowsTheTasksMessageAndLogoutSwitchesTheRow() {
        start();
        ListView list = settings();
        assertEquals("Log in | Log in to vote, reply and post comments", row(list, 5));
        tap(list, 5);
        LoginDialog login = dialog(LoginDialog.class);
        View ok = ((AlertDialog) login.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
        EditText user = (EditText) login.getDialog().findViewById(R.id.user_name_et);
        EditText password = (EditText) login.getDialog().findViewById(R.id.password_et);
        // Clicked once with both fields empty, then with a password of spaces; neither attempt
        // shows a toast.
        ok.performClick();
        user.setText("reader");
        password.setText("   ");
        ok.performClick();
        AppDriver.settle();
        assertEquals(0, ShadowToast.shownToastCount());

        password.setText("secret");
        ok.performClick();
        AppDriver.settle();
        assertEquals("We no longer support app login and commenting for your currently installed version."
                        + " A new, updated version of the app is coming soon! Stay Tuned!",
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        // The refusal leaves the dialog open and the user logged out, so it is cancelled by hand
        // before the next step.
        assertTrue(login.getDialog().isShowing());
        assertFalse(UserDataService.getInstance().isLogedIn());
        login.getDialog().cancel();
        AppDriver.settle();

        // Logged in as UserDataService stores it, the row offers logout, which switches it back.
        UserDataService.getInstance().setUsr("reader");
        // Leaving and reopening settings rebuilds the list, so the login row picks up the user set
        // directly above.
        main.onBackPressed();
        AppDriver.settle();
        list = settings();
        assertEquals("Log out | reader", row(list, 5));
        tap(list, 5);
        assertFalse(UserDataService.getInstance().isLogedIn());
        assertEquals("Log in | Log in to vote, reply and post comments", row(list, 5));
    }

    @Test
    public void settingsRowsMailBrowseChooseTheStartingPageAndRate() {
        start();
        ListView list = settings();
        // Rows 0 to 3 contact or browse, row 4 picks the starting page, row 5 logs in or out and
        // row 6 rates.
        assertEquals(7, list.getAdapter().getCount());
        String[] started = {"feedback@mail.example News tip", "helpdesk@mail.example Support request",
                "https://www.publisher.example/company/", "https://policies.publisher.example/data"};
        for (int i = 0; i < 4; i++) {
            tap(list, i);
            Intent intent = shadowOf(main).getNextStartedActivity();
            // The two mail rows wrap an ACTION_SEND in a chooser, so the inner intent is unwrapped
            // from EXTRA_INTENT before its address and subject are compared; rows 2 and 3 open
            // their URL with ACTION_VIEW.
            if (i < 2) {
                assertEquals(Intent.ACTION_CHOOSER, intent.getAction());
                intent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals(Intent.ACTION_SEND, intent.getAction());
                assertEquals(started[i], intent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0] + " "
                        + intent.getStringExtra(Intent.EXTRA_SUBJECT));
            } else {
                assertEquals(Intent.ACTION_VIEW, intent.getAction());
                assertEquals(started[i], intent.getDataString());
            }
        }

        assertEquals("Starting page | Popular", row(list, 4));
        tap(list, 4);
        SettingsFragment.SelectStartingPage choose = dialog(SettingsFragment.SelectStartingPage.class);
        ListView tabs = ((AlertDialog) choose.getDialog()).getListView();
        // The dialog is cancelled rather than confirmed, yet the subtitle already reads Latest, so
        // the choice takes effect on the item click itself.
        tabs.performItemClick(tabs.getChildAt(1), 1, 1);
        choose.getDialog().cancel();
        AppDriver.settle();
        assertEquals("Starting page | Latest", row(list, 4));

        tap(list, 6);
        assertTrue(dialog(ZDNetBaseActivity.RateDialog.class) != null);

        // The next start with no tab remembered (a remembered one wins, as ArticleListFragment says)
        // opens the chosen one.
        start();
        // Item 1 of the pager is the Latest tab picked in the chooser above.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
    }
}
