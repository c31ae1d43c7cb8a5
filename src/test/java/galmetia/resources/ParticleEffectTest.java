/*
 * Reads effect files from the project's asset folder and checks two things: that the reader's
 * scale reaches the values of effects read after it is set and survives a reset, and that copies
 * handed out by a ParticleEffectPool can be tinted and turned apart from their template. Each test
 * installs the fake libGDX backend and builds a one-region atlas before reading, and removes the
 * backend afterwards.
 */
package galmetia.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import galmetia.FakeGdx;

public class ParticleEffectTest {
    private ParticleEffectReader reader;

    @Before
    public void setUp() {
        // The backend has to be in place before the Texture below is built, because libGDX
        // textures go through Gdx.gl.
        FakeGdx.install(1, 1, ApplicationType.Android);
        TextureAtlas atlas = new TextureAtlas();
        // A 2×2 pixmap is enough because nothing is drawn; the effect's single sprite is expected
        // to come from this one region, named Particle.
        atlas.addRegion("Particle", new TextureRegion(new Texture(new Pixmap(2, 2, Pixmap.Format.RGBA8888))));
        reader = new ParticleEffectReader(atlas);
    }

    @After
    public void tearDown() {
        FakeGdx.uninstall();
    }

    private static FileHandle fx(String name) {
        // A relative path, so the tests have to run from the project root.
        return new FileHandle("src/main/assets/data/effects/" + name + ".fx");
    }

    @Test
    public void aScaledReadKeepsItsScaleAcrossResetsAndRuns() {
        ParticleEffect plain = reader.readParticleEffect(fx("BloodSmall"));
        // The scale only affects reads made after it is set: the plain effect read before it keeps
        // an xScale high max of 16, while the scaled read has 16 × 0.5 = 8.
        reader.setScale(0.5f);
        ParticleEffect scaled = reader.readParticleEffect(fx("BloodSmall"));
        ParticleEmitter emitter = scaled.getEmitters().first();
        assertEquals(8f, emitter.getXScale().getHighMax(), 1e-4f);
        assertEquals(75f, emitter.getVelocity().getHighMax(), 1e-4f);
        assertEquals(16f, plain.getEmitters().first().getXScale().getHighMax(), 1e-4f);
        assertEquals(1, emitter.getSprites().size);

        scaled.setPosition(10, 20);
        scaled.start();
        scaled.update(0.05f);
        assertFalse(scaled.isComplete());
        // Resetting must not apply or undo the scale a second time, so the high max is still 8
        // afterwards.
        scaled.reset();
        assertEquals(8f, emitter.getXScale().getHighMax(), 1e-4f);
        // Twenty updates of 0.1 s add up to 2 s, which is expected to carry the effect to its end.
        for (int i = 0; i < 20; i++) {
            scaled.update(0.1f);
        }
        assertTrue(scaled.isComplete());
    }

    @Test
    public void pooledCopiesAreTintedAndTurnedWithoutTouchingTheirTemplate() {
        ParticleEffect template = reader.readParticleEffect(fx("ShootOrangeSmall"));
        ParticleEffectPool pool = new ParticleEffectPool(template);
        ParticleEffectPool.PooledEffect effect = pool.obtain();
        ParticleEmitter emitter = effect.getEmitters().first();
        // Changes index 1 of the copy's tint colour array; the template keeps 0.6 there.
        emitter.getTint().getColors()[1] = 0f;
        ParticleEmitter.ScaledNumericValue angle = emitter.getAngle();
        // Raises the copy's high angle range by 45 degrees: 80 becomes 125, and the template stays
        // at 80.
        angle.setHigh(angle.getHighMin() + 45f, angle.getHighMax() + 45f);
        assertEquals(125f, angle.getHighMin(), 1e-4f);
        assertEquals(0.6f, template.getEmitters().first().getTint().getColors()[1], 1e-6f);
        assertEquals(80f, template.getEmitters().first().getAngle().getHighMin(), 1e-4f);

        // resetAngle puts the copy's angle back to the template's 80, and freeing the copy leaves
        // one free effect in the pool.
        effect.resetAngle();
        assertEquals(80f, angle.getHighMin(), 1e-4f);
        effect.free();
        assertEquals(1, pool.getFree());
    }
}
