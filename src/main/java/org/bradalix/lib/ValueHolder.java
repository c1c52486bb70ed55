package org.bradalix.lib;

public class ValueHolder {
    public volatile int index;
    public String name;
}
