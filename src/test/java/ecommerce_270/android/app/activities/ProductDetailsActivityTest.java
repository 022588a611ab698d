/*
 * Builds ProductDetailsActivity for a product that ProductParser parses from the StubServer shop
 * catalogue, and checks the title, toolbar, price and image. open resets Utility and
 * AppConfig.config on each call, so the two screens in the test start from the same state.
 */
package ecommerce_270.android.app.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import ecommerce.plobalapps.shopify.ShopTestSupport;
import ecommerce.plobalapps.shopify.product.ProductParser;
import ecommerce_270.android.app.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import privaza.android.baselib.helper.AppConfig;
import privaza.android.baselib.model.ClientBasicInfo;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ProductDetailsActivityTest {

    private ProductDetailsActivity open(int index) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ShopTestSupport.freshUtility(app);
        AppConfig.config = new ClientBasicInfo();
        // The catalogue is Gson data; converting it to text and back gives the org.json objects
        // that parseProduct takes.
        JSONArray catalogue = new JSONArray(new StubServer().data().getAsJsonObject("shop")
                .getAsJsonArray("products").toString());
        Intent intent = new Intent(app, ProductDetailsActivity.class)
                .putExtra("TAG", new ProductParser(app).parseProduct(catalogue.getJSONObject(index), "")).putExtra("ID", 0);
        return Robolectric.buildActivity(ProductDetailsActivity.class, intent).setup().get();
    }

    private static String text(ProductDetailsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theProductsTitleAndPriceAreShown() throws Exception {
        ProductDetailsActivity tee = open(0);
        assertEquals("Classic Tee", text(tee, R.id.product_details_title));
        assertEquals("Classic Tee", tee.toolbar.getTitle().toString());
        assertEquals("$20.00", text(tee, R.id.product_details_price));

        // the tote has no picture: the placeholder stands in
        ProductDetailsActivity tote = open(3);
        assertEquals("$12.00", text(tote, R.id.product_details_price));
        ImageView image = tote.findViewById(R.id.product_details_image);
        // getCreatedFromResId gives the resource the image was loaded from, so this shows that the
        // no-image placeholder was used for the product at index 3.
        assertEquals(R.drawable.icon_product_no_image, shadowOf(image.getDrawable()).getCreatedFromResId());
    }
}
