/*
 * Plays one of six MIDI tracks through a single shared Player. Each track's bytes are read once
 * from the resource named in MusicTracks and then cached. A request replaces the current track
 * only when its priority is at least the one recorded for that track, and switching tracks closes
 * the old Player and realizes a fresh one. suspend stops a running track and remembers it; resume
 * restarts it with priority 0 and endless looping. Disabling playback stops it and makes play
 * return at once.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class MusicPlayer implements MusicTracks {

    /**
     * Filled by loadTrack on first use and never cleared. The array length comes from
     * musicLengths, so a shorter resource makes readFully throw, and the partly filled bytes stay
     * cached.
     */
    private static byte[][] dataCache = new byte[6][];
    public static Player player = null;
    public static int currentTrack = -1;
    public static int[] trackPriority = new int[6];
    public static boolean enabled;
    public static int pendingTrack = -1;

    public static void setEnabled(boolean flag) {
        enabled = flag;
        if (!enabled) {
            stop();
        }
    }

    private static void loadTrack(int trackIdx) {
        if (trackIdx < 0 || trackIdx >= 6) {
            return;
        }
        if (dataCache[trackIdx] == null) {
            DataInputStream its = new DataInputStream("".getClass().getResourceAsStream(MusicTracks.musicFiles[trackIdx]));
            dataCache[trackIdx] = new byte[MusicTracks.musicLengths[trackIdx]];

            try {
                its.readFully(dataCache[trackIdx]);
            } catch (IOException it) {
                it.printStackTrace();
            } finally {
                try {
                    its.close();
                } catch (IOException it) {
                    it.printStackTrace();
                }
            }
        }
    }

    public static void play(int trackIdx, int priority, int repeatCount) {
        if (trackIdx < 0 || trackIdx >= 6 || !enabled) {
            return;
        }

        try {
            // With track 2 playing at priority 5, play(3, 4, n) is ignored and play(3, 5, n)
            // switches tracks; when nothing is playing, any request is accepted.
            if (currentTrack == -1 || priority >= trackPriority[currentTrack]) {
                trackPriority[trackIdx] = priority;

                // Switch track if needed
                if (currentTrack != trackIdx) {
                    stopTrack(currentTrack);
                    if (player != null) {
                        player.close();
                        player = null;
                    }

                    // Load and realize new track
                    loadTrack(trackIdx);
                    player = Manager.createPlayer(new ByteArrayInputStream(dataCache[trackIdx]), "audio/midi");
                    player.realize();
                }

                // Replaying the running track only updates its priority. A loop count of -1
                // repeats forever.
                if (player.getState() != Player.STARTED) {
                    currentTrack = trackIdx;
                    player.setLoopCount(repeatCount);
                    player.start();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (MediaException e) {
            e.printStackTrace();
        }
    }

    public static void suspend() {
        if (currentTrack != -1) {
            if (player != null && player.getState() == Player.STARTED) {
                pendingTrack = currentTrack;
                stopTrack(currentTrack);
            }
        }
    }

    public static void resume() {
        if (pendingTrack != -1) {
            // stopTrack left currentTrack at -1, so priority 0 is enough to pass the check in
            // play.
            play(pendingTrack, 0, -1);
            pendingTrack = -1;
        }
    }

    private static void stopTrack(int trackIdx) {
        if (trackIdx < 0 || trackIdx >= 6) {
            return;
        }
        try {
            // Stops the player only for the current track, and clears currentTrack unless stop
            // throws.
            if (currentTrack == trackIdx) {
                player.stop();
            }
            currentTrack = -1;
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (MediaException e) {
            e.printStackTrace();
        }
    }

    public static void stop() {
        try {
            if (player != null) {
                player.stop();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (MediaException e) {
            e.printStackTrace();
        }
        // Clearing currentTrack makes the next play build a new Player, even for the same track.
        currentTrack = -1;
    }
}
