package com.example.q4ulabs.screenrecordertest.listeners;

/**
 * Receives one captured screen frame, already encoded as PNG bytes.
 */
public interface ProcessImageListener {
    void processImage(byte[] png);
}
