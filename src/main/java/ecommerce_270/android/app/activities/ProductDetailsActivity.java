package ecommerce_270.android.app.activities;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import ecommerce_270.android.app.R;

import privaza.android.baselib.model.ProductModel;

/** Shows the product it is given ("TAG"): its image, title and the first variant's price. */
public class ProductDetailsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_details);
        ProductModel product = (ProductModel) getIntent().getSerializableExtra("TAG");
        if (!TextUtils.isEmpty(product.getTitle())) {
            setToolbarTitle(Html.fromHtml(product.getTitle()));
            ((TextView) findViewById(R.id.product_details_title)).setText(Html.fromHtml(product.getTitle()));
        }
        ImageView image = findViewById(R.id.product_details_image);
        if (product.getImageInfo() != null && !TextUtils.isEmpty(product.getImageInfo().getSrc())) {
            Picasso.with(this).load(product.getImageInfo().getSrc())
                    .error(R.drawable.icon_product_no_image).into(image);
        } else {
            image.setImageResource(R.drawable.icon_product_no_image);
        }
        if (product.getVariantList() != null && product.getVariantList().size() > 0) {
            ((TextView) findViewById(R.id.product_details_price)).setText(appHelper
                    .formatCurrencyConverted(String.valueOf(product.getVariantList().get(0).getPrice())));
        }
    }
}
