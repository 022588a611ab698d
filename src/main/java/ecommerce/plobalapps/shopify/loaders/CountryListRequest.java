/*
 * Reads the shop's country list through AccountTask's call and runAndReply helpers, stores the raw
 * answer, and hands back the country names on a copy of the caller's bundle.
 */
package ecommerce.plobalapps.shopify.loaders;

import android.content.Context;
import android.os.Bundle;
import android.os.Messenger;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.common.LibConstants;
import ecommerce.plobalapps.shopify.common.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The shop's countries (/admin/countries.json): the answer is stored (Utility's all-countries
 * response) and the names are sent under "countries", added to the request's own bundle.
 */
public class CountryListRequest extends AccountTask {

    private final Bundle request;

    public CountryListRequest(int what, Messenger messenger, Context context, Bundle request) {
        super(what, messenger, context);
        this.request = request;
    }

    public void fetchCountryList() {
        runAndReply(null, new Work() {
            @Override
            public Bundle run() throws Exception {
                JSONObject answer = call("GET", LibConstants.URL.COUNTRY_LIST_URL, null);
                // Stored before parsing, so the raw answer is kept even if a country entry later
                // makes getString throw.
                Utility.getInstance(context).setAllCountriesResponse(answer.toString());
                JSONArray countries = answer.getJSONArray("countries");
                ArrayList<String> names = new ArrayList<>();
                for (int i = 0; i < countries.length(); i++) {
                    // Names keep the answer's order; an entry without a name throws and ends the
                    // Work.
                    names.add(countries.getJSONObject(i).getString("name"));
                }
                // Copying the request keeps every key the caller sent next to the status and the
                // names.
                Bundle bundle = new Bundle(request);
                bundle.putBoolean("REQUEST_STATUS", true);
                bundle.putSerializable(context.getString(R.string.countries), names);
                return bundle;
            }
        });
    }
}
