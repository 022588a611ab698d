/*
 * Shows products as grid cards in a RecyclerView, sizing each card's image from a base dimension
 * and an optional image-shape config. Every item reports view type 1, so onCreateViewHolder always
 * takes its first case, inflates the card layout and fixes the image's width and height in the new
 * holder. onBindViewHolder reads that stored height to load the image with Picasso, retrying once
 * without resizing on failure. It fills the title, stock and price views from the first variant
 * and opens the details screen on a tap. Visibility and text are set on both sides of each check
 * because holders are recycled.
 */
package ecommerce_270.android.app.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import ecommerce_270.android.app.R;
import ecommerce_270.android.app.activities.ProductDetailsActivity;
import ecommerce_270.android.app.utils.AppLogger;

import java.util.ArrayList;

import privaza.android.baselib.helper.AppConfig;
import privaza.android.baselib.helper.ConfigLoader;
import privaza.android.baselib.helper.CommonFunctions;
import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;

public class ProductGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final int viewType = 0;
    private ArrayList<ProductModel> products;
    private Picasso imageLoader;
    private Bitmap placeholderBitmap = null;
    private Bitmap errorBitmap = null;
    /**
     * Base cell size in pixels; it becomes the card width and the image width, and for the default
     * shape the image height too.
     */
    private int originalHeight;
    private Context context;
    private CommonFunctions currencyFormatter;
    /**
     * Stays null when the global config has no image config, and then every card uses the default
     * shape with height equal to width.
     */
    private ImageConfigModel imageConfig ;

    public ProductGridAdapter(Context context, ArrayList<ProductModel> products) {
        this.context = context;
        // Picasso.with returns one shared instance for the app, which is reused for every image
        // load here.
        this.imageLoader = Picasso.with(context);
        this.products = products;
        // This instance serves only for currency formatting in this class.
        currencyFormatter = CommonFunctions.getInstance(context);
        originalHeight = (int) context.getResources().getDimension(R.dimen.item_grid_original_height);
        if (AppConfig.config.getImageConfigModel() != null) {
            imageConfig = AppConfig.config.getImageConfigModel();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every position returns 1, the only type onCreateViewHolder builds; any other type would
        // produce a null holder.
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        // Stays "original" unless the config names square or vertical, and the holder paints the
        // image background white only for "original".
        String viewTypeString = "original";

        switch (viewType) {
            case 1:
                int width = originalHeight;
                int height = originalHeight;
                View gridItemView = null;
                //check for config info
                if(imageConfig!=null) {
                    //has image config info
                    switch (imageConfig.getImage_view_type()) {
                        case "square":
                            viewTypeString = imageConfig.getImage_view_type();
                            // For example, an originalHeight of 300 px and an item_margin of 8 px
                            // give 300 - (int)20.0 = 280, an image slightly shorter than it is
                            // wide.
                            height = width - (int) (context.getResources().getDimension(R.dimen.item_margin)*2.5);
                            //inflate resource
                            gridItemView = LayoutInflater.from(parent.getContext())
                                    .inflate(R.layout.product_grid_card_item, null);
                            break;
                        case "vertical":
                            viewTypeString = imageConfig.getImage_view_type();
                            // With the same numbers, (int)450.0 - 20 = 430, so vertical images are
                            // about one and a half times as tall as they are wide.
                            height = (int) (width * 1.5) - (int) (context.getResources().getDimension(R.dimen.item_margin)*2.5);
                            //inflate resource
                            gridItemView = LayoutInflater.from(parent.getContext())
                                    .inflate(R.layout.product_grid_card_item, null);
                            break;
                        // Any other named shape keeps the height equal to the width and
                        // viewTypeString "original".
                        default:
                            //inflate resource
                            gridItemView = LayoutInflater.from(parent.getContext())
                                    .inflate(R.layout.product_grid_card_item, null);
                            break;
                    }
                }else{
                    //inflate resource
                    gridItemView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.product_grid_card_item, null);
                }
                // The holder writes width and height into the image's layout params now, and
                // onBindViewHolder later reads that height back to size the image load.
                vh = new ProductViewHolder(gridItemView,width,height,viewTypeString);
                break;
            default:
                break;
        }
        // Null only for view types other than 1, which getItemViewType never returns.
        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder,final int position) {
        // Switches on the holder's own type, so it always matches what onCreateViewHolder built.
        switch (holder.getItemViewType()) {
            case 1:
                final ProductViewHolder gridItemHolder = (ProductViewHolder) holder;
                // Captured as final so the click listener below opens the product bound here.
                final ProductModel model = products.get(position);
                ConfigLoader.log("Product list size..",String.valueOf(products.size()));
                // To resize gridview
                gridItemHolder.itemLayout.setLayoutParams(new FrameLayout.LayoutParams(
                        originalHeight, ViewGroup.LayoutParams.WRAP_CONTENT));

                // The action button is optional in the layout, hence the null check; when present
                // it is always hidden.
                if (gridItemHolder.actionButton != null) {
                    gridItemHolder.actionButton.setVisibility(View.GONE);
                }
                // If the product is out of stock, set transparency to the
                // image
                if (model.isOutOfStock()) {
                    // The else branch resets the alpha and hides the label because a recycled
                    // holder may have shown an out-of-stock product.
                    gridItemHolder.productImage.setAlpha(0.5f);
                    gridItemHolder.outOfStockLabel.setVisibility(View.VISIBLE);
                } else {
                    gridItemHolder.productImage.setAlpha(1f);
                    gridItemHolder.outOfStockLabel.setVisibility(View.INVISIBLE);
                }

                // Titles are rendered as HTML; an empty or null title clears the text so a
                // recycled card does not keep the old one.
                if (!TextUtils.isEmpty(model.getTitle()))
                    gridItemHolder.titleView.setText(Html.fromHtml(model.getTitle()));
                else
                    gridItemHolder.titleView.setText("");
                // Raises the wish icon to the top of its parent's drawing order.
                gridItemHolder.wishIcon.bringToFront();

                ImageInfo imageInfo = model.getImageInfo();

                if(imageInfo!=null){
                    // The spinner is shown before each load and hidden in every callback path,
                    // including the final fallback.
                    gridItemHolder.loadingProgress.setVisibility(View.VISIBLE);
                    //let's load the image
                    //we have width and height to load image properly
                    final int width = originalHeight;
                    // The height comes from the layout params set in the holder constructor, for
                    // example 280 for a square card with the numbers above, while the width is the
                    // base size.
                    final int height = gridItemHolder.productImage.getLayoutParams().height;
                    // The first attempt resizes to the image box, applies ScaleToFitTransformation
                    // and center-crops.
                    imageLoader.load(imageInfo.getSrc())
                            .resize(width, height)
                            .transform(new ru.truba.touchgallery.ScaleToFitTransformation(context, width, height)).centerCrop()
                            .into(gridItemHolder.productImage, new Callback() {

                                @Override
                                public void onSuccess() {
                                    gridItemHolder.loadingProgress.setVisibility(View.GONE);
                                }

                                // On failure the same URL is requested again with only the
                                // transformation, without resizing or cropping; if that also
                                // fails, the no-image drawable is shown.
                                @Override
                                public void onError() {
                                    // retry without resizing
                                    imageLoader.load(imageInfo.getSrc())
                                            .transform(new ru.truba.touchgallery.ScaleToFitTransformation(context, width, height))
                                            .into(gridItemHolder.productImage, new Callback() {
                                                @Override
                                                public void onSuccess() {
                                                    gridItemHolder.loadingProgress.setVisibility(View.GONE);
                                                }

                                                @Override
                                                public void onError() {
                                                    gridItemHolder.loadingProgress.setVisibility(View.GONE);
                                                    gridItemHolder.productImage.setImageResource(R.drawable.icon_product_no_image);

                                                }
                                            });
                                }
                            });
                }else{
                    //no image
                    gridItemHolder.productImage.setImageResource(R.drawable.icon_product_no_image);
                    // Without image info the placeholder is set directly and the spinner hidden
                    // here, since no load will finish to hide it.
                    gridItemHolder.loadingProgress.setVisibility(View.GONE);
                }

                //set strike through effect on MRP textview
                gridItemHolder.mrpPrice.setPaintFlags(gridItemHolder.mrpPrice.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG);

                // Pricing uses only the first variant; any exception here is swallowed, leaving
                // the price views as they were.
                try {
                    //update product pricing
                    if(model.getVariantList()!=null && model.getVariantList().size()>0) {
                        Variant productVariant = model.getVariantList().get(0);
                        // The price goes through the currency-converting formatter.
                        float price = productVariant.getPrice();
                        gridItemHolder.discountedPrice.setText(
                                currencyFormatter.formatCurrencyConverted(String.valueOf(price)));

                        //discount percentage (2% OFF)
                        float discount = productVariant.getTotal_discount();

                        // For example, a first variant with price 80, total discount 20 and
                        // original price 100 shows the converted 80, discount text built from 20
                        // and a struck-through converted 100; with a discount of 0 both the MRP
                        // and the discount views are hidden.
                        if(discount > 0) {
                            // The discount amount goes through formatCurrency, not
                            // formatCurrencyConverted, before it is placed into the
                            // msg_percentage_off format string.
                            String formattedAmount = currencyFormatter.formatCurrency(String.valueOf(discount));
                            gridItemHolder.discountPercent.setVisibility(View.VISIBLE);
                            gridItemHolder.discountPercent.setText(
                                    String.format(context.getString(R.string.msg_percentage_off),formattedAmount));

                            //set MRP price
                            float marketPrice = productVariant.getOriginal_price();
                            // The MRP shows only when there is both a discount and a positive
                            // original price.
                            if(marketPrice>0) {
                                gridItemHolder.mrpPrice.setVisibility(View.VISIBLE);
                                gridItemHolder.mrpPrice.setText(
                                        currencyFormatter.formatCurrencyConverted(String.valueOf(marketPrice)));
                            }else{
                                gridItemHolder.mrpPrice.setVisibility(View.GONE);
                            }
                        }else {
                            gridItemHolder.mrpPrice.setVisibility(View.GONE);
                            // The discount label uses INVISIBLE so it keeps its space, while the
                            // MRP uses GONE and gives its space up.
                            gridItemHolder.discountPercent.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        // With no variants the price is cleared and both extra price views are
                        // hidden.
                        gridItemHolder.discountedPrice.setText("");
                        gridItemHolder.mrpPrice.setVisibility(View.GONE);
                        gridItemHolder.discountPercent.setVisibility(View.INVISIBLE);
                    }

                } catch (Exception e) {

                }

                // A new listener on each bind opens ProductDetailsActivity with the model under
                // "TAG" and 0 under "ID", the same extras the category list uses for product-type
                // entries.
                gridItemHolder.itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AppLogger.log("ProductListCardAdaptergridItemHolder-setOnClickListener-id-" + model.getProduct_id());

                        Intent intent = new Intent(context, ProductDetailsActivity.class);
                        intent.putExtra("TAG", model);
                        intent.putExtra("ID", 0);
                        context.startActivity(intent);

                    }
                });

                // Stores the bound position on the holder and the holder as the item view's tag,
                // so the holder can be recovered from the view.
                gridItemHolder.position = position;
                gridItemHolder.itemView.setTag(gridItemHolder);

                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no binding is attempted.
        return ((products != null && products.size() > 0) ? products.size() : 0 );
    }

    /**
     * Looks up all the card's views once; the image size comes from the constructor arguments, not
     * from the layout XML.
     */
    public class ProductViewHolder extends RecyclerView.ViewHolder {
        ImageView productImage;
        TextView titleView;
        ImageView wishIcon;
        ImageView shareIcon;
        ProgressBar loadingProgress;
        TextView outOfStockLabel;
        LinearLayout actionLayout;
        LinearLayout itemLayout;
        Button actionButton;
        int position;
        /**
         * Repeats the base class's itemView field; both hold the same view.
         */
        View itemView;
        TextView discountedPrice;
        TextView mrpPrice;
        TextView discountPercent;

        public ProductViewHolder(View itemView, int width , int height,String viewTypeString) {
            super(itemView);
            this.itemView = itemView;
            titleView = itemView.findViewById(R.id.txt_product_title);
            productImage = itemView.findViewById(R.id.imageview_product);
            wishIcon = itemView.findViewById(R.id.imageview_wish_icon);
            //set image height and width
            if(width!=-1) {
                // The size is skipped only for a width of -1; the adapter passes the base size, so
                // both params are overwritten for each holder it creates.
                productImage.getLayoutParams().width = width;
                productImage.getLayoutParams().height = height;
            }
            // Only the default shape gets a white image background; square and vertical cards keep
            // the layout's own background.
            if(viewTypeString.equals("original")){
                //change image background to white
                productImage.setBackgroundColor(Color.WHITE);
            }

            loadingProgress = itemView
                    .findViewById(R.id.product_grid_item_image_progressBar);
            outOfStockLabel = itemView.findViewById(R.id.out_of_stock);
            actionLayout = itemView
                    .findViewById(R.id.product_action_linearLayout);
            itemLayout = itemView
                    .findViewById(R.id.product_grid_item_LinearLayout);
            shareIcon = itemView.findViewById(R.id.imageview_share_icon);

            discountedPrice = itemView.findViewById(R.id.txt_price_discounted);
            mrpPrice = itemView.findViewById(R.id.txt_price_mrp );
            discountPercent = itemView.findViewById(R.id.txt_discount_percent );
        }
    }

}
