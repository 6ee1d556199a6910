/*
 * Renders one wheel slot. setupFromOutcome builds an Effect from the outcome's effect_id, then
 * adds a bold ×power label with a smaller duration label below it. Both label styles are created
 * in the constructor and given to those labels. paintItRed recolours both styles, and the wheel
 * calls it after setup.
 */
package com.torromex.digga.controller.actors.alerts.rocket;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.digga.model.game.entities.effects.Effect;
import com.torromex.digga.model.game.entities.effects.EffectFactory;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.model.rocket.RocketRouletteOutcome;

import java.util.Map;

class RocketRouletteElementView extends Group {
	private Effect effect;

	private Label.LabelStyle style = new Label.LabelStyle();
	private Label.LabelStyle subStyle;

	void setupFromOutcome(RocketRouletteOutcome oc) {
		if (oc != null) {
			Map<String, Object> info = oc.getInfo();
			// Without an effect_id key, the effect keeps its earlier value (null on first use) and
			// updateView adds nothing. The value must be an Integer, or the cast throws.
			if (info.containsKey("effect_id")) {
				effect = EffectFactory.getInstance().generateEffect((int) info.get("effect_id"));
			}
		}

		updateView();
	}

	RocketRouletteElementView() {
		super();
		style.font = FontUtils.getInstance().get(FontUtils.Font.Bold);
		style.fontColor = Color.valueOf("574742FF");

		subStyle = new Label.LabelStyle();
		subStyle.font = FontUtils.getInstance().get(FontUtils.Font.Regular);
		subStyle.fontColor = Color.valueOf("A28A83FF");
	}

	public void paintItRed() {
		style.fontColor = Color.valueOf("E74D4CFF");
		subStyle.fontColor = Color.valueOf("E74D4CFF");
	}

	private void updateView() {
		if (effect != null) {

			// Main part
			Label descriptionLbl = new Label(String.format("×%s", String.valueOf((int)effect.getEffectData().getPower())), style);
			descriptionLbl.setPosition(getWidth() / 2.0f, getHeight() / (1.5f), Align.top);
			descriptionLbl.setFontScale(ScaleHelper.scaleFont(32));
			descriptionLbl.setAlignment(Align.center);
			addActor(descriptionLbl);

			// Description part
			int time = (int) effect.getEffectData().getTimeToRevoke();
			String key = "ROCKET_ITEM_DURATION_SECONDS";
			Label subLabel = new Label(null, subStyle);
			// Durations up to 60 seconds use the seconds key; longer ones switch to the MINUTES
			// key with integer division, e.g. 90 s shows 1 and 600 s shows 10.
			if (time <= 60) {
				subLabel.setText(LocalizationManager.format(key, time));
			} else {
				key = key.replace("SECONDS", "MINUTES");
				subLabel.setText(LocalizationManager.format(key, time / 60));
			}

			// Its bottom sits 15 scaled units below the main label's lower edge.
			subLabel.setPosition(getWidth() / 2.0f, descriptionLbl.getY() - ScaleHelper.scale(15), Align.bottom);
			subLabel.setFontScale(ScaleHelper.scaleFont(12));
			subLabel.setAlignment(Align.center);
			addActor(subLabel);
		}
	}
}
