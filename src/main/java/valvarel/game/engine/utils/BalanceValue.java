/*
 * Keeps a running total made of a base plus a list of growth steps, and reads values that fall
 * inside the most recent step. begin seeds the list with the base and one default growth; grow
 * adds steps, back removes them but keeps those first two, and get interpolates within the last
 * step. end clears the list and must follow begin.
 */
package valvarel.game.engine.utils;

import com.badlogic.gdx.utils.FloatArray;

public final class BalanceValue {
    /**
     * Entry 0 holds the base and entry 1 the first growth while began is true; current is always
     * the sum of every entry.
     */
    private final FloatArray growths = new FloatArray();
    private float base;
    private float growth;
    private float current;
    private boolean began;

    public BalanceValue(float base, float growth) {
        this.base = base;
        this.growth = growth;
    }

    public BalanceValue() {
        this(0.0f, 0.0f);
    }

    public BalanceValue(float base) {
        this(base, 0.0f);
    }

    public void setBase(float base) {
        // While began is true, the base also sits in current and growths[0], so both are swapped
        // to the new value to keep the sum right.
        if (began) {
            this.current -= this.base;
            this.base = base;
            this.current += base;
            this.growths.set(0, base);
        } else {
            this.base = base;
        }
    }

    public float getFirstGrowth() {
        return began ? this.growths.get(1) : growth;
    }

    public float getBase() {
        return base;
    }

    public void setGrowth(float growth) {
        this.growth = growth;
    }

    public float getGrowth() {
        return growth;
    }

    public void begin() {
        if (began)
            throw new IllegalStateException("begin should follow end.");

        began = true;
        current = 0.0f;
        grow(base);
        grow();
    }

    public void end() {
        if (!began)
            throw new IllegalStateException("you should call begin before end.");

        began = false;
        current = 0.0f;
        growths.clear();
    }

    /**
     * A size above 2 is required, so the base and first growth added by begin are never removed.
     */
    public BalanceValue back() {
        if (growths.size > 2)
            current -= growths.pop();
        return this;
    }

    public BalanceValue grow() {
        return grow(growth);
    }

    public BalanceValue grow(float growth) {
        current += growth;
        growths.add(growth);
        return this;
    }

    public float getLow() {
        return get(0.0f);
    }

    public float getMid() {
        return get(0.5f);
    }

    public float getHigh() {
        return get(1.0f);
    }

    /**
     * Reads the last entry of growths, so begin must have run. Base 10, growth 5: after begin
     * current is 15, and a percent of 0.5 gives 15 - 5 + 2.5 = 12.5.
     */
    public float get(float percent) {
        float lastGrowth = growths.peek();
        return current - lastGrowth + lastGrowth * percent;
    }

    public float getLow(float growth) {
        return get(0.0f, growth);
    }

    public float getMid(float growth) {
        return get(0.5f, growth);
    }

    public float getHigh(float growth) {
        return get(1.0f, growth);
    }

    /**
     * Reads the value before the new growth is added, so the result lies inside the previous step.
     */
    public float get(float percent, float growth) {
        float value = get(percent);
        grow(growth);
        return value;
    }
}
