package galmetia.assets;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.DelayedRemovalArray;
import com.badlogic.gdx.utils.Disposable;

/**
 * Manages assets and the states in which assets are loaded (loading screen, menu screen, battle screen, etc.). Similar to
 * {@link com.badlogic.gdx.assets.AssetManager AssetManager} but class implementations can be easily changed (that's what the
 * {@link Builder} is for) and integrated with existing game code.<br>
 * <br>
 * Manages assets through their state of the asset (e.g. when loading screen assets, loading, loaded, etc.). This class isn't based
 * loosely on the {@link com.badlogic.gdx.assets.AssetManager AssetManager}, so I don't recommend you just want to swap the two as
 * they have different flows in place.
 *
 * @see Builder
 * @see AssetLoader
 */
public class AssetHolder implements Disposable {

    /**
     * Listeners for an {@link Assets} of a particular given type.
     */
    private final ArrayMap<Class<? extends Assets>, DelayedRemovalArray<Listener<? extends Assets>>> listeners;

    /**
     * Assets already loaded.
     */
    private final ArrayMap<Class<? extends Assets>, Assets> loaded;

    /**
     * Assets states actively being loaded. These are matched to the indices of the available assets loaders.
     */
    private final Array<Class<? extends Assets>> loadingStates;

    /**
     * Loaders currently loading. Stored separately from the {@link #states states}.
     */
    private final Array<AssetLoader<? extends Assets>> activeLoaders;

    /**
     * States represented in this class and their loader.
     */
    private final ArrayMap<Class<? extends Assets>, AssetLoader<? extends Assets>> states;

    /**
     * Creates a new AssetHolder for the given states and their loaders.
     */
    public AssetHolder(ArrayMap<Class<? extends Assets>, AssetLoader<? extends Assets>> states) {

        listeners = new ArrayMap<>();

        loaded = new ArrayMap<>();
        // loadingStates and activeLoaders are parallel: index i in both refers to the same state,
        // so every add or remove must touch both at the same index.
        loadingStates = new Array<>();
        activeLoaders = new Array<>();

        // The map is kept, not copied, so a holder made by Builder.build shares the builder's map
        // and later addState or removeState calls change which states this holder accepts.
        this.states = states;
    }

    /**
     * Adds an {@link Listener} that will be notified when the {@link Assets} of the specified class type loaded or unloaded.
     *
     * @param type Class of assets to add listener to events call to.
     * @param listener Listener to add to the assets state type.
     */
    public void addListener(Class<? extends Assets> type, Listener<? extends Assets> listener) {

        if (type == null) {
            throw new IllegalArgumentException("state cannot be null.");
        }

        if (listener == null) {
            throw new IllegalArgumentException("listener cannot be null.");
        }

        final DelayedRemovalArray<Listener<? extends Assets>> listenersArray;

        // A listener array is created on the first listener for a type and kept even after it
        // empties.
        if (!listeners.containsKey(type)) {
            listenersArray = new DelayedRemovalArray<>();
            listeners.put(type, listenersArray);
        } else {
            listenersArray = listeners.get(type);
        }
        // The same listener can be added twice and is then notified twice.
        listenersArray.add(listener);
    }

    /**
     * Removes {@link Listener} that is registered to the given assets type.
     *
     * @param type {@link Assets} type to remove listener from.
     * @param listener Listener to remove from assets type.
     * @see #addListener(Class, Listener)
     */
    public void removeListener(Class<? extends Assets> type, Listener<? extends Assets> listener) {

        if (type == null) {
            throw new IllegalArgumentException("state cannot be null.");
        }

        if (listener == null) {
            throw new IllegalArgumentException("listener cannot be null.");
        }

        if (listeners.containsKey(type)) {
            // Removal matches by identity and drops one copy; an unknown type or listener is
            // ignored.
            listeners.get(type).removeValue(listener, true);
        }
    }

    /**
     * @return True if any assets are currently being loaded, false otherwise.
     */
    public boolean isLoading() {
        // Stays true until update sees every loader finish or cancel removes them, since only
        // those remove active loaders.
        return activeLoaders.size != 0;
    }

    /**
     * Returns an Assets instance for the given class type. The assets must be loaded via {@link #load(Class)} before it can be used.
     *
     * @param <T> Class type of the assets to retrieve.
     * @param type Class of assets to retrieve. Can't be null.
     * @return Assets loaded in this holder with the given type.
     * @throws IllegalArgumentException if Assets wasn't loaded.
     */
    @SuppressWarnings("unchecked")
    public <T extends Assets> T getAssets(Class<T> type) {

        if (type == null) {
            throw new IllegalArgumentException("state cannot be null.");
        }

        if (!loaded.containsKey(type)) {
            throw new IllegalArgumentException("state not loaded.");
        }

        // The cast holds because addState pairs Class<T> with AssetLoader<T>, so the stored
        // build() result is a T.
        return (T) loaded.get(type);
    }

    /**
     * Gets the object that loaded the {@link Assets} of the given class type if the assets exists. This method does not check if
     * any assets have been loaded.
     *
     * @param <T> Type of assets to get the loader of.
     * @param <K> Cast loader type to desired return type.
     * @param type Assets type to get loader for. Must be defined in {@link AssetHolder AssetHolder} to work, otherwise, this method
     * throws an {@link IllegalArgumentException IllegalArgumentException}
     * @param loader Class loader the AssetLoader is cast to.
     * @return The object that loaded the {@link Assets} of the given state.
     * @throws IllegalArgumentException if type is not defined in AssetHolder
     */
    @SuppressWarnings("unchecked")
    public <T extends Assets, K extends AssetLoader> K getLoader(Class<T> type, Class<K> loader) {

        if (type == null) {
            throw new IllegalArgumentException("state cannot be null.");
        }

        if (loader == null) {
            throw new IllegalArgumentException("loader cannot be null.");
        }

        if (!states.containsKey(type)) {
            throw new IllegalArgumentException("state does not exsist in this asset holder.");
        }

        // The loader class is only null-checked; a K that does not match the stored loader fails
        // with ClassCastException where the result is used.
        return (K) states.get(type);
    }

    /**
     * Loads {@link Assets} for the given state. This must be called in order to actually load assets. The assets are loaded
     * incrementally, so this won't necessarily load all defined assets immediately.
     *
     * @param state Assets state to load.
     * @return Returns this AssetHolder.
     * @throws IllegalArgumentException if assets are already loaded or loading or state not defined in AssetHolder
     */
    public AssetHolder load(Class<? extends Assets> state) {

        if (state == null) {
            throw new IllegalArgumentException("state cannot be null.");
        }

        // Checks run loaded, loading, then defined, so a state already loaded or loading is
        // rejected before states is consulted.
        if (loaded.containsKey(state)) {
            throw new IllegalArgumentException("state already loaded.");
        } else if (loadingStates.contains(state, true)) {
            throw new IllegalArgumentException("state is loading.");
        } else if (!states.containsKey(state)) {
            throw new IllegalArgumentException("Assets for state " + state.toString() + " not found.");
        }

        final AssetLoader<? extends Assets> loader = states.get(state);
        // prepare runs before the state is recorded, so if it throws the state is not marked as
        // loading and load can be tried again.
        loader.prepare();
        activeLoaders.add(loader);
        loadingStates.add(state);

        return this;
    }

    /**
     * Unloads assets for the given state, if loaded.
     *
     * @param state Assets state to unload.
     * @return Returns this AssetHolder.
     * @throws IllegalArgumentException if assets state isn't loaded
     */
    @SuppressWarnings("unchecked")
    public AssetHolder unload(Class<? extends Assets> state) {

        if (state == null) {
            throw new IllegalArgumentException("state cannot be null.");
        }

        if (!loaded.containsKey(state)) {
            throw new IllegalArgumentException("State " + state.toString() + " not loaded.");
        }

        final Assets assets = loaded.get(state);
        // Assets are unloaded and removed before listeners run, so onUnloaded receives unloaded
        // assets and isLoaded already returns false for that state.
        assets.unload();
        loaded.removeKey(state);

        if (listeners.containsKey(state)) {

            final DelayedRemovalArray<Listener<? extends Assets>> listenersArray = listeners.get(state);
            // begin and end defer removals, so a listener may remove itself or others while being
            // notified.
            listenersArray.begin();

            for (Listener<? extends Assets> listener : listenersArray) {
                ((Listener<Assets>) listener).onUnloaded(assets);
            }

            listenersArray.end();
        }

        return this;
    }

    /**
     * Unloads all assets from this AssetHolder.
     *
     * @return This AssetHolder for chaining.
     */
    public AssetHolder unloadAll() {

        final ArrayMap<Class<? extends Assets>, Assets> loaded = this.loaded;

        for (int i = 0, n = loaded.size; i < n; i++) {
            // Each unload removes the first key, so taking firstKey n times visits every state;
            // stepping by index would skip entries as the map shrinks.
            unload(loaded.firstKey());
        }

        return this;
    }

    /**
     * Cancels loading of this assets state.
     *
     * @param state Assets state to cancel.
     * @return Returns this AssetHolder.
     * @throws IllegalArgumentException if assets state isn't currently loading
     */
    public AssetHolder cancel(Class<? extends Assets> state) {

        if (state == null) {
            throw new IllegalArgumentException("state cannot be null.");
        }

        if (!loadingStates.contains(state, true)) {
            throw new IllegalArgumentException("State " + state.toString() + " not loading.");
        }

        // The index is read before removal because this state's loader sits at the same position
        // in activeLoaders; it is cancelled there and then removed.
        final int index = loadingStates.indexOf(state, true);

        loadingStates.removeIndex(index);
        activeLoaders.get(index).cancel();
        activeLoaders.removeIndex(index);

        return this;
    }

    /**
     * Cancels all loading assets from this AssetHolder.
     *
     * @return This AssetHolder for chaining.
     */
    public AssetHolder cancelAll() {

        final Array<Class<? extends Assets>> loadingStates = this.loadingStates;

        for (int i = 0, n = loadingStates.size; i < n; i++) {
            // Same pattern as unloadAll: each cancel removes the first entry.
            cancel(loadingStates.first());
        }

        return this;
    }

    /**
     * Updates all loading assets. This method must be called in order for assets to actually load.
     *
     * @param delta Delta variable (in seconds).
     * @return True if all assets have loaded, false otherwise.
     */
    @SuppressWarnings("unchecked")
    public boolean update(float delta) {

        // With nothing loading, update returns true and does no work.
        boolean complete = true;

        final Array<AssetLoader<? extends Assets>> activeLoaders = this.activeLoaders;

        if (activeLoaders.size != 0) {

            final Array<Class<? extends Assets>> loadingStates = this.loadingStates;

            for (int i = 0, n = activeLoaders.size; i < n; i++) {

                final AssetLoader<? extends Assets> loader = activeLoaders.get(i);

                // A finished loader is built and stored in loaded before listeners run, so
                // getAssets works inside onLoaded.
                if (loader.load(delta)) {
                    final Class<? extends Assets> state = loadingStates.get(i);
                    final Assets assets = loader.build();
                    loaded.put(state, assets);
                    activeLoaders.removeIndex(i);
                    loadingStates.removeIndex(i);
                    // Both parallel arrays shifted left, so i and n step back to visit the loader
                    // that moved into slot i.
                    --i;
                    --n;

                    if (listeners.containsKey(state)) {

                        final DelayedRemovalArray<Listener<? extends Assets>> listenersArray = listeners.get(state);
                        listenersArray.begin();

                        for (Listener<? extends Assets> listener : listenersArray) {
                            ((Listener<Assets>) listener).onLoaded(assets);
                        }

                        listenersArray.end();
                    }
                }
            }

            // True only when every active loader finished during this call.
            complete = activeLoaders.size == 0;
        }

        return complete;
    }

    /**
     * Calculates and returns the percentage of loading progress on the assets (across all loaders) calculated by number of objects
     * loaded and total number of assets to load. This value will be less than 1.0 (100%) until all assets are loaded.
     *
     * @return Float in the interval [0, 1.0] representing the percent progress of all loaders.
     */
    public float getLoadingPercentDone() {

        // Each loaded state counts as 1 and each active loader adds its fraction: one loaded and
        // two loading at 0.5 and 0.25 give (1 + 0.75) / 3, about 0.583.
        float totalPercent = 0f;

        for (AssetLoader<? extends Assets> loader : activeLoaders) {
            totalPercent += loader.getPercentDone();
        }

        totalPercent += loaded.size;

        if (activeLoaders.size + loaded.size == 0) return 0f;
        return totalPercent / (activeLoaders.size + loaded.size);
    }

    /**
     * @param type Assets class type to check if it is loading.
     * @return True if assets of this type are currently loading, false otherwise.
     * @throws IllegalArgumentException if state is null.
     */
    public boolean isLoading(Class<? extends Assets> type) {

        if (type == null) {
            throw new IllegalArgumentException("state cannot be null.");
        }

        return loadingStates.contains(type, true);
    }

    /**
     * @param type Assets class type to check if it is loaded.
     * @return True if this assets is loaded, false otherwise.
     * @throws IllegalArgumentException if state is null.
     */
    public boolean isLoaded(Class<? extends Assets> type) {

        if (type == null) {
            throw new IllegalArgumentException("state cannot be null.");
        }

        return loaded.containsKey(type);
    }

    /**
     * Disposes of all assets held and loading by this AssetHolder and cancels all currently loading assets.
     */
    @Override
    public void dispose() {
        // Cancelling first stops partly loaded states, then unloadAll unloads the finished ones
        // and notifies their listeners.
        cancelAll();
        unloadAll();
    }

    /**
     * Listener for assets events.
     *
     * @param <T> Assets type the event affects.
     */
    public interface Listener<T extends Assets> {

        /**
         * Called when an Assets of this type finishes loading.
         *
         * @param assets Assets that loaded.
         */
        public void onLoaded(T assets);

        /**
         * Called when an assets of this type is unloaded.
         *
         * @param assets Assets that are unloading.
         */
        public void onUnloaded(T assets);
    }

    /**
     * Adapts a whole AssetHolder to LoaderInterface: prepare picks the states, load drives its
     * update and build returns the holder.
     */
    public abstract static class Loader implements LoaderInterface<AssetHolder> {

        /**
         * AssetHolder that holds the loaded assets.
         */
        private final AssetHolder assetHolder;

        /**
         * True if this loader was prepared.
         */
        private boolean prepared;

        /**
         * Constructs a new AssetHolder-based Loader with the builder to load assets.
         *
         * @param builder Builder to create the AssetHolder that holds the assets.
         */
        public Loader(Builder builder) {

            if (builder == null) {
                throw new IllegalArgumentException("builder cannot be null.");
            }

            // Built once; the inner holder shares the builder's states map.
            assetHolder = builder.build();
        }

        @Override
        public void prepare() {
            prepare(assetHolder);
            // prepared is set only after the subclass prepare returns, so a prepare that throws
            // leaves load reporting false.
            prepared = true;
        }

        /**
         * Prepares the loader that prepares the assets. Defines what assets to load.
         *
         * @param assetHolder AssetHolder instance that will load the assets. Used to access method to load the assets in the correct
         * order.
         */
        protected abstract void prepare(AssetHolder assetHolder);

        @Override
        public boolean load(float delta) {
            // update runs first on every call, so the inner holder keeps advancing. Before prepare
            // nothing is loading and update returns true, so the prepared flag is what keeps the
            // result false.
            return assetHolder.update(delta) && prepared;
        }

        @Override
        public AssetHolder build() {
            return assetHolder;
        }

        public AssetHolder getAssetHolder() {
            return assetHolder;
        }

        @Override
        public void cancel() {
            prepared = false;
            
            // dispose cancels and unloads everything in the inner holder, but only while something
            // is still loading; a fully loaded holder is left intact.
            if (assetHolder.isLoading()) assetHolder.dispose();
        }
    }

    /**
     * Builder that builds AssetHolders. This Builder allows you to map {@link Assets} state classes to {@link AssetLoader}
     * implementation classes. These implementations can then be swapped out depending on features desired for the implementation or use.<br>
     * <br>
     * For example, say you don't know how something works in regards to a particular feature being integrated into your game. For example, say you know
     * that {@link AssetHolder} won't work but a new {@code AssetsLocker} might. This class lets you swap in this implementation easily without having changing
     * the code in other places. {@link Assets} are used and retrieved by the class not this builder class.
     */
    public static class Builder {

        /**
         * Assets states that need to be loaded and the class that is used to load them.
         */
        private final ArrayMap<Class<? extends Assets>, AssetLoader<? extends Assets>> states;

        public Builder() {
            states = new ArrayMap<>();
        }

        /**
         * Adds an {@link AssetLoader} for the given {@link Assets} type.
         *
         * @param <T> State type.
         * @param type State type to add.
         * @param loader Loader used to load the state type.
         * @return This Builder for chaining.
         * @throws IllegalArgumentException if state or loader is null, or the state was already added
         */
        public <T extends Assets> Builder addState(Class<T> type, AssetLoader<T> loader) {

            if (type == null) {
                throw new IllegalArgumentException("state cannot be null.");
            }

            if (loader == null) {
                throw new IllegalArgumentException("assets cannot be null.");
            }

            // Each type can be added once; replacing a loader means calling removeState first.
            if (states.containsKey(type)) {
                throw new IllegalArgumentException("Assets state already added.");
            }
            states.put(type, loader);

            return this;
        }

        /**
         * Removes an assets state from this builder.
         *
         * @param <T> State type to remove.
         * @param type State type to remove.
         * @return Builder for chaining.
         */
        public <T extends Assets> Builder removeState(Class<T> type) {
            // Removing a type that was never added does nothing.
            states.removeKey(type);
            return this;
        }

        /**
         * @param <T> State type.
         * @param type State to check if it is defined.
         * @return True if the state has been added to the builder, but not necessarily loaded.
         */
        public <T extends Assets> boolean hasState(Class<T> type) {
            return states.containsKey(type);
        }

        /**
         * Clears all states defined in this builder.
         */
        public void clearStates() {
            states.clear();
        }

        /**
         * Builds this AssetHolder with all of the {@link Assets} and loaders defined.
         *
         * @return AssetHolder instance.
         */
        public AssetHolder build() {
            return new AssetHolder(states);
        }
    }
}
