/*
 * Checks that CurrencyRateFetcher sets the selected currency's rate and stores it, and that it
 * fails on a code the StandInServer has no rate for. setUp writes the server's currency address
 * under CURRENCY_VALUES_URL in the package-named shared preferences. It also makes USD the store
 * currency in a fresh AppConfig.config, so no selection is left over from an earlier test.
 */
package privaza.android.baselib.currency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ecommerce.plobalapps.shopify.common.StandInServer;
import privaza.android.baselib.helper.AppConfig;
import privaza.android.baselib.model.ClientBasicInfo;
import privaza.android.baselib.model.CurrencyModel;

@RunWith(RobolectricTestRunner.class)
public class CurrencyRateFetcherTest {

    @Rule
    public final StandInServer server = new StandInServer();
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

    @Before
    public void setUp() throws Exception {
        prefs.edit().putString("CURRENCY_VALUES_URL", server.url() + "currency/").commit();
        AppConfig.config = new ClientBasicInfo();
        AppConfig.config.setCurrency("USD");
    }

    /**
     * Returns the same model it selects, so a test can read the rate that the fetcher writes into
     * it.
     */
    private CurrencyModel select(String code) {
        CurrencyModel currency = new CurrencyModel();
        currency.setCurrency_code(code);
        AppConfig.config.setSelectedCurrency(currency);
        return currency;
    }

    @Test
    public void theFetchedRateIsSetAndStored() {
        CurrencyModel euro = select("EUR");
        // blockingFirst waits for the first emission, so the assertions run only after the fetch
        // completes, and a failure is thrown here.
        new CurrencyRateFetcher(context, null).fetchRates().blockingFirst();

        assertEquals(0.92, euro.getRate(), 1e-9);
        // The rate is expected as a string under the currency code followed by CURRENCY_RATE, here
        // EURCURRENCY_RATE.
        assertEquals(0.92, Double.parseDouble(prefs.getString("EURCURRENCY_RATE", "")), 1e-9);
    }

    @Test
    public void anUnknownPairFails() {
        CurrencyModel unknown = select("XYZ");
        assertThrows(RuntimeException.class,
                () -> new CurrencyRateFetcher(context, null).fetchRates().blockingFirst());
        // A failed fetch must leave the rate at its initial 0.
        assertEquals(0, unknown.getRate(), 0);
    }
}
