/*
 * Describes a list item layout by its view type, tags, span size and order; Registry keeps a
 * static SparseArray of layouts keyed by int id.
 */
package app.screen;

import android.util.SparseArray;

import org.jetbrains.annotations.NotNull;

public interface ItemLayout {

  int getViewType();

  @NotNull
  String[] getTags();

  int getSpanSize();

  int getOrder();

  final class Registry {

    public static final Registry instance = new Registry();

    public static final SparseArray<ItemLayout> byId = new SparseArray<>();

  }
}
