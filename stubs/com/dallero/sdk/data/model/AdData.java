// Stand-in for a missing part of the Dallero ad SDK (kept partly as source; no ad network is reached): only the members this project calls.
package com.dallero.sdk.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/** One ad as the ad server describes it; handed to the ad screen in its intent. */
public class AdData implements Parcelable {
    private int adId;
    private int adType;
    private int orientation;
    private int systemId;
    private int adPlacementId;
    private String token;
    private String sentId;
    private String webUrl;
    private String templateUrl;
    private String resultData;

    public AdData() {
    }

    protected AdData(Parcel in) {
        adId = in.readInt();
        adType = in.readInt();
        orientation = in.readInt();
        systemId = in.readInt();
        adPlacementId = in.readInt();
        token = in.readString();
        sentId = in.readString();
        webUrl = in.readString();
        templateUrl = in.readString();
        resultData = in.readString();
    }

    public static final Creator<AdData> CREATOR = new Creator<AdData>() {
        @Override
        public AdData createFromParcel(Parcel in) {
            return new AdData(in);
        }

        @Override
        public AdData[] newArray(int size) {
            return new AdData[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(adId);
        dest.writeInt(adType);
        dest.writeInt(orientation);
        dest.writeInt(systemId);
        dest.writeInt(adPlacementId);
        dest.writeString(token);
        dest.writeString(sentId);
        dest.writeString(webUrl);
        dest.writeString(templateUrl);
        dest.writeString(resultData);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getAdId() {
        return adId;
    }

    public int getAdType() {
        return adType;
    }

    public int getOrientation() {
        return orientation;
    }

    public int getSystemId() {
        return systemId;
    }

    public int getAdPlacementId() {
        return adPlacementId;
    }

    public String getToken() {
        return token;
    }

    public String getSentId() {
        return sentId;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public String getTemplateUrl() {
        return templateUrl;
    }

    public String getResultData() {
        return resultData;
    }

    /** What the display table keeps of a shown ad. */
    public String getTrackingData() {
        return adId + ":" + sentId;
    }
}
