/*
 * Declares three void callbacks taking no arguments; implementers supply each behavior.
 */
package com.github.rtoshiro.view.video;

public interface VideoMediaControls {
    void prevVideoFile();

    void nextVideoFile();

    void editVideoFile();
}
