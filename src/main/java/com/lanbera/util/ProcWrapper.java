/*
 * An immutable pair of a process id and a name, set once in the constructor and read through
 * getters.
 */
package com.lanbera.util;

/**
 * One entry of a process listing.
 */
public class ProcWrapper {
    private int _pid;
    private String _name;

    public ProcWrapper(int pid, String name) {
        _pid = pid;
        _name = name;
    }

    public int getPid() {
        return _pid;
    }

    public String getName() {
        return _name;
    }
}
