/*
 * Maps a sheet name and an index to the Image to use. It loads PNG resources through
 * Image.createImage and keeps shared sheets in static fields so later requests reuse them.
 * getInstance returns one lazily built instance. loadImages returns a three-slot array in which
 * only slot 0 is ever filled, and a name or index with no match leaves it null. Some sheets serve
 * several names: emoteImage answers "/zb" index 1, "/pl" index 2, "/effect" and four attack-effect
 * names.
 */
import javax.microedition.lcdui.Image;

public final class ImageLoader {
    /* Static fields */
    private static ImageLoader instance;
    public static Image zombieImage;
    public static Image emoteImage;
    public static Image plantImage;
    public static Image plantGreyImage;
    public static Image alarmImage;
    public static Image borderImage;
    public static Image borderBlueImage;
    // /win_lose sheets 2, 4 and 5: nothing loads them, so they stay null and SpriteBase skips their clips.
    public static Image resultImage;
    public static Image winImage;
    public static Image loseImage;

    /* Constructors */
    private ImageLoader() {
    }

    /* Static methods */
    public static ImageLoader getInstance() {
        if(ImageLoader.instance == null) {
            ImageLoader.instance = new ImageLoader();
        }

        return ImageLoader.instance;
    }

    /* Instance methods */
    public final Image[] loadImages(String imageName, int type) {
        Image[] images = new Image[3];

        // Prefix match: any name beginning with "/zb" gets the shared sheets, and both are loaded
        // on the first such call whatever the index.
        if(imageName.startsWith("/zb")) {
            // Indexes above 1 are reported through Debug.checkLogged.
            Debug.checkLogged(type <= 1, "have more than 2 image in " + imageName, true);
            if(ImageLoader.zombieImage == null) {
                ImageLoader.zombieImage = loadImage("/zombies.png");
            }

            if(ImageLoader.emoteImage == null) {
                ImageLoader.emoteImage = loadImage("/biaoqing.png");
            }

            if(type == 0) {
                images[0] = ImageLoader.zombieImage;
            } else if(type == 1) {
                images[0] = ImageLoader.emoteImage;
            }
        }

        if(imageName.equals("/win_lose")) {
            if(type == 0) {
                if(ImageLoader.borderImage == null) {
                    // A border image already loaded by CursorRenderer is reused instead of being read again.
                    if(CursorRenderer.dialogNormalImage == null) {
                        ImageLoader.borderImage = loadImage("/index_border.png");
                    } else {
                        ImageLoader.borderImage = CursorRenderer.dialogNormalImage;
                    }
                }

                images[0] = ImageLoader.borderImage;
            }

            if(type == 1) {
                if(ImageLoader.borderBlueImage == null) {
                    if(CursorRenderer.dialogHighlightImage == null) {
                        ImageLoader.borderBlueImage = loadImage("/index_border_blue.png");
                    } else {
                        ImageLoader.borderBlueImage = CursorRenderer.dialogHighlightImage;
                    }
                }

                images[0] = ImageLoader.borderBlueImage;
            }

            if(type == 2) {
                images[0] = ImageLoader.resultImage;
            }

            if(type == 3) {
                // Loaded again on every index 3 request, replacing the cached field each time.
                ImageLoader.alarmImage = loadImage("/alarm.png");
                images[0] = ImageLoader.alarmImage;
            }

            if(type == 4) {
                images[0] = ImageLoader.winImage;
            }

            if(type == 5) {
                images[0] = ImageLoader.loseImage;
            }
        }

        if(imageName.equals("/ball") && type == 0) {
            // Not cached, so each request reads the resource again.
            images[0] = loadImage("/ball.png");
        }

        if(imageName.startsWith("/pl")) {
            Debug.checkLogged(type <= 2, "have more than 2 image in " + imageName, true);
            if(ImageLoader.plantImage == null) {
                ImageLoader.plantImage = loadImage("/plants.png");
            }

            if(ImageLoader.plantGreyImage == null) {
                ImageLoader.plantGreyImage = loadImage("/plants-grey.png");
            }

            if(ImageLoader.emoteImage == null) {
                ImageLoader.emoteImage = loadImage("/biaoqing.png");
            }

            if(type == 0) {
                images[0] = ImageLoader.plantImage;
            } else if(type == 1) {
                images[0] = ImageLoader.plantGreyImage;
            } else if(type == 2) {
                images[0] = ImageLoader.emoteImage;
            }
        }

        if(imageName.equals("/arrowhead")) {
            images[0] = loadImage("/arrow.png");
        }

        // These attack-effect names return emoteImage without loading it. Slot 0 stays null until
        // an earlier "/zb", "/pl" or "/effect" request has loaded that sheet. "/13attackeffect"
        // depends on plantImage in the same way.
        if(imageName.equals("/09attackeffect")) {
            images[0] = ImageLoader.emoteImage;
        }

        if(imageName.equals("/02attackeffect")) {
            images[0] = ImageLoader.emoteImage;
        }

        if(imageName.equals("/04attackeffect")) {
            images[0] = ImageLoader.emoteImage;
        }

        if(imageName.equals("/11attackeffect")) {
            images[0] = ImageLoader.emoteImage;
        }

        if(imageName.equals("/13attackeffect")) {
            images[0] = ImageLoader.plantImage;
        }

        // Each index reads its own edge resource again on every call.
        if(imageName.equals("/select")) {
            if(type == 0) {
                images[0] = loadImage("/card_edge.png");
            }

            if(type == 1) {
                images[0] = loadImage("/card_edge_selected.png");
            }

            if(type == 2) {
                images[0] = loadImage("/ground_edge.png");
            }

            if(type == 3) {
                images[0] = loadImage("/ground_edge_selected.png");
            }
        }

        if(imageName.equals("/sunplus") && type == 0) {
            // Reuses the image CursorRenderer already holds instead of loading one.
            images[0] = CursorRenderer.sunshineImage;
        }

        if(imageName.equals("/effect")) {
            if(ImageLoader.emoteImage == null) {
                ImageLoader.emoteImage = loadImage("/biaoqing.png");
            }

            if(type == 0) {
                images[0] = ImageLoader.emoteImage;
            }
        }

        if(imageName.equals("/main") && type == 0) {
            images[0] = loadImage("/mainani.png");
        }

        return images;
    }

    public final Image[] getImages() {
        return null;
    }

    /* Private/internal static methods */
    private static Image loadImage(String path) {
        Image image = null;

        try {
            image = Image.createImage(path);
        } catch (Exception e) {
            System.out.println("Error loading Image " + path);
        }

        return image;
    }

    /* Static initializer */
    static {
        // Restates the default null values.
        ImageLoader.zombieImage = null;
        ImageLoader.emoteImage = null;
        ImageLoader.plantImage = null;
        ImageLoader.plantGreyImage = null;
        ImageLoader.alarmImage = null;
        ImageLoader.borderImage = null;
        ImageLoader.borderBlueImage = null;
    }
}
