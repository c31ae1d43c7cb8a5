/*
 * Holds a wall's fixed maximum health, an array of regions for its visual states, and a pool of
 * particle effects for state changes, all set once in the constructor.
 */
package valvarel.game.data;

import galmetia.resources.ParticleEffectPool;
import galmetia.resources.XTextureRegion;

public final class WallData
{
    public final float maxHealth;
    public final XTextureRegion[] stateRegions;
    public final ParticleEffectPool stateChangeEffectPool;

    public WallData(final float maxHealth,
                    final XTextureRegion[] stateRegions,
                    final ParticleEffectPool stateChangeEffectPool)
    {
        this.maxHealth = maxHealth;
        this.stateRegions = stateRegions;
        this.stateChangeEffectPool = stateChangeEffectPool;
    }
}
