package galmetia.scene;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * Remembers where actors stand before an animation moves them away, so that steps can bring them
 * back there.
 */
public class SceneAnimation {
	private final ObjectMap<Actor, float[]> positions = new ObjectMap<>();

	public SceneAnimation store(Actor actor){
		positions.put(actor, new float[] { actor.getX(), actor.getY() });
		return this;
	}

	public float getX(Actor actor){ return positions.get(actor)[0]; }

	public float getY(Actor actor){ return positions.get(actor)[1]; }

	/**
	 * Stops what the stored actors are doing.
	 */
	public void clearActions(){
		for(Actor actor : positions.keys()){ actor.clearActions(); }
	}

	public void releaseAll(){ positions.clear(); }
}
