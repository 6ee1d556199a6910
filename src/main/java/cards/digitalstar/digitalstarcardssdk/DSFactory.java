/*
 * Public entry point returning the shared DSManager singleton as DSCards.
 */
package cards.digitalstar.digitalstarcardssdk;

public class DSFactory {

    private DSFactory() {
    }

    public static DSCards getDSCards() {
        return DSManager.getDSCards();
    }

}
