package com.nokia.mid.ui;

// File: DeviceControl.java
// Purpose: Stand-in for the Nokia UI API's DeviceControl, the phone's lights and vibrator:
//          it keeps the state asked for, as the device would be left.
public final class DeviceControl {
    // Brightness of each light (0 is the display backlight), 0 to 100.
    public static int[] lights = new int[2];
    // Frequency of the running vibration, 0 when still, and when it stops.
    public static int vibraFrequency;
    public static long vibraUntil;

    public static final void setLights(int light, int level) {
        lights[light] = level;
    }

    public static final void startVibra(int frequency, long duration) {
        vibraFrequency = frequency;
        vibraUntil = System.currentTimeMillis() + duration;
    }

    public static final void stopVibra() {
        vibraFrequency = 0;
        vibraUntil = 0;
    }
}
