/*
 * Identifies a level by continent and position; the global number is 1-based across continents, so
 * continent 2, level 3 gives LEVELS_PER_CONTINENT + 3.
 */
package valvarel.game.data;

import valvarel.Config.Game.Counts;

public final  class LevelData {

    public final int levelNumber;
    public final int globalLevelNumber;

    public final int continentNumber;

    public LevelData(int continentNumber, int levelNumber) {
        this.continentNumber = continentNumber;
        this.levelNumber = levelNumber;
        globalLevelNumber = (continentNumber - 1) * Counts.LEVELS_PER_CONTINENT + levelNumber;
    }
}
