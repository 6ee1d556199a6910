/*
 * Stacks eight title-and-value blocks vertically, each a fixed-size group whose value label is
 * returned to the constructor and kept in a field. Digger part levels, energy consumption, tapped
 * minerals and opened chests are written once, in updateOnce. The total minerals count is
 * rewritten about once per second through act and updatePeriodical. Both updates read the current
 * game state through the core manager singleton, so that state and its digger must exist when this
 * group is built.
 */
package com.torromex.digga.controller.actors.information.statistic;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.CurrencyHelper;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.IGameState;
import com.torromex.digga.model.game.entities.digger.Digger;
import com.torromex.digga.model.game.entities.parts.PartKind;
import com.torromex.digga.model.localization.LocalizationManager;

class StatisticDescController extends VerticalGroup {
	
	private Label resourceCountLabel;
	private Label diggerLevelLabel;
	private Label energyPerSecondLabel;
	private Label energyCapacityLabel;
	private Label mineralPerSecondLabel;
	private Label workPerSecondLabel;
	private Label mineralsTappedLabel;
	private Label chestsOpenedLabel;
	
	/**
	 * The timer starts at a full period because the constructor already calls updatePeriodical, so
	 * the first periodic refresh comes about a second later.
	 */
	private static final float TIMER_PERIOD = 1f;
	private float timer = TIMER_PERIOD;
	
	StatisticDescController(float width){
		// Must come before the createInfoGroup calls, which size each block from getWidth.
		this.setWidth(width);
		this.space(ScaleHelper.scale(1));
		
		Label.LabelStyle valueLabelStyle = new Label.LabelStyle();
		valueLabelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Digits);
		valueLabelStyle.fontColor = new Color(0x36B1F2FF);
		// Computed once and shared by all eight value labels so they render at the same size.
		final float VALUE_FONT_SCALE = ScaleHelper.scaleFont(20);
		
		Label.LabelStyle titleLabelStyle = new Label.LabelStyle();
		titleLabelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Regular);
		titleLabelStyle.fontColor = new Color(0xB3BFC7FF);
		final float TITLE_FONT_SCALE = ScaleHelper.scaleFont(13);
		
		
		//minerals collected count
		resourceCountLabel = createInfoGroup(LocalizationManager.get("STATISTICS_RESOURCES"),
				valueLabelStyle, VALUE_FONT_SCALE, titleLabelStyle, TITLE_FONT_SCALE);
		//digger level
		diggerLevelLabel = createInfoGroup(LocalizationManager.get("STATISTICS_LEVEL"),
				valueLabelStyle, VALUE_FONT_SCALE, titleLabelStyle, TITLE_FONT_SCALE);
		//battery power consumption
		energyPerSecondLabel = createInfoGroup(LocalizationManager.get("STATISTICS_EPS"),
				valueLabelStyle, VALUE_FONT_SCALE, titleLabelStyle, TITLE_FONT_SCALE);
		//battery capacity
		energyCapacityLabel = createInfoGroup(LocalizationManager.get("STATISTICS_ENERGY_CAPACITY"),
				valueLabelStyle, VALUE_FONT_SCALE, titleLabelStyle, TITLE_FONT_SCALE);
		//scooping speed
		mineralPerSecondLabel = createInfoGroup(LocalizationManager.get("STATISSTICS_EPS"),
				valueLabelStyle, VALUE_FONT_SCALE, titleLabelStyle, TITLE_FONT_SCALE);
		//mining speed
		workPerSecondLabel = createInfoGroup(LocalizationManager.get("STATISTICS_WPS"),
				valueLabelStyle, VALUE_FONT_SCALE, titleLabelStyle, TITLE_FONT_SCALE);
		//minerals tapped count
		mineralsTappedLabel = createInfoGroup(LocalizationManager.get("STATISTICS_MINERALS_TAPPED"),
				valueLabelStyle, VALUE_FONT_SCALE, titleLabelStyle, TITLE_FONT_SCALE);
		//chests open count
		chestsOpenedLabel = createInfoGroup(LocalizationManager.get("STATISTICS_CHESTS_OPENED"),
				valueLabelStyle, VALUE_FONT_SCALE, titleLabelStyle, TITLE_FONT_SCALE);
		
		// Both run here so every label has text before the first frame; only the second one is
		// repeated later.
		updateOnce();
		updatePeriodical();
	}
	
	private Label createInfoGroup(String title, Label.LabelStyle valueLabelStyle, float valueLabelFontScale, Label.LabelStyle titleLabelStyle, float titleLabelFontScale){
		Group infoGroup = new Group();
		// Example at a scale of 1: a 300-wide group gives blocks 235 wide and 60 high, and the
		// vertical group centers them.
		infoGroup.setSize(this.getWidth() - ScaleHelper.scale(65), ScaleHelper.scale(60));
		
		//titleLabel
		Label titleLabel = new Label(title, titleLabelStyle);
		titleLabel.setFontScale(titleLabelFontScale);
		titleLabel.pack();
		// A fixed box 16 scaled units narrower than the block and 33 high; its bottom-center sits
		// 2 units above the block's bottom, and the text is centered inside it.
		titleLabel.setSize(infoGroup.getWidth() - ScaleHelper.scale(16), ScaleHelper.scale(33));
		titleLabel.setPosition(infoGroup.getWidth()/2, ScaleHelper.scale(2), Align.bottom);
		titleLabel.setAlignment(Align.center);
		infoGroup.addActor(titleLabel);
		
		//valueLabel
		Label valueLabel = new Label(null, valueLabelStyle);
		valueLabel.setFontScale(valueLabelFontScale);
		valueLabel.pack();
		valueLabel.setSize(infoGroup.getWidth(), ScaleHelper.scale(24));
		// Full block width, with its top 6 scaled units below the block's top, so the value sits
		// above the title.
		valueLabel.setPosition(infoGroup.getWidth()/2, infoGroup.getHeight() - ScaleHelper.scale(6), Align.top);
		valueLabel.setAlignment(Align.center);
		infoGroup.addActor(valueLabel);
		
		this.addActor(infoGroup);
		// Only the value label is returned; the title never changes after creation.
		return valueLabel;
	}
	
	@Override
	public void act(float delta){
		super.act(delta);
		
		// Adding the period instead of resetting to it carries over any overshoot: a timer at
		// -0.02 becomes 0.98. The check runs before the subtraction, so the refresh fires on the
		// frame after the timer reaches zero. After a long frame the timer can stay negative and
		// refresh again on following frames until it catches up.
		if(timer <= 0){
			timer += TIMER_PERIOD;
			
			updatePeriodical();
		}
		timer -= delta;
	}
	
	private void updateOnce(){
		IGameState state = CoreManager.getInstance().getGameManager().getState();
		Digger digger = state.getDigger();
		
		// The level row shows the engine's level text; the battery, scoop and drill rows likewise
		// show part level text rather than live rates.
		diggerLevelLabel.setText(digger.getPartLevelText(PartKind.Engine));
		energyCapacityLabel.setText(digger.getPartLevelText(PartKind.Battery));
		mineralPerSecondLabel.setText(digger.getPartLevelText(PartKind.Scoop));
		workPerSecondLabel.setText(digger.getPartLevelText(PartKind.Drill));
		energyPerSecondLabel.setText(digger.getEnergyConsumptionPerHourString());
		
		mineralsTappedLabel.setText(CurrencyHelper.getLetterFormattedAmount(state.getStatMineralsTapped()));
		chestsOpenedLabel.setText(state.getStatChestsOpened().toString());
	}
	
	private void updatePeriodical(){
		IGameState state = CoreManager.getInstance().getGameManager().getState();
		
		//minerals collected count
		resourceCountLabel.setText(CurrencyHelper.getLetterFormattedAmount(state.getStatMineralsTotal()));
	}
}
