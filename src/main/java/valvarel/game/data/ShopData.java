/*
 * Builds and holds the shop catalogue: separate arrays of guns, walls and power-ups, each entry
 * with a uid, an icon, two prices, and stats and specs shown as texture regions. Creator.create
 * fills the arrays from the menu asset regions and ItemUids, pairing index i of each uid array
 * with index i of the matching icon array, and wraps them in a ShopData. The classes only store
 * values; nothing in them reads the prices or stat sizes.
 */
package valvarel.game.data;

import valvarel.Config.Game.Counts;
import valvarel.Config.Game.ItemUids;
import valvarel.Shared;
import valvarel.assets.MenuAssets;
import valvarel.assets.MenuAssets.Regions;

import galmetia.resources.XTextureRegion;

public final class ShopData
{
    /**
     * Array lengths come from Counts, while create fills fixed indices: nine guns, six walls and
     * five power-ups. Any extra slots stay null, and fewer slots make create throw
     * ArrayIndexOutOfBoundsException. final fixes the array references, not their elements.
     */
    public final ShopItemData[] guns;
    public final ShopItemData[] walls;
    public final ShopItemData[] powerUps;

    public ShopData
    (
        final ShopItemData[] guns,
        final ShopItemData[] walls,
        final ShopItemData[] powerUps
    )
    {
        this.guns = guns;
        this.walls = walls;
        this.powerUps = powerUps;
    }

    /**
     * One shop entry. create passes null for specs on every wall and on guns[0] instead of an
     * empty array, so readers must check specs before iterating it.
     */
    public static final class ShopItemData
    {
        /**
         * Taken from ItemUids at the same index as the item's slot; for example, guns[3] gets
         * ItemUids.GUNS[3].
         */
        public final int uid;
        public final XTextureRegion icon;
        /**
         * create sets costGrowth to 100 for power-ups and 0 for guns and walls; cost is 0 for the
         * first wall and the first gun.
         */
        public final int costGrowth;
        public final int cost;
        public final StatData[] stats;
        public final XTextureRegion[] specs;

        public ShopItemData
        (
            final int uid,
            final XTextureRegion icon,
            final int costGrowth,
            final int cost,
            final StatData[] stats,
            final XTextureRegion[] specs
        )
        {
            this.uid = uid;
            this.icon = icon;
            this.costGrowth = costGrowth;
            this.cost = cost;
            this.stats = stats;
            this.specs = specs;
        }
    }

    /**
     * A stat label region paired with an integer level, such as defence 3 for walls[2] or duration
     * 5 for powerUps[2].
     */
    public static final class StatData
    {
        public final XTextureRegion text;
        public final int size;

        public StatData
        (
            final XTextureRegion text,
            final int size
        )
        {
            this.text = text;
            this.size = size;
        }
    }

    /**
     * Has no state. Each create call allocates new arrays and items, so two calls give separate
     * catalogues that share only the texture regions.
     */
    public static final class Creator
    {
        /**
         * Dereferences the MenuAssets regions straight away, so those assets must be available
         * from shared.assets. Each shop icon array must also have at least as many entries as the
         * indices used below.
         */
        public final ShopData create(final Shared shared)
        {
            // Allocated empty. Each slot is assigned once below; no entry depends on another, so
            // the order of assignment does not matter.
            final ShopItemData[] guns = new ShopItemData[Counts.GUNS];
            final ShopItemData[] walls = new ShopItemData[Counts.WALLS];
            final ShopItemData[] powerUps = new ShopItemData[Counts.POWER_UPS];

            final Regions regions = shared.assets.getAssets(MenuAssets.class).regions;
            final XTextureRegion[] gunRegions = regions.shopGunIcons;
            final XTextureRegion[] wallRegions = regions.shopWallIcons;
            final XTextureRegion[] powerUpRegions = regions.shopPowerUpIcons;

            // Every power-up costs 300 with growth 100 and has one duration stat and one spec; the
            // durations are 7, 1, 5, 7 and 7.
            powerUps[0] = new ShopItemData(
                    ItemUids.POWER_UPS[0],
                    powerUpRegions[0],
                    100,
                    300,
                    new StatData[]
                    {
                        new StatData(regions.shopItemStatDuration, 7)
                    },
                    new XTextureRegion[]
                    {
                        regions.shopItemSpecDoubleShootingSpeed
                    });

            powerUps[1] = new ShopItemData(
                    ItemUids.POWER_UPS[1],
                    powerUpRegions[1],
                    100,
                    300,
                    new StatData[]
                    {
                        new StatData(regions.shopItemStatDuration, 1)
                    },
                    new XTextureRegion[]
                    {
                        regions.shopItemSpecKillsAllMonsters
                    });

            powerUps[2] = new ShopItemData(
                    ItemUids.POWER_UPS[2],
                    powerUpRegions[2],
                    100,
                    300,
                    new StatData[]
                    {
                        new StatData(regions.shopItemStatDuration, 5)
                    },
                    new XTextureRegion[]
                    {
                        regions.shopItemSpecStunsAllMonsters
                    });

            powerUps[3] = new ShopItemData(
                    ItemUids.POWER_UPS[3],
                    powerUpRegions[3],
                    100,
                    300,
                    new StatData[]
                    {
                        new StatData(regions.shopItemStatDuration, 7)
                    },
                    new XTextureRegion[]
                    {
                        regions.shopItemSpecExplodes
                    });

            powerUps[4] = new ShopItemData(
                    ItemUids.POWER_UPS[4],
                    powerUpRegions[4],
                    100,
                    300,
                    new StatData[]
                    {
                        new StatData(regions.shopItemStatDuration, 7)
                    },
                    new XTextureRegion[]
                    {
                        regions.shopItemSpecSlowsDownTheTime
                    });

            // Walls have no specs and zero growth. Cost rises 0, 200, 1000, 3000, 6000, 9000 while
            // defence goes 1, 2, 3, 4, 6, 7, so level 5 never appears.
            walls[0] = new ShopItemData(
                    ItemUids.WALLS[0],
                    wallRegions[0],
                    0,
                    0,
                    new StatData[]
                    {
                        new StatData(regions.shopItemStatDefence, 1)
                    },
                    null);

            walls[1] = new ShopItemData(
                    ItemUids.WALLS[1],
                    wallRegions[1],
                    0,
                    200,
                    new StatData[]
                    {
                        new StatData(regions.shopItemStatDefence, 2)
                    },
                    null);

            walls[2] = new ShopItemData(
                    ItemUids.WALLS[2],
                    wallRegions[2],
                    0,
                    1000,
                    new StatData[]
                    {
                        new StatData(regions.shopItemStatDefence, 3)
                    },
                    null);

            walls[3] = new ShopItemData(
                    ItemUids.WALLS[3],
                    wallRegions[3],
                    0,
                    3000,
                    new StatData[]
                    {
                        new StatData(regions.shopItemStatDefence, 4)
                    },
                    null);

            walls[4] = new ShopItemData(
                    ItemUids.WALLS[4],
                    wallRegions[4],
                    0,
                    6000,
                    new StatData[]
                    {
                        new StatData(regions.shopItemStatDefence, 6)
                    },
                    null);

            walls[5] = new ShopItemData(
                    ItemUids.WALLS[5],
                    wallRegions[5],
                    0,
                    9000,
                    new StatData[]
                    {
                        new StatData(regions.shopItemStatDefence, 7)
                    },
                    null);

            // The starting gun is free, has damage and speed 1, and has no specs. The trailing
            // comma after the second StatData is allowed in a Java array initialiser.
            guns[0] = new ShopItemData(
                    ItemUids.GUNS[0],
                    gunRegions[0],
                    0,
                    0,
                    new StatData[]
                    {
                        new StatData(regions.shopItemStatDamage, 1),
                        new StatData(regions.shopItemStatSpeed, 1),
                    },
                    null);

            // Gun stats always list damage before speed. From here on, each gun has a spec array
            // and prices climb to 40000.
            guns[1] = new ShopItemData(
                    ItemUids.GUNS[1],
                    gunRegions[1],
                    0,
                    100,
                    new StatData[]
                    {
                        new StatData(regions.shopItemStatDamage, 1),
                        new StatData(regions.shopItemStatSpeed, 2)
                    },
                    new XTextureRegion[]
                    {
                        regions.shopItemSpecStun
                    });

            guns[2] = new ShopItemData(
                    ItemUids.GUNS[2],
                    gunRegions[2],
                    0,
                    400,
                    new StatData[]
                    {
                        new StatData(regions.shopItemStatDamage, 1),
                        new StatData(regions.shopItemStatSpeed, 3)
                    },
                    new XTextureRegion[]
                    {
                        regions.shopItemSpecMultipleHits
                    });

            // Spec arrays hold one to three regions; this one pairs multiple bullets with stun.
            guns[3] = new ShopItemData(
                    ItemUids.GUNS[3],
                    gunRegions[3],
                    0,
                    2000,
                    new StatData[]
                    {
                        new StatData(regions.shopItemStatDamage, 2),
                        new StatData(regions.shopItemStatSpeed, 4)
                    },
                    new XTextureRegion[]
                    {
                        regions.shopItemSpecMultipleBullets,
                        regions.shopItemSpecStun
                    });

            guns[4] = new ShopItemData(
                    ItemUids.GUNS[4],
                    gunRegions[4],
                    0,
                    4000,
                    new StatData[]
                    {
                        new StatData(regions.shopItemStatDamage, 3),
                        new StatData(regions.shopItemStatSpeed, 4)
                    },
                    new XTextureRegion[]
                    {
                        regions.shopItemSpecMultipleHits
                    });

            // Across guns[0] to guns[8], damage goes 1, 1, 1, 2, 3, 4, 5, 5, 7 and speed goes 1,
            // 2, 3, 4, 4, 4, 5, 6, 7.
            guns[5] = new ShopItemData(
                    ItemUids.GUNS[5],
                    gunRegions[5],
                    0,
                    7000,
                    new StatData[]
                    {
                        new StatData(regions.shopItemStatDamage, 4),
                        new StatData(regions.shopItemStatSpeed, 4)
                    },
                    new XTextureRegion[]
                    {
                        regions.shopItemSpecMultipleBullets,
                        regions.shopItemSpecRockets,
                        regions.shopItemSpecStun
                    });

            guns[6] = new ShopItemData(
                    ItemUids.GUNS[6],
                    gunRegions[6],
                    0,
                    12000,
                    new StatData[]
                    {
                        new StatData(regions.shopItemStatDamage, 5),
                        new StatData(regions.shopItemStatSpeed, 5)
                    },
                    new XTextureRegion[]
                    {
                        regions.shopItemSpecRockets,
                        regions.shopItemSpecStun
                    });

            guns[7] = new ShopItemData(
                    ItemUids.GUNS[7],
                    gunRegions[7],
                    0,
                    20000,
                    new StatData[]
                    {
                        new StatData(regions.shopItemStatDamage, 5),
                        new StatData(regions.shopItemStatSpeed, 6)
                    },
                    new XTextureRegion[]
                    {
                        regions.shopItemSpecRockets,
                        regions.shopItemSpecMultipleBullets
                    });

            // At 40000 this is the most expensive entry in the catalogue, with damage and speed 7
            // and three specs.
            guns[8] = new ShopItemData(
                    ItemUids.GUNS[8],
                    gunRegions[8],
                    0,
                    40000,
                    new StatData[]
                    {
                        new StatData(regions.shopItemStatDamage, 7),
                        new StatData(regions.shopItemStatSpeed, 7)
                    },
                    new XTextureRegion[]
                    {
                        regions.shopItemSpecRockets,
                        regions.shopItemSpecMultipleBullets,
                        regions.shopItemSpecMultipleHits
                    });

            // The arrays are passed directly, so the ShopData holds the very arrays filled above.
            return new ShopData(guns, walls, powerUps);
        }
    }
}
