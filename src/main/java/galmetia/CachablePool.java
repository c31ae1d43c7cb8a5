package galmetia;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;

/**
 * A pool that can be "primed" by pre-allocating its objects.
 * @param <T> - the type of object to pool.
 */
public abstract class CachablePool<T> extends Pool<T> {

	public CachablePool(){ super(0); }

	public CachablePool(int initialCapacity){ super(initialCapacity); }

	public CachablePool(int initialCapacity, int max){ super(initialCapacity, max); }

	/**
	 * Cache the specified amount of objects by obtaining them and freeing them all back into the pool.
	 * @param amount - the amount of objects to cache.
	 */
	public void cache(int amount){
		Array<T> cacheArray = new Array<>();
		cacheArray.ensureCapacity(amount);
		// Every object is obtained before any is freed, so the pool has to create up to amount
		// distinct objects instead of handing back one recycled object.
		for(int j = 0; j < amount; j++){ cacheArray.add(obtain()); }
		freeAll(cacheArray);
		cacheArray.clear();
	}


}
