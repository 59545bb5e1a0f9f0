/*
 * Plain container of parallel arrays for tiles, animation frames and sprite placements; the
 * constructor only creates the entries Vector and sets looping.
 */
import java.util.Vector;

public final class LevelData {
    public short[] tileX;
    public short[] tileY;
    public short[] tileW;
    public short[] tileH;
    public int[] frameIds;
    public int[] frameDelays;
    public int[] frameOffsets;
    public int[] frameCounts;
    public short[] sprites;
    public short[] spriteX;
    public short[] spriteY;
    public boolean looping;
    public Vector entries;

    public LevelData(boolean flag) {
        entries = new Vector();
        looping = flag;
    }
}
