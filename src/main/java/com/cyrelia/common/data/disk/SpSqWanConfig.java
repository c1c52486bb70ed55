/*
 * Writes the game ids to the shared-preferences file sq_wan_config through SpUtils, one entry per
 * setter under the keys gid, pid and refer. Nothing here reads them back.
 */
package com.cyrelia.common.data.disk;

import com.sq.sdk.tool.util.SpUtils;

/**
 * The game's ids as last read from assets/37wan_config.xml.
 */
public class SpSqWanConfig {
    private static final String FILE = "sq_wan_config";

    public void setGID(String gid) {
        SpUtils.getInstance().putString(FILE, "gid", gid);
    }

    public void setPID(String pid) {
        SpUtils.getInstance().putString(FILE, "pid", pid);
    }

    public void setRefer(String refer) {
        SpUtils.getInstance().putString(FILE, "refer", refer);
    }
}
