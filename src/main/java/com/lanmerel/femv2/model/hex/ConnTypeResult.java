package com.lanmerel.femv2.model.hex;

/**
 * EventBus event posted when the connection-type page closes: cancel is true for exit, false for
 * next, and index is the segment (voltage) chosen there.
 */
public class ConnTypeResult {
    private final boolean cancel;
    private final int index;

    public ConnTypeResult(boolean cancel, int index) {
        this.cancel = cancel;
        this.index = index;
    }

    public boolean isCancel() {
        return cancel;
    }

    public int getIndex() {
        return index;
    }
}
