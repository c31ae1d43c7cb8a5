/*
 * Gives a bullet, with probability chance, a pooled modifier that lets it pass through monsters
 * until it has hit count distinct monsters in turn. obtainModifier rolls the chance and fills the
 * pooled modifier. The modifier records the last monster hit and a hit counter, and reset clears
 * both when the modifier returns to the pool through free.
 */
package valvarel.game.engine.plugins;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;

import valvarel.game.engine.Gun;
import valvarel.game.engine.Monster;

public final class BulletPassThroughModifier implements Gun.Bullet.ModifierPool {
    private final float chance;
    private final int count;

    public BulletPassThroughModifier(float chance, int count) {
        this.chance = chance;
        this.count = count;
    }

    public float getChance() {
        return chance;
    }

    public int getCount() {
        return count;
    }

    @Override
    public Gun.Bullet.Modifier obtainModifier() {
        Modifier modifier;
        // Returns null on a failed roll, so callers get no modifier for that bullet.
        if (MathUtils.randomBoolean(chance)) {
            modifier = Pools.obtain(Modifier.class);
            modifier.count = count;
        } else {
            modifier = null;
        }
        return modifier;
    }

    /**
     * Per-bullet state: count is the target number of hits, monster is the last monster hit and
     * cCount is the number of changes of monster seen so far.
     */
    public static class Modifier implements Gun.Bullet.Modifier, Pool.Poolable {
        protected int count;
        private Monster monster;
        private int cCount;

        @Override
        public void apply(Gun.Bullet bullet) {
        }

        @Override
        public boolean modifyTrigger(Gun.Bullet bullet, Monster monster) {
            // Returns false only for the monster recorded by the last hit, so contact with the
            // same monster is reported differently from contact with a new one.
            return this.monster != monster;
        }

        @Override
        public boolean modifyHit(Gun.Bullet bullet, Monster monster) {
            // Repeated hits on the same monster do not advance the counter; only a different
            // monster does.
            if (this.monster != monster) {
                this.monster = monster;
                cCount++;
            }
            // Returns true only on the hit that reaches count; with count 3, hits on A, B and C
            // return false, false and true, and a fourth distinct monster gives 4 and returns
            // false again.
            return cCount == count;
        }

        @Override
        public void free() {
            Pools.free(this);
        }

        @Override
        public void reset() {
            monster = null;
            cCount = 0;
            count = 0;
        }
    }
}
