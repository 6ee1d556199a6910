package com.torromex.clanplatform.network;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks an int that tells the server which score an update carries (the "type" field of
 * /updateScore). The game sends its tower level there.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface ScoreType {
}
