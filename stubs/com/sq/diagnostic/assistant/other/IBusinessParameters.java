// Stand-in for the maker's diagnostic-assistant module (com.sq.diagnostic.assistant), written from
// its callers: the app's business ids, shown to the player (device id) and sent with each upload.
package com.sq.diagnostic.assistant.other;

import java.util.Map;

public interface IBusinessParameters {

    String getDeviceId();

    Map<String, String> getParameters();
}
