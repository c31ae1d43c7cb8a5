/*
 * Compile-time constants for the game, grouped into nested classes by topic: debug switches, file
 * locations, balance numbers, entity counts, item uid ranges, colors, asset sizes, service ids and
 * performance limits. Every class is abstract with a private constructor, so none can be
 * instantiated or subclassed from outside. Primitive and String constants are inlined into the
 * classes that read them, so changing one needs those classes recompiled too. Color, Id and array
 * constants are ordinary shared objects.
 */
package valvarel;

import com.badlogic.gdx.graphics.Color;

import galmetia.Id;
import galmetia.ResolutionType;

public abstract class Config
{
    private Config()
    {
        // No instantiation.
    }
    
    /**
     * Boolean switches held as constants: a branch guarded by one that is false can be dropped by
     * the compiler, so flipping a value takes a rebuild, not a runtime setting.
     */
    public static abstract class Debug
    {
        public static final boolean CLEAR_APP_STATE = false;
        
        public static final boolean ENABLE_LOGS = false;

        public static final boolean VERBOSE = false;

        public static final boolean GEAR_MODE = false;

        public static final boolean LEVEL_MODE = false;

        public static final boolean DEBUG_BEHAVIOUR = false;

        public static final boolean GENERATION_MODE = false;

        public static final boolean PRESERVE_APP_STATE = true;
        
        public static final boolean RELEASE = true;
        
        private Debug()
        {
            // No instantiation.
        }
    }

    /**
     * Gameplay constants: file locations, balance values, counts and the item uid layout.
     */
    public static abstract class Game
    {
        private Game()
        {
            // No instantiation.
        }

        public static abstract class Locations
        {
            /**
             * Each folder prefix ends in a slash, so a file name from Locations can be appended
             * directly; for example, DATA + MONSTER_BLOCKS gives data/gamedata/blocks.xml.
             */
            public static abstract class Folders
            {
                public static final String DATA = "data/gamedata/";
                public static final String GENERATOR_INPUT = "gamegen/input/";
                public static final String GENERATOR_OUTPUT = "gamegen/output/";

                private Folders()
                {
                    // No instantiation.
                }
            }
            
            public static final String MONSTER_BLOCKS = "blocks.xml";

            /**
             * Holds the same name as MONSTER_BLOCKS, but the two are separate constants, so
             * changing one leaves the other as it is.
             */
            public static final String GENERATOR_MONSTER_BLOCKS = "blocks.xml";
            
            public static final String GENERATOR_MONSTER_BLOCKS_TAPE = "tape.png";
            
            private Locations()
            {
                // No instantiation.
            }
        }

        /**
         * Tuning values grouped by kind: block timing, monster and giant stats with two further
         * scale groups, boss stats, and the slow-time and adrenaline durations with their time
         * scales.
         */
        public static abstract class Balance
        {
            public static final int BASE_COINS_PER_LEVEL = 100;

            public static final int COIN_PROGRESSION = 50;

            /**
             * MAX_BLOCK_WAIT and MIN_BLOCK_WAIT bound the range 0.5 to 2, with the minimum kept
             * below the maximum.
             */
            public static final float MAX_BLOCK_WAIT = 2f;

            public static final float MIN_BLOCK_WAIT = 0.5f;

            public static final int MAX_PURE_GIANT_BLOCK_SIZE = 5;

            public static final float PERCENT_SLIDING = 0.2f;

            public static final float FLASH_EFFECT_STUN_DURATION = 5.0f;

            // Monster and giant settings.
            public static final float LOWEST_MONSTER_DAMAGE = 0.1f;
            /**
             * Damage and defense bounds come in LOWEST/HIGHEST pairs with the lowest value below
             * the highest: monster 0.1 to 0.3, giant 0.3 to 0.6.
             */
            public static final float LOWEST_MONSTER_DEFENSE = 0.1f;
            public static final float LOWEST_GIANT_DAMAGE = 0.3f;
            public static final float LOWEST_GIANT_DEFENSE = 0.3f;
            public static final float HIGHEST_MONSTER_DAMAGE = 0.3f;
            public static final float HIGHEST_MONSTER_DEFENSE = 0.3f;
            public static final float HIGHEST_GIANT_DAMAGE = 0.6f;
            public static final float HIGHEST_GIANT_DEFENSE = 0.6f;

            /**
             * For speed the LOWEST value is the larger number: giant 7 against 5, monster 5
             * against 3.
             */
            public static final float LOWEST_GIANT_SPEED = 7f;
            public static final float LOWEST_MONSTER_SPEED = 5f;

            public static final float HIGHEST_MONSTER_SPEED = 3f;
            public static final float HIGHEST_GIANT_SPEED = 5f;

            /**
             * The SECOND_ and THIRD_ groups hold the same numbers for monsters and giants: damage
             * 6 and 12, defense 20 and 60, speed 1.25 and 1.5. Changing only one kind makes the
             * two sets diverge.
             */
            public static final float SECOND_MONSTER_DAMAGE_SCALE = 6f;
            public static final float SECOND_MONSTER_DEFENSE_SCALE = 20f;
            public static final float SECOND_MONSTER_SPEED_SCALE = 1.25f;

            public static final float SECOND_GIANT_DAMAGE_SCALE = 6f;
            public static final float SECOND_GIANT_DEFENSE_SCALE = 20f;
            public static final float SECOND_GIANT_SPEED_SCALE = 1.25f;

            public static final float THIRD_MONSTER_DAMAGE_SCALE = 12f;
            public static final float THIRD_MONSTER_DEFENSE_SCALE = 60f;
            public static final float THIRD_MONSTER_SPEED_SCALE = 1.5f;

            public static final float THIRD_GIANT_DAMAGE_SCALE = 12f;
            public static final float THIRD_GIANT_DEFENSE_SCALE = 60f;
            public static final float THIRD_GIANT_SPEED_SCALE = 1.5f;

            // Boss settings.
            public static final float BOSS_DEFENSE = 45f;
            public static final float BOSS_SPEED = 10f;
            /**
             * Boss scales come in the same two steps: defense 3 and 10, and speed 1.25 and 1.5,
             * matching the monster speed values.
             */
            public static final float SECOND_BOSS_DEFENSE_SCALE = 3f;
            public static final float SECOND_BOSS_SPEED_SCALE = 1.25f;
            public static final float THIRD_BOSS_DEFENSE_SCALE = 10f;
            public static final float THIRD_BOSS_SPEED_SCALE = 1.5f;

            public static final int BOSS_STEP_COUNT = 8;
            public static final float BOSS_SCALE = 3f;

            /**
             * Each of these two modes pairs a duration with a time scale, one below 1 (0.3) and
             * one above 1 (2.5).
             */
            public static final float SLOW_TIME_DURATION = 7f;
            public static final float SLOW_TIME_SCALE = 0.3f;

            public static final float ADRENALINE_MODE_DURATION = 8f;
            public static final float ADRENALINE_MODE_SCALE = 2.5f;

            private Balance()
            {
                // No instantiation.
            }
        }

        /**
         * Counts of content kinds; LEVELS and MONSTERS are derived from per-continent counts, so
         * changing CONTINENTS or a per-continent value updates both.
         */
        public static abstract class Counts
        {
            /**
             * GUNS, WALLS and POWER_UPS equal the lengths of the uid arrays in ItemUids (9, 6 and
             * 5); nothing here ties them together, so a change to one is not reflected in the
             * other.
             */
            public static final int GUNS = 9;
            
            public static final int BULLETS = 9;

            public static final int ROCKETS = 4;

            public static final int MINIBOSSES = 10;

            public static final int ENVIRONMENTS = 6;

            public static final int MONSTERS_PER_CONTINENT = 8;
            
            public static final int GENERALS_PER_CONTINENT = 1;

            public static final int BOSSES_PER_CONTINENT = 1;
            
            public static final int MASTERS_PER_CONTINENT = 1;

            public static final int HENCHMEN_PER_CONTINENT = 5;
            
            public static final int LEVELS_PER_CONTINENT = 12;

            public static final int CONTINENTS = 3;

            public static final int WALLS = 6;

            public static final int POWER_UPS = 5;

            public static final int APP_STATE_VERSION = 1;

            /**
             * 12 levels per continent times 3 continents gives 36.
             */
            public static final int LEVELS = LEVELS_PER_CONTINENT * CONTINENTS;

            public static final int WALL_STATES = 5;

            /**
             * 8 monsters per continent times 3 continents gives 24.
             */
            public static final int MONSTERS = MONSTERS_PER_CONTINENT * CONTINENTS;
            
            private Counts()
            {
                // No instantiation.
            }
        }
        
        public static abstract class Parameters
        {
            private Parameters()
            {
                // No instantiation.
            }
        }
        
        /**
         * Each item kind owns a block of 100 uids, and each block starts one past the previous
         * end: guns 100 to 199, walls 200 to 299, power-ups 300 to 399.
         */
        public static abstract class ItemUids
        {
            public static final int GUNS_UID_RANGE_BEGIN = 100;
            
            public static final int GUNS_UID_RANGE_END = GUNS_UID_RANGE_BEGIN + 99;

            public static final int WALLS_UID_RANGE_BEGIN = GUNS_UID_RANGE_END + 1;

            public static final int WALLS_UID_RANGE_END = WALLS_UID_RANGE_BEGIN + 99;

            public static final int POWER_UPS_UID_RANGE_BEGIN = WALLS_UID_RANGE_END + 1;

            public static final int POWER_UPS_UID_RANGE_END = POWER_UPS_UID_RANGE_BEGIN + 99;

            /**
             * The listed uids start at each range's BEGIN and run upward one by one inside their
             * ranges: guns 100 to 108, walls 200 to 205, power-ups 300 to 304. They are literals
             * rather than values computed from the BEGIN constants, so moving a range needs these
             * edited too. The arrays are mutable, so a write to an element changes it for every
             * reader.
             */
            public static final int[] GUNS = { 100, 101, 102, 103, 104, 105, 106, 107, 108 };
            
            public static final int[] WALLS = { 200, 201, 202, 203, 204, 205 };
            
            public static final int[] POWER_UPS = { 300, 301, 302, 303, 304 };

            private ItemUids()
            {
                // No instantiation.
            }
        }
    }
    
    public static abstract class Resources
    {
        private Resources()
        {
            // No instantiation.
        }

        /**
         * Colors are parsed from hex strings by Color.valueOf when Colors is first used, except
         * PLAYER_NIGHT_TINT, which is built from float components. Each is a single shared Color
         * object that libGDX lets callers modify in place, so a caller that changes one changes it
         * for every user.
         */
        public static abstract class Colors
        {
            public static final Color MONSTER_DUPLICATE = Color.valueOf("8181ff");
            public static final Color MONSTER_STUN = Color.valueOf("A1FF8A");

            public static final Color SHOP_AVAILABLE_PRICE = Color.valueOf("000000");
            public static final Color SHOP_UNAVAILABLE_PRICE = Color.valueOf("393939");
            public static final Color SHOP_UNAVAILABLE_COIN = Color.valueOf("b5b5b5");
            public static final Color USER_COINS = Color.valueOf("fdae03");
            
            public static final Color LOCKED_LEVEL = Color.valueOf("4D4D4D");
            
            public static final Color NIGHT_COLOR = Color.valueOf("1F1F45");
            
            /**
             * 0.6 on each of red, green and blue, with full alpha.
             */
            public static final Color PLAYER_NIGHT_TINT = new Color(0.6f, 0.6f, 0.6f, 1f);
            
            public static final Color SHOOT_HIGHLIGHT_COLOR = Color.valueOf("FFE682");
            
            public static final Color GAMEPLAY_COINS_COLOR = Color.valueOf("513000");
            
            public static final Color BLOOD_INDICATOR = Color.valueOf("570B0B");
            
            public static final Color POWER_UP_DURATION_TEXT_COLOR = Color.valueOf("A2FF00");

            private Colors()
            {
                // No instantiation.
            }
        }
    }
    
    public static abstract class Assets
    {
        private Assets()
        {
            // No instantiation.
        }
        
        public static abstract class Counts
        {
            private Counts()
            {
                // No instantiation.
            }
            
            public static final int MAPS = 6;
        }

        public static abstract class Indexes
        {
            private Indexes()
            {
                // No instantiation.
            }
            
            public static final int WOODEN_WALL = 0;
            
            public static final int ARMORED_WALL = 1;
        }
        
        /**
         * Each asset group here is fixed to ResolutionType.XHDPI, independent of the resolution
         * App resolves from the screen.
         */
        public static abstract class Sizes
        {
            private Sizes()
            {
                // No instantiation.
            }
            
            public static final ResolutionType PARTICLE_EFFECTS = ResolutionType.XHDPI;

            public static final ResolutionType MINE = ResolutionType.XHDPI;

            public static final ResolutionType MONSTERS = ResolutionType.XHDPI;

            public static final ResolutionType CHARACTER = ResolutionType.XHDPI;

            public static final ResolutionType TUTORIAL = ResolutionType.XHDPI;
        }
    }
    
    /**
     * Service identifiers: one ad unit id string per platform, Id values built from two strings
     * for the rate and share links and from one string for the leaderboard and each achievement,
     * plus ad timing counts.
     */
    public static abstract class General
    {
        public static final String ANDROID_INTERSTITIAL_ID = "ca-app-pub-0000000000000000/0000000000";
        
        public static final String IOS_INTERSTITIAL_ID = "ca-app-pub-0000000000000000/1111111111";
        
        public static final Id RATE_URL = new Id("market://details?id=com.example.game", "itms-apps://itunes.apple.com/app/id0000000000");

        public static final Id SHARE_URL = new Id("https://play.google.com/store/apps/details?id=com.example.game", "https://itunes.apple.com/app/id0000000000");

        /**
         * App passes this value, 3, to its InterstitialInterface.IntervalHandler.
         */
        public static final int SHOW_AD_INTERVAL = 3;

        public static final int SHOW_AD_INITIAL_WAIT = 1;

        public static final Id LEADERBOARD_ID = new Id("LEADERBOARD_ID_PLACEHOLDER");

        public static final Id ACH_SLAY1 = new Id("ACH_SLAY1_ID_PLACEHOLDER");

        public static final Id ACH_SLAY100 = new Id("ACH_SLAY100_ID_PLACEHOLDER");

        public static final Id ACH_SLAY1000 = new Id("ACH_SLAY1000_ID_PLACEHOLDER");

        public static final Id ACH_SLAY5000 = new Id("ACH_SLAY5000_ID_PLACEHOLDER");

        public static final Id ACH_SLAY20000 = new Id("ACH_SLAY20000_ID_PLACEHOLDER");

        public static final Id ACH_SLAY100000 = new Id("ACH_SLAY100000_ID_PLACEHOLDER");

        public static final Id ACH_REPLAY = new Id("ACH_REPLAY_ID_PLACEHOLDER");

        public static final Id ACH_STORE = new Id("ACH_STORE_ID_PLACEHOLDER");

        public static final Id ACH_DEFEAT = new Id("ACH_DEFEAT_ID_PLACEHOLDER");

        public static final Id ACH_USE_POWER = new Id("ACH_USE_POWER_ID_PLACEHOLDER");

        public static final Id ACH_SLAY_BOSS_1 = new Id("ACH_SLAY_BOSS_1_ID_PLACEHOLDER");

        public static final Id ACH_SLAY_BOSS_2 = new Id("ACH_SLAY_BOSS_2_ID_PLACEHOLDER");
        
        public static final Id ACH_SLAY_BOSS_3 = new Id("ACH_SLAY_BOSS_3_ID_PLACEHOLDER");

        public static final Id ACH_NO_DAMAGE = new Id("ACH_NO_DAMAGE_ID_PLACEHOLDER");
        
        public static final Id ACH_COMPLETE_50 = new Id("ACH_COMPLETE_50_ID_PLACEHOLDER");

        public static final Id ACH_COMPLETE_100 = new Id("ACH_COMPLETE_100_ID_PLACEHOLDER");

        private General()
        {
            // No instantiation.
        }
    }
    
    public static abstract class Performance
    {
        public static final int RAIN_DROPS_ALL = 40;
        
        public static final float MONSTER_BODY_DURATION = 4f;
        
        public static final float FOOTPRINT_DURATION = 2f;
        
        public static final float DEPTH_UPDATE_INTERVAL = 0.1f;

        public static final int MAX_FOOTPRINT_COUNT = 300;
        
        /**
         * App gives this size to its PolygonSpriteBatch, so it sets how much geometry fits in one
         * batch before a flush.
         */
        public static final int BATCH_SIZE = 2000;

        private Performance()
        {
            // No instantiation.
        }
    }
}
