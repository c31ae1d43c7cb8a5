package galmetia.resources;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * libGDX's particle emitter under the project's name, as the galmetia particle effects hold it.
 */
public class ParticleEmitter extends com.badlogic.gdx.graphics.g2d.ParticleEmitter {
    public ParticleEmitter() {
    }

    public ParticleEmitter(BufferedReader reader) throws IOException {
        super(reader);
    }

    /**
     * A deep copy: values, tint and sprites are the emitter's own.
     */
    public ParticleEmitter(ParticleEmitter emitter) {
        super(emitter);
    }
}
