package galmetia.resources;

import java.io.BufferedReader;
import java.io.IOException;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

/**
 * Reads particle effects in the text format of libGDX's particle editor, taking each image from
 * the atlas by its file name without the extension. Effects read after setScale are scaled by it.
 */
public class ParticleEffectReader {
    private final TextureAtlas atlas;
    private float scale = 1f;

    public ParticleEffectReader(TextureAtlas atlas) {
        this.atlas = atlas;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getScale() {
        return scale;
    }

    public ParticleEffect readParticleEffect(FileHandle file) {
        final com.badlogic.gdx.graphics.g2d.ParticleEffect loaded = new com.badlogic.gdx.graphics.g2d.ParticleEffect() {
            @Override
            protected ParticleEmitter newEmitter(BufferedReader reader) throws IOException {
                return new ParticleEmitter(reader);
            }
        };
        loaded.loadEmitters(file);
        loaded.loadEmitterImages(atlas);
        loaded.scaleEffect(scale);
        final ParticleEffect effect = new ParticleEffect();
        for (com.badlogic.gdx.graphics.g2d.ParticleEmitter emitter : loaded.getEmitters()) {
            effect.getEmitters().add((ParticleEmitter) emitter);
        }
        return effect;
    }
}
