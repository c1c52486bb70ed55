/*
 * Forwards content-description and tooltip text to a SupportMenuItem. Each helper returns the
 * MenuItem that the item's own setter returns, so calls can be chained, and a null text is passed
 * through unchanged.
 */
package menu;

import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.internal.view.SupportMenuItem;

public final class MenuItemCompat {

  @NonNull
  public static MenuItem setContentDescription(SupportMenuItem item, @Nullable CharSequence contentDescription) {

    return item.setContentDescription(contentDescription);
  }

  @NonNull
  public static MenuItem setTooltip(SupportMenuItem item, @Nullable CharSequence tooltipText) {

    return item.setTooltipText(tooltipText);
  }
}
