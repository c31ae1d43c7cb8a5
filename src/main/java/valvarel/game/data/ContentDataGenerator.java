/*
 * Builds the whole campaign layout as plain data: for each continent it emits a fixed run of level
 * generation records, each pairing a LevelData with a slice of that continent's monster window,
 * three float tuning values, two extra monster slots, a miniboss slot and a wave count. Monsters
 * are read at offsets from continentIndex * MONSTERS_PER_CONTINENT, and wave counts through a
 * running index starting at continentIndex * LEVELS_PER_CONTINENT. Minibosses come through one
 * counter that runs on across continents. One LevelPackData per continent is collected into the
 * returned LevelPacksData.
 */
package valvarel.game.data;

import valvarel.Config.Game.Counts;
import valvarel.game.engine.LevelMaster.GameGenerationData;
import valvarel.game.engine.LevelMaster.LevelGenerationData;
import valvarel.game.engine.LevelMaster.MonsterGenerationData;

public final class ContentDataGenerator {

    /**
     * @param monsters monsters
     * @param minibosses mini bosses
     * @param gameGenerationData game generation data
     * @return levels data
     */
    public LevelPacksData generate(MonsterGenerationData[] monsters,
                                                MonsterGenerationData[] minibosses,
                                                GameGenerationData gameGenerationData) {
        // Rejects a monsters array shorter than Counts.MONSTERS before any level record is built.
        if (monsters.length < Counts.MONSTERS) {
            throw new IllegalArgumentException("the monsters passed is < 24");
        }
        // Wave counts by global level position: the entry at continentIndex * LEVELS_PER_CONTINENT
        // + k feeds that continent's level k + 1, so the first continent's opening levels get 15
        // and 24 waves. Entries 0 to 35 are written, so Counts.LEVELS must be at least 36.
        int[] levelWaves = new int[Counts.LEVELS];
        levelWaves[0] = 15;
        levelWaves[1] = 24;
        levelWaves[2] = 28;
        levelWaves[3] = 30;
        levelWaves[4] = 30;
        levelWaves[5] = 34;
        levelWaves[6] = 30;
        levelWaves[7] = 44;
        levelWaves[8] = 48;
        levelWaves[9] = 52;
        levelWaves[10] = 56;
        levelWaves[11] = 60;
        levelWaves[12] = 30;
        levelWaves[13] = 30;
        levelWaves[14] = 34;
        levelWaves[15] = 40;
        levelWaves[16] = 44;
        levelWaves[17] = 46;
        levelWaves[18] = 46;
        levelWaves[19] = 50;
        levelWaves[20] = 50;
        levelWaves[21] = 52;
        levelWaves[22] = 56;
        levelWaves[23] = 60;
        levelWaves[24] = 30;
        levelWaves[25] = 30;
        levelWaves[26] = 34;
        levelWaves[27] = 40;
        levelWaves[28] = 44;
        levelWaves[29] = 46;
        levelWaves[30] = 46;
        levelWaves[31] = 50;
        levelWaves[32] = 50;
        levelWaves[33] = 52;
        levelWaves[34] = 56;
        levelWaves[35] = 60;
        LevelPackData[] continents = new LevelPackData[Counts.CONTINENTS];

        int continentCount = Counts.CONTINENTS;
        // Shared across all continents and never reset, so each continent takes the next
        // minibosses: one each at levels 2, 6 and 10, plus one at level 4 on the third continent
        // only. Traced: continent 0 uses 0, 1, 2; continent 1 uses 3, 4, 5; continent 2 uses 6, 7,
        // 8, 9; continent 3 uses 10, 11, 12. The array must hold three entries per continent, plus
        // one once there are three continents.
        int minibossIndex = 0;
        for (int continentIndex = 0; continentIndex < continentCount; continentIndex++) {
            LevelGenerationData[] levels = new LevelGenerationData[Counts.LEVELS_PER_CONTINENT];
            int continentNumber = continentIndex + 1;
            // Start of this continent's monster window; the levels below read offsets 0 to 7 from
            // here, so the window needs eight entries from this index on.
            int monsterIndex = continentIndex * Counts.MONSTERS_PER_CONTINENT;
            // Advanced once per level in construction order, so the levels must stay in this
            // sequence for each to read its own wave count.
            int levelWaveIndex1 = continentIndex * Counts.LEVELS_PER_CONTINENT;
            int levelIndex = 0;
            // levelIndex is post-incremented as each level is stored, so levelNumber, recomputed
            // before each one, runs 1 to 12 within the continent.
            int levelNumber = levelIndex + 1;
            LevelData levelData1 = new LevelData(continentNumber, levelNumber);
            int waves1 = levelWaves[levelWaveIndex1++];
            // The three floats start at zero and both extra monster slots at null; by the last
            // level the floats reach .65, .5 and .20 and the slots hold the monsters at offsets 5
            // and 6.
            levels[levelIndex++] = new LevelGenerationData(gameGenerationData, levelData1,
                    0, 0, 0,
                    new MonsterGenerationData[]{
                            monsters[monsterIndex],
                            monsters[monsterIndex + 1]
                    },
                    null, null, null, waves1);

            levelNumber = levelIndex + 1;
            LevelData levelData2 = new LevelData(continentNumber, levelNumber);
            levels[levelIndex++] = new LevelGenerationData(gameGenerationData, levelData2,
                    0, 0, 0,
                    new MonsterGenerationData[]{
                            monsters[monsterIndex],
                            monsters[monsterIndex + 1]
                    },
                    null, null, minibosses[minibossIndex++], levelWaves[levelWaveIndex1++]);

            levelNumber = levelIndex + 1;
            LevelData levelData3 = new LevelData(continentNumber, levelNumber);
            levels[levelIndex++] = new LevelGenerationData(gameGenerationData, levelData3,
                    0, 0, 0,
                    new MonsterGenerationData[]{
                            monsters[monsterIndex],
                            monsters[monsterIndex + 1]
                    },
                    null, null, null, levelWaves[levelWaveIndex1++]);

            levelNumber = levelIndex + 1;
            LevelData levelData4 = new LevelData(continentNumber, levelNumber);
            MonsterGenerationData extraMiniboss;
            // Only the third continent takes an extra miniboss at level 4, which shifts every
            // later continent's minibosses one index further along.
            if (continentIndex == 2) {
                extraMiniboss = minibosses[minibossIndex++];
            } else {
                extraMiniboss = null;
            }
            levels[levelIndex++] = new LevelGenerationData(gameGenerationData, levelData4,
                    0, 0, 0,
                    new MonsterGenerationData[]{
                            monsters[monsterIndex],
                            monsters[monsterIndex + 1],
                            monsters[monsterIndex + 2]
                    },
                    null, null, extraMiniboss, levelWaves[levelWaveIndex1++]);

            levelNumber = levelIndex + 1;
            LevelData levelData5 = new LevelData(continentNumber, levelNumber);
            // From level 5 the pool drops offset 0, and the first extra slot holds offset 5, kept
            // through level 12.
            levels[levelIndex++] = new LevelGenerationData(gameGenerationData, levelData5,
                    .25f, 0, 0,
                    new MonsterGenerationData[]{
                            monsters[monsterIndex + 1],
                            monsters[monsterIndex + 2]
                    },
                    monsters[monsterIndex + 5], null, null, levelWaves[levelWaveIndex1++]);

            levelNumber = levelIndex + 1;
            LevelData levelData6 = new LevelData(continentNumber, levelNumber);
            levels[levelIndex++] = new LevelGenerationData(gameGenerationData, levelData6,
                    .25f, 0, 0,
                    new MonsterGenerationData[]{
                            monsters[monsterIndex + 1],
                            monsters[monsterIndex + 2]
                    },
                    monsters[monsterIndex + 5], null,
                    minibosses[minibossIndex++], levelWaves[levelWaveIndex1++]);

            levelNumber = levelIndex + 1;
            LevelData levelData7 = new LevelData(continentNumber, levelNumber);
            levels[levelIndex++] = new LevelGenerationData(gameGenerationData, levelData7,
                    .35f, 0, .1f,
                    new MonsterGenerationData[]{
                            monsters[monsterIndex + 1],
                            monsters[monsterIndex + 2],
                            monsters[monsterIndex + 3]
                    },
                    monsters[monsterIndex + 5], null, null, levelWaves[levelWaveIndex1++]);

            levelNumber = levelIndex + 1;
            LevelData levelData8 = new LevelData(continentNumber, levelNumber);
            levels[levelIndex++] = new LevelGenerationData(gameGenerationData, levelData8,
                    .45f, 0, .1f,
                    new MonsterGenerationData[]{
                            monsters[monsterIndex + 1],
                            monsters[monsterIndex + 2],
                            monsters[monsterIndex + 3]
                    },
                    monsters[monsterIndex + 5], null, null, levelWaves[levelWaveIndex1++]);


            levelNumber = levelIndex + 1;
            LevelData levelData9 = new LevelData(continentNumber, levelNumber);
            // Level 9 moves the pool to offsets 2 and 3 and fills the second extra slot with
            // offset 6.
            levels[levelIndex++] = new LevelGenerationData(gameGenerationData, levelData9,
                    .55f, .3f, .15f,
                    new MonsterGenerationData[]{
                            monsters[monsterIndex + 2],
                            monsters[monsterIndex + 3]
                    },
                    monsters[monsterIndex + 5], monsters[monsterIndex + 6], null, levelWaves[levelWaveIndex1++]);

            levelNumber = levelIndex + 1;
            LevelData levelData10 = new LevelData(continentNumber, levelNumber);
            levels[levelIndex++] = new LevelGenerationData(gameGenerationData, levelData10,
                    .55f, .3f, .15f,
                    new MonsterGenerationData[]{
                            monsters[monsterIndex + 2],
                            monsters[monsterIndex + 3]
                    },
                    monsters[monsterIndex + 5], monsters[monsterIndex + 6], minibosses[minibossIndex++], levelWaves[levelWaveIndex1++]);


            levelNumber = levelIndex + 1;
            LevelData levelData11 = new LevelData(continentNumber, levelNumber);
            levels[levelIndex++] = new LevelGenerationData(gameGenerationData, levelData11,
                    .65f, .5f, .20f,
                    new MonsterGenerationData[]{
                            monsters[monsterIndex + 2],
                            monsters[monsterIndex + 3],
                            monsters[monsterIndex + 4]
                    },
                    monsters[monsterIndex + 5], monsters[monsterIndex + 6], null, levelWaves[levelWaveIndex1++]);

            levelNumber = levelIndex + 1;
            LevelData levelData12 = new LevelData(continentNumber, levelNumber);
            // The last level fills its miniboss slot from the monsters array at offset 7 rather
            // than from minibosses, so the shared counter does not advance here.
            levels[levelIndex++] = new LevelGenerationData(gameGenerationData, levelData12,
                    .65f, .5f, .20f,
                    new MonsterGenerationData[]{
                            monsters[monsterIndex + 3],
                            monsters[monsterIndex + 4]
                    },
                    monsters[monsterIndex + 5], monsters[monsterIndex + 6],
                    monsters[monsterIndex + 7], levelWaves[levelWaveIndex1++]);

            // Stored at continentIndex, so pack order is continent number minus one.
            continents[continentIndex] = new LevelPackData(continentNumber, levels);

        }

        return new LevelPacksData(continents);
    }

}
