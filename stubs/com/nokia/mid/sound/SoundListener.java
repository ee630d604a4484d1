package com.nokia.mid.sound;

/**
 * Stand-in for the phone's Nokia UI API interface of the same name, which no registry serves.
 */
public interface SoundListener {

    void soundStateChanged(Sound sound, int event);
}
