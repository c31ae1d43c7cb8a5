package valvarel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;

import galmetia.FakeGdx;
import valvarel.game.engine.utils.MonsterBlocks;

public class GeneratorTest {
    // The tape's legend, in its order: background, separator, spawn, henchmen source, master
    // source, general source, giant source, boss source, static (master monster), random x,
    // minimum size, giant hint, end, flip. The participation colour comes from its own row.
    private static final int[] LEGEND = { 0x000000ff, 0xffffffff, 0xff0000ff, 0x00ff00ff, 0x0000ffff, 0xffff00ff, 0xff00ffff,
            0x00ffffff, 0x808080ff, 0x800000ff, 0x008000ff, 0x000080ff, 0x808000ff, 0x800080ff };
    private static final int PARTICIPATION = 0x008080ff, BG = 0, SEPARATOR = 1, SPAWN = 2, HENCHMEN = 3, BOSS = 7, STATIC = 8,
            RANDOM_X = 9, END = 12, FLIP = 13;
    private static final int ROWS = 6;

    @Before
    public void setUp() {
        FakeGdx.install(1, 1, ApplicationType.Desktop);
    }

    @After
    public void tearDown() {
        FakeGdx.uninstall();
    }

    @Test
    public void aTapeImageBecomesBlocksXmlThatReadsBackWithItsBlocks() throws Exception {
        Pixmap tape = tape(9);
        // A master block in column 3 (random x, flippable), its monsters in columns 4 and 5,
        // playing levels 1 and 2.
        column(tape, 3, SEPARATOR, STATIC, RANDOM_X, FLIP);
        tape.drawPixel(4, 0, LEGEND[STATIC]);
        tape.drawPixel(5, 2, LEGEND[STATIC]);
        // A spawn block in column 6 that a boss duplicates into, its source first, playing level 2.
        column(tape, 6, SEPARATOR, SPAWN, BOSS);
        column(tape, 7, HENCHMEN, SPAWN);
        column(tape, 8, END);
        tape.drawPixel(3, ROWS + 1, PARTICIPATION);
        tape.drawPixel(3, ROWS + 2, PARTICIPATION);
        tape.drawPixel(6, ROWS + 2, PARTICIPATION);

        MonsterBlocks blocks = convert(tape);
        assertEquals(ROWS, blocks.getWidth());
        assertEquals(1, blocks.getMasterBlockCount());
        MonsterBlocks.MasterBlockProp master = blocks.getMasterBlock(0);
        assertTrue(master.getRandomX() && master.getFlippable());
        assertArrayEquals(new int[] { 1, 2 }, master.getParticipationLevels());
        assertEquals(3, master.getMonsterArray().getWidth());
        assertEquals(2, master.getMonsterArray().getHeight());
        assertArrayEquals(new int[] { 0, 5 }, master.getMonsterArray().getMonsterPositions());
        assertEquals(1, blocks.getSpawnBlockCount());
        MonsterBlocks.SpawnBlockProp spawn = blocks.getSpawnBlock(0);
        assertEquals(MonsterBlocks.SpawnSourceType.BOSS, spawn.getSourceType());
        assertEquals(0, spawn.getSourceIndex());
        assertArrayEquals(new int[] { 2 }, spawn.getParticipationLevels());
        assertArrayEquals(new int[] { 0, 1 }, spawn.getMonsterArray().getMonsterPositions());
    }

    @Test
    public void blocksShrinkToTheBoxOfTheirMonstersWhereverTheyStart() throws Exception {
        Pixmap tape = tape(12);
        // Each block's first column after its header and its top row are empty: its monsters
        // stand in columns 1 and 2, rows 1 to 3 (master) and 2 to 4 (spawn).
        column(tape, 3, SEPARATOR, STATIC, RANDOM_X);
        tape.drawPixel(5, 1, LEGEND[STATIC]);
        tape.drawPixel(6, 3, LEGEND[STATIC]);
        column(tape, 7, SEPARATOR, SPAWN, BOSS);
        tape.drawPixel(9, 2, LEGEND[HENCHMEN]);
        tape.drawPixel(10, 4, LEGEND[SPAWN]);
        column(tape, 11, END);
        tape.drawPixel(3, ROWS + 1, PARTICIPATION);
        tape.drawPixel(7, ROWS + 1, PARTICIPATION);

        MonsterBlocks blocks = convert(tape);
        assertArrayEquals(new int[] { 0, 5 }, blocks.getMasterBlock(0).getMonsterArray().getMonsterPositions());
        assertArrayEquals(new int[] { 0, 5 }, blocks.getSpawnBlock(0).getMonsterArray().getMonsterPositions());
        assertEquals(3, blocks.getSpawnBlock(0).getMonsterArray().getWidth());
        assertEquals(2, blocks.getSpawnBlock(0).getMonsterArray().getHeight());
    }

    @Test
    public void aMasterBlockWithoutParticipationMarksGetsLevelsAndTheirRange() throws Exception {
        Pixmap tape = tape(6);
        column(tape, 3, SEPARATOR, STATIC);
        tape.drawPixel(4, 0, LEGEND[STATIC]);
        column(tape, 5, END);
        convert(tape);

        MonsterBlocks.MasterBlockProp master = new MonsterBlocks.Importer().importPixmap(Gdx.files.local("gamegen/input/tape.png")).getMasterBlock(0);
        assertEquals(9, master.getParticipationLevels()[0]);
        assertEquals(0f, master.getSizePercent(9), 0f);
        assertEquals(1f, master.getSizePercent(36), 0f);
    }

    /** A tape of the given width: the legend in its first columns and the participation row. */
    private static Pixmap tape(int width) {
        Pixmap tape = new Pixmap(width, ROWS + 1 + 36, Pixmap.Format.RGBA8888);
        fill(tape, LEGEND[BG]);
        for (int i = 0; i < LEGEND.length; i++) {
            tape.drawPixel(i / ROWS, i % ROWS, LEGEND[i]);
        }
        for (int x = 0; x < width; x++) {
            tape.drawPixel(x, ROWS, PARTICIPATION);
        }
        return tape;
    }

    /** Runs the generator on the tape in a new working directory and reads its blocks.xml back. */
    private MonsterBlocks convert(Pixmap tape) throws Exception {
        final File dir = Files.createTempDirectory("gamegen").toFile();
        Gdx.files = (com.badlogic.gdx.Files) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { com.badlogic.gdx.Files.class },
                (proxy, method, args) -> new FileHandle(new File(dir, (String) args[0])));
        PixmapIO.writePNG(Gdx.files.local("gamegen/input/tape.png"), tape);

        // Generator reads nothing of the app it is given.
        new Generator().generate(null);

        FileHandle xml = Gdx.files.local("gamegen/output/blocks.xml");
        assertTrue(xml.exists());
        return new MonsterBlocks.Importer().importXml(xml);
    }

    private static void fill(Pixmap tape, int color) {
        for (int x = 0; x < tape.getWidth(); x++) {
            for (int y = 0; y < tape.getHeight(); y++) {
                tape.drawPixel(x, y, color);
            }
        }
    }

    private static void column(Pixmap tape, int x, int... legend) {
        for (int y = 0; y < legend.length; y++) {
            tape.drawPixel(x, y, LEGEND[legend[y]]);
        }
    }
}
