/*
 * Offer whose caption names an artifact and, optionally, a part kind; the artifact class is looked
 * up from the whole caption.
 */
package com.torromex.digitalStar.entities.offers;

import com.torromex.digga.model.game.entities.artifacts.Artifact;
import com.torromex.digga.model.game.entities.parts.PartKind;

public final class ArtifactOffer extends Offer {

    private static final String FOR_PART_CAPTION_TEMPLATE = "FOR_PART_";
    private PartKind partKind = PartKind.None;
    /**
     * Field initializers run after the Offer constructor, so getCaption already returns the
     * caption here.
     */
    private Class<? extends Artifact> artifactClass = Artifact.getClassByNameKey(getCaption());

    ArtifactOffer(final String id, final String caption, final OfferServerData serverData, final OfferLocalData localData) {
        super(id, caption, serverData, localData);

        final String offerCaption = getCaption();

        if (offerCaption.contains(FOR_PART_CAPTION_TEMPLATE)) {
            final int bonusWordLocation = offerCaption.indexOf(FOR_PART_CAPTION_TEMPLATE);
            // The text after FOR_PART_ must be an integer or parseInt throws; e.g. a caption
            // ending FOR_PART_3 gives PartKind.fromValue(3), and without the marker the kind stays
            // None.
            partKind = PartKind.fromValue(Integer.parseInt(offerCaption.substring(bonusWordLocation + FOR_PART_CAPTION_TEMPLATE.length())));
        }
    }

    public Class<? extends Artifact> getArtifactClass() {
        return artifactClass;
    }

    public PartKind getPartKind() {
        return partKind;
    }
}
