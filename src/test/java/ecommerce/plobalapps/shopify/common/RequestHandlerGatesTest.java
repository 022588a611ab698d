package ecommerce.plobalapps.shopify.common;

import static org.junit.Assert.assertFalse;

import android.os.Bundle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestHandlerGatesTest {

    private ServiceTestSupport app;

    @Before
    public void setUp() throws Exception {
        app = new ServiceTestSupport();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void request19AlwaysAnswersFalse() throws Exception {
        assertFalse(app.request(19, new Bundle()).getBoolean("REQUEST_STATUS", true));
    }
}
