package valvarel.game.data;

import com.badlogic.gdx.math.Vector3;

import valvarel.game.engine.plugins.EnvironmentDecals;

/**
 * Invariant game field data
 */
public final class GameFieldData {
    public final int environmentBackgroundIndex;
    public final EnvironmentDecals environmentDecals;
    public final float nightBarrier;
    /**
     * The field is final but Vector3 is mutable, so changing its components through any shared
     * reference alters this filter too.
     */
    public final Vector3 nightFilter;

    /**
     * @param environmentBackgroundIndex environment
     * @param environmentDecals decals
     * @param nightBarrier night barrier
     * @param nightFilter nightFilter
     */
    public GameFieldData(int environmentBackgroundIndex, EnvironmentDecals environmentDecals,
                          float nightBarrier, Vector3 nightFilter) {
        this.environmentBackgroundIndex = environmentBackgroundIndex;
        this.environmentDecals = environmentDecals;
        this.nightBarrier = nightBarrier;
        this.nightFilter = nightFilter;
    }

}
