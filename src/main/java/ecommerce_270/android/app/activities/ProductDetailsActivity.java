/*
 * Shows a product passed in the Intent and, when that product has no variants, asks the bound
 * service for the full product and redraws the screen with the reply. onCreate reads the extra and
 * draws it at once. onServiceConnected sends request 6, with the product stored under the
 * R.string.list key, if no variants are present. ResponseHandler takes a successful reply from
 * that same key, replaces the field and calls show again, which fills in the price.
 */
package ecommerce_270.android.app.activities;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import ecommerce_270.android.app.R;

import privaza.android.baselib.model.ProductModel;

/**
 * Shows the product it is given ("TAG"): its image, title and the first variant's price. A product
 * given without variants (a menu link holds only id, title and handle) is asked for (request 6).
 */
public class ProductDetailsActivity extends BaseActivity {

    /**
     * Used both as the request code sent and as the msg.what the handler accepts, so the two must
     * stay equal.
     */
    private static final int PRODUCT_REQUEST = 6;

    private ProductModel product;
    /**
     * Passed with each request as the reply target, so the service's answers reach
     * ResponseHandler.
     */
    private final Messenger messenger = new Messenger(new ResponseHandler());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_details);
        // The screen is drawn at once from the extra, without a price until variants are known.
        product = (ProductModel) getIntent().getSerializableExtra("TAG");
        show(product);
    }

    /**
     * A null list and an empty list both count as having no variants.
     */
    private boolean hasVariants(ProductModel product) {
        return product.getVariantList() != null && product.getVariantList().size() > 0;
    }

    @Override
    protected void onServiceConnected(ComponentName name, IBinder binder) {
        // A product that already has variants was fully drawn in onCreate, so no request is sent.
        if (!hasVariants(product)) {
            Bundle bundle = new Bundle();
            // The reply is read back from this same key in ResponseHandler.
            bundle.putSerializable(getString(R.string.list), product);
            sendToService(PRODUCT_REQUEST, bundle, messenger);
        }
    }

    private void show(ProductModel product) {
        // A null or empty title leaves the toolbar and title view as they are; Html.fromHtml
        // decodes entities such as &amp; in the title.
        if (!TextUtils.isEmpty(product.getTitle())) {
            setToolbarTitle(Html.fromHtml(product.getTitle()));
            ((TextView) findViewById(R.id.product_details_title)).setText(Html.fromHtml(product.getTitle()));
        }
        ImageView image = findViewById(R.id.product_details_image);
        // Picasso loads asynchronously and shows the placeholder if loading fails; a missing image
        // info or empty src shows it directly.
        if (product.getImageInfo() != null && !TextUtils.isEmpty(product.getImageInfo().getSrc())) {
            Picasso.with(this).load(product.getImageInfo().getSrc())
                    .error(R.drawable.icon_product_no_image).into(image);
        } else {
            image.setImageResource(R.drawable.icon_product_no_image);
        }
        // Only the first variant's price is shown, turned into a string and passed to appHelper
        // for formatting.
        if (hasVariants(product)) {
            ((TextView) findViewById(R.id.product_details_price)).setText(appHelper
                    .formatCurrencyConverted(String.valueOf(product.getVariantList().get(0).getPrice())));
        }
    }

    @SuppressLint("HandlerLeak")
    private class ResponseHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            // getBoolean gives false when the key is missing, so failed or incomplete replies
            // leave the first view unchanged.
            if (msg.what == PRODUCT_REQUEST && data.getBoolean("REQUEST_STATUS")) {
                // Keeping the reply in the field means a later onServiceConnected sees variants
                // and sends no second request.
                product = (ProductModel) data.getSerializable(getString(R.string.list));
                show(product);
            }
        }
    }
}
