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
            int frameCount = in.readByte();
            short frameTable[] = new short[frameCount*2];
            for(int i = 0; i < frameCount; i++) {
                frameTable[i*2+0] = in.readShort();
                frameTable[i*2+1] = in.readShort();
            }

            // Four entries each: short, byte, short, short.
            int spanCount = in.readShort();
            short frameSpans[] = new short[spanCount * 4];
            for(int i = 0; i < spanCount; i++) {
                frameSpans[i*4] = in.readShort();
                frameSpans[i*4+1] = in.readByte();
                frameSpans[i*4+2] = in.readShort();
                frameSpans[i*4+3] = in.readShort();
            }

            // Flat cell table, filled group by group below.
            int cellCount = in.readShort();
            // The cell count is the total number of values, four per cell, not the number of
            // cells.
            short cellIds[] = new short[cellCount];

            int groupCount = in.readShort();
            int off = 0;
            short cellGroups[] = new short[groupCount << 1];
            for(int i = 0; i < groupCount; i++) {

                // First index of the group in the cell table.
                cellGroups[i*2] = (short) off;
                short count = in.readShort();
                for(int j = 0; j < count; j++) {

                    // Three shorts and a byte per cell.
                    cellIds[off++] = in.readShort();
                    cellIds[off++] = in.readShort();
                    cellIds[off++] = in.readShort();
                    cellIds[off++] = in.readByte();
                }

                // Last index of the group in the cell table.
                cellGroups[i*2 + 1] = (short) (off -1);
            }


            // Image references, four shorts each, grouped per image sheet.
            short refCount = in.readShort();
            // The sheet count is read as a signed byte.
            int imageCount = in.readByte();
            off = 0;
            // refCount is the total reference count across all sheets, and each reference takes
            // four slots.
            short imageRefs[] = new short[refCount<<2];
            short prev = 0;
            short groups[] = new short[imageCount];
            for(int i = 0; i < imageCount; i++) {
                // Number of references before this sheet.
                groups[i] = prev;

                short count = in.readShort();
                Image[][] processedImages = new Image[count][];
                for(int j = 0; j < count; j++) {

                    imageRefs[off++] = in.readShort();
                    imageRefs[off++] = in.readShort();
                    imageRefs[off++] = in.readShort();
                    imageRefs[off++] = in.readShort();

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
                    // matches groups[i].
                    data.images.addElement(processedImages);
                } else {
                    data.images.addElement(loader.loadImages(path, i));
                }
            }

            // Four shorts and an int per entry.
            int rectCount = in.readShort();
            int[] rectA = new int[rectCount*5];
            for(int i = 0; i < rectCount; i++) {
                rectA[i*5] = in.readShort();
                rectA[i*5 + 1] = in.readShort();
                rectA[i*5 + 2] = in.readShort();
                rectA[i*5 + 3] = in.readShort();
                rectA[i*5 + 4] = in.readInt();
            }

            // Two shorts and an int per entry.
            int pointCount = in.readShort();
            int[] rectB = new int[pointCount * 3];
            for(int i = 0; i < pointCount; i++) {
                rectB[i*3] = in.readShort();
                rectB[i*3 + 1] = in.readShort();
                rectB[i*3 + 2] = in.readInt();
            }
            pointCount = in.readShort();
            int[] rectC = new int[pointCount * 3];
            for(int i = 0; i < pointCount; i++) {
                rectC[i*3] = in.readShort();
                rectC[i*3 + 1] = in.readShort();
                rectC[i*3 + 2] = in.readInt();
            }

            // Four shorts and an int per entry.
            rectCount = in.readShort();
            int rectD[] = new int[rectCount * 5];
            for(int i = 0; i < rectCount; i++) {
                rectD[i*5] = in.readShort();
                rectD[i*5 + 1] = in.readShort();
                rectD[i*5 + 2] = in.readShort();
                rectD[i*5 + 3] = in.readShort();
                rectD[i*5 + 4] = in.readInt();
            }

            // Pairs of shorts.
            int linkCount = in.readShort();
            short links[] = new short[linkCount << 1];
            for(int i = 0; i < linkCount; i++) {
                links[i*2] = in.readShort();
                links[i*2 + 1] = in.readShort();
            }

            // Assign parsed sprite data values
            data.cellIds = cellIds;
            data.cellGroups = cellGroups;
            data.imageRefs = imageRefs;
            data.groups = groups;
            data.links = links;
            data.frameTable = frameTable;
            data.frameSpans = frameSpans;
            data.rectA = rectA;
            data.rectB = rectB;
            data.rectC = rectC;
            data.rectD = rectD;


        } catch (Exception e) {
            throw e;
        } finally {
            in.close();
        }

        return data;
    }
}
