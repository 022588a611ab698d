/*
 * Launches PreviewActivity, which takes a preview code, looks it up on the StandInServer back end
 * and opens MainMenuTypeThree for the app it finds. setUp resets the singletons and
 * AppConfig.config and registers the app's service, but loads no app. launch waits for the intro
 * to end, and submit types a code and presses the submit button. The outcome of each case is read
 * from toasts, broadcasts, the package-named SharedPreferences, dialogs and the next started
 * activity.
 */
package ecommerce_270.android.app.activities;

import static ecommerce.plobalapps.shopify.common.ServiceTestSupport.nextStarted;
import static ecommerce.plobalapps.shopify.common.ServiceTestSupport.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ecommerce.plobalapps.shopify.ShopTestSupport;
import ecommerce.plobalapps.shopify.common.ServiceTestSupport;
import ecommerce.plobalapps.shopify.common.StandInServer;
import ecommerce_270.android.app.MainMenuTypeThree;
import ecommerce_270.android.app.R;
import privaza.android.baselib.helper.AppConfig;
import privaza.android.baselib.model.ClientBasicInfo;

@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {

    @Rule
    public final StandInServer server = new StandInServer();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The activity keeps the preview code and the client details in this private preferences file,
     * named after the package.
     */
    private final SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);

    /** Unlike ServiceTestSupport, no app is loaded: the preview screen looks one up. */
    @Before
    public void setUp() throws Exception {
        // Singletons are reset first so that no app, token or cart from an earlier test reaches
        // the config and back end set up after it.
        ShopTestSupport.freshSingletons();
        AppConfig.config = new ClientBasicInfo();
        server.backEnd(app);
        ServiceTestSupport.registerService(app);
    }

    private void setPaid(String code) {
        // Edits the server's data in place, so a later lookup of that code reports it as paid. It
        // must be called before submit.
        server.data().getAsJsonObject("preview").getAsJsonObject("apps").getAsJsonObject(code)
                .addProperty("paid", true);
    }

    /** The first launch: the intro plays, then the code field and buttons are there. */
    private PreviewActivity launch() throws InterruptedException {
        PreviewActivity activity = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        // The intro plays asynchronously; runUntil polls until the demo button is visible, and
        // only then are the code field and buttons usable.
        runUntil(() -> activity.findViewById(R.id.button_demoapp).getVisibility() == View.VISIBLE);
        return activity;
    }

    private PreviewActivity submit(String code) throws InterruptedException {
        PreviewActivity activity = launch();
        ((EditText) activity.findViewById(R.id.review_main_editText)).setText(code);
        activity.findViewById(R.id.review_main_button).performClick();
        return activity;
    }

    private Intent mainMenuStarted(PreviewActivity activity) throws InterruptedException {
        Intent started = nextStarted(activity);
        assertEquals(MainMenuTypeThree.class.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void anEmptyCodeIsNotLookedUp() throws Exception {
        // A code made only of spaces counts as empty and gets a toast without any lookup.
        submit("  ");
        assertEquals("Please Enter Code", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineTheUserIsToldToConnect() throws Exception {
        PreviewActivity activity = launch();
        // With no active network info, the connectivity check finds no connection, so the demo
        // button only shows the check-internet toast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.findViewById(R.id.button_demoapp).performClick();
        assertEquals(app.getString(R.string.check_internet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnknownCodeIsNotFound() throws Exception {
        submit("nosuchcode");
        // The not-found toast is awaited; the client details stay unset because nothing was found
        // to save.
        runUntil(() -> app.getString(R.string.msg_app_not_found).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", prefs.getString(app.getString(R.string.review_client_details), ""));
    }

    @Test
    public void anUnpaidCodeEndsTheTrial() throws Exception {
        // A stored token is put in first, so the later check that the preferences are empty shows
        // that the trial's end clears all of them.
        prefs.edit().putString("LIMESPOTAUTHENTICATION", "token").commit();
        PreviewActivity activity = submit("northwind");
        // The lookup runs in the background, so the test waits until the first broadcast has been
        // sent.
        runUntil(() -> !shadowOf(app).getBroadcastIntents().isEmpty());

        Intent trial = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("custom.intent.action.FreeTrial", trial.getAction());
        assertEquals("northwind", trial.getStringExtra(app.getString(R.string.preview_activity_preview_code)));
        assertEquals("Your free trial has ended.", trial.getStringExtra("message"));
        assertTrue(prefs.getAll().isEmpty());
        assertTrue(AppConfig.config.is_free_trial_expired());
        // Advancing the main looper clock five seconds lets the delayed toast show. No main menu
        // is started for an ended trial.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("Subscribe to keep previewing this app.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void anAppMarkedForUpdateAsksForTheUpdate() throws Exception {
        setPaid("oldbuild");
        submit("oldbuild");
        // A ProgressDialog is the latest dialog while the lookup runs; waiting until it is not one
        // leaves the update dialog as the latest.
        runUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        String message = "This preview needs a newer version of the app. Please update it.";
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        // The update message is also saved under R.string.preview_force_update.
        assertEquals(message, prefs.getString(app.getString(R.string.preview_force_update), ""));
        // The update dialog cannot be cancelled, so Back or a tap outside it does not dismiss it.
        assertFalse(shadowOf(dialog).isCancelable());
    }

    @Test
    public void theDemoOpensTheMainMenuOnItsStartFeature() throws Exception {
        PreviewActivity activity = launch();
        // The demo opens the sample app: its code is saved, the main menu starts on feature 11,
        // and the preview screen finishes.
        activity.findViewById(R.id.button_demoapp).performClick();
        Intent menu = mainMenuStarted(activity);

        assertEquals("11", new JSONObject(menu.getStringExtra("feature_json")).getString("app_feature_id"));
        assertEquals("plobalsampleapp", prefs.getString(app.getString(R.string.preview_activity_preview_code), ""));
        assertTrue(activity.isFinishing());
        // Building the main menu from the started intent checks that the intent is enough to show
        // the "Shop" toolbar title.
        MainMenuTypeThree mainMenu = Robolectric.buildActivity(MainMenuTypeThree.class, menu).setup().get();
        assertEquals("Shop", mainMenu.toolbar.getTitle().toString());
    }

    @Test
    public void aReturningUsersCachedAppIsReplayed() throws Exception {
        setPaid("northwind");
        // lookUp returns the client details the server gives for northwind. Saving them with the
        // code makes the next launch a returning user's.
        String cached = ServiceTestSupport.lookUp(server, "northwind");
        prefs.edit().putString(app.getString(R.string.preview_activity_preview_code), "northwind")
                .putString(app.getString(R.string.review_client_details), cached).commit();
        // the back end is out of reach now: the refresh fails, the cached app still opens
        app.getSharedPreferences("BaseUrlPreference", Context.MODE_PRIVATE).edit().clear().commit();

        PreviewActivity activity = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        // For a returning user the code entry area stays hidden, and the cached app opens on
        // feature 21.
        assertEquals(View.GONE, activity.findViewById(R.id.bottom_linearlayout).getVisibility());
        Intent menu = mainMenuStarted(activity);
        assertEquals("21", new JSONObject(menu.getStringExtra("feature_json")).getString("app_feature_id"));
    }
}
