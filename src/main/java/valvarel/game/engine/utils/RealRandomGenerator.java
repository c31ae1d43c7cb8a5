/*
 * Sends each call to libGDX MathUtils and its shared static generator. As MathUtils defines them,
 * the float range forms exclude the upper bound, the int forms include it, and
 * randomBoolean(chance) is true with probability chance.
 */
package valvarel.game.engine.utils;

import com.badlogic.gdx.math.MathUtils;

public class RealRandomGenerator implements RandomGenerator {
    @Override
    public float random() {
        return MathUtils.random();
    }

    @Override
    public float random(float range) {
        return MathUtils.random(range);
    }

    @Override
    public float random(float start, float end) {
        return MathUtils.random(start, end);
    }

    @Override
    public int random(int range) {
        return MathUtils.random(range);
    }

    @Override
    public int random(int start, int end) {
        return MathUtils.random(start, end);
    }

    @Override
    public boolean randomBoolean() {
        return MathUtils.randomBoolean();
    }

    @Override
    public boolean randomBoolean(float chance) {
        return MathUtils.randomBoolean(chance);
    }
}
