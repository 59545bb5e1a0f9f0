/**
 * Keeps game settings and per-slot progress in two static byte buffers, which are read from and
 * written to the records "options" and "game" through Main. Each getter and setter works on a
 * fixed byte offset, and the slot accessors add slotOffset, which is the current slot times 68.
 * slotOffset is set by setCurrentSlot and by loading the options record. So the options must be
 * loaded, or a slot chosen, before slot data is used.
 */
public final class SaveData {
  /**
   * Byte layout: 0 music, 1 current slot, 2 vibration, records from 3 up to 11, 12 tutorial, 13
   * language, 14-15 counter, 16-60 profile, 106 version.
   */
  private static byte[] settings = new byte[107];
  // Two save slots of 68 bytes each
  private static byte[] slotData = new byte[204];
  public static int slotOffset = 0;

  /**
   * Acts only when flush is true. Index 0 reloads settings and recomputes slotOffset from the
   * stored slot byte, index 1 reloads slot data, and any other index does nothing.
   */
  public static void load(int slotIndex, boolean flush) {
    if (slotIndex == 0) {
      if (flush) {
        settings = Main.readRecord("options", 1, settings.length);
        slotOffset = settings[1] * 68;
      }
    } else if (slotIndex == 1) {
      if (flush) {
        slotData = Main.readRecord("game", 1, slotData.length);
      }
    }
  }

  public static void save(int slotIndex, boolean flush) {
    // Nothing is written unless Debug.isEnabled() returns true, so any changes then exist only in
    // memory.
    if (!Debug.isEnabled()) {
      return;
    }
    if (slotIndex == 0) {
      if (flush) {
        Main.writeRecord("options", 1, settings);
      }
    } else if (slotIndex == 1) {
      if (flush) {
        Main.writeRecord("game", 1, slotData);
      }
    }
  }

  public static void setMusicEnabled(boolean enabled) {
    settings[0] = (byte) (enabled ? 1 : 0);
  }

  public static boolean isMusicEnabled() {
    if (settings[0] == 1) {
      return true;
    }
    return false;
  }

  public static void setCurrentSlot(int slot) {
    settings[1] = (byte) slot;
    slotOffset = slot * 68;
  }

  public static int getCurrentSlot() {
    byte b;
    b = settings[1];
    return b;
  }

  public static boolean isVibrationEnabled() {
    if (settings[2] == 1) {
      return true;
    }
    return false;
  }

  public static void setVibrationEnabled(boolean enabled) {
    settings[2] = enabled ? (byte) 1 : (byte) 0;
  }

  // Keeps only the highest value
  public static void setRecord(int index, int value) {
    if (settings[3 + index] < value) {
      settings[3 + index] = (byte) value;
    }
  }

  public static byte getRecord(int index) {
    return settings[3 + index];
  }

  public static boolean isTutorialDone() {
    if (settings[12] == 1) {
      return true;
    }
    return false;
  }

  public static void setTutorialDone() {
    settings[12] = (byte) 1;
  }

  public static void setLanguage(int lang) {
    settings[13] = (byte) lang;
  }

  public static byte getLanguage() {
    return settings[13];
  }

  // Stored as two bytes, low byte first
  public static void setCounter(int value) {
    settings[14] = (byte) (value & 0xFF);
    settings[15] = (byte) (value >> 8);
  }

  public static int getCounter() {
    // The low byte is masked but the high byte keeps its sign: 300 reads back as 44 + 256, while
    // 40000 reads back as 64 - 25600 = -25536.
    return (settings[14] & 0xFF) + ((settings[15]) << 8);
  }

  public static void setProfileData(byte[] src) {
    System.arraycopy(src, 0, settings, 16, 45);
  }

  public static void getProfileData(byte[] dest) {
    System.arraycopy(settings, 16, dest, 0, 45);
  }

  public static void setVersion(int ver) {
    settings[106] = (byte) ver;
  }

  public static int getVersion() {
    return settings[106];
  }

  /**
   * Zeroes only the 68 bytes of the current slot and leaves the other slots untouched.
   */
  public static void clearSlot() {
    for (int i = 0; i < 68; i++) {
      slotData[i + slotOffset] = 0;
    }
  }

  /**
   * Slot layout: 0 level, 1 stars, 2 lives, 4-23 flags, 24-40 bonuses, 41-58 items, 59-67 unlocks.
   */
  public static void setSlotLevel(int level) {
    slotData[0 + slotOffset] = (byte) level;
  }

  /**
   * Reads by an explicit slot number instead of slotOffset, so other slots can be read without
   * switching; slot 2 reads byte 136.
   */
  public static int getSlotLevelAt(int slot) {
    return slotData[0 + slot * 68];
  }

  public static void setSlotStars(int stars) {
    slotData[1 + slotOffset] = (byte) stars;
  }

  public static int getSlotStars() {
    return slotData[1 + slotOffset];
  }

  public static void setSlotLives(int lives) {
    slotData[2 + slotOffset] = (byte) lives;
  }

  public static int getSlotLives() {
    return slotData[2 + slotOffset];
  }

  public static int getSlotLivesAt(int slot) {
    return slotData[2 + slot * 68];
  }

  // replace copies all flags; otherwise only sets flags that are 1 in the source
  public static void setSlotFlags(byte[] flags, boolean replace) {
    if (replace) {
      System.arraycopy(flags, 0, slotData, 4 + slotOffset, 20);
    } else {
      for (int i = 0; i < 20; i++) {
        if (flags[i] == 1) {
          slotData[4 + slotOffset + i] = (byte) 1;
        }
      }
    }
  }

  public static void markSlotFlag(int index) {
    // A negative index is ignored instead of writing before the flag block.
    if (index >= 0) {
      slotData[4 + slotOffset + index] = (byte) 1;
    }
  }

  public static int getSlotFlag(int index) {
    return slotData[4 + slotOffset + index];
  }

  public static void getSlotFlags(byte[] dest) {
    System.arraycopy(slotData, 4 + slotOffset, dest, 0, 20);
  }

  public static void setSlotBonuses(byte[] bonuses, boolean replace) {
    if (replace) {
      System.arraycopy(bonuses, 0, slotData, 24 + slotOffset, 17);
    } else {
      for (int i = 0; i < 17; i++) {
        if (bonuses[i] == 1) {
          slotData[24 + slotOffset + i] = (byte) 1;
        }
      }
    }
    // In either mode, a set source bonus 12 also sets bonus 13 in the slot, and this method never
    // clears it.
    if (bonuses[12] == 1) {
      slotData[24 + slotOffset + 13] = (byte) 1;
    }
  }

  public static void getSlotBonuses(byte[] dest) {
    System.arraycopy(slotData, 24 + slotOffset, dest, 0, 17);
  }

  public static void setSlotItem(int index, int value) {
    slotData[41 + slotOffset + index] = (byte) value;
  }

  public static int getSlotItem(int index) {
    return slotData[41 + slotOffset + index];
  }

  public static void setSlotUnlock(int index, int value) {
    slotData[59 + index + slotOffset] = (byte) value;
  }

  public static int getSlotUnlock(int index) {
    return slotData[59 + index + slotOffset];
  }
}
