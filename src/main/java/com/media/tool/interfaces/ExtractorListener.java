package com.media.tool.interfaces;

/** Receives each chunk that the native extractor writes: type, bytes and the extra value. */
public interface ExtractorListener {
    void OnExtractorMsg(int msgType, byte[] data, int extra);
}
