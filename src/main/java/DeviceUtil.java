/*
 * Static helpers shared by the game: resource loading, frame timing, a pseudo-random generator,
 * and control of sound, music, vibration and the backlight. startTimer and sleepRemaining share
 * one start time to pace a frame. The sound and vibration flags gate each play and vibrate call,
 * and each setter stops output when switching it off.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class DeviceUtil {
  private static long startTime;
  /**
   * Seeded from the clock, so each run produces a different sequence.
   */
  private static int seed = (int) System.currentTimeMillis();

  private static boolean soundEnabled = true;
  private static boolean vibrationEnabled = true;

  private static Player midiPlayer = null;
  private static Sound sfxSound = null;

  public static final DataInputStream openResource(String name) {
    return new DataInputStream(AppLink.midlet.getClass().getResourceAsStream("/" + name));
  }

  public static final void startTimer() {
    startTime = System.currentTimeMillis();
  }

  public static final int elapsedMillis() {
    return (int) (System.currentTimeMillis() - startTime);
  }

  /**
   * Sleeps whatever is left of targetMillis since startTimer. An overrun frame gives a
   * non-positive value, which sleepMillis skips.
   */
  public static final void sleepRemaining(int targetMillis) {
    sleepMillis(targetMillis - elapsedMillis());
  }

  public static final void sleepMillis(long millis) {
    if (millis > 0L) {
      try {
        Thread.sleep(millis);
      } catch (Exception e) {
      }
    }
  }

  public static final int nextRandom() {
    // Linear congruential step. Int overflow can make the product negative and % keeps the sign,
    // so results may be negative.
    seed = (seed * 214014 + 2531011) % 701239857;
    return seed;
  }

  public static final int randomInRange(int min, int max) {
    int i;
    // Folds a negative remainder back by subtracting it; e.g. min 1, max 6 and remainder -4 give 1
    // - (-4) = 5, so results stay within min..max.
    return (i = nextRandom() % (max - min + 1)) < 0 ? min - i : min + i;
  }

  public static final void setSoundEnabled(boolean enabled) {
    if (!enabled) {
      stopMusic();
    }
    soundEnabled = enabled;
  }

  public static final boolean isSoundEnabled() {
    return soundEnabled;
  }

  public static final void setVibrationEnabled(boolean enabled) {
    if (!enabled) {
      // vibrate only acts while the flag is set, so the stop call must run before vibrationEnabled
      // is cleared.
      vibrate(0);
    }
    vibrationEnabled = enabled;
  }

  public static final boolean isVibrationEnabled() {
    return vibrationEnabled;
  }

  public static final void setBacklight(boolean on) {
    DeviceControl.setLights(0, on ? 100 : 0);
  }

  public static final boolean supportsMidi() {
    String[] types = Manager.getSupportedContentTypes(null);
    for (int i = 0; i < types.length; i++) {
      if (types[i].equals("audio/mid") || types[i].equals("audio/midi")
          || types[i].equals("audio/x-mid")
          || types[i].equals("audio/x-midi"))
        return true;
    }
    return false;
  }

  public static final void playSound(String baseName, boolean loop) {
    if (soundEnabled) {
      stopMusic();
      try {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        DataInputStream is = openResource(baseName + ".ott");
        int b;
        while ((b = is.read()) != -1) {
          baos.write(b);
        }
        is.close();
        // An empty resource plays nothing and leaves sfxSound as it was.
        if (baos.size() > 0) {
          sfxSound = new Sound(baos.toByteArray(), 1);
          sfxSound.play(loop ? 64 : 1);
        }
      } catch (Exception e) {
      }
    }
  }

  public static final void stopSound() {
    if (sfxSound != null) {
      try {
        sfxSound.stop();
        sfxSound = null;
      } catch (Exception e) {
      }
    }
  }

  public static final void playMusic(String baseName, boolean loop) {
    if (soundEnabled) {
      stopMusic();

      if (!supportsMidi()) {
        // Without MIDI support, the .ott tone data is played instead.
        playSound(baseName, loop);
      }
      try {
        midiPlayer = Manager.createPlayer(openResource(baseName + ".mid"), "audio/midi");
        if (loop)
          midiPlayer.setLoopCount(-1);
        midiPlayer.start();
      } catch (Exception e) {
      }
    }
  }

  public static final void stopMusic() {
    // Tone sounds are stopped here only when MIDI is unsupported, which is the case where
    // playMusic uses them.
    if (!supportsMidi()) stopSound();
    if (midiPlayer != null) {
      try {
        midiPlayer.stop();
        midiPlayer.deallocate();
        midiPlayer.close();
        midiPlayer = null;
      } catch (Exception e) {
      }
    }
  }

  public static final void vibrate(int millis) {
    if (vibrationEnabled) {
      try {
        if (millis > 0)
          DeviceControl.startVibra(75, millis);
        else
          DeviceControl.stopVibra();
      } catch (Exception e) {
      }
    }
  }
}
