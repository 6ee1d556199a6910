/*
 * MainInfo read directly from the response; getMainInfo returns this same object. The four
 * overrides only delegate to super and change no behaviour, so values read either way are
 * identical.
 */
package com.torromex.clanplatform.network.response;

import com.torromex.clanplatform.model.MainInfo;
import com.torromex.clanplatform.model.SingleClanTopInfo;

public class MainInfoResponse extends MainInfo {

    @Override
    public long getLastEntry() {
        return super.getLastEntry();
    }

    @Override
    public long getUnread() {
        return super.getUnread();
    }

    @Override
    public int getAmountDonations() {
        return super.getAmountDonations();
    }

    @Override
    public SingleClanTopInfo getClanTopInfo() {
        return super.getClanTopInfo();
    }

    public MainInfo getMainInfo() {
        return this;
    }
}
