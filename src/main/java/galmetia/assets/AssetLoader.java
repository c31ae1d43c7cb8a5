package galmetia.assets;

/**
 * Interface to load assets.
 * @param <T> Assets type that is loaded.
 */
public interface AssetLoader<T extends Assets> extends LoaderInterface<T> {

    /**
     * Calculates and returns the percentage of loading progress on the assets
     * loaded in this asset loader. The loading must be started via
     * {@link AssetLoader#prepare() } for the assets to begin actually being
     * loaded.
     *
     * @return Float in the interval [0, 1.0).
     */
    public float getPercentDone();
}
