package galmetia.scene;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;

import galmetia.resources.SkeletonPool;

/**
 * A SkeletonActor obtained with Pools.obtain: taken off its parent, it goes back to its pool and
 * frees a pooled skeleton it holds.
 */
public class PooledSkeletonActor extends SkeletonActor implements Pool.Poolable {
	public PooledSkeletonActor(){}

	@Override
	protected void setParent(Group parent){
		super.setParent(parent);
		if(parent == null){ Pools.free(this); }
	}

	@Override
	public void reset(){
		if(getSkeleton() instanceof SkeletonPool.PooledSkeleton){ ((SkeletonPool.PooledSkeleton)getSkeleton()).free(); }
		setSkeleton(null);
		setAnimation(null);
		setRenderer(null);
		setBoundingBox(null);
		setDisplacement(0f, 0f);
		PooledTextureActor.resetActor(this);
	}
}
