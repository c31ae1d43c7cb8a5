package galmetia.assets;

/**
 * Represents assets that can be loaded and unloaded at will. This interface contains the callback when the assets are unloaded.
 */
public interface Assets {

    /**
     * Disposes of the assets assets. This is called when unloading the assets. This shouldn't be called multiple times (unless
     * overriden).
     */
    public void unload();
}
