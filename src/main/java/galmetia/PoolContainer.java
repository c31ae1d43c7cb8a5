/*
 * Keeps one Pool per class so callers can look pools up by type, pre-fill them with cache, and
 * empty them all on dispose.
 */
package galmetia;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;

public class PoolContainer implements Disposable {
    
    final ArrayMap<Class, Pool> pools;
    
    public PoolContainer() {
        pools = new ArrayMap(0);
    }
    
    public void addPool(Class type, Pool pool){
        // A second pool for the same type replaces the first.
        pools.put(type, pool);
    }
    
    public boolean hasPool(Class type){
        return pools.containsKey(type);
    }
    
    public Pool getPool(Class type){
        return pools.get(type);
    }
    
    public void cache(int objectCount) {
        
        final Array tmpArray = Pools.obtain(Array.class);
        // A reused Array may still hold entries from its last user.
        tmpArray.clear();
        
        for (int i = 0, n = pools.size; i < n; i ++) {
            
            final Pool pool = pools.getValueAt(i);
            
            // Obtaining objectCount objects at once, then freeing them, leaves each pool with at
            // least that many free objects.
            for (int j = 0; j < objectCount; j ++)
                tmpArray.add(pool.obtain());
            
            pool.freeAll(tmpArray);
            // Cleared per pool, so no pool's objects are freed into the next one.
            tmpArray.clear();
        }
        
        Pools.free(tmpArray);
    }
    
    @Override
    public void dispose() {
        for (int i = 0, n = pools.size; i < n; i ++)
            pools.getValueAt(i).clear();
        pools.clear();
    }
}
