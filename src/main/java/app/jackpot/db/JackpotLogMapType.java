/*
 * Gson type token describing a log as a map from string keys to values of any type.
 */
package app.jackpot.db;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

public final class JackpotLogMapType extends TypeToken<Map<String, ? extends Object>> {
}
