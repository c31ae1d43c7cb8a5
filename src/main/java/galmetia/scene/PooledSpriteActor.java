package galmetia.scene;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;

/**
 * A SpriteActor obtained with Pools.obtain: taken off its parent, it goes back to its pool.
 */
public class PooledSpriteActor extends SpriteActor implements Pool.Poolable {
	public PooledSpriteActor(){}

	@Override
	protected void setParent(Group parent){
		super.setParent(parent);
		if(parent == null){ Pools.free(this); }
	}

	@Override
	public void reset(){
		setRegion(null);
		setSizeScale(1f);
		PooledTextureActor.resetActor(this);
	}
}
