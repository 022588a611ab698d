/*
 * Fetches one exchange rate over HTTP, stores it on a CurrencyModel and saves it in app
 * preferences. The constructor picks the target currency and keeps the caller's Bundle. fetchRates
 * builds the request and returns an Observable that runs it on subscription and hands the body to
 * parseRates. A non-null Bundle from parseRates becomes the emitted item, and a null result
 * becomes an error. The rate is looked up in the JSON under a key of the form base_target, the
 * same suffix used in the URL.
 */
package privaza.android.baselib.currency;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import privaza.android.baselib.helper.AppConfig;
import privaza.android.baselib.helper.ConfigLoader;
import privaza.android.baselib.helper.ErrorReportTask;
import privaza.android.baselib.model.CurrencyModel;

public class CurrencyRateFetcher {

    private Context context=null;
    /**
     * The target currency; parseRates changes this object in place, so anyone else holding the
     * same instance also sees the new rate and timestamp.
     */
    private CurrencyModel currency;
    private SharedPreferences prefs;
    /**
     * Returned as-is by parseRates on success; it is the caller's own Bundle, or a new empty one
     * when none was given.
     */
    private Bundle params;

    public CurrencyRateFetcher(Context context, Bundle params) {
        this.context=context;
        // The preferences file is named after the package; it supplies CURRENCY_VALUES_URL and
        // receives the cached rates.
        prefs=this.context.getSharedPreferences(this.context.getPackageName(),Context.MODE_PRIVATE);
        currency= AppConfig.config.getSelectedCurrency();
        // Replacing null with an empty Bundle keeps parseRates' success result non-null, since
        // null there means failure.
        if(params==null){
            params=new Bundle();
        }else{
            // An entry under "ID" must be a serialized CurrencyModel; it overrides the configured
            // selected currency for this fetcher.
            if(params.containsKey("ID")){
                currency=(CurrencyModel)params.getSerializable("ID");
            }
        }
        this.params=params;
    }

    public Observable<Bundle> fetchRates(){
        String ratesUrl=prefs.getString("CURRENCY_VALUES_URL","");
        // With base USD and target EUR, USD_EUR is appended to the stored prefix; an empty or
        // malformed result makes Request.Builder.url throw here, before any Observable is
        // returned.
        String url=ratesUrl+AppConfig.config.getCurrency()+"_"+currency.getCurrency_code();
        ConfigLoader.log("Customer URL",url);

        final OkHttpClient client = new OkHttpClient();
        final Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        // Nothing runs until subscription, and each subscription repeats the call; execute()
        // blocks, so subscribe off the main thread, where Android forbids network access.
        return  Observable.create(new ObservableOnSubscribe<Bundle>() {
            @Override
            public void subscribe(ObservableEmitter<Bundle> emitter) throws Exception {
                try {
                    Response response = client.newCall(request).execute();
                    // The flag is reused so that a body that parseRates rejects takes the same
                    // error path as a non-2xx status.
                    boolean successful = response.isSuccessful();
                    if(successful){
                        String body=response.body().string();
                        Bundle result=parseRates(body);
                        if(result!=null){
                            emitter.onNext(result);
                        }else{
                            successful=false;
                        }
                    }
                    if(!successful){
                        response.close();
                        // The error carries an empty message, so subscribers cannot tell an HTTP
                        // failure from a parse failure by its message.
                        emitter.onError(new Throwable(""));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        });
    }

    public Bundle parseRates(String body){
        try {
            // An empty or null body skips parsing and yields null, which fetchRates turns into an
            // error.
            if(!TextUtils.isEmpty(body)) {

                String key=AppConfig.config.getCurrency()+"_"+currency.getCurrency_code();
                JSONObject object=new JSONObject(body);
                // If the key is absent the rate is left unchanged, but params is still returned,
                // so the Observable reports success.
                if(object.has(key)){
                    double rate=object.getDouble(key);
                    currency.setRate(rate);
                    currency.setLastUpdatedTime(System.currentTimeMillis());
                    currency.setApiCalled(false);
                    SharedPreferences.Editor editor = prefs.edit();
                    // The rate is stored as text under the code followed by CURRENCY_RATE, e.g.
                    // EURCURRENCY_RATE; commit writes synchronously on the subscribing thread.
                    editor.putString(currency.getCurrency_code()+ "CURRENCY_RATE", String.valueOf(rate));
                    editor.commit();
                }
                return params;
            }

        }catch (Exception e){
            e.printStackTrace();
            /*report the error*/
            new ErrorReportTask(context, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();

        }
        return null;
    }

}
