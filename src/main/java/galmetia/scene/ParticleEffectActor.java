package galmetia.scene;

import com.badlogic.gdx.graphics.g2d.Batch;

import galmetia.resources.ParticleEffect;

/**
 * Runs a particle effect whose emitters sit at the actor's position. The position is taken where
 * the actor is drawn, so that a parent without transform, which offsets its children only while it
 * draws them, carries the effect along.
 */
public class ParticleEffectActor extends XActor {
	private ParticleEffect effect;

	public ParticleEffectActor(){}

	/**
	 * The effect is neither reset nor started here.
	 */
	public void setEffect(ParticleEffect effect){ this.effect = effect; }

	public ParticleEffect getEffect(){ return effect; }

	/**
	 * Also places the effect, since one started while the stage acts may update before it is drawn.
	 */
	public void start(){
		effect.setPosition(getX(), getY());
		effect.start();
	}

	@Override
	public void act(float delta){
		super.act(delta);
		if(effect != null){ effect.update(delta); }
	}

	@Override
	public void draw(Batch batch, float parentAlpha){
		if(effect != null){
			effect.setPosition(getX(), getY());
			effect.draw(batch);
		}
	}
}
