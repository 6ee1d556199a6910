/*
 * Wraps two Retrofit REST interfaces for a clan service, so callers pass plain arguments and get
 * results through success and failure Action callbacks. Most public calls follow the same steps:
 * build a fresh random key, derive an MD5 token from selected arguments plus that key and the API
 * key, wrap the success action in a RetrofitCallback that unpacks the response, then start the
 * adapter call. The constructor sets up one Jackson mapper and one request interceptor for both
 * adapters. The private key from setPriVK only enters tokens built through generateMD5WithApiKey;
 * while it is null, an empty string takes its place.
 */
package com.torromex.clanplatform.network;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.torromex.clanplatform.common.ErrorInfo;
import com.torromex.clanplatform.common.SecurityHelper;
import com.torromex.clanplatform.model.Clan;
import com.torromex.clanplatform.model.ClanBattleInfo;
import com.torromex.clanplatform.model.ClanTop;
import com.torromex.clanplatform.model.ClanTowerTop;
import com.torromex.clanplatform.model.ClanUser;
import com.torromex.clanplatform.model.MainInfo;
import com.torromex.clanplatform.model.MiningInfo;
import com.torromex.clanplatform.model.ModifiableClan;
import com.torromex.clanplatform.model.RecommendedClans;
import com.torromex.clanplatform.model.ResourceRequest;
import com.torromex.clanplatform.model.ResourceTransition;
import com.torromex.clanplatform.model.ServerUser;
import com.torromex.clanplatform.model.WorldClanTop;
import com.torromex.clanplatform.model.feed.FeedInfo;
import com.torromex.clanplatform.model.feed.FeedItem;
import com.torromex.clanplatform.network.response.BattleInfoInfoResponse;
import com.torromex.clanplatform.network.response.CheckResourceResponse;
import com.torromex.clanplatform.network.response.ClanFeedInfoResponse;
import com.torromex.clanplatform.network.response.ClanFeedResponse;
import com.torromex.clanplatform.network.response.ClanTopResponse;
import com.torromex.clanplatform.network.response.ClanTowerTopResponse;
import com.torromex.clanplatform.network.response.CreateClanResponse;
import com.torromex.clanplatform.network.response.GetClanResponse;
import com.torromex.clanplatform.network.response.GetClanUserResponse;
import com.torromex.clanplatform.network.response.GiveResourceResponse;
import com.torromex.clanplatform.network.response.IncomingPlayersResponse;
import com.torromex.clanplatform.network.response.MainInfoResponse;
import com.torromex.clanplatform.network.response.MineResponse;
import com.torromex.clanplatform.network.response.MiningInfoResponse;
import com.torromex.clanplatform.network.response.ScoreUpdateResponse;
import com.torromex.clanplatform.network.response.SearchClanResponse;
import com.torromex.clanplatform.network.response.SuccessResponse;
import com.torromex.clanplatform.network.response.UpdateClanResponse;
import com.torromex.clanplatform.network.response.WorldClanTopResponse;
import com.torromex.utils.delegates.Action;
import com.torromex.utils.delegates.DelegateHelper;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.JacksonConverter;
import retrofit.mime.TypedByteArray;

/**
 * Requests share no state. Each call builds its own key, token and callback. The only value that
 * can change after construction is priVK.
 */
public class NetworkManager {
    /**
     * Appended as the final piece of every token digest. This class never sends it as a request
     * parameter on its own.
     */
    private String apiKey;
    /**
     * Set once in the constructor, together with appVersion, and attached to every request by
     * addCommonParameters.
     */
    private String os;
    private String appVersion;
    /**
     * Stays null until setPriVK is called. It is always read through getSafePriVK, so a null value
     * becomes an empty string in digests.
     */
    private String priVK;

    /**
     * Retrofit generates this implementation from the interface. The same builder creates it and
     * clanUserApiAdapter, so both share the converter, interceptor and log level.
     */
    private ClanApiAdapter clanApiAdapter;
    private ClanUserApiAdapter clanUserApiAdapter;

    /**
     * showLog only picks the Retrofit log level. The API key and private key are never logged by
     * this code, but FULL logging prints whole requests, including the token parameters.
     */
    public NetworkManager(String baseUrl,
                          String apiKey,
                          String os,
                          String appVersion,
                          boolean showLog) {
        this.apiKey = apiKey;
        this.os = os;
        this.appVersion = appVersion;

        // This mapper is used only by the Retrofit converter. createClan and updateClan serialize
        // icons with their own default ObjectMapper instead.
        ObjectMapper mapper = new ObjectMapper();

        // A JSON [] where the model expects an object is read as null instead of failing the whole
        // response.
        mapper.configure(DeserializationFeature.ACCEPT_EMPTY_ARRAY_AS_NULL_OBJECT, true);
        // Extra fields sent by the server that the model classes lack are ignored rather than
        // causing a parse error.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // Null fields are left out when this mapper writes request bodies.
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);

        // FULL logs headers and bodies of each request and response. BASIC logs only the request
        // line, the status and the timing. The interceptor is a method reference, so it reads os
        // and appVersion at the moment each request is built.
        RestAdapter.Builder builder = new RestAdapter.Builder().setConverter(new JacksonConverter(mapper))
                .setLogLevel(showLog ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.BASIC)
                .setRequestInterceptor(this::addCommonParameters)
                .setEndpoint(baseUrl);

        // Each build() call creates its own RestAdapter. Both adapters use the same endpoint and
        // settings.
        clanApiAdapter = builder.setEndpoint(baseUrl).build().create(ClanApiAdapter.class);
        clanUserApiAdapter = builder.setEndpoint(baseUrl).build().create(ClanUserApiAdapter.class);
    }

    public void setPriVK(String priVK) {
        this.priVK = priVK;
    }

    /**
     * Runs for every request from either adapter. It adds the two values as query parameters,
     * whatever HTTP method the interface declares.
     */
    private void addCommonParameters(RequestInterceptor.RequestFacade requestFacade) {
        requestFacade.addQueryParam("os", os);
        requestFacade.addQueryParam("app_version", appVersion);
    }

    //region Clan
    public void getClan(long clanId,
                        Action<Clan> success,
                        Action<ErrorInfo> failure) {
        // A new random key per call means two identical requests carry different tokens.
        String secureKey = generateSecureKey();
        // If MD5 is unavailable, the exception is only printed. The request still goes out with
        // this empty token.
        String token = "";

        try {
            // The digest input is the clan id, then the key, then no private key (flag false),
            // then the API key. For clan 42 that is "42" + key + apiKey.
            token = generateMD5WithApiKeyAndPriVK(secureKey, false, clanId);
        } catch (NoSuchAlgorithmException exception) {
            exception.printStackTrace();
        }

        // Only the clan field of the parsed response reaches success. The caller's failure action
        // is handed to RetrofitCallback unchanged.
        RetrofitCallback<GetClanResponse> callback = new RetrofitCallback<>(clanResponse ->
                DelegateHelper.invoke(success, clanResponse.clan), failure);

        // Retrofit runs this call asynchronously because a callback is passed. The method returns
        // before success or failure fires.
        clanApiAdapter.getClan(clanId, secureKey, token, callback);
    }

    public void createClan(ModifiableClan clan,
                           Action<Clan> success,
                           Action<ErrorInfo> failure) {
        // A null clan is rejected locally with code -1 before any key is built or request sent,
        // and success is never called.
        if (clan == null) {
            DelegateHelper.invoke(failure, new ErrorInfo("NetworkManager.createClan()", -1, "Empty clan"));
            return;
        }

        String secretKey = generateSecureKey();
        String token = "";

        try {
            // Only the admin id is digested, and the private key is included because
            // generateMD5WithApiKey passes true. Title, description and the other fields go out
            // undigested.
            token = generateMD5WithApiKey(secretKey, clan.getAdminId());
        } catch (NoSuchAlgorithmException exception) {
            exception.printStackTrace();
        }

        // The whole CreateClanResponse object is handed to success, with no field unpacked.
        RetrofitCallback<CreateClanResponse> callback = new RetrofitCallback<>(clanResponse ->
                DelegateHelper.invoke(success, clanResponse), failure);

        String iconStr = null;
        try {
            if (clan.getIcon() != null) {
                // The icon is turned into a JSON string with a default ObjectMapper, so its null
                // fields are written too. If serialization fails, iconStr stays null and the
                // request is still sent.
                iconStr = new ObjectMapper().writeValueAsString(clan.getIcon());
            }
        } catch (JsonProcessingException exception) {
            exception.printStackTrace();
        }

        byte[] clanIconContent = clan.getIconFile();
        // A null or zero-length array goes to the else branch, so an empty upload is never sent as
        // a file.
        if (clanIconContent != null && clanIconContent.length > 0) {
            // The anonymous subclass overrides fileName, so the uploaded part is named icon.jpg.
            // The MIME type stays application/octet-stream whatever the bytes are.
            TypedByteArray typedFile = new TypedByteArray("application/octet-stream", clanIconContent) {
                @Override
                public String fileName() {
                    return "icon.jpg";
                }
            };

            // The public flag is sent as 1 or 0. The key and token are the ones built above, so
            // the digested admin id must match the one sent.
            clanApiAdapter.createClan(clan.getAdminId(), clan.getTitle(), clan.getDescription(),
                    clan.getCountry(), clan.getJoinRequirement(), clan.isPublic() ? 1 : 0,
                    typedFile, iconStr, secretKey, token, callback);
        } else {
            // Without file bytes, the literal 3 takes the file argument's place in the adapter
            // call.
            clanApiAdapter.createClan(clan.getAdminId(), clan.getTitle(), clan.getDescription(), clan.getCountry(),
                    clan.getJoinRequirement(), clan.isPublic() ? 1 : 0, 3, iconStr, secretKey, token, callback);
        }
    }

    public void updateClan(ModifiableClan clan,
                           Action<Clan> success,
                           Action<ErrorInfo> failure) {
        // Same local rejection as createClan: code -1, and no request is made.
        if (clan == null) {
            DelegateHelper.invoke(failure, new ErrorInfo("NetworkManager.updateClan()", -1, "Empty clan"));
            return;
        }

        String secretKey = generateSecureKey();
        String token = "";

        try {
            // The digest takes the clan id, then the admin id. deleteClan uses the reverse order.
            // Because keys are joined without separators, the order changes the input: id 5 and
            // admin 12 give "512" here and "125" there.
            token = generateMD5WithApiKey(secretKey, clan.getId(), clan.getAdminId());
        } catch (NoSuchAlgorithmException exception) {
            exception.printStackTrace();
        }

        RetrofitCallback<UpdateClanResponse> callback = new RetrofitCallback<>(response -> {
            // A parsed response whose flag is false is turned into a failure with code -1. A
            // rejected update therefore reaches failure, not success with null.
            if (response.isSuccessfull()) {
                DelegateHelper.invoke(success, response.getUpdatedClan());
            } else {
                DelegateHelper.invoke(failure, new ErrorInfo("NetworkManager.updateClan()", -1, "Update failed"));
            }
        }, failure);

        String iconStr = null;
        try {
            // The icon is serialized exactly as in createClan. A serialization error leaves
            // iconStr null and does not stop the update.
            if (clan.getIcon() != null) {
                iconStr = new ObjectMapper().writeValueAsString(clan.getIcon());
            }
        } catch (JsonProcessingException exception) {
            exception.printStackTrace();
        }

        byte[] clanIconContent = clan.getIconFile();
        // The file is sent only when bytes are present. Otherwise the literal 3 goes in its place,
        // as in createClan.
        if (clanIconContent != null && clanIconContent.length != 0) {
            TypedByteArray typedFile = new TypedByteArray("application/octet-stream", clanIconContent) {
                @Override
                public String fileName() {
                    return "icon.jpg";
                }
            };

            clanApiAdapter.updateClan(clan.getId(), clan.getAdminId(), clan.getTitle(), clan.getDescription(),
                    clan.getCountry(), clan.getJoinRequirement(), clan.isPublic() ? 1 : 0, typedFile, iconStr, secretKey, token, callback);
        } else {
            clanApiAdapter.updateClan(clan.getId(), clan.getAdminId(), clan.getTitle(), clan.getDescription(),
                    clan.getCountry(), clan.getJoinRequirement(), clan.isPublic() ? 1 : 0, 3, iconStr, secretKey, token, callback);
        }
    }

    public void deleteClan(ModifiableClan clan,
                           Action<Boolean> success,
                           Action<ErrorInfo> failure) {
        String secretKey = generateSecureKey();
        String token = "";

        try {
            // The digest takes the admin id first, then the clan id, with the private key
            // included.
            token = generateMD5WithApiKey(secretKey, clan.getAdminId(), clan.getId());
        } catch (NoSuchAlgorithmException exception) {
            exception.printStackTrace();
        }

        // The server's boolean goes straight to success. A false result arrives through success,
        // not failure.
        RetrofitCallback<SuccessResponse> callback = new RetrofitCallback<>(successResponse ->
                DelegateHelper.invoke(success, successResponse.isSuccessful()), failure);

        clanApiAdapter.deleteClan(clan.getId(), clan.getAdminId(), secretKey, token, callback);
    }

    public void getWorldClanTop(@Top int type,
                                long clanId,
                                Action<WorldClanTop> success,
                                Action<ErrorInfo> failure) {
        String secretKey = generateSecureKey();
        String token = "";

        try {
            // Only the clan id is digested, and without the private key.
            token = generateMD5WithApiKeyAndPriVK(secretKey, false, clanId);
        } catch (NoSuchAlgorithmException exception) {
            exception.printStackTrace();
        }

        RetrofitCallback<WorldClanTopResponse> callback = new RetrofitCallback<>(response -> {
            // The user's clan, the clan list, the country top and the top clans from the response
            // are packed into one WorldClanTop.
            DelegateHelper.invoke(success, new WorldClanTop(response.getUserClan(), response.getClans(),
                    response.getCountryTop(), response.getTopClans()));
        }, topResponse -> DelegateHelper.invoke(failure, topResponse));

        // The constant 1 after clanId is sent the same way on every call. The type argument
        // travels undigested.
        clanApiAdapter.getWorldTopClans(type, clanId, 1, secretKey, token, callback);
    }

    public void getLocalClanTop(String country,
                                @Top int type,
                                long clanId,
                                Action<ClanTop> success,
                                Action<ErrorInfo> failure) {
        String secretKey = generateSecureKey();
        String token = "";

        try {
            // The token covers only clanId. The country and type are sent but not digested.
            token = generateMD5WithApiKeyAndPriVK(secretKey, false, clanId);
        } catch (NoSuchAlgorithmException exception) {
            exception.printStackTrace();
        }

        // The failure lambda only forwards its ErrorInfo, so it acts the same as passing failure
        // directly.
        RetrofitCallback<ClanTopResponse> callback = new RetrofitCallback<>(response ->
                DelegateHelper.invoke(success, new ClanTop(response.getUserClan(), response.getClans())),
                topResponse -> DelegateHelper.invoke(failure, topResponse));

        clanApiAdapter.getLocalTopClans(country, type, clanId, secretKey, token, callback);
    }

    public void getNewbiesClanTop(@Top int type,
                                  long clanId,
                                  Action<ClanTop> success,
                                  Action<ErrorInfo> failure) {
        String secretKey = generateSecureKey();
        String token = "";

        try {
            token = generateMD5WithApiKeyAndPriVK(secretKey, false, clanId);
        } catch (NoSuchAlgorithmException exception) {
            exception.printStackTrace();
        }

        // Only the user's clan and the clan list are kept from the response.
        RetrofitCallback<ClanTopResponse> callback = new RetrofitCallback<>(response ->
                DelegateHelper.invoke(success, new ClanTop(response.getUserClan(), response.getClans())), failure);

        clanApiAdapter.getNewbiesTopClans(type, clanId, secretKey, token, callback);
    }

    public void getTowerClanTop(@Top int type,
                                Action<ClanTowerTop> success,
                                Action<ErrorInfo> failure) {
        // This call, getRecommendClans and searchClan send no random key and no token. They carry
        // only their own arguments plus the common query parameters.
        RetrofitCallback<ClanTowerTopResponse> callback = new RetrofitCallback<>(response ->
                DelegateHelper.invoke(success, new ClanTowerTop(response.getClans())), failure);

        clanApiAdapter.getTowerClanTop(type, callback);
    }

    public void getRecommendClans(String country,
                                  long minPower,
                                  BigDecimal coins,
                                  Action<List<Clan>> success,
                                  Action<ErrorInfo> failure) {
        // success receives the list taken from RecommendedClans. No empty-list substitution
        // happens here.
        RetrofitCallback<RecommendedClans> callback = new RetrofitCallback<>(clans ->
                DelegateHelper.invoke(success, clans.getClansList()), failure);

        clanApiAdapter.getRecommendedClans(country, minPower, coins, callback);
    }

    public void searchClan(String query,
                           int minPower,
                           boolean searchByName,
                           BigDecimal coins,
                           Action<List<Clan>> success,
                           Action<ErrorInfo> failure) {
        RetrofitCallback<SearchClanResponse> callback = new RetrofitCallback<>(response ->
                DelegateHelper.invoke(success, response.getClans()), failure);

        // The name-search flag is sent as 1 or 0. minPower and coins are sent as given.
        clanApiAdapter.searchClan(query, minPower, searchByName ? 1 : 0, coins, callback);
    }

    public void getClanFeed(long clanId,
                            long userId,
                            int count,
                            Action<List<FeedItem>> success,
                            Action<ErrorInfo> failure) {
        String secretKey = generateSecureKey();
        String token = "";

        try {
            // The digest takes userId first, then clanId. The count is sent but not digested.
            token = generateMD5WithApiKeyAndPriVK(secretKey, false, userId, clanId);
        } catch (NoSuchAlgorithmException exception) {
            exception.printStackTrace();
        }

        // Only the timeline list from the response reaches success.
        RetrofitCallback<ClanFeedResponse> callback = new RetrofitCallback<>(feedResponse ->
                DelegateHelper.invoke(success, feedResponse.getTimeline()), failure);

        clanApiAdapter.getClanFeed(userId, clanId, count, secretKey, token, callback);
    }

    public void getClanFeedInfo(long clanId,
                                Action<FeedInfo> success,
                                Action<ErrorInfo> failure) {
        String secretKey = generateSecureKey();
        String token = "";

        try {
            token = generateMD5WithApiKeyAndPriVK(secretKey, false, clanId);
        } catch (NoSuchAlgorithmException exception) {
            exception.printStackTrace();
        }

        // The response object itself is handed to success with no unpacking.
        RetrofitCallback<ClanFeedInfoResponse> callback = new RetrofitCallback<>(feedInfo ->
                DelegateHelper.invoke(success, feedInfo), failure);

        clanApiAdapter.getClanFeedInfo(clanId, secretKey, token, callback);
    }

    public void getIncomingPlayers(long clanId,
                                   long userId,
                                   Action<List<ClanUser>> success,
                                   Action<ErrorInfo> failure) {
        String secretKey = generateSecureKey();
        String token = "";

        try {
            // The same userId-then-clanId order as getClanFeed, without the private key.
            token = generateMD5WithApiKeyAndPriVK(secretKey, false, userId, clanId);
        } catch (NoSuchAlgorithmException exception) {
            exception.printStackTrace();
        }

        RetrofitCallback<IncomingPlayersResponse> callback = new RetrofitCallback<>(response -> {
            // Players arrive as a map keyed by some id. Only its values are kept, copied into a
            // new LinkedList. A missing map gives an empty list, so success never receives null
            // here.
            if (response.getPlayers() != null) {
                DelegateHelper.invoke(success, new LinkedList<>(response.getPlayers().values()));
            } else {
                DelegateHelper.invoke(success, Collections.emptyList());
            }
        }, failure);

        clanApiAdapter.getIncomingPlayers(clanId, userId, secretKey, token, callback);
    }

    public void getMiningInfo(long clanId,
                              Action<MiningInfo> success,
                              Action<ErrorInfo> failure) {
        String secretKey = generateSecureKey();
        String token = "";

        try {
            token = generateMD5WithApiKeyAndPriVK(secretKey, false, clanId);
        } catch (NoSuchAlgorithmException exception) {
            exception.printStackTrace();
        }

        RetrofitCallback<MiningInfoResponse> callback = new RetrofitCallback<>(response -> {
            // A null response, or a response without mining info, reaches success with null rather
            // than failure. Callers must handle a null MiningInfo.
            if (response != null && response.getMiningInfo() != null) {
                DelegateHelper.invoke(success, response.getMiningInfo());
            } else {
                DelegateHelper.invoke(success, null);
            }
        }, failure);

        clanApiAdapter.getMiningInfo(clanId, secretKey, token, callback);
    }

    public void boostClanRating(BigDecimal coin,
                                long clanId,
                                long userId,
                                Action<Boolean> success,
                                Action<ErrorInfo> failure) {
        String secretKey = generateSecureKey();
        String token = "";

        try {
            // The coin amount is sent but not digested. Only userId and clanId enter the token.
            token = generateMD5WithApiKeyAndPriVK(secretKey, false, userId, clanId);
        } catch (NoSuchAlgorithmException exception) {
            exception.printStackTrace();
        }

        RetrofitCallback<MineResponse> callback = new RetrofitCallback<>(successResponse -> {
            // A null or unsuccessful response becomes false through success. failure is left to
            // RetrofitCallback's own error path.
            if (successResponse != null && successResponse.isSuccessful()) {
                DelegateHelper.invoke(success, true);
            } else {
                DelegateHelper.invoke(success, false);
            }
        }, failure);

        clanApiAdapter.boostClanRating(coin, clanId, userId, secretKey, token, callback);
    }
    //endregion

    //region Clan User
    public ClanUserApiAdapter getClanUserApiAdapter() {
        // Gives direct access to the user adapter. Calls made through it skip the key, token and
        // unpacking that this class adds.
        return clanUserApiAdapter;
    }

    public void getClanUser(long userId,
                            Action<ServerUser> success,
                            Action<ErrorInfo> failure) {
        String secretKey = generateSecureKey();
        String token = "";

        try {
            // Only the user id is digested, and without the private key.
            token = generateMD5WithApiKeyAndPriVK(secretKey, false, userId);
        } catch (NoSuchAlgorithmException exception) {
            exception.printStackTrace();
        }

        // success receives the ServerUser extracted from the response.
        RetrofitCallback<GetClanUserResponse> callback = new RetrofitCallback<>(clanUserResponse ->
                DelegateHelper.invoke(success, clanUserResponse.getServerUser()), failure);

        clanUserApiAdapter.getClanUser(userId, secretKey, token, callback);
    }

    public void joinClan(long userId,
                         long clanId,
                         BigDecimal startScore,
                         Action<Boolean> success,
                         Action<ErrorInfo> failure) {
        String secretKey = generateSecureKey();
        String token = "";

        try {
            // The digest takes userId then clanId, with the private key. startScore is sent but
            // not digested.
            token = generateMD5WithApiKey(secretKey, userId, clanId);
        } catch (NoSuchAlgorithmException exception) {
            exception.printStackTrace();
        }

        RetrofitCallback<SuccessResponse> callback = new RetrofitCallback<>(response ->
                DelegateHelper.invoke(success, response.isSuccessful()), failure);

        clanUserApiAdapter.joinClan(userId, clanId, startScore, secretKey, token, callback);
    }

    public void leaveClan(long userId,
                          long clanId,
                          Action<Boolean> success,
                          Action<ErrorInfo> failure) {
        String secretKey = generateSecureKey();
        String token = "";

        try {
            // Same digest input as joinClan, so the same user and clan produce the same input
            // apart from the random key.
            token = generateMD5WithApiKey(secretKey, userId, clanId);
        } catch (NoSuchAlgorithmException exception) {
            exception.printStackTrace();
        }

        RetrofitCallback<SuccessResponse> callback = new RetrofitCallback<>(response ->
                DelegateHelper.invoke(success, response.isSuccessful()), failure);

        clanUserApiAdapter.leaveClan(userId, clanId, secretKey, token, callback);
    }

    public void kickUser(long clanId,
                         long userId,
                         long kickedPlayer,
                         Action<Boolean> success,
                         Action<ErrorInfo> failure) {
        String secretKey = generateSecureKey();
        String token = "";

        try {
            // The digest covers the kicked player and the clan, not the acting userId. The acting
            // userId is only sent as a parameter.
            token = generateMD5WithApiKey(secretKey, kickedPlayer, clanId);
        } catch (NoSuchAlgorithmException exception) {
            exception.printStackTrace();
        }

        RetrofitCallback<SuccessResponse> callback = new RetrofitCallback<>(response ->
                DelegateHelper.invoke(success, response.isSuccessful()), failure);

        clanUserApiAdapter.kickUser(clanId, userId, kickedPlayer, secretKey, token, callback);
    }

    public void promoteUser(long clanId,
                            long userId,
                            long promotedPlayer,
                            Action<Boolean> success,
                            Action<ErrorInfo> failure) {
        String secretKey = generateSecureKey();
        String token = "";

        try {
            // As in kickUser, the target player and the clan are digested, not the acting user.
            token = generateMD5WithApiKey(secretKey, promotedPlayer, clanId);
        } catch (NoSuchAlgorithmException exception) {
            exception.printStackTrace();
        }

        RetrofitCallback<SuccessResponse> callback = new RetrofitCallback<>(response ->
                DelegateHelper.invoke(success, response.isSuccessful()), failure);

        clanUserApiAdapter.promoteUser(clanId, userId, promotedPlayer, secretKey, token, callback);
    }

    public void demoteUser(long clanId,
                           long userId,
                           long demotedPlayer,
                           Action<Boolean> success,
                           Action<ErrorInfo> failure) {
        String secretKey = generateSecureKey();
        String token = "";

        try {
            // As in kickUser, the target player and the clan are digested, not the acting user.
            token = generateMD5WithApiKey(secretKey, demotedPlayer, clanId);
        } catch (NoSuchAlgorithmException exception) {
            exception.printStackTrace();
        }

        RetrofitCallback<SuccessResponse> callback = new RetrofitCallback<>(response ->
                DelegateHelper.invoke(success, response.isSuccessful()), failure);

        clanUserApiAdapter.demoteUser(clanId, userId, demotedPlayer, secretKey, token, callback);
    }

    public void getMainInfo(long userId,
                            boolean canShowNews,
                            Action<MainInfo> success,
                            Action<ErrorInfo> failure) {
        String secretKey = generateSecureKey();
        String token = "";

        try {
            // The news flag is sent as 1 or 0 and is not part of the token.
            token = generateMD5WithApiKeyAndPriVK(secretKey, false, userId);
        } catch (NoSuchAlgorithmException exception) {
            exception.printStackTrace();
        }

        RetrofitCallback<MainInfoResponse> callback = new RetrofitCallback<>(mainInfoResponse ->
                DelegateHelper.invoke(success, mainInfoResponse.getMainInfo()), failure);

        clanUserApiAdapter.getMainInfo(userId, canShowNews ? 1 : 0, secretKey, token, callback);
    }

    public void getBattleInfo(long battleId,
                              Action<ClanBattleInfo> success,
                              Action<ErrorInfo> failure) {
        String secretKey = generateSecureKey();
        String token = "";

        try {
            // Only the battle id is digested, and without the private key.
            token = generateMD5WithApiKeyAndPriVK(secretKey, false, battleId);
        } catch (NoSuchAlgorithmException exception) {
            exception.printStackTrace();
        }

        RetrofitCallback<BattleInfoInfoResponse> callback = new RetrofitCallback<>(infoResponse ->
                DelegateHelper.invoke(success, infoResponse.getClanBattle()), failure);

        clanUserApiAdapter.getBattleInfo(battleId, secretKey, token, callback);
    }

    public void updateScore(BigDecimal score,
                            BigDecimal maxiScoreReceiver,
                            @ScoreType int scoreType,
                            long clanId,
                            long userId,
                            Action<BigDecimal> success,
                            Action<ErrorInfo> failure) {
        // Delegates with lastTimestamp set to 0.
        updateScore(score, maxiScoreReceiver, scoreType, 0, clanId, userId, success, failure);
    }

    /**
     * @param score - can be null
     */
    public void updateScore(BigDecimal score,
                            BigDecimal maxiScoreReceiver,
                            @ScoreType int scoreType,
                            int lastTimestamp,
                            long clanId,
                            long userId,
                            Action<BigDecimal> success,
                            Action<ErrorInfo> failure) {
        String secretKey = generateSecureKey();
        String token = "";

        try {
            // score may be null; String.valueOf then appends "null". BigDecimal text depends on
            // scale, so 10 and 10.0 digest as "10" and "10.0". maxiScoreReceiver, scoreType and
            // lastTimestamp are not digested.
            token = generateMD5WithApiKey(secretKey, clanId, userId, score);
        } catch (NoSuchAlgorithmException exception) {
            exception.printStackTrace();
        }

        // success receives the clan score from the response, not the score that was sent.
        RetrofitCallback<ScoreUpdateResponse> callback = new RetrofitCallback<>(response ->
                DelegateHelper.invoke(success, response.getClanScore()), failure);

        clanUserApiAdapter.updateScore(score, maxiScoreReceiver, scoreType, lastTimestamp,
                clanId, userId, secretKey, token, callback);
    }

    public void sendMessage(long userId,
                            String text,
                            Action<Boolean> success,
                            Action<ErrorInfo> failure) {
        sendMessage(userId, "", 0, text, success, failure);
    }

    public void sendMessage(long clanId,
                            String text,
                            long receiverId,
                            String title,
                            Action<Boolean> success,
                            Action<ErrorInfo> failure) {
        String secretKey = generateSecureKey();
        String token = "";

        try {
            // Only clanId is digested. The text, receiver and title are sent as they are.
            token = generateMD5WithApiKey(secretKey, clanId);
        } catch (NoSuchAlgorithmException exception) {
            exception.printStackTrace();
        }

        RetrofitCallback<SuccessResponse> callback = new RetrofitCallback<>(response ->
                DelegateHelper.invoke(success, response.isSuccessful()), failure);

        clanUserApiAdapter.sendMessage(clanId, text, receiverId, title, secretKey, token, callback);
    }

    public void requestResource(long userId,
                                long resourceId,
                                BigDecimal amount,
                                Action<Boolean> success,
                                Action<ErrorInfo> failure) {
        String secretKey = generateSecureKey();
        String token = "";

        try {
            // Only userId is digested. resourceId and amount travel undigested.
            token = generateMD5WithApiKey(secretKey, userId);
        } catch (NoSuchAlgorithmException exception) {
            exception.printStackTrace();
        }

        RetrofitCallback<SuccessResponse> callback = new RetrofitCallback<>(response ->
                DelegateHelper.invoke(success, response.isSuccessful()), failure);

        clanUserApiAdapter.requestResource(userId, resourceId, amount, secretKey, token, callback);
    }

    public void giveResource(long userId,
                             long requestId,
                             long resourceId,
                             BigDecimal amount,
                             Action<ResourceTransition> success,
                             Action<ErrorInfo> failure) {
        String secretKey = generateSecureKey();
        String token = "";

        try {
            // The digest takes userId then requestId. resourceId and amount are not included.
            token = generateMD5WithApiKey(secretKey, userId, requestId);
        } catch (NoSuchAlgorithmException exception) {
            exception.printStackTrace();
        }

        RetrofitCallback<GiveResourceResponse> callback = new RetrofitCallback<>(response -> {
            if (response.isSuccessful()) {
                ResourceTransition resourceTransition = response.getResourceTransition();
                // The callback captures requestId and writes it onto the returned transition, so
                // the caller gets the request it answered. An unsuccessful response reaches
                // success with null.
                resourceTransition.setRequestId(requestId);
                DelegateHelper.invoke(success, resourceTransition);
            } else {
                DelegateHelper.invoke(success, null);
            }
        }, failure);

        clanUserApiAdapter.giveResource(userId, requestId, resourceId, amount, secretKey, token, callback);
    }

    public void checkResource(long userId,
                              Action<Map<Long, ResourceRequest>> success,
                              Action<ErrorInfo> failure) {
        String secretKey = generateSecureKey();
        String token = "";

        try {
            token = generateMD5WithApiKey(secretKey, userId);
        } catch (NoSuchAlgorithmException exception) {
            exception.printStackTrace();
        }

        RetrofitCallback<CheckResourceResponse> callback = new RetrofitCallback<>(response ->
                DelegateHelper.invoke(success, response != null ? response.getRequests() : Collections.emptyMap()), failure);

        clanUserApiAdapter.checkResource(userId, secretKey, token, callback);
    }

    public void grabDonation(long clanId,
                             long userId,
                             Action<Boolean> success,
                             Action<ErrorInfo> failure) {
        String secretKey = generateSecureKey();
        String token = "";

        try {
            // The digest takes clanId then userId. updateScore uses the same leading order.
            token = generateMD5WithApiKey(secretKey, clanId, userId);
        } catch (NoSuchAlgorithmException exception) {
            exception.printStackTrace();
        }

        RetrofitCallback<SuccessResponse> callback = new RetrofitCallback<>(response ->
                DelegateHelper.invoke(success, response.isSuccessful()), failure);

        clanUserApiAdapter.grabDonation(clanId, userId, secretKey, token, callback);
    }

    public void grabDonations(long userId,
                              List<Long> donationIds,
                              Action<Boolean> success,
                              Action<ErrorInfo> failure) {
        String secretKey = generateSecureKey();
        String token = "";

        try {
            // Only userId is digested. The donation id list is sent but not covered by the token.
            token = generateMD5WithApiKey(secretKey, userId);
        } catch (NoSuchAlgorithmException exception) {
            exception.printStackTrace();
        }

        RetrofitCallback<SuccessResponse> callback = new RetrofitCallback<>(response ->
                DelegateHelper.invoke(success, response.isSuccessful()), failure);

        clanUserApiAdapter.grabDonations(userId, donationIds, secretKey, token, callback);
    }

    public void ping(long clanId,
                     long teamId,
                     String externalDetails,
                     long lastUpdate,
                     String level,
                     Action<Boolean> success,
                     Action<ErrorInfo> failure) {
        String secretKey = generateSecureKey();
        String token = "";

        try {
            // The token covers teamId and lastUpdate only, without the private key. clanId,
            // externalDetails and level are sent undigested.
            token = generateMD5WithApiKeyAndPriVK(secretKey, false, teamId, lastUpdate);
        } catch (NoSuchAlgorithmException exception) {
            exception.printStackTrace();
        }

        RetrofitCallback<SuccessResponse> callback = new RetrofitCallback<>(response ->
                DelegateHelper.invoke(success, response.isSuccessful()), failure);

        clanUserApiAdapter.ping(clanId, teamId, externalDetails, lastUpdate, level, secretKey, token, callback);
    }
    //endregion

    //region Private methods for tokens
    private String generateSecureKey() {
        // A new SecureRandom is created on each call. Nothing is cached between requests.
        SecureRandom random = new SecureRandom();

        // 130 random bits fall in 0 to 2^130−1 and are written in base 32, so the result is at
        // most 26 digits (130 / 5). Leading zero bits make it shorter; for example, the value 31
        // becomes "v".
        return new BigInteger(130, random).toString(32);
    }

    private String getSafePriVK() {
        // Turns a private key that was never set into an empty string, so the digest never
        // contains "null" in its place.
        return priVK == null ? "" : priVK;
    }

    private String generateMD5WithApiKey(String secureKey,
                                         Object... additionalKeys) throws NoSuchAlgorithmException {
        // Passes true, so every token built through this wrapper includes the private key. The
        // other callers above pass false.
        return generateMD5WithApiKeyAndPriVK(secureKey, true, additionalKeys);
    }

    private String generateMD5WithApiKeyAndPriVK(String secureKey,
                                                 boolean includePriVK,
                                                 Object... additionalKeys) throws NoSuchAlgorithmException {
        // Each key goes through String.valueOf and the pieces are joined without separators. For
        // example, keys 42 and 7 with secure key "abc", private key "p" and API key "K" give
        // "427abcpK". With no keys, the input starts at the secure key.
        StringBuilder keysStringBuilder = new StringBuilder();
        for (Object objectKey : additionalKeys) {
            keysStringBuilder.append(String.valueOf(objectKey));
        }

        // The input is always ordered as keys, secure key, private key or empty, then API key. The
        // hashing itself is done by SecurityHelper.generateMD5.
        return SecurityHelper.generateMD5(String.format("%s%s%s%s", keysStringBuilder.toString(),
                secureKey, includePriVK ? getSafePriVK() : "", apiKey));
    }
    //endregion
}
