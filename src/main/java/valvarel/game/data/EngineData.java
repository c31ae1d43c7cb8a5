/*
 * Bundles one level's field setup, player character data and level generation record for the
 * engine; the fields are final, but each referenced object is stored as passed.
 */
package valvarel.game.data;

import valvarel.game.engine.LevelMaster;

public final class EngineData {
    public final GameFieldData gameFieldData;
    public final PlayerCharacterData playerCharacterData;
    public final LevelMaster.LevelGenerationData levelGenerationData;

    public EngineData(GameFieldData gameFieldData,
                       PlayerCharacterData playerCharacterData,
                       LevelMaster.LevelGenerationData levelGenerationData) {
        this.gameFieldData = gameFieldData;
        this.playerCharacterData = playerCharacterData;
        this.levelGenerationData = levelGenerationData;
    }
}
