/*
 * Keeps resources of one kind under their names in an ArrayMap; the base dispose only empties the
 * map, so subclasses that own their entries dispose each one first.
 */
package galmetia.resources;

import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.Disposable;

/**
 * Resources of one kind, kept under their names.
 */
public abstract class BaseAtlas<T> implements Disposable {
    private final ArrayMap<String, T> map;

    public BaseAtlas(int size) {
        this.map = new ArrayMap<String, T>(size);
    }

    public ArrayMap<String, T> getMap() {
        return map;
    }

    public void addEntry(String name, T entry) {
        map.put(name, entry);
    }

    /**
     * Null for a name that was never added.
     */
    public T findEntry(String name) {
        return map.get(name);
    }

    @Override
    public void dispose() {
        map.clear();
    }
}
