package com.norvilix.gpsinstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import stubs.StandInServer;

/**
 * Drives the app as a user does, against a fresh stand-in server for every test.
 */
public abstract class AppDriver {

    static final String EMAIL = "installer@example.com";
    static final String PASSWORD = "secret1";

    StandInServer server;

    @Before
    public void startServer() throws Exception {
        MainActivity.listContext.clear();
        server = new StandInServer(Paths.get("stubs")).start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while background tasks go on. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Waits for the app to start an activity of the given class, and returns its intent. */
    static Intent waitForStart(Class<? extends Activity> activity) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = nextStarted()) != null);
        assertEquals(activity.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    static <T extends Activity> T launch(Class<T> activity, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent);
        return controller.setup().get();
    }

    /** Waits for the app to open ResultPage, and returns the message it shows. */
    static String resultText() {
        ResultPage result = launch(ResultPage.class, waitForStart(ResultPage.class));
        return text(result.getWindow().getDecorView(), R.id.ResultsPageText);
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void click(View root, int id) {
        assertNotNull(root.findViewById(id));
        root.findViewById(id).performClick();
    }

    /** Logs in through MainActivity and returns the intent that opens the drawer. */
    static Intent logInIntent() {
        View root = launch(MainActivity.class, null).getWindow().getDecorView();
        type(root, R.id.email_address, EMAIL);
        type(root, R.id.PassText, PASSWORD);
        click(root, R.id.LoginButton);
        return waitForStart(NavigationDrawerActivity.class);
    }

    /** Logs in through MainActivity and returns the screen it opens. */
    static NavigationDrawerActivity logIn() {
        return launch(NavigationDrawerActivity.class, logInIntent());
    }

    /** Picks a page by its place in the drawer and returns the page's view once it shows. */
    static View open(NavigationDrawerActivity activity, int position) {
        ListView drawer = activity.findViewById(R.id.left_drawer);
        drawer.performItemClick(null, position, position);
        idle();
        Fragment page = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
        assertNotNull(page);
        return page.getView();
    }

    /** Taps the first row starting with the given text in the list of the dialog that shows last. */
    static void pickInDialog(String item) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lv);
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).toString().startsWith(item)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        fail("no " + item + " in the list");
    }

    /** Types an item into an AutoCompleteTextView and taps it among the suggestions, if they are listened to. */
    static void pickInDropDown(View root, int id, String item) {
        android.widget.AutoCompleteTextView field = root.findViewById(id);
        ListView dropDown = new ListView(field.getContext());
        dropDown.setAdapter(field.getAdapter());
        field.setText(item);
        waitFor(() -> dropDown.getCount() > 0 && dropDown.getItemAtPosition(0).toString().equals(item));
        AdapterView.OnItemClickListener listener = field.getOnItemClickListener();
        if (listener != null) listener.onItemClick(dropDown, null, 0, 0);
    }

    static boolean enabled(View root, int id) {
        return ((Button) root.findViewById(id)).isEnabled();
    }
}
