/*
 * Holds a single process-wide AtomicBoolean flag, initialized, which starts false, alongside a
 * shared instance.
 */
package app.screen;

import java.util.concurrent.atomic.AtomicBoolean;

public final class InitFlags {

  private static final AtomicBoolean initialized = new AtomicBoolean(false);

  public static final InitFlags INSTANCE = new InitFlags();

  public InitFlags() {

  }
}
