package ecommerce.plobalapps.shopify.buy3;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import ecommerce.plobalapps.shopify.common.LibConstants;
import ecommerce.plobalapps.shopify.product.ProductParser;

import org.json.JSONObject;

import privaza.android.baselib.model.ProductModel;

/**
 * What the shop client's product requests share: they run on the executor, read the shop's
 * /admin/products.json with a query and parse the products with ProductParser for their screen.
 */
public abstract class ShopRequest {

    /** Products per page when a caller names no page size. */
    protected static final int PAGE_SIZE = 20;
    /** The most products one answer holds. */
    protected static final int MAX_PAGE_SIZE = 250;

    protected final Executor executor;
    protected final GraphClient client;
    protected final Context context;
    protected final String sourceScreen;

    protected ShopRequest(Executor executor, GraphClient client, Context context, String sourceScreen) {
        this.executor = executor;
        this.client = client;
        this.context = context;
        this.sourceScreen = sourceScreen;
    }

    /** One page of products, the token of the next page ("" after the last) and whether more follow. */
    protected static class Page {
        public ArrayList<ProductModel> products;
        public String next;
        public boolean hasMore;
    }

    /**
     * Reads the page of the products matching query that starts at token (empty: the first page).
     * With tags, only the products carrying every tag are kept. The page's last product gets the
     * next page's token as its cursor, so a caller holding the list can continue after it.
     */
    protected Page readPage(String query, String token, int limit, ArrayList<String> tags) throws Exception {
        // Only the token is encoded here; query is appended as the caller built it. Example: query
        // "ids=7", limit 20 gives PRODUCT_ALL_URL + "?ids=7&limit=20".
        String path = LibConstants.URL.PRODUCT_ALL_URL + "?" + query + "&limit=" + limit;
        // A null or empty token reads the first page.
        if (!TextUtils.isEmpty(token)) {
            path += "&page_info=" + Uri.encode(token);
        }
        JSONObject answer = client.get(path);
        Page page = new Page();
        page.products = new ProductParser(context).parseFilteredProducts(sourceScreen, tags, answer.toString());
        // The parser's null becomes an empty list, so callers and the cursor step below never see
        // null.
        if (page.products == null) {
            page.products = new ArrayList<>();
        }
        // isNull is true both for a missing key and for JSON null, so either becomes "" and
        // hasMore is false.
        page.next = answer.isNull("next_page_info") ? "" : answer.getString("next_page_info");
        page.hasMore = !TextUtils.isEmpty(page.next);
        // Tags are applied by the parser after the page is read. A page can therefore hold fewer
        // than limit products, even none, while hasMore is still true.
        if (!page.products.isEmpty()) {
            page.products.get(page.products.size() - 1).setCursor(page.next);
        }
        return page;
    }

    /** Runs read on the executor; the page it reads goes to answer, a failure to fail. */
    protected void readInBackground(final Callable<Page> read, final Consumer<Page> answer,
                                    final Consumer<Throwable> fail) {
        // Both answer and fail run on the executor's thread, not the caller's.
        executor.execute(() -> {
            Page page;
            try {
                page = read.call();
            } catch (Exception e) {
                fail.accept(e);
                // Returning here means answer is never called after fail. An exception thrown by
                // answer itself is not caught.
                return;
            }
            answer.accept(page);
        });
    }
}
