package com.mirerix.edu.model.bus_evnets;

/**
 * Bus event: the picture page idx is shown. key is the sender's simple class name.
 */
public class PicturePageChanged {
    public final String key;
    public final int idx;

    public PicturePageChanged(String key, int idx) {
        this.key = key;
        this.idx = idx;
    }
}
