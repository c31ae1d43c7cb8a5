/*
 * Groups one continent's level generation records under its 1-based number, keeping the passed
 * array itself.
 */
package valvarel.game.data;

import valvarel.game.engine.LevelMaster;

public final class LevelPackData {
    public final LevelMaster.LevelGenerationData[] levels;
    public final int continentNumber;

    public LevelPackData(int continentNumber, LevelMaster.LevelGenerationData[] levels) {
        this.continentNumber = continentNumber;
        this.levels = levels;
    }
}
