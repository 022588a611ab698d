/*
 * Robolectric tests that AuthRequest authenticates against the test server's personalizer
 * endpoint. On success the issued token is kept in PersonalizerConfig and in the app's
 * preferences; when the server refuses, no token is kept.
 */
package ecommerce.plobalapps.shopify.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.JsonPrimitive;

import ecommerce.plobalapps.shopify.ShopTestSupport;
import ecommerce.plobalapps.shopify.common.StandInServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import privaza.android.baselib.helper.AppConfig;
import privaza.android.baselib.helper.AppConfig.PersonalizerConfig;
import privaza.android.baselib.model.ClientBasicInfo;

@RunWith(RobolectricTestRunner.class)
public class AuthRequestTest {

    @Rule
    public final StandInServer server = new StandInServer();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Resets the singletons so Utility picks up this test's application context.
        ShopTestSupport.freshUtility(context);
        AppConfig.config = new ClientBasicInfo();
        AppConfig.config.setMyshopify_domain("demo-store.myshopify.com");
        PersonalizerConfig.baseUrl = server.url() + "personalizer/";
        PersonalizerConfig.containerGuid = "c0ffee00-0000-4000-8000-000000000001";
        PersonalizerConfig.integrationPartyGuid = "c0ffee00-0000-4000-8000-000000000002";
        // Starts each test with no token, so any token seen afterwards can only come from this
        // run.
        PersonalizerConfig.accessToken = null;
    }

    @Test
    public void theIssuedTokenIsKeptForLaterRequests() {
        // blockingFirst waits on this thread for the first emitted Bundle.
        Bundle result = new AuthRequest(context).authenticate().blockingFirst();

        assertTrue(result.getBoolean("REQUEST_STATUS"));
        String token = PersonalizerConfig.accessToken;
        // The token must be one the server actually issued, as recorded in its tokens list.
        assertTrue(server.data().getAsJsonObject("personalizer").getAsJsonArray("tokens").contains(new JsonPrimitive(token)));
        assertEquals(token, context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                .getString("LIMESPOTAUTHENTICATION", ""));
    }

    @Test
    public void aRefusedAuthenticationKeepsNoToken() {
        // A container id the server does not know makes it refuse.
        PersonalizerConfig.containerGuid = "unknown";

        // The refusal surfaces as a RuntimeException from blockingFirst, and the token stays null.
        assertThrows(RuntimeException.class, () -> new AuthRequest(context).authenticate().blockingFirst());
        assertEquals(null, PersonalizerConfig.accessToken);
    }
}
