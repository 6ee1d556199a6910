package com.torromex.digga.model.game.entities.digger;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.digga.model.game.entities.parts.Part;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Methods of this class are used to obtain and construct data of digger, which
 * we get from server in our game answer.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServerDiggerData {
    /**
     * The JSON key is shared by the annotation and fromMap so both paths read the same field.
     */
    private static final String PART_IDS_KEY = "part_ids";

    @JsonProperty(PART_IDS_KEY)
    private List<Integer> parts;
    private List<Integer> unmodifiableParts;

    /**
     * Factory method
     *
     * @param digger local digger
     * @return server digger data
     */
    public static ServerDiggerData fromDigger(Digger digger) {
        if (digger == null) {
            return null;
        }

        ServerDiggerData data = new ServerDiggerData();
        // Only part identifiers are kept; levels or other part state are not carried.
        data.parts = Stream.of(digger.getParts())
                .map(Part::getIdentifier)
                .collect(Collectors.toList());

        return data;
    }

    /**
     * Factory method
     *
     * @param dataMap Incoming/exit map of data
     * @return server digger data, based on incoming map
     */
    public static ServerDiggerData fromMap(Map<String, Object> dataMap) {
        if (dataMap == null) {
            return null;
        }

        ServerDiggerData data = new ServerDiggerData();
        try {
            // The cast is unchecked, so a list of other element types passes here and fails only
            // when an element is read as Integer.
            Object object = dataMap.get(PART_IDS_KEY);
            if (object == null) {
                data.parts = null;
            } else {
                data.parts = (List<Integer>) object;
            }
        } catch (ClassCastException e) {
            // On a cast failure the data is still returned, with parts left null.
            e.printStackTrace();
        }

        return data;
    }

    private ServerDiggerData() {
    }

    /**
     * @return parts ids of current digger
     */
    @JsonIgnore
    public List<Integer> getParts() {
        // The wrapper is made once and cached; replacing parts afterwards would not refresh it.
        // Returns null when there are no parts.
        if (unmodifiableParts == null && this.parts != null) {
            unmodifiableParts = Collections.unmodifiableList(this.parts);
        }

        return unmodifiableParts;
    }
}
