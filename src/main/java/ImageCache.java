/*
 * Gives out sprite-sheet images for game file names through one singleton that is created on first
 * use. A name prefix or exact name, plus an index, picks one image, which goes in slot 0 of a new
 * three-slot array; slots 1 and 2 stay null. The zombie, plant and emote sheets are loaded once
 * into static fields and shared. The arrow and selection-edge sheets are loaded again on every
 * request.
 */
import javax.microedition.lcdui.Image;

/** Caches sprite sheets by resource prefix so shared art is loaded only once. */
public final class ImageCache {
    private static ImageCache instance;
    private ImageCache() {

    }

    /**
	* Loads a sprite sheet from a resource path.
	*/
    private static Image loadImage(String path) {
        // Stays null if loading throws, so callers get null for a missing or unreadable resource
        // instead of an exception.
        Image result = null;
        try {
			result = Image.createImage(path);
        } catch (Exception ex) {
			System.out.println("Error loading Image " + path);
        }
        return result;
    }

    public static ImageCache getInstance() {
        if (instance == null)
            instance = new ImageCache();
        return instance;
    }

    /**
	* Loads the sprite sheet associated with a game file name.
	*/
    public final Image[] getImages(String fileName, int index) {
		final Image[] images = new Image[3];

		// Names starting with /zb use the zombie sheet for index 0 and the emote sheet for index
		// 1. Any other index leaves slot 0 null, but both sheets are still loaded.
		if(fileName.startsWith("/zb"))
        {
			Debug.checkLogged(index <= 1, "have more than 2 image in "+fileName, true);
			if(zombieImage == null)
				zombieImage = loadImage("/zombies.png");
            if(emoteImage == null)
                emoteImage = loadImage("/biaoqing.png");
			if(index == 0)
				images[0] = zombieImage;
            else if(index == 1)
                images[0] = emoteImage;
        }
        // Names starting with /pl load the plant, grey plant and emote sheets on their first
        // request, whatever the index. Index 0, 1 or 2 then picks one of them.
        if(fileName.startsWith("/pl"))
        {
			Debug.checkLogged(index <= 2, "have more than 2 image in "+fileName, true);
			if(plantImage == null)
				plantImage = loadImage("/plants.png");
			if(plantGreyImage == null)
				plantGreyImage = loadImage("/plants-grey.png");
            if(emoteImage == null)
                emoteImage = loadImage("/biaoqing.png");
			if(index == 0)
				images[0] = plantImage;
			else if(index == 1)
				images[0] = plantGreyImage;
            else if(index == 2)
                images[0] = emoteImage;
        }
		if (fileName.equals("/arrowhead")) {
			images[0] = loadImage("/arrow.png");
		}
		// These attack effects reuse emoteImage without loading it. They get null unless an
		// earlier /zb, /pl or /effect request has already loaded it.
		if (fileName.equals("/09attackeffect")) {
			images[0] = emoteImage;
		}
		if (fileName.equals("/02attackeffect")) {
			images[0] = emoteImage;
		}
		if (fileName.equals("/11attackeffect")) {
			images[0] = emoteImage;
		}
        // Each /select request loads its edge image again and does not keep it. Indexes 0 to 3
        // therefore return a separate Image object on every call.
        if (fileName.equals("/select")) {
            if(index == 0)
                images[0] = loadImage("/card_edge.png");
            if(index == 1)
                images[0] = loadImage("/card_edge_selected.png");
            if(index == 2)
                images[0] = loadImage("/ground_edge.png");
            if(index == 3)
                images[0] = loadImage("/ground_edge_selected.png");
        }
        if (fileName.equals("/sunplus")) {
            // Uses whatever Game.sunPlusImage holds at the moment of the call.
            if(index == 0)
                images[0] = Game.sunPlusImage;
        }
        if (fileName.equals("/effect")) {
            if(emoteImage == null)
                emoteImage = loadImage("/biaoqing.png");
            if(index == 0)
                images[0] = emoteImage;
        }
        return images;
    }

	public final Image[] getNoImages() {

		return null;
	}

	/**
	 * Shared by all callers and filled lazily by getImages. It stays null until first requested,
	 * or if loading failed.
	 */
	public static Image zombieImage = null;

	public static Image emoteImage = null;

	public static Image plantImage = null;
	public static Image plantGreyImage = null;

	public static Image arrowImage = null;
    public static Image cardEdgeImage = null;
    public static Image groundEdgeImage = null;
}
