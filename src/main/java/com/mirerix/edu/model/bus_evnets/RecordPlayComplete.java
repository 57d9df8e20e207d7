package com.mirerix.edu.model.bus_evnets;

/**
 * Bus event: the recording fileName finished playing.
 */
public class RecordPlayComplete {
    public final String fileName;

    public RecordPlayComplete(String fileName) {
        this.fileName = fileName;
    }
}
