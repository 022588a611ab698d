/*
 * Checks ProductParser, which turns the shop's product JSON into ProductModel and Variant objects,
 * using the catalogue from a StubServer's data. Each product is parsed with the settings in force,
 * and a test that wants screen rules stores them with storeEcomm first. The source-screen argument
 * picks which stored out-of-stock setting applies. Beyond single products, the cases cover variant
 * option positions, a detailed product, category tags from a collection link and a cached list
 * read back.
 */
package ecommerce.plobalapps.shopify.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.ShopTestSupport;
import ecommerce.plobalapps.shopify.common.Utility;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ProductParserTest {

    private Context context;
    private Utility utility;
    private ProductParser parser;
    /** The stand-in shop's catalogue: tee (3 variants, one sold out), jacket, scarf (sold out), tote (untracked). */
    private JSONArray catalogue;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        utility = ShopTestSupport.freshUtility(context);
        parser = new ProductParser(context);
        // Going through toString bridges Gson's tree and org.json and gives each test its own copy
        // to modify, as the published_at test does.
        catalogue = new JSONArray(new StubServer().data().getAsJsonObject("shop").getAsJsonArray("products").toString());
    }

    @Test
    public void aShopProductBecomesAModelWithVariantsPricesOptionsAndImages() throws Exception {
        ProductModel tee = parser.parseProduct(catalogue.getJSONObject(0), "");

        assertEquals("1001", tee.getProduct_id());
        assertFalse(tee.isOutOfStock());
        ArrayList<Variant> variants = tee.getVariantList();
        assertEquals(3, variants.size());
        Variant red = variants.get(0);
        assertEquals(20f, red.getPrice(), 0);
        assertEquals(25f, red.getOriginal_price(), 0);
        // A selling price of 20 against an original 25 yields a discount of 20, the percentage
        // taken off.
        assertEquals(20f, red.getTotal_discount(), 0.001);
        Variant blue = variants.get(2);
        // An original price of 0 marks a variant with no markdown, and its discount is then 0 as
        // well.
        assertEquals(0f, blue.getOriginal_price(), 0);
        assertEquals(0f, blue.getTotal_discount(), 0);
        // Variants carry their own images: the blue variant's list starts with image 2002. The
        // product holds two images, and its main image is the red one.
        assertEquals("2002", blue.getImageInfoArrayList().get(0).getImageId());
        assertEquals(2, tee.getImageInfoList().size());
        assertTrue(tee.getImageInfo().getSrc().endsWith("classic-tee-red.png"));

        // The option list is read from Gson's tree of the model under the field name optionList.
        // The Color option lists its values Red then Blue.
        JsonObject options = new Gson().toJsonTree(tee).getAsJsonObject().getAsJsonArray("optionList").get(0).getAsJsonObject();
        assertEquals("Color", options.get("name").getAsString());
        assertEquals("[\"Red\",\"Blue\"]", options.get("values").toString());
    }

    @Test
    public void stockCountsOnlyWhereTheShopTracksItAndDeniesOverselling() throws Exception {
        // Stock only makes a product sold out where it is tracked, so the untracked tote at index
        // 3 stays in stock.
        assertTrue(parser.parseProduct(catalogue.getJSONObject(2), "").isOutOfStock());
        assertFalse(parser.parseProduct(catalogue.getJSONObject(3), "").isOutOfStock());

        // A null published_at makes parseProduct return null. put changes this test's copy of the
        // catalogue, which setUp rebuilds before every test.
        JSONObject unpublished = catalogue.getJSONObject(3).put("published_at", JSONObject.NULL);
        assertNull(parser.parseProduct(unpublished, ""));
    }

    @Test
    public void aScreenThatHidesOutOfStockDropsSoldOutProductsAndVariants() throws Exception {
        JSONObject plp = new JSONObject().put(context.getString(R.string.json_key_show_out_of_stock_products), false);
        // Only the plp screen hides out-of-stock items; the home call below shows other screens
        // are unaffected.
        utility.storeEcomm(ShopTestSupport.ecomm("shop.example", new JSONObject().put("plp", plp)));
        String listing = context.getString(R.string.source_screen_plp);

        assertNull(parser.parseProduct(catalogue.getJSONObject(2), listing));
        // On the listing screen the tee's sold-out variant is dropped, so 3 variants become 2; the
        // home screen still gets all 3.
        assertEquals(2, parser.parseProduct(catalogue.getJSONObject(0), listing).getVariantList().size());
        assertEquals(3, parser.parseProduct(catalogue.getJSONObject(0), context.getString(R.string.source_screen_home))
                .getVariantList().size());
    }

    @Test
    public void detailedVariantOptionsFromOptionValuesKeepTheirOwnPositions() throws Exception {
        // option_values entries carry only values, no positions, and the parser numbers them by
        // their index: 0 for Red, 1 for S.
        JSONArray variants = new JSONArray("[{\"id\": 4001, \"option_values\": [{\"value\": \"Red\"}, {\"value\": \"S\"}]}]");

        Variant red = parser.parseVariants(variants, new ArrayList<>(), "", "4001").get(0);

        JsonArray options = new Gson().toJsonTree(red).getAsJsonObject().getAsJsonArray("optionList");
        assertEquals(0, options.get(0).getAsJsonObject().get("position").getAsInt());
        assertEquals(1, options.get(1).getAsJsonObject().get("position").getAsInt());
    }

    @Test
    public void aDetailedProductWithoutVariantsIsNull() throws Exception {
        // Here variants is the JSON text "[]", which yields no variants, so the whole detailed
        // product comes back null.
        JSONObject detail = new JSONObject().put("product_id", "1001").put("published_at", "2024-01-01T10:00:00Z")
                .put("variants", "[]");

        assertNull(parser.parseDetailedProduct(detail, ""));
    }

    @Test
    public void anAbsoluteCollectionLinkGivesItsTags() {
        CategoryModel category = new CategoryModel();

        // The path segment after the collection handle is split on "+" into tags, even though the
        // link is absolute with scheme and host.
        parser.applyTagsToCategory(category, "https://demo-store.example/collections/shirts/red+blue");

        assertEquals("[red, blue]", String.valueOf(category.getTagsForCategory()));
    }

    @Test
    public void aCachedListReadsBackAsTheSameProducts() throws Exception {
        ArrayList<ProductModel> models = new ArrayList<>();
        for (int i = 0; i < catalogue.length(); i++) {
            models.add(parser.parseProduct(catalogue.getJSONObject(i), ""));
        }

        // Gson writes the parsed models out as JSON, and parseProductList reads them back in the
        // same order with prices and stock intact.
        ArrayList<ProductModel> cached = parser.parseProductList(new Gson().toJson(models), "");

        assertEquals(4, cached.size());
        assertEquals("Denim Jacket", cached.get(1).getTitle());
        Variant red = cached.get(0).getVariantList().get(0);
        assertEquals(20f, red.getPrice(), 0);
        assertEquals(25f, red.getOriginal_price(), 0);
        assertTrue(cached.get(2).isOutOfStock());
    }
}
