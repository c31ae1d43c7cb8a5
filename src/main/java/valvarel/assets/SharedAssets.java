/*
 * Loads the assets used across screens: the shared and block texture atlases through an
 * AssetManager, plus three short sounds read directly when the assets are built. Loader follows
 * the same prepare, poll load, then build sequence as the menu loader. build assembles the atlases
 * and the sound atlas. The SharedAssets constructor then resolves the regions and wraps each sound
 * with the app's sound stream. unload disposes both texture atlases and the sound atlas.
 */
package valvarel.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import valvarel.App;

import galmetia.ResolutionType;
import galmetia.assets.AssetLoader;
import galmetia.assets.Assets;
import galmetia.resources.LoadedAudio;
import galmetia.resources.LoadedAudioAtlas;
import galmetia.resources.SoundEffect;
import galmetia.resources.SoundStream;
import galmetia.resources.XTextureRegion;
import galmetia.resources.XTextureRegionFetcher;

public final class SharedAssets implements Assets {
    public final Atlases atlases;
    public final Regions regions;
    public final Sounds sounds;

    private SharedAssets(App app, Atlases atlases) {
        this.atlases = atlases;
        this.regions = new Regions(atlases, app);
        this.sounds = new Sounds(app, atlases);
    }

    @Override
    public final void unload() {
        atlases.dispose();
    }

    public static final class Loader implements AssetLoader<SharedAssets> {
        private final AssetManager assetManager;
        private final App app;
        private final String sharedAtlasLocation;
        private final String blockAtlasLocation;

        public Loader(App app) {
            assetManager = new AssetManager();
            this.app = app;
            ResolutionType resolution = app.resolution;
            // Atlas paths depend on the resolution name, so each resolution ships its own shared
            // and block atlases.
            this.sharedAtlasLocation = "data/textures/" + resolution.getName() + "/Shared/Shared.atlas";
            this.blockAtlasLocation = "data/textures/" + resolution.getName() + "/Block/Block.atlas";
        }

        @Override
        public void prepare() {
            assetManager.load(sharedAtlasLocation, TextureAtlas.class);
            assetManager.load(blockAtlasLocation, TextureAtlas.class);
        }

        @Override
        public boolean load(float delta) {
            return assetManager.update();
        }

        @Override
        public float getPercentDone() {
            return assetManager.getProgress();
        }

        @Override
        public SharedAssets build() {
            // The sounds bypass the AssetManager. They are registered under the names Click,
            // Transition and Buy, and Sounds looks them up again by these same names.
            LoadedAudioAtlas soundAtlas = new LoadedAudioAtlas();
            soundAtlas.addEntry("Click", new LoadedAudio(Gdx.files.internal("data/sounds/Click.mp3")));
            soundAtlas.addEntry("Transition", new LoadedAudio(Gdx.files.internal("data/sounds/Transition.mp3")));
            soundAtlas.addEntry("Buy", new LoadedAudio(Gdx.files.internal("data/sounds/Buy.mp3")));

            return new SharedAssets(app, new Atlases(
                    assetManager.get(sharedAtlasLocation, TextureAtlas.class),
                    assetManager.get(blockAtlasLocation, TextureAtlas.class),
                    soundAtlas
            ));
        }

        @Override
        public void cancel() {
            // Only the queued atlases are freed here. The sound atlas is created in build, so
            // cancelling before build leaves no audio to release.
            assetManager.dispose();
        }
    }

    public static final class Atlases {
        public final TextureAtlas shared;
        public final TextureAtlas block;
        public final LoadedAudioAtlas sounds;

        private Atlases(TextureAtlas shared, TextureAtlas block, LoadedAudioAtlas sounds) {
            this.shared = shared;
            this.block = block;
            this.sounds = sounds;
        }

        private final void dispose() {
            this.shared.dispose();
            this.sounds.dispose();
            this.block.dispose();
        }
    }

    public final class Regions extends BaseRegionContainer {
        public final XTextureRegion transitionParticle;
        public final XTextureRegion loadingBar;
        public final XTextureRegion splash;
        public final XTextureRegion block;

        /**
         * The particle, loading bar and splash come from the shared atlas. The fetcher is then
         * switched to the block atlas for the block region, and all regions are scaled for the
         * current resolution.
         */
        private Regions(Atlases atlases, App app) {
            TextureAtlas sharedAtlas = atlases.shared;
            XTextureRegionFetcher buffer = new XTextureRegionFetcher(sharedAtlas, app.resolution.getScale());
            this.transitionParticle = buffer.fetch("AssembleParticle1");
            this.loadingBar = buffer.fetch("LoadingBar");
            this.splash = buffer.fetch("Splash");

            buffer.setAtlas(atlases.block);
            this.block = buffer.fetch("Block");
        }
    }

    public final class Sounds {
        public final SoundEffect click;
        public final SoundEffect transition;
        public final SoundEffect buy;

        /**
         * Each effect wraps the entry registered under the same name in build and is tied to the
         * app's sound stream.
         */
        public Sounds(App app, Atlases atlases) {
            SoundStream stream = app.soundStream;
            LoadedAudioAtlas atlas = atlases.sounds;
            this.click = new SoundEffect(atlas.findEntry("Click"), stream);
            this.transition = new SoundEffect(atlas.findEntry("Transition"), stream);
            this.buy = new SoundEffect(atlas.findEntry("Buy"), stream);
        }
    }
}
