package galmetia.scene;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;

import galmetia.resources.ParticleEffectPool;

/**
 * A ParticleEffectActor obtained with Pools.obtain: it removes itself once its effect is complete,
 * and taken off its parent it goes back to its pool and frees a pooled effect it holds.
 */
public class PooledParticleEffectActor extends ParticleEffectActor implements Pool.Poolable {
	public PooledParticleEffectActor(){}

	/**
	 * Lets the effect's continuous emitters finish, so that the actor removes itself.
	 */
	public void allowCompletion(){ getEffect().allowCompletion(); }

	@Override
	public void act(float delta){
		super.act(delta);
		if(getEffect() != null && getEffect().isComplete()){ remove(); }
	}

	@Override
	protected void setParent(Group parent){
		super.setParent(parent);
		if(parent == null){ Pools.free(this); }
	}

	@Override
	public void reset(){
		if(getEffect() instanceof ParticleEffectPool.PooledEffect){ ((ParticleEffectPool.PooledEffect)getEffect()).free(); }
		setEffect(null);
		PooledTextureActor.resetActor(this);
	}
}
