package com.ralvazo.easyhome.model;

/** A value sent to the server with the text a dialog shows for it. */
public class FaultType {
    private final String value;
    private final String text;

    public FaultType(String value, String text) {
        this.value = value;
        this.text = text;
    }

    public String getValue() {
        return value;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}
