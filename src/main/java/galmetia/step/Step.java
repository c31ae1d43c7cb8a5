package galmetia.step;

import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;

/**
 * A piece of work performed over frames until it reports that it is finished. Steps are pooled:
 * obtain them here, and a parent that holds steps owns them and frees them with itself.
 */
public abstract class Step implements Pool.Poolable {

	public static <T extends Step> T obtain(Class<T> type){ return Pools.obtain(type); }

	/**
	 * @param holder what the step drives when it has no target of its own (the actor of the
	 * action that runs it); composites hand it on unchanged.
	 * @return true once finished.
	 */
	public abstract boolean perform(float delta, Object holder);

	public Step getCopy(){ throw new UnsupportedOperationException("Unsupported"); }

	public Step getPooledCopy(){ throw new UnsupportedOperationException("Unsupported"); }

	/**
	 * Returns the step to its pool, which resets it.
	 */
	public void free(){ Pools.free(this); }

	/**
	 * Makes the step run again from its start, with the same settings.
	 */
	public void restart(){}

	@Override
	public void reset(){ restart(); }
}
