/**
 * Parallel arrays: each MIDI path in files pairs with the lengths entry at its index.
 */
public interface MusicFiles {
    /* Static fields */
    String[] files = new String[]{"/start.mid", "/battle.mid", "/main.mid", "/win.mid", "/lose.mid", "/comming.mid"};
    int[] lengths = new int[]{1936, 2102, 10873, 241, 316, 172};
}
