import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public final class ResourceLoader {

    // Loads sprite data from a resource path: header, frame tables, cell
    // tables, images, rectangle tables and link pairs.
    public static SpriteData loadData(String path, boolean loadImages, ImageLoader loader) throws Exception {
        // Validate the image loader
        if (loader == null) {
            throw new IllegalArgumentException("Image Loader cannot be null");
        }

        SpriteData data = new SpriteData(loadImages);
        // The resource is resolved through the String class, so the path is taken from the
        // classpath root.
        DataInputStream in = new DataInputStream(new String().getClass().getResourceAsStream(path));

        try {
            // The leading short and UTF string are read and discarded; they must still be consumed
            // to keep the stream aligned.
            in.readShort();
            in.readUTF();

            // Pairs of shorts.
            int actionCount = in.readByte();
            short limb[] = new short[actionCount*2];
            for(int i = 0; i < actionCount; i++) {
                limb[i*2+0] = in.readShort();
                limb[i*2+1] = in.readShort();
            }

            // Four entries each: short, byte, short, short.
            int poseCount = in.readShort();
            short mesh[] = new short[poseCount * 4];
            for(int i = 0; i < poseCount; i++) {
                mesh[i*4] = in.readShort();
                mesh[i*4+1] = (short) in.readByte();
                mesh[i*4+2] = in.readShort();
                mesh[i*4+3] = in.readShort();
            }

            // Flat cell table, filled group by group below.
            int sectionCount = in.readShort();
            // The section count is the total number of values, four per cell, not the number of
            // cells.
            short section[] = new short[sectionCount];

            int meshCount = in.readShort();
            int off = 0;
            short meshes[] = new short[meshCount << 1];
            for(int i = 0; i < meshCount; i++) {

                // First index of the group in the cell table.
                meshes[i*2] = (short) off;
                short count = in.readShort();
                for(int j = 0; j < count; j++) {

                    // Three shorts and a byte per cell.
                    section[off++] = (short) in.readShort();
                    section[off++] = (short) in.readShort();
                    section[off++] = (short) in.readShort();
                    section[off++] = (short) in.readByte();
                }

                // Last index of the group in the cell table.
                meshes[i*2 + 1] = (short) (off -1);
            }


            // Image references, four shorts each, grouped per image sheet.
            short mediaCount = in.readShort();
            // The sheet count is read as a signed byte.
            int imageCount = in.readByte();
            off = 0;
            // mediaCount is the total reference count across all sheets, and each reference takes
            // four slots.
            short Visual[] = new short[mediaCount<<2];
            short prev = 0;
            short offsets[] = new short[imageCount];
            for(int i = 0; i < imageCount; i++) {
                // Number of references before this sheet.
                offsets[i] = prev;

                short count = in.readShort();
                Image[][] processedImages = new Image[count][];
                for(int j = 0; j < count; j++) {

                    Visual[off++] = (short) in.readShort();
                    Visual[off++] = (short) in.readShort();
                    Visual[off++] = (short) in.readShort();
                    Visual[off++] = (short) in.readShort();

                    // If loadImages is true, load the individual
                    // cropped images.
                    if (loadImages) {
                        processedImages[j] = loader.getImages();
                    }
                }

                prev += count;

                // Otherwise load the sheet for this index.
                if (loadImages) {
                    // The images vector gets one entry per sheet in sheet order, so entry i
                    // matches offsets[i].
                    data.images.addElement(processedImages);
                } else {
                    data.images.addElement(loader.loadImages(path, i));
                }
            }

            // Four shorts and an int per entry.
            int animFrames = in.readShort();
            int[] animaFrame = new int[animFrames*5];
            for(int i = 0; i < animFrames; i++) {
                animaFrame[i*5] = in.readShort();
                animaFrame[i*5 + 1] = in.readShort();
                animaFrame[i*5 + 2] = in.readShort();
                animaFrame[i*5 + 3] = in.readShort();
                animaFrame[i*5 + 4] = in.readInt();
            }

            // Two shorts and an int per entry.
            int props = in.readShort();
            int[] reso = new int[props * 3];
            for(int i = 0; i < props; i++) {
                reso[i*3] = in.readShort();
                reso[i*3 + 1] = in.readShort();
                reso[i*3 + 2] = in.readInt();
            }
            props = in.readShort();
            int[] PropertyRecovering = new int[props * 3];
            for(int i = 0; i < props; i++) {
                PropertyRecovering[i*3] = in.readShort();
                PropertyRecovering[i*3 + 1] = in.readShort();
                PropertyRecovering[i*3 + 2] = in.readInt();
            }

            // Four shorts and an int per entry.
            animFrames = in.readShort();
            int Sprite[] = new int[animFrames * 5];
            for(int i = 0; i < animFrames; i++) {
                Sprite[i*5] = in.readShort();
                Sprite[i*5 + 1] = in.readShort();
                Sprite[i*5 + 2] = in.readShort();
                Sprite[i*5 + 3] = in.readShort();
                Sprite[i*5 + 4] = in.readInt();
            }

            // Pairs of shorts.
            int linkCount = in.readShort();
            short links[] = new short[linkCount << 1];
            for(int i = 0; i < linkCount; i++) {
                links[i*2] = in.readShort();
                links[i*2 + 1] = in.readShort();
            }

            // Assign parsed sprite data values
            data.cellIds = section;
            data.cellGroups = meshes;
            data.imageRefs = Visual;
            data.groups = offsets;
            data.links = links;
            data.frameTable = limb;
            data.frameSpans = mesh;
            data.rectA = animaFrame;
            data.rectB = reso;
            data.rectC = PropertyRecovering;
            data.rectD = Sprite;


        } catch (Exception e) {
            throw e;
        } finally {
            in.close();
        }

        return data;
    }
}
