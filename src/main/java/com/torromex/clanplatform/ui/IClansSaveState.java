/*
 * Jackson writes the concrete class name under "__class" and uses it to read the data back as
 * ClansSaveState.
 */
package com.torromex.clanplatform.ui;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "__class")
@JsonSubTypes({
        @JsonSubTypes.Type(value = ClansSaveState.class, name = "com.torromex.clanplatform.ui.ClansSaveState")
})
public interface IClansSaveState {

    void setNicknameEditorShowed();

    boolean isNicknameEditorShowed();
}
