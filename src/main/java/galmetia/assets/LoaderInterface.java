package galmetia.assets;

/**
 * Interface to deal with loading any assets and then building them.
 * 
 * @param <T> The type of asset being loaded
 */
public interface LoaderInterface<T> {

    /**
     * Prepares the loading process of the assets. This must be called before {@link AssetLoader#load(float)} is called in order to load
     * the assets. If this method is called multiple times, the assets will be loaded multiple times. Thus, it should not be called
     * while assets are loading.
     */
    public void prepare();

    /**
     * Loads the assets incrementally until they are loaded. If loading is already complete but this is called, then it will always
     * return true. The time complexity of this method must be less than O(n). It must also must be less than the delta count given. If
     * multiple loaders are used, it is suggested to {@link AssetLoader#cancel() } the loaders when they are no longer used.
     *
     * @param delta Delta time in seconds.
     * @return True if the loading is complete.
     */
    public boolean load(float delta);

    /**
     * Builds or retrieves the already loaded assets. May perform the loading steps necessary for the given class.
     *
     * @return Assets loaded.
     */
    public T build();

    /**
     * Cancels the loading process. This will dispose of any assets loaded and ensure no more assets are loaded. If this method is
     * called without any assets loading or on assets that have been loaded, then this method can do anything (i.e. it may be
     * implemented to do nothing).
     */
    public void cancel();
}
