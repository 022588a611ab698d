/*
 * Checks that ConfigLoader saves the base URL into BaseUrlPreference for an app id the
 * StandInServer knows, and saves nothing for one it does not know. setUp wraps the application in
 * a ContextWrapper whose Resources answer R.string.config_url with the server's config path, so
 * the loader's request reaches the test server. Every other resource still comes from the
 * application.
 */
package privaza.android.baselib.helper;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ecommerce.plobalapps.shopify.common.StandInServer;
import privaza.android.baselib.R;

@RunWith(RobolectricTestRunner.class)
public class ConfigLoaderTest {

    @Rule
    public final StandInServer server = new StandInServer();
    private Context context;

    @Before
    public void setUp() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        // the config_url setting, pointed at the stand-in's random port
        final Resources resources = new Resources(app.getAssets(), app.getResources().getDisplayMetrics(),
                app.getResources().getConfiguration()) {
            @Override
            public String getString(int id) {
                return id == R.string.config_url ? server.url() + "config" : super.getString(id);
            }
        };
        context = new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return resources;
            }
        };
    }

    private String baseUrl() {
        // Defaults to an empty string, so a URL that was never saved reads as "".
        return context.getSharedPreferences("BaseUrlPreference", Context.MODE_PRIVATE).getString("base_url", "");
    }

    @Test
    public void savesTheBaseUrlOfAKnownApp() throws Exception {
        ConfigLoader loader = new ConfigLoader(context, "270", "1");
        loader.execute(new String[0]);
        // get waits for the task started by execute to finish, so the preference is read only
        // after the loader has had its chance to write it.
        loader.get();
        // For a known app the saved base URL is expected to equal the server's own root address.
        assertEquals(server.url(), baseUrl());
    }

    @Test
    public void savesNothingForAnUnknownApp() throws Exception {
        ConfigLoader loader = new ConfigLoader(context, "999", "1");
        loader.execute(new String[0]);
        loader.get();
        assertEquals("", baseUrl());
    }
}
