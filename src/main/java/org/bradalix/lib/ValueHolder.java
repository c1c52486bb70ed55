/*
 * Pairs a volatile int, so its writes are seen across threads, with a plain text string.
 */
package org.bradalix.lib;

public class ValueHolder {
    public volatile int state;
    public String text;
}
