package galmetia.resources;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

/**
 * A set of emitters run together at one position. Unlike libGDX's effect, reset() only restarts
 * the emitters and keeps the scale they were read at. The images belong to the atlas they came
 * from, so disposing an effect releases no texture.
 */
public class ParticleEffect implements Disposable {
    private final Array<ParticleEmitter> emitters = new Array<>();

    public ParticleEffect() {
    }

    /**
     * A deep copy of each emitter, which can be changed without touching the original.
     */
    public ParticleEffect(ParticleEffect effect) {
        for (int i = 0; i < effect.emitters.size; i++) {
            emitters.add(new ParticleEmitter(effect.emitters.get(i)));
        }
    }

    public Array<ParticleEmitter> getEmitters() {
        return emitters;
    }

    public void start() {
        for (int i = 0; i < emitters.size; i++) {
            emitters.get(i).start();
        }
    }

    public void reset() {
        for (int i = 0; i < emitters.size; i++) {
            emitters.get(i).reset();
        }
    }

    public void update(float delta) {
        for (int i = 0; i < emitters.size; i++) {
            emitters.get(i).update(delta);
        }
    }

    public void draw(Batch batch) {
        for (int i = 0; i < emitters.size; i++) {
            emitters.get(i).draw(batch);
        }
    }

    public void setPosition(float x, float y) {
        for (int i = 0; i < emitters.size; i++) {
            emitters.get(i).setPosition(x, y);
        }
    }

    /**
     * Lets continuous emitters end, so that the effect completes.
     */
    public void allowCompletion() {
        for (int i = 0; i < emitters.size; i++) {
            emitters.get(i).allowCompletion();
        }
    }

    public boolean isComplete() {
        for (int i = 0; i < emitters.size; i++) {
            if (!emitters.get(i).isComplete()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Additive effects blend by adding light; their first emitter tells.
     */
    public boolean isAdditive() {
        return emitters.size > 0 && emitters.first().isAdditive();
    }

    @Override
    public void dispose() {
        emitters.clear();
    }
}
