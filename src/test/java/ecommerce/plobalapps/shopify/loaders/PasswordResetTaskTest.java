package ecommerce.plobalapps.shopify.loaders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.ShopTestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PasswordResetTaskTest {

    private StubServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = new StubServer();
        int port = server.start(0);
        context = RuntimeEnvironment.getApplication();
        ShopTestSupport.freshUtility(context).storeEcomm(ShopTestSupport.ecomm("127.0.0.1:" + port, new JSONObject()));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Asks for a reset mail and waits for the reply (what 52) on the main looper. */
    private Bundle reset(String email) throws Exception {
        final Bundle[] reply = new Bundle[1];
        Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                assertEquals(52, msg.what);
                reply[0] = new Bundle(msg.getData());
            }
        });
        new PasswordResetTask(52, messenger, context, email).requestPasswordReset();
        for (int i = 0; i < 500 && reply[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return reply[0];
    }

    @Test
    public void aKnownCustomerIsToldTheMailIsSent() throws Exception {
        Bundle reply = reset("Jane@Example.com");

        assertTrue(reply.getBoolean("REQUEST_STATUS"));
        assertEquals(context.getString(R.string.msg_forgot_pass_api_success), reply.getString(context.getString(R.string.message)));
    }

    @Test
    public void anUnknownAddressGetsTheInvalidAccountMessage() throws Exception {
        Bundle reply = reset("nobody@example.com");

        assertEquals(context.getString(R.string.msg_reset_password_invalid_account), reply.getString(context.getString(R.string.message)));
    }
}
