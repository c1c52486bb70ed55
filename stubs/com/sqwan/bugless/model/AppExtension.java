// Stand-in for the maker's crash-report module (com.sqwan.bugless), written from its callers: the
// app's identity sent with each report.
package com.sqwan.bugless.model;

import org.json.JSONException;
import org.json.JSONObject;

public class AppExtension {

    private String channel;
    private String sversion;
    private String refer;
    private String gid;
    private String pid;
    private String deviceId;

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setSversion(String sversion) {
        this.sversion = sversion;
    }

    public void setRefer(String refer) {
        this.refer = refer;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setDeviceID(String deviceId) {
        this.deviceId = deviceId;
    }

    /** Puts the fields into a report body. */
    public void writeTo(JSONObject body) throws JSONException {
        body.put("channel", channel).put("sversion", sversion).put("refer", refer)
                .put("gid", gid).put("pid", pid).put("device_id", deviceId);
    }
}
