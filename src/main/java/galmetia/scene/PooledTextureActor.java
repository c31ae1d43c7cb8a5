package galmetia.scene;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;

/**
 * A TextureActor obtained with Pools.obtain: taken off its parent, it goes back to its pool.
 */
public class PooledTextureActor extends TextureActor implements Pool.Poolable {
	public PooledTextureActor(){}

	@Override
	protected void setParent(Group parent){
		super.setParent(parent);
		if(parent == null){ Pools.free(this); }
	}

	@Override
	public void reset(){
		setRegion(null);
		setSizeScale(1f);
		resetActor(this);
	}

	/**
	 * Undoes what users of a pooled actor set on it: actions, listeners, bounds, origin, scale,
	 * rotation, color, visibility and touchability.
	 */
	static void resetActor(Actor actor){
		actor.clear();
		actor.setBounds(0f, 0f, 0f, 0f);
		actor.setOrigin(0f, 0f);
		actor.setScale(1f);
		actor.setRotation(0f);
		actor.setColor(Color.WHITE);
		actor.setVisible(true);
		actor.setTouchable(Touchable.enabled);
	}
}
