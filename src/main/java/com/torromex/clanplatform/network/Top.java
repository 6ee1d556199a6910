package com.torromex.clanplatform.network;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks an int that tells the server which clan top is asked for; the callers pass the number of
 * entries wanted.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface Top {
}
