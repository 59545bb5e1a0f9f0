/**
 * Holds saved state in two in-memory byte buffers and moves them to and from named records through
 * GameUtil. The options buffer keeps global settings and per-level values at fixed offsets. The
 * slots buffer keeps three 68-byte progress blocks, and most progress accessors index the block
 * chosen by _nSlotBase. Both setSlot and loading options derive _nSlotBase from option byte 1, and
 * load replaces a buffer only when exists is true.
 */
public final class GameSave {
  private static byte[] _bOptions = new byte[107];
  /**
   * Three blocks of 68 bytes, 204 in all, one block per slot.
   */
  private static byte[] _bSlots = new byte[68 * 3];
  /**
   * Byte offset of the active block in _bSlots; slot 2 gives 136.
   */
  public static int _nSlotBase = 0;

  public static void load(int slot, boolean exists) {
    if(slot==0) { // OPTIONS
      if(exists) {
        _bOptions = GameUtil.readRecord("options", 1, _bOptions.length);

        // The base itself is not stored, so it is recomputed from the reloaded slot byte; slot 1
        // yields 68.
        _nSlotBase = _bOptions[1]*68;
      }
    }
    else if(slot==1) { // GAME
      if(exists) _bSlots = GameUtil.readRecord("game", 1, _bSlots.length);
    }
  }
  public static void save(int slot, boolean exists) {
    if(!Debug.isEnabled()) return;
    if(slot==0) { // OPTIONS
      if(exists) GameUtil.writeRecord("options", 1, _bOptions);
    }
    else if(slot==1) { // SLOTS
      if(exists) GameUtil.writeRecord("game", 1, _bSlots);
    }
  }

  // ***********************************
  // OPTIONS
  // ***********************************
  public static void setMusicOn(boolean bActive) {_bOptions[0] = (byte)(bActive?1:0);}
  public static boolean isMusicOn() {if(_bOptions[0]==1) return true; return false;}
  public static void setSlot(int nSlot) {_bOptions[1] = (byte)nSlot; _nSlotBase = nSlot*68;}
  public static int getSlot() {return _bOptions[1];}
  public static boolean isSecondFlagSet() {if(_bOptions[2]==1) return true; return false;}
  public static void setSecondFlag(boolean on) {_bOptions[2] = on?(byte)1:(byte)0;}
  /**
   * Keeps only the highest value: a stored 2 stays 2 when raised to 1.
   */
  public static void raiseLevel(int nLevel, int nValue) {if(_bOptions[3+nLevel]<nValue) _bOptions[3+nLevel] = (byte)nValue;}
  public static byte getLevel(int nLevel) {return _bOptions[3+nLevel];}
  public static boolean isDone() {if(_bOptions[12]==1) return true; return false;}
  public static void markDone() {_bOptions[12] = 1;}
  public static void setRound(int i) {_bOptions[13] = (byte)i;}
  public static byte getRound() {return _bOptions[13];}
  /**
   * Stored low byte first: 300 becomes 44 and 1, and getSun returns 44 + (1<<8) = 300; the high
   * byte is not masked, so values above 32767 read back negative.
   */
  public static void setSun(int i) {_bOptions[14] = (byte)(i&0xff); _bOptions[15] = (byte)(i>>8);}
  public static int getSun() {return (_bOptions[14]&0xff) + (_bOptions[15]<<8);}

  /**
   * Types fill bytes 16 to 60, flags 61 to 105, and the last round byte 106 completes the 107.
   */
  public static void setBoardTypes(byte[] b) {System.arraycopy(b, 0, _bOptions, 16, 45);}
  public static void getBoardTypes(byte[] b) {System.arraycopy(_bOptions, 16, b, 0, 45);}
  public static void setBoardFlags(byte[] b) {System.arraycopy(b, 0, _bOptions, 61, 45);}
  public static void getBoardFlags(byte[] b) {System.arraycopy(_bOptions, 61, b, 0, 45);}
  public static void setLastRound(int i) {_bOptions[106] = (byte)i;}
  public static int getLastRound() {return _bOptions[106];}

  // ***********************************
  // PROGRESS
  // ***********************************
  public static void clearRecord() {for(int i=0; i<68; i++) _bSlots[i + _nSlotBase] = 0;}

  public static void setStarted(int i) {_bSlots[0 + _nSlotBase] = (byte)i;}
  /**
   * Uses the given slot number rather than _nSlotBase, so any block can be read without changing
   * the selection.
   */
  public static int getStarted(int chNo) {return _bSlots[0 + (chNo*68)];}
  public static void setPlaythroughs(int i) {_bSlots[1 + _nSlotBase] = (byte)i;}
  public static int getPlaythroughs() {return _bSlots[1 + _nSlotBase];}
  public static void setLevelReached(int i) {_bSlots[2 + _nSlotBase] = (byte)i;}
  public static int getLevelReached() {return _bSlots[2 + _nSlotBase];}
  public static int getLevelReachedAt(int chNo) {return _bSlots[2 + (chNo*68)];}

  /**
   * The raw copy overwrites all 20 flags; the other path only sets bytes that are 1 and never
   * clears a flag.
   */
  public static void setFlags(byte[] b, boolean bRaw) {if(bRaw) System.arraycopy(b, 0, _bSlots, 4 + _nSlotBase, 20);
                                    else for(int i=0; i<20; i++) if(b[i]==1) _bSlots[4 + _nSlotBase+i] = (byte)1;}
  public static void markFlag(int nFlag) {if(nFlag>=0) _bSlots[4 + _nSlotBase+nFlag] = (byte)1;}
  public static int getFlag(int na) {return _bSlots[4 + _nSlotBase+na];}
  public static void getFlags(byte[] b) {System.arraycopy(_bSlots, 4 + _nSlotBase, b, 0, 20);}

  /**
   * Zombie flags span block bytes 24 to 40, awards start at 41 and stats at 59.
   */
  public static void setZombieFlags(byte[] b, boolean bRaw) {
    if(bRaw) System.arraycopy(b, 0, _bSlots, 24 + _nSlotBase, 17);
    else {
      for(int i=0; i<17; i++) if(b[i]==1) _bSlots[24 + _nSlotBase+i] = (byte)1;
    }
    // Badge 7 also grants badge 8, badge 12 also grants badge 13
    if(b[7]==1) _bSlots[24 + _nSlotBase+8] = (byte)1;
    if(b[12]==1) _bSlots[24 + _nSlotBase+13] = (byte)1;
  }
  public static void getZombieFlags(byte[] b) {System.arraycopy(_bSlots, 24 + _nSlotBase, b, 0, 17);}
  public static void setAwards(int nItem, int nValue) {_bSlots[41 + _nSlotBase+nItem] = (byte)nValue;}
  public static int getAwards(int nItem) {return _bSlots[41 + _nSlotBase+nItem];}
  public static void setStat(int nStat, int nValue) {_bSlots[59 + nStat+_nSlotBase] = (byte)nValue;}
  public static int getStat(int nStat) {return _bSlots[59 + nStat+_nSlotBase];}
}
