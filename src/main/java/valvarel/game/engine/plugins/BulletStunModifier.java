/*
 * Gives a bullet, with probability chance, a pooled modifier that stuns each monster it hits for
 * stunDuration. obtainModifier copies the duration into the pooled modifier. reset zeroes it when
 * free returns the modifier to the pool.
 */
package valvarel.game.engine.plugins;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;

import valvarel.game.engine.Gun;
import valvarel.game.engine.Monster;

public final class BulletStunModifier implements Gun.Bullet.ModifierPool {
    private final float stunDuration;
    private final float chance;

    public BulletStunModifier(float stunDuration, float chance) {
        this.stunDuration = stunDuration;
        this.chance = chance;
    }

    @Override
    public Gun.Bullet.Modifier obtainModifier() {
        Modifier modifier;
        // Returns null on a failed roll, so that bullet never stuns.
        if (MathUtils.randomBoolean(chance)) {
            modifier = Pools.obtain(Modifier.class);
            modifier.stunDuration = stunDuration;
        } else {
            modifier = null;
        }
        return modifier;
    }

    public static class Modifier implements Gun.Bullet.Modifier, Pool.Poolable {
        protected float stunDuration;

        @Override
        public void apply(Gun.Bullet bullet) {
        }

        @Override
        public boolean modifyTrigger(Gun.Bullet bullet, Monster monster) {
            // Places no condition on triggering: the result is true for every monster.
            return true;
        }

        @Override
        public boolean modifyHit(Gun.Bullet bullet, Monster monster) {
            // Stuns on every hit, not only the first one, and always returns true.
            monster.stun(stunDuration);
            return true;
        }

        @Override
        public void free() {
            Pools.free(this);
        }

        @Override
        public void reset() {
            stunDuration = 0f;
        }
    }
}
