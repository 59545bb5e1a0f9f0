/**
 * Lists the MIDI music resource paths, with one length value for each track at the same index.
 */
public interface MusicTracks {
	// music resource paths
	static final String[] musicFiles = {
		"/start.mid",
		"/battle.mid",
		"/main.mid",
		"/win.mid",
		"/lose.mid",
		"/comming.mid",
	};
	static final int[] musicLengths = {
		1936, 2102, 10873, 241, 316, 172,
	};
}
