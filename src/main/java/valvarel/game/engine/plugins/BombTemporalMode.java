/*
 * Bomb variant of the flash mode: on top of the base flash it shakes the game field, and when the
 * delayed action fires it spawns an explosion particle effect at the centre of the particle layer
 * and kills every monster passed in. The mode is blocking.
 */
package valvarel.game.engine.plugins;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;

import valvarel.effects.FlashShader;
import valvarel.game.engine.GameField;
import valvarel.game.engine.Monster;
import valvarel.game.engine.PlayerCharacter;

import galmetia.resources.ParticleEffectPool;
import galmetia.resources.SoundEffect;
import galmetia.scene.PooledParticleEffectActor;

public final class BombTemporalMode extends BaseFlashTemporalMode {
    private final ParticleEffectPool afterExplosion;

    public BombTemporalMode(GameField.GlobalEffect effect,
                            FlashShader effectShader,
                            ParticleEffectPool afterExplosion, SoundEffect sound) {
        super(effect, effectShader, sound);
        this.afterExplosion = afterExplosion;
    }

    @Override
    public void apply(PlayerCharacter applier) {
        // The base apply schedules the flash and the delayed doAction, and the shake is added on
        // top.
        super.apply(applier);
        engine.getGameField().shake(0.6f);
    }

    @Override
    protected void doAction(Array<Monster> field) {
        GameField.ParticleLayer particleLayer = engine.getGameField().getParticleLayer();
        // The actor comes from the libGDX pool, and its effect comes from the afterExplosion pool.
        PooledParticleEffectActor particleEffectActor = Pools.obtain(PooledParticleEffectActor.class);
        particleEffectActor.setEffect(afterExplosion.obtain());
        // Centres the effect; for example, a 800×600 layer places it at (400, 300).
        particleEffectActor.setPosition(particleLayer.getWidth() / 2f, particleLayer.getHeight() / 2f);
        particleEffectActor.start();
        particleLayer.addEffect(particleEffectActor);
        for (Monster monster : field) {
            // Runs for each monster in the array the base class took from the action field.
            monster.kill(false);
        }
    }

    @Override
    public boolean isBlocking() {
        return true;
    }
}
