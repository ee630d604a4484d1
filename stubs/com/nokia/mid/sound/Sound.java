package com.nokia.mid.sound;

/**
 * Stand-in for the phone's Nokia UI API class of the same name, which no registry serves. There is
 * no audio here: play prints one line with the loaded tune's length in bytes and the loop count,
 * so a run shows what the phone would play. The tune bytes are kept as they are, never decoded.
 */
public class Sound {

    private byte[] tune;

    public Sound(int freq, long duration) {
    }

    public void init(byte[] data, int type) {
        tune = data;
    }

    public void play(int loop) {
        System.out.println("Sound: playing a tune of " + (tune == null ? 0 : tune.length)
                + " bytes, loops " + loop);
    }

    public void stop() {
    }
}
