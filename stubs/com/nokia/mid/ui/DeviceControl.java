package com.nokia.mid.ui;

/**
 * Stand-in for the phone's Nokia UI API class of the same name, which no registry serves. There is
 * no vibration motor here, so starting a vibration prints one line saying what the phone would do.
 */
public class DeviceControl {

    private DeviceControl() {
    }

    public static void startVibra(int freq, long duration) {
        System.out.println("DeviceControl: vibration at level " + freq + " for " + duration + " ms");
    }

    public static void stopVibra() {
    }
}
