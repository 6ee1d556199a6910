package com.torromex.sqba.network;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.torromex.sqba.network.referral_api.ReferralsApi;

import retrofit.RestAdapter;
import retrofit.converter.JacksonConverter;

/**
 * Retrofit access of the sqba library. The server address is shared by every user of the
 * library; the API object is rebuilt when it changes.
 */
public class NetworkManager {

    private static String serverUrl;
    private static ReferralsApi referralsApi;

    public static synchronized void setServerUrl(String url) {
        serverUrl = url;
        referralsApi = null;
    }

    public static synchronized ReferralsApi getReferralsApi() {
        if (referralsApi == null) {
            ObjectMapper mapper = new ObjectMapper()
                    .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
            referralsApi = new RestAdapter.Builder()
                    .setEndpoint(serverUrl)
                    .setConverter(new JacksonConverter(mapper))
                    .build()
                    .create(ReferralsApi.class);
        }
        return referralsApi;
    }
}
