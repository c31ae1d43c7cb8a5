/*
 * Bundles what is needed to draw a player character: a SkeletonPool, breathing and shooting
 * animations, and a shadow region. All four are set once in the constructor and exposed as public
 * final fields.
 */
package valvarel.game.data;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import com.esotericsoftware.spine.Animation;
import galmetia.resources.SkeletonPool;

public final class PlayerCharacterData
{
    public final SkeletonPool skeleton;
    public final Animation breatheAnimation;
    public final Animation shootAnimation;
    public final TextureRegion shadowRegion;

    public PlayerCharacterData(final SkeletonPool skeleton,
                               final Animation breatheAnimation,
                               final Animation shootAnimation,
                               final TextureRegion shadowRegion)
    {
        this.skeleton = skeleton;
        this.breatheAnimation = breatheAnimation;
        this.shootAnimation = shootAnimation;
        this.shadowRegion = shadowRegion;
    }
}
