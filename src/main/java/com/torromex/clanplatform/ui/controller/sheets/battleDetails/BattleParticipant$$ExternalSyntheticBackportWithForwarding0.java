/*
 * Declares an empty final class with no fields or methods, so it has no behaviour.
 */
package com.torromex.clanplatform.ui.controller.sheets.battleDetails;

public final class BattleParticipant$$ExternalSyntheticBackportWithForwarding0 {
}
