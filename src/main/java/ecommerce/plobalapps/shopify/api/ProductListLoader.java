/*
 * Fetches a product list from the personalizer service over HTTP and turns the JSON array it
 * returns into a Bundle of ProductModel objects. fetchProducts builds the URL and request at call
 * time, but they run only when the returned Observable is subscribed. A successful body goes to
 * parseResponse, which maps each element through ProductMapper using the screen source read in the
 * constructor. The Bundle passed to the constructor is the one that gets filled and emitted, so
 * the caller's Bundle is changed in place. A 401 reply also starts a separate authentication
 * request.
 */
package ecommerce.plobalapps.shopify.api;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import ecommerce.plobalapps.shopify.AppResources;
import privaza.android.baselib.helper.AppConfig;
import privaza.android.baselib.helper.ErrorReportTask;
import privaza.android.baselib.model.ProductModel;

public class ProductListLoader {
    private static final String TAG = ProductListLoader.class.getSimpleName();
    private Context context = null;
    private Bundle resultBundle;
    private String screenSource;


    private String endpoint;

    /**
     * data must not be null, since containsKey is called on it. A missing source-screen entry
     * becomes an empty string, which makes ProductMapper keep out-of-stock products.
     */
    public ProductListLoader(Context mContext, Bundle data, String endpoint) {
        this.context = mContext;
        this.resultBundle = data;
        if (data.containsKey(this.context.getString(AppResources.ResourceIds.tag_analytics_macro_source_screen))) {
            this.screenSource = data.getString(this.context.getString(AppResources.ResourceIds.tag_analytics_macro_source_screen));
        } else {
            this.screenSource = "";
        }
        this.endpoint=endpoint;

    }

    public Observable<Bundle> fetchProducts() {
        final String baseUrl= AppConfig.PersonalizerConfig.baseUrl;
        // No separator is added between the configured base URL and endpoint.
        String finalUrl = baseUrl+endpoint;
        String url = finalUrl+ "?fields=Identifier,Title,Price,OriginalPrice,DisplayUrl,ImageUrl,Tags,Active,UpdateDate&host=shopcraft&fallbackToPopular=true";

        final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.MINUTES)
                .writeTimeout(5, TimeUnit.MINUTES)
                .readTimeout(5, TimeUnit.MINUTES)
                .build();

        final Request request= new Request.Builder()
                .url(url).get()
                .addHeader("Content-Type", "application/json")
                .addHeader("x-personalizer-access-token", AppConfig.PersonalizerConfig.accessToken)
                .build();

        // Each subscription runs a new blocking call through execute(), so subscribe on a
        // background scheduler; it emits at most one Bundle.
        return Observable.create(new ObservableOnSubscribe<Bundle>() {
            @Override
            public void subscribe(ObservableEmitter<Bundle> e) throws Exception {
                try {
                    Response response = client.newCall(request).execute();
                    boolean isSuccess = response.isSuccessful();
                    if (isSuccess) {
                        String jsonData = response.body().string();
                        Bundle b = parseResponse(jsonData);
                        if (b != null) {
                            e.onNext(b);
                        }else{
                            // A 2xx reply whose body is empty or cannot be parsed is handled like
                            // an HTTP failure. A valid but empty array still emits a Bundle, with
                            // REQUEST_STATUS false.
                            isSuccess = false;
                        }

                    }
                    if (!isSuccess) {
                        // Closing first releases the connection, and the status code is still
                        // readable afterwards; these failures reach the subscriber as an error
                        // with an empty message.
                        response.close();
                        // an unauthorized response triggers a fresh authentication request
                        if(response.code() == 401){
                            reauthenticate();
                        }
                        e.onError(new Throwable(""));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Network and parsing exceptions thrown by execute() reach the subscriber
                    // unchanged.
                    e.onError(ex);
                }
            }
        });

    }

    /**
     * Fire-and-forget: authentication runs on the io scheduler and delivers on the main thread.
     * The resulting Bundle goes to handleResult, whose body is empty, errors are ignored, and the
     * failed fetch is not repeated here.
     */
    private void reauthenticate() {
        AuthRequest authRequest = new AuthRequest(context);
        authRequest.authenticate().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                Bundle b = (Bundle) o;
                handleResult(b);
            }

            public void handleResult(Bundle result) {
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }



    /**
     * Expects a top-level JSON array; anything else throws, is reported through ErrorReportTask
     * and yields null, as an empty string does. Elements the mapper returns as null are dropped,
     * so three elements with one rejected give a list of two and REQUEST_STATUS true.
     */
    public Bundle parseResponse(String response) {
        try {
            if (!TextUtils.isEmpty(response)) {
                JSONArray responseObj = new JSONArray(response);
                ArrayList<ProductModel> mModelList = new ArrayList<ProductModel>();
                if(responseObj != null && responseObj.length() > 0) {
                    ProductMapper productMapper = ProductMapper.getInstance(context);
                    for (int i = 0; i < responseObj.length(); i++) {
                        JSONObject obj = responseObj.getJSONObject(i);
                        ProductModel productModel = productMapper.parseProduct(obj,screenSource);
                        if (productModel != null)
                            mModelList.add(productModel);
                    }
                }

                if (mModelList.size() > 0) {
                    resultBundle.putSerializable(context.getString(AppResources.ResourceIds.list), mModelList);
                    resultBundle.putBoolean("REQUEST_STATUS", true);
                } else {
                    // With no products only the false status is written, and the list entry is
                    // left as it was.
                    resultBundle.putBoolean("REQUEST_STATUS", false);
                }

                return resultBundle;
            }
        } catch (Exception e) {
            e.printStackTrace();
            new ErrorReportTask(context, e, AppConfig.config.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
        return null;
    }
}
