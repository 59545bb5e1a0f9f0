/*
 * Holds the tables ResourceLoader.loadData parses from a sprite resource, and one images entry per
 * image sheet.
 */
import java.util.Vector;

// Tables and images filled in by ResourceLoader.
public final class SpriteData {
	public short frameTable[];
	public short frameSpans[];
	public short cellIds[];
	public short imageRefs[];
	public int rectA[];
	public int rectB[];
	public int rectC[];
	public int rectD[];
	public short links[];
	public short groups[];
    public short cellGroups[];
	public boolean loadImages;
	/**
	 * Holds, per sheet, an Image[][] of cropped images when loadImages is true, otherwise what
	 * loader.loadImages returned.
	 */
	public Vector images;

    // Construct new SpriteData
    public SpriteData(boolean loadImages) {
		images = new Vector();
        this.loadImages = loadImages;
    }

}
