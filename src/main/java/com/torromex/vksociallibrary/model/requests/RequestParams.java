package com.torromex.vksociallibrary.model.requests;

/**
 * Writes list parameters of the requests in the comma separated form the VK API takes.
 */
class RequestParams {
    static String join(long[] ids) {
        StringBuilder builder = new StringBuilder();
        for (long id : ids) {
            if (builder.length() > 0) builder.append(',');
            builder.append(id);
        }
        return builder.toString();
    }
}
