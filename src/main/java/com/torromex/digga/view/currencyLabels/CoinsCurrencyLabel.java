/*
 * Shows a coin amount in the letter-abbreviated form from CurrencyHelper, and switches the whole
 * label between two fixed tint colours depending on whether the amount is available.
 */
package com.torromex.digga.view.currencyLabels;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.torromex.common.helpers.CurrencyHelper;

public class CoinsCurrencyLabel extends CurrencyLabel {

  private static final Color AVAILABLE_TEXT_COLOR = new Color(Color.WHITE);
  private static final Color UNAVAILABLE_TEXT_COLOR = new Color(0xF95252FF);

  public CoinsCurrencyLabel(Label.LabelStyle style) {
    super(style);
  }

  @Override
  protected void updateText() {
    setText(CurrencyHelper.getLetterFormattedAmount(getAmount()));
  }

  @Override
  protected void updateAvailability(boolean available) {
    if (available) {
      setColor(AVAILABLE_TEXT_COLOR);
    } else {
      setColor(UNAVAILABLE_TEXT_COLOR);
    }
  }
}
