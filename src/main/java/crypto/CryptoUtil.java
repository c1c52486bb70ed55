/*
 * Provides a logger tagged "CryptoUtility" and a shared instance, with no other members.
 */
package crypto;

import app.log.TagLogger;

public final class CryptoUtil {

  public static final TagLogger logger = TagLogger.FACTORY.create("CryptoUtility");
  public static final CryptoUtil INSTANCE = new CryptoUtil();

}
