/*
 * Subclass of FeedInfo that declares no members of its own.
 */
package com.torromex.clanplatform.network.response;

import com.torromex.clanplatform.model.feed.FeedInfo;

public class ClanFeedInfoResponse extends FeedInfo{

}
