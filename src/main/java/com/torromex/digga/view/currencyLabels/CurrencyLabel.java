/*
 * Base for labels that show a currency amount and whether it is available, with subclasses
 * deciding how each is drawn. Each setter stores its value before calling the matching update
 * hook, so a hook can read the new value through the getters.
 */
package com.torromex.digga.view.currencyLabels;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.torromex.common.number.BBNumber;
import com.torromex.common.number.NumberFactory;

abstract class CurrencyLabel extends Label {

  private BBNumber amount;
  private boolean available;

  protected CurrencyLabel(Label.LabelStyle style) {
    super(null, style);

    // The amount starts at zero so that updateText always has a value to format. The label text
    // stays empty until setAmount is first called.
    amount = NumberFactory.ZERO;
  }

  public BBNumber getAmount() {
    return amount;
  }

  public void setAmount(BBNumber amount) {
    this.amount = amount;
    updateText();
  }

  public boolean isAvailable() {
    return available;
  }

  public void setAvailable(boolean available) {
    this.available = available;
    updateAvailability(available);
  }

  protected abstract void updateText();

  protected abstract void updateAvailability(boolean available);
}
