/*
 * Holds one monster's state in plain fields behind getters and setters, for instances handed out
 * and returned by a libGDX Pool. The setters neither validate nor copy, so the MonsterData and
 * MovementHint they store are shared references. When an instance is freed, libGDX's Pool calls
 * reset, which returns every field to zero, null or false, so a reused instance starts empty.
 */
package valvarel.game.data;

import com.badlogic.gdx.utils.Pool;

public class RemoteMonsterData implements Pool.Poolable
{
    private float health;
    private int uid;
    private MonsterData monsterData;
    private boolean stunned;
    private boolean vanished;
    private float stateTime;
    /**
     * Can be null, which is what reset stores and what MovementHint.valueOf(int) returns for an
     * unknown code.
     */
    private MovementHint movementHint;
    private float startXPercent;
    private float startYPercent;
    /**
     * No range check here; MovementHint draws the random values it stores on a Monster between -1
     * and 1.
     */
    private float randomFloat1;
    private float randomFloat2;
    private float duration;
    private boolean variation;

    public void setVariation(final boolean variation)
    {
        this.variation = variation;
    }

    public boolean isVariation()
    {
        return variation;
    }

    public void setHealth(final float health)
    {
        this.health = health;
    }

    public float getHealth()
    {
        return health;
    }

    public void setUid(final int uid)
    {
        this.uid = uid;
    }

    public int getUid()
    {
        return uid;
    }

    public void setMonsterData(final MonsterData monsterData)
    {
        this.monsterData = monsterData;
    }

    public MonsterData getMonsterData()
    {
        return monsterData;
    }

    public void setStunned(final boolean stunned)
    {
        this.stunned = stunned;
    }

    public boolean isStunned()
    {
        return stunned;
    }

    public void setVanished(final boolean vanished)
    {
        this.vanished = vanished;
    }

    public boolean isVanished()
    {
        return vanished;
    }

    public void setStateTime(final float stateTime)
    {
        this.stateTime = stateTime;
    }

    public float getStateTime()
    {
        return stateTime;
    }

    public void setMovementHint(final MovementHint movementHint)
    {
        this.movementHint = movementHint;
    }

    public MovementHint getMovementHint()
    {
        return movementHint;
    }

    public void setStartXPercent(final float startXPercent)
    {
        this.startXPercent = startXPercent;
    }

    public float getStartXPercent()
    {
        return startXPercent;
    }

    public void setStartYPercent(final float startYPercent)
    {
        this.startYPercent = startYPercent;
    }

    public float getStartYPercent()
    {
        return startYPercent;
    }

    public void setRandomFloat1(final float randomFloat1)
    {
        this.randomFloat1 = randomFloat1;
    }

    public float getRandomFloat1()
    {
        return randomFloat1;
    }

    public void setRandomFloat2(final float randomFloat2)
    {
        this.randomFloat2 = randomFloat2;
    }

    public float getRandomFloat2()
    {
        return randomFloat2;
    }

    public void setDuration(final float duration)
    {
        this.duration = duration;
    }

    public float getDuration()
    {
        return duration;
    }

    /**
     * Lists all thirteen fields. A field added to the class but not here would keep its old value
     * when the pool hands the instance out again.
     */
    @Override
    public void reset()
    {
        health = 0f;
        uid = 0;
        monsterData = null;
        stunned = false;
        vanished = false;
        stateTime = 0f;
        movementHint = null;
        startXPercent = 0f;
        startYPercent = 0f;
        randomFloat1 = 0f;
        randomFloat2 = 0f;
        duration = 0f;
        variation = false;
    }
}
