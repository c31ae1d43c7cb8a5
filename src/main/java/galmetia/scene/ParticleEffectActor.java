package galmetia.scene;

import com.badlogic.gdx.graphics.g2d.Batch;

import galmetia.resources.ParticleEffect;

/**
 * Runs a particle effect whose emitters sit at the actor's position.
 */
public class ParticleEffectActor extends XActor {
	private ParticleEffect effect;

	public ParticleEffectActor(){}

	/**
	 * The effect is neither reset nor started here.
	 */
	public void setEffect(ParticleEffect effect){ this.effect = effect; }

	public ParticleEffect getEffect(){ return effect; }

	public void start(){
		effect.setPosition(getX(), getY());
		effect.start();
	}

	@Override
	public void act(float delta){
		super.act(delta);
		if(effect != null){
			effect.setPosition(getX(), getY());
			effect.update(delta);
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha){
		if(effect != null){ effect.draw(batch); }
	}
}
