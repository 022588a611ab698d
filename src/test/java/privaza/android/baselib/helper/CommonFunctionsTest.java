/*
 * Checks CommonFunctions against a stored app JSON and AppConfig: loadAppConfig filling the image,
 * integration and currency settings, the choice of selected currency, the two currency formatters,
 * and the price sent with a charged analytics event under a comma-decimal locale. setUp pins the
 * default locale to US and clears the CommonFunctions singleton by reflection. It then replaces
 * AppConfig.config, so every test sees one context and an empty config. storeApp writes the app
 * JSON and related keys into the package-named shared preferences that loadAppConfig is expected
 * to read.
 */
package privaza.android.baselib.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import privaza.android.baselib.model.ClientBasicInfo;
import privaza.android.baselib.model.CurrencyModel;
import privaza.android.baselib.model.ShoppingCartItem;

@RunWith(RobolectricTestRunner.class)
public class CommonFunctionsTest {

    private Context context;
    private SharedPreferences prefs;
    private CommonFunctions functions;

    @Before
    public void setUp() throws Exception {
        // The expected strings such as $1,234.50 assume US number formatting.
        Locale.setDefault(Locale.US);
        context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // the singleton keeps the first context it is given: start each test from this one
        Field instance = CommonFunctions.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // A null receiver is allowed for a static field, so this empties it and the next
        // getInstance builds a new object.
        instance.set(null, null);
        functions = CommonFunctions.getInstance(context);
        // A fresh ClientBasicInfo drops any currency and format settings an earlier test left
        // behind.
        AppConfig.config = new ClientBasicInfo();
    }

    /**
     * When not null, storedSelection is the JSON of a previously chosen currency saved under
     * tag_selected_currency; null leaves no choice stored.
     */
    private void storeApp(String storedSelection) {
        // Single quotes keep the JSON readable in Java and become double quotes before storing.
        // EUR and GBP are the offered currencies, with EUR the default.
        String app = "{'error':0,'app':{'name':'Demo','app_id':'270','app_key':'k','menu_type':'3',"
                + "'logo_path':'l','splash_path':'s','features_json':[],'theme_json':{},"
                + "'dependency_json':{'ecomm':{'settings':{"
                + "'image_config':{'product':{'image_view_type':'square','image_alignment_type':'fill'}},"
                + "'integrations':{'limespot':{'enabled':true,'ContainerGuid':'c1','base_url':'http://p/v1/','IntegrationPartyGuid':'g1'}},"
                + "'currency':{'multi_currency':{'enabled':true,'default_currency':'EUR',"
                + "'conversion_rates':{'url':'http://rates/'},'currencies':["
                + "{'value':'EUR','format':'€plobal_currency_format','decimal':'2','label':'Euro'},"
                + "{'value':'GBP','format':'£plobal_currency_format','decimal':'2','label':'Pound'}]}}}}}}}";
        // The token and the EUR rate sit beside the app JSON, where loadAppConfig is expected to
        // pick them up as the integration's access token and the default currency's rate.
        SharedPreferences.Editor editor = prefs.edit()
                .putString("review_client_details", app.replace('\'', '"'))
                .putString("LIMESPOTAUTHENTICATION", "token")
                .putString("EURCURRENCY_RATE", "0.9");
        if (storedSelection != null) {
            editor.putString("tag_selected_currency", storedSelection);
        }
        editor.commit();
    }

    @Test
    public void loadAppConfigFillsTheConfigFromTheAppJson() {
        storeApp(null);
        functions.loadAppConfig();

        assertEquals("square", AppConfig.config.getImageConfigModel().getImage_view_type());
        assertEquals("fill", AppConfig.config.getImageConfigModel().getImage_alignment_type());
        // The half width is expected to be half the screen width, e.g. 1080 gives 540.
        assertEquals(functions.getScreenWidth() / 2, AppConfig.config.getImageConfigModel().getHalf_width_px());
        assertTrue(AppConfig.PersonalizerConfig.enabled);
        assertEquals("http://p/v1/", AppConfig.PersonalizerConfig.baseUrl);
        assertEquals("c1", AppConfig.PersonalizerConfig.containerGuid);
        assertEquals("g1", AppConfig.PersonalizerConfig.integrationPartyGuid);
        assertEquals("token", AppConfig.PersonalizerConfig.accessToken);
        // The rates address from the app JSON ends up under CURRENCY_VALUES_URL, the same key that
        // CurrencyRateFetcherTest fills for the fetcher.
        assertEquals("http://rates/", prefs.getString("CURRENCY_VALUES_URL", ""));
        // no stored selection and no auto-detect: the default currency, with its stored rate
        CurrencyModel selected = AppConfig.config.getSelectedCurrency();
        assertEquals("EUR", selected.getCurrency_code());
        // The value 0.9 is the EURCURRENCY_RATE string stored by storeApp.
        assertEquals(0.9, selected.getRate(), 0);
    }

    @Test
    public void aStoredSelectionStillOfferedWinsOverTheDefault() {
        // GBP is one of the offered currencies, so the stored choice is kept over the EUR default.
        storeApp("{\"currency_code\":\"GBP\",\"currency_format\":\"£plobal_currency_format\",\"decimal\":\"2\",\"name\":\"Pound\"}");
        functions.loadAppConfig();

        assertEquals("GBP", AppConfig.config.getSelectedCurrency().getCurrency_code());
    }

    private CurrencyModel currency(String code, double rate) {
        CurrencyModel model = new CurrencyModel();
        model.setCurrency_code(code);
        model.setDecimal("2");
        model.setRate(rate);
        model.setLastUpdatedTime(System.currentTimeMillis());
        return model;
    }

    @Test
    public void formatCurrencyConvertedUsesFormatSeparatorsAndTheSelectedRate() {
        AppConfig.config.setCurrency("USD");
        AppConfig.config.setStore_currency_format("$plobal_currency_format");
        AppConfig.config.setCurrency_format("$plobal_currency_format");
        // The format's token is replaced by the amount with two decimals, so 12.5 becomes 12.50.
        assertEquals("$12.50", functions.formatCurrencyConverted("12.5"));

        AppConfig.config.setCurrency_format("$plobal_currency_format_integer");
        // The _integer variant shows no decimals and turns 12.5 into 13, so halves round up.
        assertEquals("$13", functions.formatCurrencyConverted("12.5"));

        AppConfig.config.setCurrency_separator_format("regional");
        AppConfig.config.setCurrency_format("$plobal_currency_format");
        // With the regional separator format set, 1234.5 gains a thousands comma.
        assertEquals("$1,234.50", functions.formatCurrencyConverted("1234.5"));

        // another currency selected: converted with its rate, shown in its format
        AppConfig.config.setCurrency_format("€plobal_currency_format");
        AppConfig.config.setSelectedCurrency(currency("EUR", 0.5));
        // 2000 at rate 0.5 gives 1000, shown in the euro format with the regional separators still
        // in effect.
        assertEquals("€1,000.00", functions.formatCurrencyConverted("2000"));

        // no rate yet: the store format and the unconverted amount
        AppConfig.config.setSelectedCurrency(currency("EUR", 0));
        // A rate of 0 counts as no rate, so the amount stays 2000 and the store's dollar format is
        // used instead of the euro one.
        assertEquals("$2,000.00", functions.formatCurrencyConverted("2000"));
    }

    @Test
    public void formatCurrencyGivesWholeNumbersAndTheDefaultUnitWithoutAFormat() {
        // With a fresh config and no format set, 9.99 becomes the whole number 10 with a dollar
        // sign.
        assertEquals("$10", functions.formatCurrency("9.99"));

        AppConfig.config.setCurrency_separator_format("regional");
        AppConfig.config.setCurrency_format("$plobal_currency_format");
        assertEquals("1,234", functions.formatCurrency("1234.7"));
    }

    @Test
    public void theChargedPriceIsSentAsANumberWhereTheDecimalMarkIsAComma() throws Exception {
        // German formatting writes decimals with a comma, so this checks that the price reaches
        // the event as the number 12.5 and not as text like 12,5.
        Locale.setDefault(Locale.GERMANY);
        AppConfig.config.setCurrency("EUR");
        // The analytics config maps the cart feature's buy action to a Charged event whose product
        // price field takes the price macro.
        prefs.edit().putString("GOOGLE_ANALYTICS_RESPONSE", ("{'analytics':[{'data':{'cart':{'buy':{'clevertap':"
                + "{'event_name':'Charged','product_details':{'price':'tag_analytics_macro_product_price'}}}}}}]}").replace('\'', '"')).commit();
        // The buy-now item supplies the priced product: variant v1 at 12.5.
        AppDataHandler.getInstance(context).setBuyNowItem(new Gson().fromJson(("{'product':{'product_id':'p1','title':'Mug',"
                + "'variantList':[{'variants_Id':'v1','title':'Red','price':12.5}]},'variant_id':'v1','quantity':1}").replace('\'', '"'),
                ShoppingCartItem.class));
        // The finally block clears the buy-now item and restores the US locale even if sending
        // throws. Both are process-wide and would otherwise leak into later tests.
        try {
            functions.sendAnalyticsEvents(null, new JSONObject("{\"tag_analytics_feature_name\":\"cart\",\"tag_analytics_action\":\"buy\"}"));
        } finally {
            AppDataHandler.getInstance(context).setBuyNowItem(null);
            Locale.setDefault(Locale.US);
        }

        // The outcome is read back through ShadowLog under the Analytics tag, where the price must
        // appear as the number 12.5.
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(log -> log.msg.equals("charged null items [{price=12.5}]")));
    }
}
