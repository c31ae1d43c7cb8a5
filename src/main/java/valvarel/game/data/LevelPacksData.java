/*
 * Holds the per-continent level packs in the array as passed.
 */
package valvarel.game.data;

public final class LevelPacksData {
    public final LevelPackData[] continents;

    public LevelPacksData(LevelPackData[] continents) {
        this.continents = continents;
    }
}
