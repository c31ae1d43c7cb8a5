/*
 * Source of random numbers, so that code can take a generator rather than calling a fixed one.
 */
package valvarel.game.engine.utils;

public interface RandomGenerator {
    public float random();

    public float random(float range);

    public float random(float start, float end);

    public int random(int range);

    public int random(int start, int end);

    public boolean randomBoolean();

    public boolean randomBoolean(float chance);
}
