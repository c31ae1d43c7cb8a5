package galmetia.resources;

import com.badlogic.gdx.utils.Pool;

/**
 * Hands out copies of a template effect, reset and ready to start.
 */
public class ParticleEffectPool extends Pool<ParticleEffectPool.PooledEffect> {
    private final ParticleEffect template;

    public ParticleEffectPool(ParticleEffect template) {
        this.template = template;
    }

    @Override
    protected PooledEffect newObject() {
        return new PooledEffect(template);
    }

    @Override
    public PooledEffect obtain() {
        final PooledEffect effect = super.obtain();
        effect.reset();
        return effect;
    }

    /**
     * An inner class, so free() returns the effect to the pool that made it.
     */
    public class PooledEffect extends ParticleEffect implements Pool.Poolable {
        PooledEffect(ParticleEffect template) {
            super(template);
        }

        public void free() {
            ParticleEffectPool.this.free(this);
        }

        /**
         * Sets each emitter's angle and rotation ranges back to the template's.
         */
        public void resetAngle() {
            for (int i = 0; i < getEmitters().size; i++) {
                final ParticleEmitter emitter = getEmitters().get(i), original = template.getEmitters().get(i);
                emitter.getAngle().load(original.getAngle());
                emitter.getRotation().load(original.getRotation());
            }
        }
    }
}
