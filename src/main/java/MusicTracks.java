public interface MusicTracks {
	// music resource paths
	static final String[] musicFiles = {
		"/start.mid",
		"/battle.mid",
		"/battle.mid",
		"/win.mid",
		"/lose.mid",
	};
	static final int[] musicLengths = {
		1936, 2102, 10873, 241, 316, 172,
	};
}
