/*
 * Immutable holder for three strings, pid, gid and refer, each set once by the constructor.
 */
package com.cyrelia.platform37.common;

public class SqAppConfig {
    public final String pid;
    public final String gid;
    public final String refer;

    public SqAppConfig(String pid, String gid, String refer) {
        this.pid = pid;
        this.gid = gid;
        this.refer = refer;
    }
}
