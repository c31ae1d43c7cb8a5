/*
 * Gives a bullet, with probability chance, a pooled modifier that sends it off at a random angle
 * the first time it hits a monster. The modifier remembers that first monster, and reset clears it
 * when free returns the modifier to the pool.
 */
package valvarel.game.engine.plugins;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;

import valvarel.game.engine.Gun;
import valvarel.game.engine.Monster;

public final class BulletRicochetModifier implements Gun.Bullet.ModifierPool {
    private final float chance;

    public BulletRicochetModifier(float chance) {
        this.chance = chance;
    }

    @Override
    public Gun.Bullet.Modifier obtainModifier() {
        // Returns null when the random roll fails, so that bullet gets no ricochet.
        return (MathUtils.randomBoolean(chance) ? Pools.obtain(Modifier.class) : null);
    }

    public static class Modifier implements Gun.Bullet.Modifier, Pool.Poolable {
        private Monster monster;

        @Override
        public void apply(Gun.Bullet bullet) {
        }

        @Override
        public boolean modifyTrigger(Gun.Bullet bullet, Monster monster) {
            // Returns false only for the monster that caused the ricochet; before the first hit
            // this.monster is null, so every monster returns true.
            return this.monster != monster;
        }

        @Override
        public boolean modifyHit(Gun.Bullet bullet, Monster monster) {
            boolean result = false;

            // Only the first hit changes direction, to an integer angle from 0 to 360, and records
            // that monster.
            if (this.monster == null) {
                bullet.setMovementAngle(MathUtils.random(0, 360));
                this.monster = monster;
            }

            // Returns false on the first hit and on later hits to the same monster, and true only
            // for a hit on a different monster.
            if (monster != this.monster) result = true;

            return result;
        }

        @Override
        public void free() {
            Pools.free(this);
        }

        @Override
        public void reset() {
            monster = null;
        }
    }
}
