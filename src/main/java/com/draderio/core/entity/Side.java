/*
 * Enumerates five sides, each with a long and a short label looked up from string resources
 * through ProfileEntity's context when the enum class is initialized. That context must therefore
 * be available before any Side constant is first touched. sideByText matches on the long label,
 * and getSideList returns the choices without the all entry.
 */
package com.draderio.core.entity;

import com.draderio.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum Side {
  /**
   * Labels are resolved once, at class initialization, into final fields; a later locale change
   * does not refresh them.
   */
  all(ProfileEntity.getContext().getString(R.string.all_sides), ProfileEntity.getContext().getString(R.string.all)),
  buy(ProfileEntity.getContext().getString(R.string.buy_side), ProfileEntity.getContext().getString(R.string.buy)),
  sell(ProfileEntity.getContext().getString(R.string.list_side), ProfileEntity.getContext().getString(R.string.list)),
  listbuy(ProfileEntity.getContext().getString(R.string.dual_side), ProfileEntity.getContext().getString(R.string.dual)),
  refi(ProfileEntity.getContext().getString(R.string.refinance_side), ProfileEntity.getContext().getString(R.string.refi));

  private final String text;
  private final String shortText;

  Side(String text, String shortText) {
    this.text = text;
    this.shortText = shortText;
  }

  public String getText() {
    return text;
  }

  public String getShortText() {
    return shortText;
  }

  @Override
  public String toString() {
    return text;
  }

  /**
   * Exact, case-sensitive match on the long label; returns null when no constant matches,
   * including for null text.
   */
  public static Side sideByText(String text) {
    for (Side side : Side.values()) {
      if (side.getText().equals(text)) {
        return side;
      }
    }

    return null;
  }

  public static List<Side> getSideList() {
    // Copied into an ArrayList because the list from Arrays.asList is fixed-size and remove would
    // throw on it.
    List<Side> sideList = new ArrayList<>(Arrays.asList(Side.values()));
    sideList.remove(all);
    return sideList;
  }
}
