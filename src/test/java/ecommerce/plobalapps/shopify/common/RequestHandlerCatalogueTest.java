/*
 * Drives the app's service through its catalogue requests: banners, categories, collections,
 * products, search, sorting, filters, featured and layout products, and related products. Each
 * reply bundle is checked against the demo shop's data held by the rule's server. Every test sends
 * a request number with a bundle and reads the reply carrying the same number, or another number
 * where one request answers on two. Some tests first change the server's data or the stored shop
 * settings, so the reply reflects that change. The helpers turn reply lists into comma-joined
 * titles, so an order can be compared as one string.
 */
package ecommerce.plobalapps.shopify.common;

import static ecommerce.plobalapps.shopify.common.ServiceTestSupport.bundle;
import static ecommerce.plobalapps.shopify.common.ServiceTestSupport.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.google.gson.JsonArray;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.query.CartManager;
import ecommerce_270.android.app.utils.AppDetails;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import privaza.android.baselib.helper.AppConfig;
import privaza.android.baselib.helper.AppDataHandler;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.FilterModel;
import privaza.android.baselib.model.FilterValueModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.ProductModel;

/** The catalogue requests through the app's service, against the demo shop on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class RequestHandlerCatalogueTest {

    /**
     * A new rule per test resets the singletons, starts the server, loads the demo shop and binds
     * the service before the test body runs.
     */
    @Rule
    public final ServiceTestSupport app = new ServiceTestSupport();

    /**
     * Reply keys are resource strings, so the int is resolved first. The cast is unchecked, so a
     * wrong element type only fails where an element is used.
     */
    @SuppressWarnings("unchecked")
    private <T> ArrayList<T> list(Bundle reply, int key) {
        return (ArrayList<T>) reply.getSerializable(app.string(key));
    }

    /**
     * Joins the titles in list order with ", "; two products give "Denim Jacket, Wool Scarf". Any
     * element that is not a ProductModel is cast to CategoryModel, so a third type throws.
     */
    private String titles(Bundle reply, int key) {
        StringBuilder text = new StringBuilder();
        for (Object item : list(reply, key)) {
            String title = item instanceof ProductModel ? ((ProductModel) item).getTitle() : ((CategoryModel) item).getCategory_name();
            text.append(text.length() == 0 ? "" : ", ").append(title);
        }
        return text.toString();
    }

    /**
     * Only id and handle are set; an empty id makes the service find the category by handle alone.
     */
    private static CategoryModel category(String id, String handle) {
        CategoryModel category = new CategoryModel();
        category.setCategory_id(id);
        category.setHandle(handle);
        return category;
    }

    /**
     * Request 2 answers twice: banners on 2 and promos on 3. The second reply may already be
     * queued when it is awaited.
     */
    @Test
    public void bannersComeOnTheRequestsWhatAndPromosOnThree() throws Exception {
        Bundle banners = app.request(2, new Bundle());
        Bundle promos = app.awaitReply(3);

        assertTrue(banners.getBoolean("REQUEST_STATUS"));
        assertEquals(2, list(banners, R.string.list).size());
        assertTrue(promos.getBoolean("SHOW"));
        assertEquals(1, list(promos, R.string.list).size());
    }

    @Test
    public void aShopWithoutNavigationFailsTheCategoriesAndForgetsThem() throws Exception {
        // Emptying the navigation and seeding one category first shows that a failed load clears
        // the list held in AppDataHandler and raises its failure flag.
        app.server.data().getAsJsonObject("catalogue").add("navigation", new JsonArray());
        AppDataHandler.getCategories().add(category("5001", "summer"));

        assertFalse(app.request(4, new Bundle()).getBoolean("REQUEST_STATUS"));
        assertTrue(AppDataHandler.getCategories().isEmpty());
        assertTrue(AppDataHandler.categoryLoadFailed);
    }

    @Test
    public void aCategoryKnownOnlyByHandleIsLoadedWithItsTitle() throws Exception {
        // With an empty id the category is resolved from its handle, and the title "Winter" in the
        // reply comes from the shop, not from the request.
        Bundle reply = app.request(5, bundle(app.string(R.string.categorymodel), category("", "winter"), "TAG", ""));

        assertTrue(reply.getBoolean("REQUEST_STATUS"));
        assertEquals("Winter", reply.getString(app.string(R.string.title)));
        // the smart collection's own order, price high to low
        assertEquals("Denim Jacket, Wool Scarf", titles(reply, R.string.product_list));
        // The whole collection fits in one reply, so no further page is expected.
        assertTrue(reply.getBoolean("products_end"));
    }

    @Test
    public void aProductIsFetchedWhole() throws Exception {
        ProductModel wanted = new ProductModel();
        wanted.setProduct_id("1002");

        Bundle reply = app.request(6, bundle(app.string(R.string.list), wanted));

        assertTrue(reply.getBoolean("REQUEST_STATUS"));
        ProductModel product = (ProductModel) reply.getSerializable(app.string(R.string.list));
        assertEquals("Denim Jacket", product.getTitle());
        assertEquals("denim-jacket", product.getProductHandle());
    }

    @Test
    public void aSearchFindsTitlesAndEchoesTheKeywords() throws Exception {
        // "tee" matches one title, and the keywords come back so the reply can be matched to its
        // query.
        Bundle reply = app.request(7, bundle(app.string(R.string.keywords), "tee"));

        assertTrue(reply.getBoolean("REQUEST_STATUS"));
        assertEquals("tee", reply.getString(app.string(R.string.keywords)));
        assertEquals("Classic Tee", titles(reply, R.string.product_list));
        assertTrue(reply.getBoolean("products_end"));
    }

    @Test
    public void theSortOptionsStopAtTheFirstMalformedOne() throws Exception {
        // Of four options the third lacks a name, and the reply keeps only the first two. The
        // well-formed fourth is dropped as well, so reading stops at the first bad entry.
        JSONArray sorting = new JSONArray().put(new JSONObject().put("id", "price-asc").put("name", "Price: low to high"))
                .put(new JSONObject().put("id", "alpha-asc").put("name", "A to Z").put("sort_type", "title"))
                .put(new JSONObject().put("id", "created"))
                .put(new JSONObject().put("id", "best-selling").put("name", "Best selling"));
        app.settings("plp", new JSONObject().put("sorting", sorting));

        Bundle reply = app.request(12, new Bundle());

        assertTrue(reply.getBoolean("REQUEST_STATUS"));
        assertEquals(2, list(reply, R.string.avail_soting_type_list).size());
    }

    @Test
    public void aCategoryIsListedInTheChosenOrder() throws Exception {
        // Price ascending puts the tote before the tee, the reverse of request 5's default order
        // for the same category further down.
        Bundle reply = app.request(13, bundle(app.string(R.string.categorymodel), category("5001", "summer"),
                "CATEGORY_ID", "5001", "SORT_ORDER", "price-asc"));

        assertTrue(reply.getBoolean("REQUEST_STATUS"));
        assertEquals("Canvas Tote, Classic Tee", titles(reply, R.string.product_list));
        // the category model is optional
        reply = app.request(13, bundle("CATEGORY_ID", "5001", "SORT_ORDER", "price-asc"));
        assertEquals("Canvas Tote, Classic Tee", titles(reply, R.string.product_list));
    }

    @Test
    public void aCategoryAskedByIdAloneIsListedButFiltersWithoutTheAppsDetailsAreRefused() throws Exception {
        // Without a category model the ID key is enough, and the collection's own order comes
        // back: tee, then tote.
        Bundle reply = app.request(5, bundle("ID", "5001", "TAG", ""));
        assertTrue(reply.getBoolean("REQUEST_STATUS"));
        assertEquals("Classic Tee, Canvas Tote", titles(reply, R.string.product_list));

        // One colour filter with one selected value. This request carries no app_details entry,
        // and the service answers with a failed status.
        FilterValueModel red = new FilterValueModel();
        red.setId("color");
        red.setValue("red");
        FilterModel colour = new FilterModel();
        colour.setValues_selected_count(1);
        colour.setSelectedValues(new ArrayList<>(java.util.List.of(red)));
        ArrayList<FilterModel> filters = new ArrayList<>();
        filters.add(colour);
        reply = app.request(5, bundle(app.string(R.string.categorymodel), category("5001", "summer"),
                app.string(R.string.filter), filters));
        assertFalse(reply.getBoolean("REQUEST_STATUS"));
    }

    @Test
    public void discountSortPutsProductsWithoutVariantsLast() throws Exception {
        // The product with no variants comes first in the input yet must come second, so the sort
        // does not keep input order for it.
        ProductModel plain = new ProductModel();
        ArrayList<ProductModel> products = new ArrayList<>();
        products.add(plain);
        products.add(app.product("1001"));

        ArrayList<ProductModel> sorted = new RequestHandler(app.app).sortOnDiscount(products);

        assertEquals("1001", sorted.get(0).getProduct_id());
        assertEquals(plain, sorted.get(1));
    }

    @Test
    public void theFeaturedCollectionIsTheHomesProductsPageByPage() throws Exception {
        // The home section names collection 5002 as featured, and request 18 lists that
        // collection's products.
        app.settings("home", new JSONObject().put("featured_products", new JSONObject().put("show", true)
                .put("label", "Staff picks").put("collection_id", "5002")));

        Bundle reply = app.request(18, new Bundle());

        assertTrue(reply.getBoolean("REQUEST_STATUS"));
        assertEquals("Denim Jacket, Wool Scarf", titles(reply, R.string.product_list));
        assertEquals("1", reply.getString("TAG"));
        assertTrue(reply.getBoolean("products_end"));
    }

    @Test
    public void theFeaturedTitleIsTheShopsLabel() throws Exception {
        app.settings("home", new JSONObject().put("featured_products", new JSONObject().put("show", true)
                .put("label", "Staff picks")));
        // The flag asks for the featured title only. The config key carries a JSON string whose
        // message field is the shop's label.
        Bundle reply = app.request(29, bundle(app.string(R.string.get_featured_title), true));

        assertTrue(reply.getBoolean("REQUEST_STATUS"));
        assertEquals("Staff picks", new JSONObject(reply.getString(app.string(R.string.config)))
                .getString(app.string(R.string.message)));
    }

    @Test
    public void aShopWithoutFiltersAnswersNoList() throws Exception {
        // With no filter fields the reply fails, names the list key in TAG and holds no list.
        // app_details is sent as read from AppDetails.
        app.server.data().getAsJsonObject("filters").add("fields", new JsonArray());
        Bundle reply = app.request(33, bundle("app_details", AppDetails.getInstance(app.app).getAppDetails().toString()));

        assertFalse(reply.getBoolean("REQUEST_STATUS"));
        assertEquals(app.string(R.string.list), reply.getString("TAG"));
        assertNull(reply.getSerializable(app.string(R.string.list)));
    }

    @Test
    public void customAndSmartCollectionsAreTheirOwnCategories() throws Exception {
        // Request 39 answers the custom collections and 40 the smart ones. Winter appears only in
        // the second.
        assertEquals("Summer, Outerwear", titles(app.request(39, new Bundle()), R.string.list));
        assertEquals("Winter", titles(app.request(40, new Bundle()), R.string.list));
    }

    @Test
    public void aCustomDescriptionViewIsTheProductsShopPage() throws Exception {
        // With a description view set, the reply omits the HTML: it flags is_desc_url and gives
        // the shop page of the product's handle with the view as a query, so classic-tee and plain
        // give /products/classic-tee?view=plain.
        app.settings("pdp", new JSONObject().put("description", new JSONObject().put("view", "plain")));
        ProductModel product = new ProductModel();
        product.setProductHandle("classic-tee");
        product.setDescription("<p>Soft cotton tee.</p>");

        Bundle reply = app.request(50, bundle("product", product));

        assertTrue(reply.getBoolean("REQUEST_STATUS"));
        assertTrue(reply.getBoolean(app.string(R.string.is_desc_url)));
        assertEquals("https://" + Utility.getInstance(app.app).getShop_url() + "/products/classic-tee?view=plain",
                reply.getString(app.string(R.string.bundle_pdp_desc)));
    }

    @Test
    public void aCategoryLayoutShowsNoMoreThanItsLimit() throws Exception {
        // Collection 5002 holds two products and the original limit is 1. The product list keeps
        // both, and the limit of 1 comes back on the returned layout.
        LayoutModel layout = new LayoutModel();
        layout.setId("home-outerwear");
        layout.setOriginalLimit(1);
        layout.setCategoryModel(category("5002", "outerwear"));

        Bundle reply = app.request(55, bundle("layout_model", layout));

        assertTrue(reply.getBoolean("REQUEST_STATUS"));
        assertEquals("Denim Jacket, Wool Scarf", titles(reply, R.string.product_list));
        assertEquals(1, ((LayoutModel) reply.getSerializable("layout_model")).getLimit());
    }

    @Test
    public void aProductsLayoutIsAnsweredOnFiftyFiveAndKept() throws Exception {
        LayoutModel layout = new LayoutModel();
        // The id is a comma-separated list of product ids. Request 56 answers on 55, the limit
        // goes from 5 to 2, and the products are kept under the id string.
        layout.setId("1004,1002");
        layout.setLimit(5);

        app.send(56, bundle("layout_model", layout));
        Bundle reply = app.awaitReply(55);

        assertTrue(reply.getBoolean("REQUEST_STATUS"));
        assertEquals(2, ((LayoutModel) reply.getSerializable("layout_model")).getLimit());
        String kept = new CartManager(app.app).getLayoutProducts("1004,1002");
        assertTrue(kept.contains("Canvas Tote") && kept.contains("Denim Jacket"));
    }

    @Test
    public void scannedWordsAreSearchedAsATitle() throws Exception {
        // The padded " scarf " still finds Wool Scarf, so surrounding spaces do not stop the title
        // match.
        Bundle reply = app.request(57, bundle(app.string(R.string.keywords), " scarf "));

        assertTrue(reply.getBoolean("REQUEST_STATUS"));
        assertEquals("Wool Scarf", titles(reply, R.string.product_list));
    }

    @Test
    public void youMayLikeGivesProductsSharingATag() throws Exception {
        // The personalizer needs an access token first. The authentication request is sent without
        // awaiting a reply, and runUntil polls until AppConfig holds the token.
        app.send(59, bundle("TAG", "LIMESPOT", app.string(R.string.type), "AUTHENTICATION"));
        runUntil(() -> !AppConfig.PersonalizerConfig.accessToken.isEmpty());

        // ID 1001 is the tee itself, which is left out of its related products.
        Bundle reply = app.request(59, bundle("TAG", "LIMESPOT", app.string(R.string.type), "YouMayLike", "ID", "1001"));

        assertTrue(reply.getBoolean("REQUEST_STATUS"));
        // the tee is tagged summer, as is the tote
        assertEquals("Canvas Tote", titles(reply, R.string.list));
    }
}
