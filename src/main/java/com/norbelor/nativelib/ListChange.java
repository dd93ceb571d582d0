package com.norbelor.nativelib;

/**
 * One change of a list handed to an observer: type 0 reset, 1 insert, 2 remove, 3 update.
 */
public final class ListChange {
    public static final byte RESET = 0;

    final byte type;
    final int position;
    final int count;

    public ListChange(byte type, int position, int count) {
        this.type = type;
        this.position = position;
        this.count = count;
    }

    public byte getType() {
        return type;
    }

    public int getPosition() {
        return position;
    }

    public int getCount() {
        return count;
    }
}
