/*
 * Turns a block tape, a pixmap in which colored pixels mark monster blocks, into master and spawn
 * block properties, and moves those properties to and from XML. Importer.importPixmap scans the
 * tape down each column, reading a color legend, then each block's flags and monster pixels, and
 * hands the props to the MonsterBlocks constructor, which sorts them into a master list and a
 * spawn list. Exporter writes those lists as XML through each prop's toXml, and Importer.importXml
 * rebuilds them from that XML. Converter chains the pixmap import and the XML export. Props keep
 * their MonsterArray and level arrays by reference, and one tape block can give several props that
 * share them.
 */
package valvarel.game.engine.utils;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.XmlReader;
import com.badlogic.gdx.utils.XmlWriter;

import galmetia.Log;
import valvarel.Config.Game.Counts;

import java.io.StringWriter;

/**
 *
 * Holds the properties of the monster blocks of a block tape. The blocks are
 * either "spawn blocks" or "master blocks".
 *
 */
public final class MonsterBlocks
{
    /**
     * Written as the version attribute of the generatableBlocks root by Exporter.exportXml;
     * importXml never reads it back, so the value has no effect on importing.
     */
    public static final int VERSION = 1;

    /**
     * Type values of a monster block.
     *
     */
    public static abstract class BlockType
    {
        /**
         * These are the values stored in a block element's type attribute. importXml treats a
         * block without a type attribute as MASTER, and a type matching neither constant leaves
         * that block's slot null.
         */
        public static final int SPAWN = 0;
        public static final int MASTER = 1;

        /**
         * The private constructor, together with abstract, keeps the class a holder of constants
         * that nothing outside MonsterBlocks can instantiate or extend.
         */
        private BlockType()
        {

        }
    }

    /**
     * Some of the possible source type values of a spawn block.
     *
     */
    public static abstract class SpawnSourceType
    {
        /**
         * Stored as a spawn prop's sourceType and written to XML as the sourceType attribute.
         * importPixmap assigns only HENCHMEN, MASTER, GENERAL and BOSS; importXml passes through
         * whatever integer the file holds.
         */
        public static final int HENCHMEN = 0;
        public static final int MASTER = 1;
        public static final int GENERAL = 2;
        /**
         * importPixmap never assigns this value: the giant source pixel sets both the general and
         * the master flag instead, which yields a GENERAL and a MASTER spawn prop. Only importXml
         * can produce it, when the file holds it.
         */
        public static final int GIANT = 3;
        public static final int BOSS = 4;

        private SpawnSourceType()
        {

        }
    }

    /**
     * Base for the spawn and master block properties.
     *
     */
    public static abstract class MonsterBlockProp
    {
        /**
         * Monster layout of the block. importPixmap hands the same MonsterArray to every spawn
         * prop it builds from one tape block, so those props share one layout object.
         */
        private final MonsterArray monsterArray;
        /**
         * Not final because importPixmap replaces it, through setParticipationLevels, for master
         * blocks whose tape column marked no level. Level numbers are 1-based, and the same array
         * object can be shared by several props.
         */
        private int[] participationLevels;
        /**
         * Ordinals into the monster position array, counted in the order the monsters were found,
         * naming the monsters that should be large. Null means the block has no hints at all.
         */
        private final int[] giantHintIndexes;
        /**
         * Cached extremes of participationLevels; they stay current only because every assignment
         * of the level array goes through setParticipationLevels.
         */
        private int minParticipationLevel;
        private int maxParticipationLevel;

        public MonsterBlockProp(MonsterArray monsterArray, int[] participationLevels)
        {
            // Shorthand for a prop without giant hints; the hint array stays null, so
            // hasLargeMonsterHints returns false.
            this(monsterArray, participationLevels, null);
        }

        /**
         * Both arrays are stored as given, not copied. Min and max are computed by
         * setParticipationLevels, here and whenever the levels are set; an empty participation
         * array leaves min at Integer.MAX_VALUE and max at Integer.MIN_VALUE.
         */
        public MonsterBlockProp(MonsterArray monsterArray, int[] participationLevels, int[] giantHintIndexes)
        {
            this.monsterArray = monsterArray;
            this.giantHintIndexes = giantHintIndexes;
            setParticipationLevels(participationLevels);
        }

        /**
         * Tests for null only. importPixmap stores null when a block has no giant pixels, so its
         * props report hints only when at least one exists, but importXml builds an empty array
         * from a giant-hints element with no children, and that still reports true.
         */
        public boolean hasLargeMonsterHints()
        {
            return giantHintIndexes != null;
        }

        /**
         * Linear search of the hint array for a monster ordinal. With hints {0, 3}, index 3
         * returns true and index 1 returns false. Precondition: hasLargeMonsterHints() is true,
         * since the loop dereferences the array.
         */
        public boolean monsterShouldBeGiant(int index)
        {
            boolean found = false;

            for(int i : giantHintIndexes)
            {
                if(index == i)
                {
                    found = true;
                    break;
                }
            }

            return found;
        }

        /**
         * Same precondition as monsterShouldBeGiant: the hint array must be non-null.
         */
        public int getGiantHintCount()
        {
            return giantHintIndexes.length;
        }

        /**
         * Returns the monster ordinal held in slot index of the hint array; index must lie in 0 to
         * getGiantHintCount() - 1.
         */
        public int getGiantHintIndex(int index)
        {
            return giantHintIndexes[index];
        }

        public MonsterArray getMonsterArray()
        {
            return monsterArray;
        }

        /**
         * Private, yet reachable from Importer because both are nested in MonsterBlocks. The
         * cached min and max levels are recomputed from the new levels.
         */
        private void setParticipationLevels(int[] participationLevels)
        {
            // The array is kept by reference, so later writes into it by the caller change this
            // prop's levels without refreshing the cached min and max.
            this.participationLevels = participationLevels;
            // Sentinels that the first element replaces; with levels {4, 2, 9} the loop ends with
            // min 2 and max 9.
            minParticipationLevel = Integer.MAX_VALUE;
            maxParticipationLevel = Integer.MIN_VALUE;

            for(int value: participationLevels)
            {
                minParticipationLevel = Math.min(minParticipationLevel, value);
                maxParticipationLevel = Math.max(maxParticipationLevel, value);
            }
        }

        public int[] getParticipationLevels()
        {
            return participationLevels;
        }

        /**
         * Linear scan of the level array; duplicates do no harm and an empty array gives false.
         * With levels {1, 2, 3}, level 3 gives true and level 4 false.
         */
        public boolean participatesInLevel(int levelNumber)
        {
            boolean found = false;

            for(int i: participationLevels)
            {
                if(i == levelNumber)
                {
                    found = true;
                    break;
                }
            }

            return found;
        }

        /**
         * Integer.MAX_VALUE when the prop has no participation levels, since the sentinel is never
         * replaced.
         */
        public int getMinParticipationLevel()
        {
            return minParticipationLevel;
        }

        /**
         * Integer.MIN_VALUE when the prop has no participation levels.
         */
        public int getMaxParticipationLevel()
        {
            return maxParticipationLevel;
        }

        /**
         * Writes the children common to both prop kinds into the block element that the subclass
         * has already opened: participation levels, then giant hints if present, then the monster
         * array. importXml looks each child up by name, so it does not depend on this order. Any
         * exception is printed and swallowed, which can leave the element partly written.
         */
        protected void toXml(XmlWriter writer)
        {
            try
            {
                // The participation element is written even when the level array is empty, so
                // importXml always finds it and reads back an empty array, which marks a master
                // block for size-based levels on a pixmap import but not here.
                writer.element("participation");

                int i = 0;
                int length = participationLevels.length;
                int lvl;

                while(i < length)
                {
                    lvl = participationLevels[i];

                    // One lvl element per level in array order; duplicate levels are written out
                    // as duplicates and read back as such by importXml.
                    writer.element("lvl");
                        writer.attribute("num", lvl);

                    writer.pop();

                    i++;
                }

                writer.pop();

                // Omitted when there is no hint array, which importXml reads back as null, keeping
                // hasLargeMonsterHints false after a round trip.
                if(giantHintIndexes != null)
                {
                    writer.element("giant-hints");

                    i = 0;
                    length = giantHintIndexes.length;
                    int hintIndex;

                    while(i < length)
                    {
                        hintIndex = giantHintIndexes[i];

                        writer.element("hint");
                            writer.attribute("i", hintIndex);
                        writer.pop();

                        i++;
                    }

                    writer.pop();
                }

                // Calls the private MonsterArray.toXml, reachable here because both classes are
                // nested in MonsterBlocks; the array element comes last inside the block.
                monsterArray.toXml(writer);
            }
            catch(Exception ex)
            {
                // The exception is only printed, and the caller carries on writing the rest of the
                // document.
                ex.printStackTrace();
            }
        }
    }

    /**
     * A spawn block: a monster layout with one source monster, tagged with the kind of spawner it
     * belongs to. importPixmap can build up to four of these from one tape block, one per source
     * flag, all sharing the same layout, level and hint arrays.
     */
    public static final class SpawnBlockProp
        extends MonsterBlockProp
    {
        /**
         * Ordinal, within the monster position array, of the source monster marked by the
         * henchmen-source color in the tape; importXml reads it with a default of 0 when the
         * attribute is missing.
         */
        private final int sourceIndex;
        /**
         * One of the SpawnSourceType values, chosen per flag during the pixmap import.
         */
        private final int sourceType;

        public SpawnBlockProp(int sourceIndex,
                              int sourceType,
                              MonsterArray monsterArray,
                              int[] participationLevels)
        {
            // Leaves the hint array null; here the hints come last, as in MonsterBlockProp's
            // constructor.
            this(sourceIndex, sourceType, monsterArray, participationLevels, null);
        }

        public SpawnBlockProp(int sourceIndex,
                              int sourceType,
                              MonsterArray monsterArray,
                              int[] participationLevels,
                              int[] giantHintIndexes)
        {
            super(monsterArray, participationLevels, giantHintIndexes);

            this.sourceIndex = sourceIndex;
            this.sourceType = sourceType;
        }

        public int getSourceIndex()
        {
            return sourceIndex;
        }

        public int getSourceType()
        {
            return sourceType;
        }

        @Override
        protected void toXml(XmlWriter writer)
        {
            try
            {
                // The block element and its attributes come before super.toXml because XML
                // attributes belong to the start tag and must be written before any child element
                // is added.
                writer.element("block");
                    // Type 0 makes importXml build a SpawnBlockProp, reading sourceIndex and
                    // sourceType back from the next two attributes.
                    writer.attribute("type", BlockType.SPAWN);
                    writer.attribute("sourceIndex", sourceIndex);
                    writer.attribute("sourceType", sourceType);
                    super.toXml(writer);
                writer.pop();
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Properties of a master block.
     *
     */
    public static final class MasterBlockProp
        extends MonsterBlockProp
    {
        /**
         * Set when either of the two flag pixels after a master block's type pixel has the
         * random-position color; during import it also selects bounding-box packing of the monster
         * positions.
         */
        private final boolean randomX;
        /**
         * Set when either of the two flag pixels has the flip color.
         */
        private final boolean flippable;

        /**
         * Instantiates a new MasterBlockProp instance without giant hints.
         *
         * @param randomX Whether to randomize the X position of master block with this property.
         * @param flippable Whether this master block can be flipped or not.
         * @param monsterArray The array prop representing the position of monsters in this master block.
         * @param participationLevels An integer array containing the level numbers of levels that spawn this block.
         */
        public MasterBlockProp(boolean randomX, boolean flippable, MonsterArray monsterArray, int[] participationLevels)
        {
            // Note the argument order: in this class the hint array comes before the levels,
            // unlike MonsterBlockProp and SpawnBlockProp, where it comes last.
            this(randomX, flippable, monsterArray, null, participationLevels);
        }

        /**
         * Instantiates a new MasterBlockProp instance with giant-hint indexes.
         *
         * @param randomX Whether to randomize the X position of master block with this property.
         * @param flippable Whether this master block can be flipped or not.
         * @param monsterArray The array property representing the position of monsters in this prop.
         * @param giantHintIndexes Array indexes of monsters that should be large.
         * @param participationLevels An integer array containing the level numbers of levels that spawn this block.
         */
        public MasterBlockProp(boolean randomX,
                               boolean flippable,
                               MonsterArray monsterArray,
                               int[] giantHintIndexes,
                               int[] participationLevels)
        {
            super(monsterArray, participationLevels, giantHintIndexes);

            this.randomX = randomX;
            this.flippable = flippable;
        }

        public boolean getRandomX()
        {
            return randomX;
        }

        public boolean getFlippable()
        {
            return flippable;
        }

        /**
         * Maps a level number linearly onto the prop's own participation range, min to 0 and max
         * to 1. With levels 7 to 12 and levelNumber 9, (9 - 7) / (12 - 7) = 0.4. Levels outside
         * the range give values below 0 or above 1, and when min equals max the divisor is zero,
         * so float division gives NaN or an infinity.
         */
        public float getSizePercent(int levelNumber)
        {
            int minParticipationLevel = getMinParticipationLevel();
            int maxParticipationLevel = getMaxParticipationLevel();

            return ((float)(levelNumber - minParticipationLevel) / (float)(maxParticipationLevel - minParticipationLevel));
        }

        @Override
        protected void toXml(XmlWriter writer)
        {
            try
            {
                // Type 1 makes importXml build a MasterBlockProp; randomX and flippable default to
                // false when the attributes are absent on import.
                writer.element("block");
                    writer.attribute("type", BlockType.MASTER);
                    writer.attribute("randomX", randomX);
                    writer.attribute("flippable", flippable);
                    super.toXml(writer);
                writer.pop();
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Contains the representation of a monster placement in monster blocks.
     *
     */
    public static final class MonsterArray
    {
        /**
         * Kept exactly as passed to the constructor; getX and getY treat width as the row length
         * of the flat position array and height as the row count.
         */
        private final int width, height;
        /**
         * One flat position per monster, in the order the monsters were found; giant-hint ordinals
         * and a spawn prop's sourceIndex index into this array.
         */
        private final int[] monsters;

        /**
         * Stores all three values as given; nothing checks that the positions fall inside width *
         * height.
         */
        public MonsterArray(int width, int height, int[] monsters)
        {
            this.width = width;
            this.height = height;
            this.monsters = monsters;
        }

        /**
         * Returns the width of the array.
         *
         * @return width of the array.
         */
        public int getWidth()
        {
            return width;
        }

        /**
         * Returns the height of the array.
         *
         * @return height of the array.
         */
        public int getHeight()
        {
            return height;
        }

        /**
         *
         * @return read-only array containing the positions of monsters in this block.
         */
        public int[] getMonsterPositions()
        {
            // Returns the stored array itself, so changes made through the result reach this
            // MonsterArray and every prop sharing it.
            return monsters;
        }

        /**
         * Gets the flipped (position % width) index in the block array.
         *
         * @param position position of a monster in this block.
         *
         * @return x value in the block array.
         */
        public int getX(int position)
        {
            /*
                The index of x is flipped.
            */
            return width - (position % width) - 1;
        }

        /**
         * Gets the flipped (position / width) index in the block array.
         *
         * @param position position of a monster in this block.
         *
         * @return y value in the block array.
         */
        public int getY(int position)
        {
            /*
                The index of y is flipped as well.
            */
            return height - (position / width) - 1;
        }

        /**
         * Writes an array element with width and height attributes and one mon child per position,
         * in order, which importXml reads back by child index. Private, yet called from
         * MonsterBlockProp.toXml because both are nested in MonsterBlocks.
         */
        private void toXml(XmlWriter writer)
        {
            try
            {
                writer.element("array");
                    writer.attribute("width", width);
                    writer.attribute("height", height);

                    for(int pos: monsters)
                    {
                        writer.element("mon");
                            writer.attribute("pos", pos);
                        writer.pop();
                    }

                writer.pop();
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Stateless helper that runs Importer.importPixmap and feeds the result to Exporter.exportXml.
     */
    public static final class Converter
    {
        public Converter()
        {

        }

        /**
         * When the import returns null, which happens on every validation failure that
         * importPixmap logs, nothing is written and a RuntimeException is thrown instead.
         */
        public void pixmapToXml(FileHandle pixmapFile, FileHandle xmlFile)
        {
            MonsterBlocks mBlocks = new Importer().importPixmap(pixmapFile);

            if(mBlocks != null)
            {
                new Exporter(mBlocks).exportXml(xmlFile);
            }
            else
            {
                throw new RuntimeException("There was one or more errors while importing monster block tape. CONVERSION UNSUCCESSFUL!");
            }
        }
    }

    /**
     * Writes the contents of one MonsterBlocks as an XML document that Importer.importXml can
     * read.
     */
    public static final class Exporter
    {
        private final MonsterBlocks monsterBlocks;

        public Exporter(MonsterBlocks monsterBlocks)
        {
            // Rejected up front, so exportXml can use the field without checking it.
            if(monsterBlocks == null)
            {
                throw new IllegalArgumentException("monsterBlocks cannot be null.");
            }

            this.monsterBlocks = monsterBlocks;
        }

        /**
         * Master blocks are written before spawn blocks, so after a reload through importXml each
         * list keeps its own order while the mixed tape order is lost. The target file is
         * replaced, not appended to, since append is false.
         */
        public void exportXml(FileHandle file)
        {
            if(file == null)
            {
                throw new IllegalArgumentException("file cannot be null.");
            }

            // A StringWriter buffers the whole document so the file is written in one call after
            // the root element is closed.
            StringWriter strWriter = new StringWriter();
            XmlWriter xmlWriter = new XmlWriter(strWriter);

            try
            {
                xmlWriter.element("generatableBlocks");
                    xmlWriter.attribute("version", VERSION);
                    // The tape's block width, which importXml reads back as the MonsterBlocks
                    // width; for a pixmap import it is the number of pixel rows above the
                    // participation row.
                    xmlWriter.attribute("width", monsterBlocks.width);

                    for(MasterBlockProp propArray: monsterBlocks.masterBlocks)
                    {
                        propArray.toXml(xmlWriter);
                    }

                    for(SpawnBlockProp propArray: monsterBlocks.spawnBlocks)
                    {
                        propArray.toXml(xmlWriter);
                    }

                xmlWriter.pop();
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }

            // Runs even after a caught exception, in which case the file receives only the text
            // written before it.
            file.writeString(strWriter.toString(), false);
        }
    }

    /**
     * Imports monster blocks from a pixmap block tape or from an XML file.
     *
     */
    public static final class Importer
    {
        public Importer()
        {

        }

        /**
         * Reads a block tape. The image is split at the first row whose pixels all share one
         * color, the participation color: rows above it hold the blocks, rows below it hold one
         * row per level. Pixels are addressed as position = x * height + y, so scanning runs down
         * a column and then on to the next. The first 14 positions form the color legend; after it
         * come blocks, each opened by a separator pixel, until the end color. Every validation
         * failure is logged and returns null after disposing the pixmaps made so far.
         */
        public MonsterBlocks importPixmap(FileHandle file)
        {
            // A null file throws, unlike a malformed tape, which makes the method return null.
            if(file == null)
            {
                throw new IllegalArgumentException("file cannot be null.");
            }

            // Local helper for column-major addressing; every method takes the column height
            // explicitly, so the same helpers serve the block pixmap, whose columns are blockWidth
            // high, and the participation pixmap.
            final class Utils
            {
                /**
                 * Scratch objects reused on every call of getParticipationLevels to avoid
                 * allocating per column.
                 */
                private final IntArray tmpIntArray = new IntArray();
                private final Color tmpColor = new Color();

                /**
                 * Returns the 1-based level numbers whose row, in column x of the participation
                 * pixmap, has the participation color, in ascending order. With a participation
                 * pixmap three rows high where rows 0 and 2 match, the result is {1, 3}; with no
                 * match it is an empty array.
                 */
                private int[] getParticipationLevels(Pixmap participationPixmap, Color participationColor, int x)
                {
                    int height = participationPixmap.getHeight();
                    int iterPixelPosition;
                    int [] retVal;

                    for(int i = 0; i < height; i++)
                    {
                        // Column-major position of pixel (x, i), which readColor decodes again
                        // with the same pixmap's height.
                        iterPixelPosition = getPosition(height, x, i);
                        readColor(participationPixmap, iterPixelPosition, tmpColor);

                        if(tmpColor.equals(participationColor))
                        {
                            /*
                                Level numbers are 1-based, so we need to increment.
                            */
                            tmpIntArray.add(i + 1);
                        }
                    }

                    // toArray copies the collected values, so clearing the shared scratch array
                    // afterwards leaves the returned array intact and the scratch array empty for
                    // the next column.
                    retVal = tmpIntArray.toArray();
                    tmpIntArray.clear();

                    return retVal;
                }

                /**
                 * Position of the top pixel of the column after the one holding position. With
                 * height 5, position 7 lies in column 1, so the result is 2 * 5 + 0 = 10.
                 */
                private int nextColumn(int height, int position)
                {
                    return getPosition(height, getX(height, position) + 1, 0);
                }

                /**
                 * getX, getY and getPosition convert between (x, y) and a position counted down
                 * each column: with height 5, position 7 is column 1, row 2, and getPosition(5, 1,
                 * 2) gives 7 again. The height must be non-zero, or the division throws.
                 */
                private int getX(int height, int position)
                {
                    return position / height;
                }

                private int getY(int height, int position)
                {
                    return position % height;
                }

                private int getPosition(int height, int x, int y)
                {
                    return x * height + y;
                }

                /**
                 * Decodes the position with this pixmap's own height, unpacks the RGBA8888 pixel
                 * into host and returns host, so a call can feed an equals test directly.
                 */
                private Color readColor(Pixmap pixmap, int position, Color host)
                {
                    int pixmapHeight = pixmap.getHeight();
                    int x = getX(pixmapHeight, position);
                    int y = getY(pixmapHeight, position);

                    Color.rgba8888ToColor(host, pixmap.getPixel(x, y));

                    return host;
                }
            }

            Utils utils = new Utils();

            Log.trace("Loading pixmpap from file...");
            // -1 marks that no participation row has been found yet; otherwise it becomes the
            // index of that row.
            int blockWidth = -1;
            Pixmap pixmap = new Pixmap(file);
            // Reused for each candidate row's first pixel; once the loop breaks it holds the color
            // of the matching row, which becomes the participation color.
            Color participationColor = new Color();

            Log.trace("Done loading pixmap.");
            Log.trace("Finding participation color...");

            Color tmpColor = new Color();
            // Row count of the full image, before it is split into block and participation parts.
            int rowCount = pixmap.getHeight();

            /*
                The first row filled with a single color holds the participation color.
            */
            for(int row = 0; row < rowCount; row++)
            {
                // Column 0 of the row supplies the reference color that every other column is
                // compared with.
                utils.readColor(pixmap, utils.getPosition(pixmap.getHeight(), 0, row), participationColor);
                boolean foundParticipation = true;

                int columnCount = pixmap.getWidth();
                // Starts at column 1 because column 0 is the reference; an image only one pixel
                // wide therefore matches on row 0.
                for(int column = 1; column < columnCount; column++)
                {
                    utils.readColor(pixmap, utils.getPosition(pixmap.getHeight(), column, row), tmpColor);

                    if(!tmpColor.equals(participationColor))
                    {
                        foundParticipation = false;
                        break;
                    }

                }

                if(foundParticipation)
                {
                    // The row index equals the number of rows above the participation row, which
                    // becomes the column height of the block area. A uniform row 0 gives 0, which
                    // later fails the size check.
                    blockWidth = row;
                    break;
                }
            }

            Log.trace("Validating participation...");
            // Without a uniform row there is no participation color and the import fails in the
            // else branch.
            if(blockWidth != -1)
            {
                Log.trace("Participation valid");

                Pixmap participationPixmap;
                Pixmap originalPixmap;

                {
                    // Holds the rows below the participation row, one per level: a 20-row image
                    // whose participation row is at index 5 leaves 20 - 1 - 5 = 14 rows, levels 1
                    // to 14. The participation row itself is copied into neither pixmap.
                    participationPixmap = new Pixmap(pixmap.getWidth(), pixmap.getHeight() - 1 - blockWidth, Pixmap.Format.RGBA8888);
                    // Copies from source row blockWidth + 1 downwards into the top of the new
                    // pixmap, so its row 0 stands for level 1.
                    participationPixmap.drawPixmap(pixmap,
                                                   0,
                                                   0,
                                                   0,
                                                   blockWidth + 1,
                                                   participationPixmap.getWidth(),
                                                   participationPixmap.getHeight());
                    originalPixmap = pixmap;
                    // From here on pixmap holds only the block rows above the participation row,
                    // so its height equals blockWidth, the column height every later position
                    // uses; the original image is disposed once both parts are copied.
                    pixmap = new Pixmap(originalPixmap.getWidth(), blockWidth, Pixmap.Format.RGBA8888);
                    pixmap.drawPixmap(originalPixmap, 0, 0, 0, 0, pixmap.getWidth(), pixmap.getHeight());
                    originalPixmap.dispose();
                }

                int iterPixelPosition;
                int i, count;

                // The order of these names is the legend order: name i describes the color at tape
                // position i, except the last, which stands for the participation color found
                // above. The names also label validation messages.
                Array<String> colorNames = new Array<String>();

                colorNames.add("Background Color");
                colorNames.add("Separator Color");
                colorNames.add("Spawn Color");
                colorNames.add("Spawn Source Henchmen Color");
                colorNames.add("Spawn Source Master Color");
                colorNames.add("Spawn Source General Color");
                colorNames.add("Spawn Source Giant");
                colorNames.add("Spawn Source Boss");
                colorNames.add("Static Color");
                colorNames.add("Random Position Color");
                colorNames.add("Minimum Size Color");
                colorNames.add("Giant Hint Color");
                colorNames.add("End Color");
                colorNames.add("Flip Color");
                colorNames.add("Participation Color");

                Log.trace("Validating pixmap...");
                // The block area must hold at least 15 pixels: with blockWidth 3 and an image 4
                // pixels wide there are 12, so the import fails here.
                if((pixmap.getWidth() * pixmap.getHeight()) < colorNames.size)
                {
                    Log.trace("VALIDATION FAILED: given pixmap is too small!");
                    pixmap.dispose();
                    participationPixmap.dispose();
                    return null;
                }
                else
                {
                    Log.trace("Pixmap is valid.");
                    // Legend positions start at the top-left pixel and run down the first column,
                    // then on to the next.
                    iterPixelPosition = 0;

                    Log.trace("Fetching color meanings...");

                    /*
                        Firstly, we get the color meanings.
                    */
                    {
                        Array<Color> colorMeanings = new Array<Color>();

                        i = 0;
                        // Reads colorNames.size - 1 = 14 legend pixels at positions 0 to 13,
                        // leaving iterPixelPosition at 14; the participation color is then
                        // appended as the fifteenth meaning instead of being read from the legend.
                        count = colorNames.size - 1;
                        while(i < count)
                        {
                            // A fresh Color per entry, since each meaning is kept and compared
                            // later.
                            colorMeanings.add(utils.readColor(pixmap, iterPixelPosition++, new Color()));
                            i++;
                        }

                        colorMeanings.add(participationColor);

                        /*
                            Fetch color meaning values
                        */
                        Color backgroundColor = colorMeanings.get(0);
                        // Indices follow the colorNames order, so adding or reordering a legend
                        // entry means changing both lists together.
                        Color separatorColor = colorMeanings.get(1);
                        Color spawnColor = colorMeanings.get(2);
                        Color spawnSourceHenchmenColor = colorMeanings.get(3);
                        Color spawnSourceMasterColor = colorMeanings.get(4);
                        Color spawnSourceGeneralColor = colorMeanings.get(5);
                        Color spawnSourceGiantColor = colorMeanings.get(6);
                        Color spawnSourceBossColor = colorMeanings.get(7);
                        Color masterMonsterColor = colorMeanings.get(8);
                        Color randomXColor = colorMeanings.get(9);
                        Color giantColor = colorMeanings.get(11);
                        Color endColor = colorMeanings.get(12);
                        Color flipColor = colorMeanings.get(13);

                        Log.trace("Done fetching color meanings.");

                        if(colorMeanings.size != colorNames.size)
                        {
                            new RuntimeException("BUG: colorMeanings array size is not equal to colorNames array size. Possibly a change in color meanings...");
                        }

                        Log.trace("Validating color meanings...");

                        /*
                            Secondly, we validate color meanings.
                        */
                        boolean colorMeaningValidationFailed = false;

                        // Compares every pair of the 15 meanings, 105 comparisons, without
                        // stopping at the first clash so that each duplicate pair is logged; any
                        // clash makes the tape invalid, since one color cannot carry two meanings.
                        i = 0;
                        count = colorMeanings.size - 1;
                        for(; i < count; i++)
                        {
                            int j = i + 1;
                            int jCount = colorMeanings.size;

                            while(j < jCount)
                            {
                                Color iColor = colorMeanings.get(i);
                                Color jColor = colorMeanings.get(j);

                                if(iColor.equals(jColor))
                                {
                                    Log.trace("VALIDATION FAILED: found matching color meaning - " +
                                                colorNames.get(i) +
                                                "is the same as" +
                                                colorNames.get(j));

                                    colorMeaningValidationFailed = true;
                                }

                                j++;
                            }
                        }

                        // Only a legend of 15 distinct colors lets the scan below tell every pixel
                        // kind apart.
                        if(!colorMeaningValidationFailed)
                        {
                            Log.trace("Color meanings are valid.");

                            /*
                                Iterate pixmap values and build the block properties
                            */
                            {
                                // Scanning resumes at the top of the column after the one holding
                                // the last legend pixel, position 13. With blockWidth 5, position
                                // 13 is in column 2, so it resumes at 15. Columns are then skipped
                                // while their top pixel is background; only the top pixel is
                                // checked.
                                iterPixelPosition = utils.nextColumn(blockWidth, iterPixelPosition - 1);
                                while(utils.readColor(pixmap, iterPixelPosition, tmpColor).equals(backgroundColor))
                                {
                                    iterPixelPosition = utils.nextColumn(blockWidth, iterPixelPosition);
                                }

                                int blockIterationStartPosition;
                                int monsterCount;

                                // Collects props in tape order; one tape block yields up to four
                                // spawn props or exactly one master prop.
                                Array<MonsterBlockProp> monsterBlocks = new Array<MonsterBlockProp>();
                                int sourceIndex;
                                boolean iteratePixmap;

                                /*
                                    Iterate pixmap
                                */
                                {
                                    iteratePixmap = true;

                                    // Numbers spawn blocks for log messages; it is incremented
                                    // before the block body is read, so the first spawn block is
                                    // number 1.
                                    int spawnBlocks = 0;
                                    // Per-level tallies for the log printed at the end; level n is
                                    // counted at index n - 1, so every level number must lie
                                    // between 1 and Counts.LEVELS.
                                    int[] masterActivity = new int[Counts.LEVELS];
                                    int[] spawnActivity = new int[Counts.LEVELS];

                                    // Stops at the end color or when the position runs past the
                                    // last pixel of the block area.
                                    while(iteratePixmap && iterPixelPosition < pixmap.getWidth() * pixmap.getHeight())
                                    {
                                        utils.readColor(pixmap, iterPixelPosition, tmpColor);

                                        if(tmpColor.equals(endColor))
                                        {
                                            Log.trace("End indicator found. Done reading pixmap.");
                                            iteratePixmap = false;
                                        }
                                        else
                                        {
                                            // A separator pixel opens a block. Its participation
                                            // levels come from the separator's own column in the
                                            // participation pixmap, so level marks must be placed
                                            // under that column.
                                            if(tmpColor.equals(separatorColor))
                                            {
                                                /*
                                                    We're now on a new block
                                                */
                                                int[] participationLevels = utils.getParticipationLevels(participationPixmap,
                                                                                                         participationColor,
                                                                                                         utils.getX(blockWidth, iterPixelPosition));

                                                // The pixel directly below the separator gives the
                                                // block type, spawn color or master monster color.
                                                // Any other color builds no block; the main loop
                                                // then reads that pixel itself and skips it as
                                                // unknown unless it is a separator or the end color.
                                                iterPixelPosition++;

                                                if(utils.readColor(pixmap, iterPixelPosition, tmpColor).equals(spawnColor))
                                                {
                                                    /*
                                                        Increment level activity
                                                    */
                                                    {
                                                        int iNum;
                                                        i = 0;
                                                        count = participationLevels.length;

                                                        while(i < count)
                                                        {
                                                            iNum = participationLevels[i];
                                                            // Requires every level number to be at most
                                                            // Counts.LEVELS, which limits the participation
                                                            // pixmap to that many rows.
                                                            spawnActivity[iNum - 1]++;

                                                            i++;
                                                        }
                                                    }

                                                    // Counted only once the type pixel confirms a spawn
                                                    // block, before its flags and monsters are read.
                                                    spawnBlocks++;

                                                    /*
                                                        This is a spawn block
                                                    */
                                                    boolean henchmen = false;
                                                    // One flag per spawner kind; several can be set at
                                                    // once, and each set flag yields its own
                                                    // SpawnBlockProp.
                                                    boolean boss = false;
                                                    boolean master = false;
                                                    boolean general = false;

                                                    /*
                                                        Let's iterate source flags
                                                    */
                                                    {
                                                        /*
                                                            Read spawn source indicators
                                                        */

                                                        while(!(utils.readColor(pixmap, ++iterPixelPosition, tmpColor)).equals(backgroundColor))
                                                        {
                                                            // The pre-increment first steps past the type pixel;
                                                            // each following pixel up to the next background
                                                            // pixel names a source kind. With a henchmen pixel,
                                                            // a boss pixel and then background, both those flags
                                                            // are set and scanning stops on the background
                                                            // pixel.
                                                            if(tmpColor.equals(spawnSourceHenchmenColor))
                                                            {
                                                                henchmen = true;
                                                            }
                                                            else if(tmpColor.equals(spawnSourceBossColor))
                                                            {
                                                                boss = true;
                                                            }
                                                            else if(tmpColor.equals(spawnSourceGeneralColor))
                                                            {
                                                                general = true;
                                                            }
                                                            else if(tmpColor.equals(spawnSourceMasterColor))
                                                            {
                                                                master = true;
                                                            }
                                                            else if(tmpColor.equals(spawnSourceGiantColor))
                                                            {
                                                                // The giant source color sets both general and
                                                                // master, so such a block yields a GENERAL and a
                                                                // MASTER spawn prop.
                                                                general = true;
                                                                master = true;
                                                            }
                                                            else
                                                            {
                                                                // An unrecognised flag color is logged and skipped;
                                                                // it does not end the flag run.
                                                                Log.trace("WARNING! Undefined argument found on SPAWN block " + spawnBlocks + " IGNORING!");
                                                            }
                                                        }
                                                    }

                                                    // Jumps from the background pixel that ended the
                                                    // flags to the top of the next column, where the
                                                    // monster layout begins.
                                                    iterPixelPosition = utils.nextColumn(blockWidth, iterPixelPosition);
                                                    // Monster positions are stored relative to this
                                                    // column top, so they decode with blockWidth as
                                                    // column height: x counts columns from the block
                                                    // start and y counts rows from the top.
                                                    blockIterationStartPosition = iterPixelPosition;
                                                    monsterCount = 0;
                                                    // -1 means no source pixel has been seen; the whole
                                                    // import fails if it stays -1.
                                                    sourceIndex = -1;

                                                    IntArray monsterPositions = new IntArray();
                                                    // Ordinals of giant monsters, each recorded as the
                                                    // current monsterCount before that count is
                                                    // incremented.
                                                    IntArray giantHintIndexes = new IntArray();

                                                    /*
                                                        Iterate spawn block
                                                    */
                                                    {
                                                        boolean iterateBlock = true;

                                                        // Each pass skips background pixels, then consumes
                                                        // one spawn, giant or source pixel as the next
                                                        // monster; any other color ends the block without
                                                        // being consumed, so the main loop reads it next,
                                                        // usually the following separator or the end color.
                                                        while(iterateBlock)
                                                        {
                                                            /*
                                                                Skip background pixels
                                                            */
                                                            while(utils.readColor(pixmap, iterPixelPosition, tmpColor).equals(backgroundColor))
                                                            {
                                                                iterPixelPosition++;
                                                            }

                                                            // Spawn and giant pixels both add a monster; a giant
                                                            // pixel also records that monster's ordinal as a
                                                            // giant hint.
                                                            if(tmpColor.equals(spawnColor))
                                                            {
                                                                /*
                                                                    This is a spawnable monster
                                                                */
                                                                monsterPositions.add(iterPixelPosition - blockIterationStartPosition);

                                                                iterPixelPosition++;
                                                                monsterCount++;
                                                            }
                                                            else if(tmpColor.equals(giantColor))
                                                            {
                                                                /*
                                                                    This monster should be large
                                                                */

                                                                giantHintIndexes.add(monsterCount);

                                                                // With the pixels spawn, giant, spawn the hint array
                                                                // becomes {1}, the ordinal of the second monster.
                                                                monsterPositions.add(iterPixelPosition - blockIterationStartPosition);

                                                                iterPixelPosition++;
                                                                monsterCount++;
                                                            }
                                                            else if(tmpColor.equals(spawnSourceHenchmenColor))
                                                            {
                                                                /*
                                                                    This is the source indicator of the block
                                                                */
                                                                if(sourceIndex != -1)
                                                                {
                                                                    Log.trace("WARNING: multiple source indexes found on a spawn block. PREVIOUS WILL BE IGNORED!");
                                                                }

                                                                // The source monster is itself part of the layout;
                                                                // when several source pixels appear, the last one
                                                                // becomes the source and the earlier ones remain
                                                                // plain monsters.
                                                                sourceIndex = monsterCount;
                                                                monsterPositions.add(iterPixelPosition - blockIterationStartPosition);

                                                                iterPixelPosition++;
                                                                monsterCount++;
                                                            }
                                                            else
                                                            {
                                                                iterateBlock = false;
                                                            }
                                                        }
                                                    }

                                                    Log.trace("Validating SPAWN block...");
                                                    // A spawn block without a source pixel invalidates
                                                    // the whole tape, not only this block.
                                                    if(sourceIndex != -1)
                                                    {
                                                        Log.trace("SPAWN block is valid.");

                                                        /*
                                                            Compute the bounding width and height of the block and repack
                                                            the positions into columns of that height.
                                                        */
                                                        int minX = Integer.MAX_VALUE;
                                                        int minY = Integer.MAX_VALUE;
                                                        int maxX = Integer.MIN_VALUE;
                                                        int maxY = Integer.MIN_VALUE;

                                                        i = 0;
                                                        count = monsterPositions.size;

                                                        // Finds the bounding box of the block's monsters in
                                                        // column and row terms, with blockWidth as the
                                                        // column height.
                                                        while(i < count)
                                                        {
                                                            int position = monsterPositions.get(i);
                                                            int x = utils.getX(blockWidth, position);
                                                            int y = utils.getY(blockWidth, position);

                                                            if(x < minX) minX = x;
                                                            if(x > maxX) maxX = x;
                                                            if(y < minY) minY = y;
                                                            if(y > maxY) maxY = y;

                                                            i++;
                                                        }

                                                        // Bounding size from the inclusive extremes: with
                                                        // blockWidth 10 and monsters at 12, 13 and 21,
                                                        // columns 1 to 2 give width 2 and rows 1 to 3 give
                                                        // height 3.
                                                        int width = ((maxX + 1) - minX);
                                                        int height = ((maxY + 1) - minY);

                                                        i = 0;
                                                        count = monsterPositions.size;

                                                        while(i < count)
                                                        {
                                                            // Each position moves into the bounding box, whose
                                                            // columns are height long: (x - minX) * height +
                                                            // (y - minY). With blockWidth 10 and monsters at 12,
                                                            // 13 and 21, minX and minY are 1 and height is 3, so
                                                            // 21 (column 2, row 1) becomes 3 = 1 * 3 + 0.
                                                            int position = monsterPositions.get(i);
                                                            monsterPositions.set(i,
                                                                                 (utils.getX(blockWidth, position) - minX) * height + (utils.getY(blockWidth, position) - minY));

                                                            i++;
                                                        }

                                                        int[] giantHintIndexesArray;

                                                        // An empty hint list becomes null, so
                                                        // hasLargeMonsterHints is false for blocks without
                                                        // giant pixels.
                                                        if(giantHintIndexes.size > 0)
                                                        {
                                                            giantHintIndexesArray = giantHintIndexes.toArray();
                                                        }
                                                        else
                                                        {
                                                            giantHintIndexesArray = null;
                                                        }

                                                        // This MonsterArray, the level array and the hint
                                                        // array are shared by every spawn prop built below
                                                        // from this block.
                                                        MonsterArray monsterArray = new MonsterArray(height, width, monsterPositions.toArray());

                                                        /*
                                                            Generate one spawn block for every flagged source type.
                                                        */
                                                        if(henchmen)
                                                        {
                                                            // Props are added in the order henchmen, master,
                                                            // general, boss; a block with no flag set passes
                                                            // validation yet adds no prop.
                                                            SpawnBlockProp spawnBlock = new SpawnBlockProp(sourceIndex,
                                                                                                           SpawnSourceType.HENCHMEN,
                                                                                                           monsterArray,
                                                                                                           participationLevels,
                                                                                                           giantHintIndexesArray);

                                                            monsterBlocks.add(spawnBlock);
                                                        }

                                                        if(master)
                                                        {
                                                            SpawnBlockProp spawnBlock = new SpawnBlockProp(sourceIndex,
                                                                                                           SpawnSourceType.MASTER,
                                                                                                           monsterArray,
                                                                                                           participationLevels,
                                                                                                           giantHintIndexesArray);

                                                            monsterBlocks.add(spawnBlock);
                                                        }

                                                        if(general)
                                                        {
                                                            SpawnBlockProp spawnBlock = new SpawnBlockProp(sourceIndex,
                                                                                                           SpawnSourceType.GENERAL,
                                                                                                           monsterArray,
                                                                                                           participationLevels,
                                                                                                           giantHintIndexesArray);

                                                            monsterBlocks.add(spawnBlock);
                                                        }

                                                        if(boss)
                                                        {
                                                            SpawnBlockProp spawnBlock = new SpawnBlockProp(sourceIndex,
                                                                                                           SpawnSourceType.BOSS,
                                                                                                           monsterArray,
                                                                                                           participationLevels,
                                                                                                           giantHintIndexesArray);

                                                            monsterBlocks.add(spawnBlock);
                                                        }
                                                    }
                                                    else
                                                    {
                                                        // Like every failure exit, this disposes both
                                                        // pixmaps before returning null.
                                                        Log.trace("VALIDATION FAILED: No source index specified for SPAWN block " + spawnBlocks + "!");
                                                        pixmap.dispose();
                                                        participationPixmap.dispose();
                                                        return null;
                                                    }

                                                }
                                                else if(tmpColor.equals(masterMonsterColor))
                                                {
                                                    /*
                                                        Increment level activity
                                                    */
                                                    {
                                                        // Only levels marked on the tape are tallied here;
                                                        // levels assigned later by size are tallied in their
                                                        // own pass.
                                                        int iNum;
                                                        i = 0;
                                                        count = participationLevels.length;

                                                        while(i < count)
                                                        {
                                                            iNum = participationLevels[i];
                                                            masterActivity[iNum - 1]++;

                                                            i++;
                                                        }
                                                    }

                                                    /*
                                                        This is a master block
                                                    */
                                                    boolean randomX = false;
                                                    // Both flags start false; each of the next two
                                                    // pixels may set one of them.
                                                    boolean flippable = false;

                                                    /*
                                                        First flag pixel: random X position or flip.
                                                    */
                                                    iterPixelPosition++;
                                                    // First of two fixed flag pixels below the type
                                                    // pixel. Each may hold the random-position or flip
                                                    // color; any other color, background included, sets
                                                    // nothing, so both flags need a pixel each and
                                                    // either pixel may carry either flag.
                                                    if(utils.readColor(pixmap, iterPixelPosition, tmpColor).equals(randomXColor))
                                                    {
                                                        randomX = true;
                                                    }
                                                    else if(tmpColor.equals(flipColor))
                                                    {
                                                        flippable = true;
                                                    }

                                                    /*
                                                        Second flag pixel: random X position or flip.
                                                    */
                                                    iterPixelPosition++;
                                                    if(utils.readColor(pixmap, iterPixelPosition, tmpColor).equals(randomXColor))
                                                    {
                                                        randomX = true;
                                                    }
                                                    else if(tmpColor.equals(flipColor))
                                                    {
                                                        flippable = true;
                                                    }

                                                    /*
                                                        Move iterPixelPosition to the start of the next column.
                                                    */
                                                    iterPixelPosition = utils.nextColumn(blockWidth, iterPixelPosition);

                                                    /*
                                                        Iterate pixmap block and acquire monster positions.
                                                    */
                                                    IntArray monsterPositions = new IntArray();
                                                    IntArray giantHintIndexes = new IntArray();
                                                    // As for spawn blocks, positions are relative to the
                                                    // top of the column after the second flag pixel.
                                                    blockIterationStartPosition = iterPixelPosition;

                                                    {
                                                        boolean iterateBlock = true;
                                                        // Counts monsters so giant pixels can record their
                                                        // ordinals.
                                                        monsterCount = 0;

                                                        while(iterateBlock)
                                                        {
                                                            /*
                                                                Skip the void
                                                            */
                                                            while(utils.readColor(pixmap, iterPixelPosition, tmpColor).equals(backgroundColor))
                                                            {
                                                                iterPixelPosition++;
                                                            }

                                                            // Master monsters use the master monster color, the
                                                            // same color as the type pixel; giant pixels also
                                                            // add monsters and record hints. Source pixels are
                                                            // not recognised here and end the block.
                                                            if(tmpColor.equals(masterMonsterColor))
                                                            {
                                                                /*
                                                                    Register a new monster at position relative to the start of the block
                                                                */
                                                                monsterPositions.add(iterPixelPosition - blockIterationStartPosition);

                                                                iterPixelPosition++;
                                                                monsterCount++;
                                                            }
                                                            else if(tmpColor.equals(giantColor))
                                                            {
                                                                /*
                                                                    This monster should be large
                                                                */

                                                                giantHintIndexes.add(monsterCount);

                                                                monsterPositions.add(iterPixelPosition - blockIterationStartPosition);

                                                                iterPixelPosition++;
                                                                monsterCount++;
                                                            }
                                                            else
                                                            {
                                                                /*
                                                                    This block is done
                                                                */
                                                                iterateBlock = false;
                                                            }
                                                        }
                                                    }

                                                    /*
                                                        If randomX we need to determine the width of block based on the monster positions
                                                        we got.
                                                    */
                                                    int width;
                                                    int height;

                                                    // With random X, positions are repacked into their
                                                    // bounding box as for spawn blocks, dropping empty
                                                    // columns and rows around the monsters; otherwise
                                                    // they keep the full column height and the block's
                                                    // left edge.
                                                    if(randomX)
                                                    {
                                                        /*
                                                            Compute the bounding width and height of the block and repack
                                                            the positions into columns of that height.
                                                        */
                                                        int minX = Integer.MAX_VALUE;
                                                        int minY = Integer.MAX_VALUE;
                                                        int maxX = Integer.MIN_VALUE;
                                                        int maxY = Integer.MIN_VALUE;

                                                        i = 0;
                                                        count = monsterPositions.size;

                                                        while(i < count)
                                                        {
                                                            int position = monsterPositions.get(i);
                                                            int x = utils.getX(blockWidth, position);
                                                            int y = utils.getY(blockWidth, position);

                                                            if(x < minX) minX = x;
                                                            if(x > maxX) maxX = x;
                                                            if(y < minY) minY = y;
                                                            if(y > maxY) maxY = y;

                                                            i++;
                                                        }

                                                        // Same inclusive bounding size as in the spawn
                                                        // branch: columns 3 to 5 give a width of 3.
                                                        width = ((maxX + 1) - minX);
                                                        height = ((maxY + 1) - minY);

                                                        i = 0;
                                                        count = monsterPositions.size;

                                                        while(i < count)
                                                        {
                                                            int position = monsterPositions.get(i);
                                                            monsterPositions.set(i,
                                                                                 (utils.getX(blockWidth, position) - minX) * height + (utils.getY(blockWidth, position) - minY));

                                                            i++;
                                                        }
                                                    }
                                                    else
                                                    {
                                                        /*
                                                            Width is the rightmost monster column plus one; height is the
                                                            full block height.
                                                        */

                                                        width = Integer.MIN_VALUE;

                                                        i = 0;
                                                        count = monsterPositions.size;

                                                        // Width is the rightmost used column plus one,
                                                        // counted from the block start, so empty leading
                                                        // columns still count. With blockWidth 6 and
                                                        // positions 3, 8 and 14 the columns are 0, 1 and 2,
                                                        // giving width 3 and height 6; positions stay as
                                                        // they are because their column height is already 6.
                                                        while(i < count)
                                                        {
                                                            int position = monsterPositions.get(i);
                                                            int x = utils.getX(blockWidth, position);

                                                            if(x > width) width = x;

                                                            i++;
                                                        }

                                                        width++;
                                                        height = blockWidth;
                                                    }

                                                    int[] giantHintIndexesArray;

                                                    // As for spawn blocks, a block without giant pixels
                                                    // gets a null hint array.
                                                    if(giantHintIndexes.size > 0)
                                                    {
                                                        giantHintIndexesArray = giantHintIndexes.toArray();
                                                    }
                                                    else
                                                    {
                                                        giantHintIndexesArray = null;
                                                    }

                                                    MonsterArray monsterArray = new MonsterArray(height, width, monsterPositions.toArray());

                                                    /*
                                                        Build a new MasterBlockProp instance
                                                    */
                                                    {
                                                        // A master prop whose participation array is empty
                                                        // here gets levels assigned by size after the scan.
                                                        MasterBlockProp masterBlock = new MasterBlockProp(randomX,
                                                                                                          flippable,
                                                                                                          monsterArray,
                                                                                                          giantHintIndexesArray,
                                                                                                          participationLevels);

                                                        monsterBlocks.add(masterBlock);
                                                    }
                                                }
                                            }
                                            else
                                            {
                                                /*
                                                    We're on an unknown color
                                                */
                                                Log.trace("WARNING: Unknown color found. IGNORING! " + tmpColor);
                                                // Any pixel met between blocks that is neither a
                                                // separator nor the end color, background included,
                                                // is stepped over one at a time.
                                                iterPixelPosition++;
                                            }
                                        }
                                    }

                                    /*
                                        Master blocks without participation levels get levels assigned
                                        according to their size relative to the other master blocks.
                                    */

                                    MonsterBlockProp[] blocks = new MonsterBlockProp[monsterBlocks.size];
                                    // Copies the props into a plain array, the form the
                                    // MonsterBlocks constructor takes; size-based levels are then
                                    // set on these same objects.
                                    i = 0;
                                    count = monsterBlocks.size;

                                    while(i < count)
                                    {
                                        blocks[i] = monsterBlocks.get(i);
                                        i++;
                                    }

                                    // Size means monster count. The extremes cover all master
                                    // blocks, including those whose levels came from the tape.
                                    int minMasterSize = Integer.MAX_VALUE;
                                    int maxMasterSize = Integer.MIN_VALUE;

                                    for(MonsterBlockProp block: blocks)
                                    {
                                        // importPixmap adds only spawn and master props, so any
                                        // prop that is not a spawn prop is a master prop.
                                        if(!(block instanceof SpawnBlockProp))
                                        {
                                            int size = block.getMonsterArray().getMonsterPositions().length;

                                            if(size > maxMasterSize)
                                                maxMasterSize = size;

                                            if(size < minMasterSize)
                                                minMasterSize = size;
                                        }
                                    }

                                    for(MonsterBlockProp block: blocks)
                                    {
                                        if(!(block instanceof SpawnBlockProp))
                                        {
                                            // Only master blocks whose tape column marked no level
                                            // get levels here.
                                            if(block.getParticipationLevels().length <= 0)
                                            {
                                                int size = block.getMonsterArray().getMonsterPositions().length;
                                                // Relative size in 0 to 1: with master sizes 2 to
                                                // 10, a block of 4 monsters gets (4 - 2) / 8 = 0.25,
                                                // the smallest tier. If every master block has the
                                                // same size, the divisor is zero and percent is NaN,
                                                // so every comparison below is false and the last
                                                // tier is taken.
                                                float percent = ((float)(size - minMasterSize) / (float)(maxMasterSize - minMasterSize));

                                                int[] participationLevels;

                                                // Tiers split at quarter steps of percent; each
                                                // fills three cycles of 12 levels, reaching at most
                                                // level 36.
                                                if(percent <= 0.25f)
                                                {
                                                    /*
                                                        This is one of the smallest sized blocks. These blocks are only
                                                        distributed in the first 8 levels of every 12.
                                                    */
                                                    participationLevels = new int[3 * 8];
                                                    i = 0;
                                                    count = 3;

                                                    while(i < count)
                                                    {
                                                        // Cycle i fills slots 8i to 8i + 7 with levels 12i +
                                                        // 1 to 12i + 8, giving 1 to 8, 13 to 20 and 25 to
                                                        // 32.
                                                        int index = (8 * i);
                                                        int displace = (12 * i);

                                                        participationLevels[index++] = displace + 1;
                                                        participationLevels[index++] = displace + 2;
                                                        participationLevels[index++] = displace + 3;
                                                        participationLevels[index++] = displace + 4;
                                                        participationLevels[index++] = displace + 5;
                                                        participationLevels[index++] = displace + 6;
                                                        participationLevels[index++] = displace + 7;
                                                        participationLevels[index++] = displace + 8;

                                                        i++;
                                                    }
                                                }
                                                else if(percent <= 0.5f)
                                                {
                                                    /*
                                                        This is one of the medium blocks. Level 1 is skipped.
                                                    */

                                                    participationLevels = new int[3 * 10 - 1];
                                                    i = 0;
                                                    count = 3;
                                                    // Gives levels 2 to 10, 13 to 22 and 25 to 34: level
                                                    // 1 is left out in the first cycle only, which is
                                                    // why the array has 3 * 10 - 1 = 29 slots and index
                                                    // runs on across cycles instead of being computed
                                                    // from i.
                                                    int index = 0;

                                                    while(i < count)
                                                    {
                                                        int displace = (12 * i);

                                                        if(i > 0)
                                                        {
                                                            participationLevels[index++] = displace + 1;
                                                        }

                                                        participationLevels[index++] = displace + 2;
                                                        participationLevels[index++] = displace + 3;
                                                        participationLevels[index++] = displace + 4;
                                                        participationLevels[index++] = displace + 5;
                                                        participationLevels[index++] = displace + 6;
                                                        participationLevels[index++] = displace + 7;
                                                        participationLevels[index++] = displace + 8;
                                                        participationLevels[index++] = displace + 9;
                                                        participationLevels[index++] = displace + 10;

                                                        i++;
                                                    }
                                                }
                                                else if(percent <= 0.75f)
                                                {
                                                    /*
                                                        This is one of the bigger blocks. These blocks are spawned in
                                                        the last 6 levels of every 12.
                                                    */
                                                    participationLevels = new int[3 * 6];
                                                    i = 0;
                                                    count = 3;

                                                    while(i < count)
                                                    {
                                                        // Cycle i fills slots 6i to 6i + 5, giving levels 7
                                                        // to 12, 19 to 24 and 31 to 36.
                                                        int index = (6 * i);
                                                        int displace = (12 * i);

                                                        participationLevels[index++] = displace + 7;
                                                        participationLevels[index++] = displace + 8;
                                                        participationLevels[index++] = displace + 9;
                                                        participationLevels[index++] = displace + 10;
                                                        participationLevels[index++] = displace + 11;
                                                        participationLevels[index++] = displace + 12;

                                                        i++;
                                                    }
                                                }
                                                else
                                                {
                                                    /*
                                                        This is one of the biggest blocks. These blocks are only spawned
                                                        in the last 4 levels of every 12.
                                                    */
                                                    participationLevels = new int[3 * 4];
                                                    i = 0;
                                                    count = 3;

                                                    while(i < count)
                                                    {
                                                        // Cycle i fills slots 4i to 4i + 3, giving levels 9
                                                        // to 12, 21 to 24 and 33 to 36.
                                                        int index = (4 * i);
                                                        int displace = (12 * i);

                                                        participationLevels[index++] = displace + 9;
                                                        participationLevels[index++] = displace + 10;
                                                        participationLevels[index++] = displace + 11;
                                                        participationLevels[index++] = displace + 12;

                                                        i++;
                                                    }
                                                }

                                                /*
                                                    Increment level activity
                                                */
                                                {
                                                    int iNum;
                                                    i = 0;
                                                    count = participationLevels.length;

                                                    while(i < count)
                                                    {
                                                        iNum = participationLevels[i];
                                                        // Assigned levels reach 36, so this requires
                                                        // Counts.LEVELS to be at least 36.
                                                        masterActivity[iNum - 1]++;

                                                        i++;
                                                    }
                                                }

                                                // This also recomputes the block's cached min and max
                                                // participation levels.
                                                block.setParticipationLevels(participationLevels);
                                            }
                                        }
                                    }

                                    // The props live on in the blocks array; only the temporary
                                    // list is emptied.
                                    monsterBlocks.clear();

                                    /*
                                        Print level spawn activity
                                    */
                                    Log.trace("Spawn Activity:");

                                    i = 0;
                                    count = spawnActivity.length;

                                    while(i < count)
                                    {
                                        // The printed number is the array index, which is one less
                                        // than the level number.
                                        Log.trace("Level " + i + " : " +
                                                  spawnActivity[i]);

                                        i++;
                                    }

                                    /*
                                        Print master activity
                                    */
                                    Log.trace("Master Activity:");

                                    i = 0;
                                    // Both tally arrays have Counts.LEVELS entries, so the spawn
                                    // array's length bounds this loop as well.
                                    count = spawnActivity.length;

                                    while(i < count)
                                    {
                                        Log.trace("Level " + i + " : " + masterActivity[i]);

                                        i++;
                                    }

                                    Log.trace("Block tape successfully imported!");
                                    // Both pixmaps were created by this method and are disposed
                                    // before it returns.
                                    pixmap.dispose();
                                    participationPixmap.dispose();
                                    // blockWidth, the row count of the block area, becomes the
                                    // tape's width.
                                    return new MonsterBlocks(blocks, blockWidth);
                                }
                            }
                        }
                        else
                        {
                            /*
                                Invalid tape
                            */
                            pixmap.dispose();
                            participationPixmap.dispose();
                            return null;
                        }
                    }
                }
            }
            else
            {
                // At this point only the original pixmap exists, so only it is disposed.
                Log.trace("VALIDATION FAILED: no participation color specified!");
                pixmap.dispose();
                return null;
            }
        }

        /**
         * Rebuilds props from the layout exportXml writes: a root with a width attribute and one
         * block child per prop. Each block needs participation and array children; when one is
         * missing, getChildByName returns null and the next call on it throws. Unlike the pixmap
         * import, failures here surface as exceptions instead of a null result.
         */
        public MonsterBlocks importXml(FileHandle file)
        {
            String blocksStr = file.readString();
            XmlReader reader = new XmlReader();
            XmlReader.Element root = reader.parse(blocksStr);

            // Read without a default, so a root lacking the width attribute throws.
            int width = root.getIntAttribute("width");

            // Every root child is taken as a block, in document order, so a file written by
            // exportXml yields its master blocks first.
            MonsterBlockProp[] monsterBlocks = new MonsterBlockProp[root.getChildCount()];
            int limit = monsterBlocks.length;

            int i = 0;
            while(i < limit)
            {
                XmlReader.Element block = root.getChild(i);

                // A missing type attribute defaults to 1, BlockType.MASTER.
                int blockType = block.getIntAttribute("type", 1);

                XmlReader.Element participation = block.getChildByName("participation");

                // Children are read by index, so every child of participation counts as a level
                // whatever its tag; each must carry a num attribute.
                int[] participationLevelsArray = new int[participation.getChildCount()];

                {
                    int j = 0;
                    int count = participationLevelsArray.length;

                    while(j < count)
                    {
                        participationLevelsArray[j] = participation.getChild(j).getIntAttribute("num");
                        j++;
                    }
                }

                XmlReader.Element array = block.getChildByName("array");
                // One monster position per child of the array element, each read from its pos
                // attribute.
                int[] monsters = new int[array.getChildCount()];

                {
                    int j = 0;
                    int count = monsters.length;

                    while(j < count)
                    {
                        monsters[j] = array.getChild(j).getIntAttribute("pos");
                        j++;
                    }
                }

                // Optional: when absent, the prop gets null hints, matching a prop that was
                // exported without hints.
                XmlReader.Element giantHints = block.getChildByName("giant-hints");

                {
                    int[] giantIndexes;

                    if(giantHints != null)
                    {
                        giantIndexes = new int[giantHints.getChildCount()];

                        {
                            int j = 0;
                            int count = giantHints.getChildCount();

                            while(j < count)
                            {
                                giantIndexes[j] = giantHints.getChild(j).getIntAttribute("i");
                                j++;
                            }
                        }
                    }
                    else
                    {
                        giantIndexes = null;
                    }

                    // A type other than MASTER or SPAWN leaves monsterBlocks[i] null; the
                    // MonsterBlocks constructor then drops it because instanceof is false for
                    // null.
                    if(blockType == BlockType.MASTER)
                    {
                        int arrayWidth = array.getIntAttribute("width");
                        int arrayHeight = array.getIntAttribute("height");

                        // The array's width and height attributes are passed back to MonsterArray
                        // in the same order toXml wrote them.
                        monsterBlocks[i] = new MasterBlockProp(block.getBooleanAttribute("randomX", false),
                                                               block.getBooleanAttribute("flippable", false),
                                                               new MonsterArray(arrayWidth, arrayHeight, monsters),
                                                               giantIndexes,
                                                               participationLevelsArray);
                    }
                    else if(blockType == BlockType.SPAWN)
                    {
                        int arrayWidth = array.getIntAttribute("width");
                        int arrayHeight = array.getIntAttribute("height");

                        // sourceIndex defaults to 0, but sourceType has no default and throws when
                        // missing.
                        monsterBlocks[i] = new SpawnBlockProp(block.getIntAttribute("sourceIndex", 0),
                                                              block.getIntAttribute("sourceType"),
                                                              new MonsterArray(arrayWidth, arrayHeight, monsters),
                                                              participationLevelsArray,
                                                              giantIndexes);
                    }
                }
                i++;
            }

            // The root's width attribute becomes the tape's block width.
            return new MonsterBlocks(monsterBlocks, width);
        }
    }

    /**
     * Props sorted by kind, each list in input order; exportXml writes masterBlocks first.
     */
    private final Array<SpawnBlockProp> spawnBlocks = new Array<SpawnBlockProp>();
    private final Array<MasterBlockProp> masterBlocks = new Array<MasterBlockProp>();
    /**
     * Width of the blocks of this tape.
     */
    private final int width;

    /**
     * Instantiates a new MonsterBlocks instance.
     *
     * @param monsterBlocks an array of the blocks in the block tape.
     * @param width width of the blocks of this tape.
     */
    public MonsterBlocks(MonsterBlockProp [] monsterBlocks, int width)
    {
        // Sorts each prop into the list for its kind, keeping input order within each list; nulls
        // and props of any other subclass are dropped.
        this.width = width;

        MonsterBlockProp block;

        int i = 0;
        int count = monsterBlocks.length;

        while(i < count)
        {
            block = monsterBlocks[i];

            if(block instanceof MasterBlockProp)
            {
                masterBlocks.add((MasterBlockProp)block);
            }
            else if(block instanceof SpawnBlockProp)
            {
                spawnBlocks.add((SpawnBlockProp)block);
            }

            i++;
        }
    }

    /**
     * For a tape read from a pixmap this is blockWidth, the number of pixel rows above the
     * participation row; for XML it is the root's width attribute.
     */
    public int getWidth()
    {
        return width;
    }

    /**
     * Returns the number of master blocks this block tape has.
     *
     * @return number of the master blocks this block tape has.
     */
    public int getMasterBlockCount()
    {
        return masterBlocks.size;
    }

    /**
     * Returns the MasterBlockProp at given index.
     *
     * @param index index of the MasterBlockProp to return.
     *
     * @return MasterBlockProp instance at specified index.
     */
    public MasterBlockProp getMasterBlock(int index)
    {
        // The index counts master blocks only, from 0 to getMasterBlockCount() - 1; libGDX's
        // Array.get throws outside that range.
        return masterBlocks.get(index);
    }

    /**
     * Returns the number of spawn blocks this block tape has.
     *
     * @return number of the spawn blocks this block tape has.
     */
    public int getSpawnBlockCount()
    {
        return spawnBlocks.size;
    }

    /**
     * Returns the SpawnBlockProp at given index.
     *
     * @param index index of the SpawnBlockProp to return.
     *
     * @return SpawnBlockProp instance at specified index.
     */
    public SpawnBlockProp getSpawnBlock(int index)
    {
        // The index counts spawn blocks only, from 0 to getSpawnBlockCount() - 1; one tape block
        // may appear here as several entries, one per source kind.
        return spawnBlocks.get(index);
    }
}
