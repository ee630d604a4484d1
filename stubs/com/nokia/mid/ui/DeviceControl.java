package com.nokia.mid.ui;

/**
 * Stand-in for the phone's Nokia UI API class of the same name, which no registry serves. There is
 * no vibration motor here, so starting a vibration prints one line saying what the phone would do.
 */
public class DeviceControl {

    public static void startVibra(int level, long duration) {
        System.out.println("DeviceControl: vibration at level " + level + " for " + duration + " ms");
    }

    public static void stopVibra() {
    }
}
