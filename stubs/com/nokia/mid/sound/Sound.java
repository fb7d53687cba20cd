package com.nokia.mid.sound;

// File: Sound.java
// Purpose: Stand-in for the Nokia UI API's Sound, the phone's tone player:
//          it keeps the tune it was given and whether it plays, and how often.
public final class Sound {
    public byte[] data;
    public int type;
    public int loops;
    public boolean playing;

    public Sound(byte[] data, int type) {
        this.data = data;
        this.type = type;
    }

    public final void play(int loops) {
        this.loops = loops;
        this.playing = true;
    }

    public final void stop() {
        this.playing = false;
    }
}
