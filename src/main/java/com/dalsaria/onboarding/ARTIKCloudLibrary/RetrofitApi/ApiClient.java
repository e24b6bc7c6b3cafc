package com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitApi;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds the Retrofit client for the ARTIK Cloud REST api, with the Gson converter
 * (a String body, already JSON text, goes as it is through the scalars converter).
 * The system property artik.api.url, when set, replaces the given base url
 * (it points the app at the local stand-in of the cloud).
 */
public class ApiClient {

    public static final String API_URL_PROPERTY = "artik.api.url";

    /**
     * Returns a new Retrofit each call, so a change to the property takes effect on the next
     * build.
     */
    public static Retrofit getApiClient(String baseUrl) {
        String url = baseUrl;
        String override = System.getProperty(API_URL_PROPERTY);
        // A blank or all-space property is ignored and the given url is kept.
        if (override != null && !override.trim().isEmpty()) {
            url = override.trim();
        }
        // Retrofit refuses a base url that does not end in "/", so one is added when missing.
        if (!url.endsWith("/")) {
            url = url + "/";
        }
        // Converters are tried in the order added. Gson would take any type, so scalars go first
        // to let String bodies pass unchanged.
        return new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
