/*
 * Loads the game's textures, Spine skeletons, particle effects, sounds and shaders, and exposes
 * them through typed fields grouped by kind. The Loader queues three texture atlases on a libGDX
 * AssetManager in prepare and advances them through repeated load calls while getPercentDone
 * reports progress. In build it reads skeletons, particle effects and audio synchronously into
 * string-keyed atlases, bundles them into an Atlases holder and passes it to the GameAssets
 * constructor. The nested groups then look up the same keys to fill their fields and create pools,
 * animations, sound wrappers, shaders and a screen-sized frame buffer. The calls must run in the
 * order prepare, load until it returns true, then build; unload releases the atlases and shaders.
 */
package valvarel.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.LifecycleListener;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.StringBuilder;

import valvarel.App;
import valvarel.Config;
import valvarel.effects.ColorsShader;
import valvarel.effects.FlashShader;
import valvarel.effects.RadialBlurShader;
import valvarel.util.FrameBufferExt;

import galmetia.ResolutionType;
import galmetia.assets.AssetLoader;
import galmetia.assets.Assets;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import galmetia.resources.LoadedAudio;
import galmetia.resources.LoadedAudioAtlas;
import galmetia.resources.ParticleEffect;
import galmetia.resources.ParticleEffectAtlas;
import galmetia.resources.ParticleEffectPool;
import galmetia.resources.ParticleEffectReader;
import galmetia.resources.SkeletonAtlas;
import galmetia.resources.SkeletonPool;
import galmetia.resources.SoundEffect;
import galmetia.resources.SoundStream;
import galmetia.resources.XTextureRegion;
import galmetia.resources.XTextureRegionFetcher;

/**
 * Root of all loaded resources. Regions, Skeletons, ParticleEffects, Sounds and Shaders are inner
 * (non-static) classes, so each instance is tied to the GameAssets that creates it in the
 * constructor below.
 */
public final class GameAssets implements Assets {
    /**
     * Keyed containers that own the underlying data. The other groups only look entries up from
     * it, so their objects come from the same textures, skeleton data and audio that unload
     * disposes.
     */
    public final Atlases atlases;
    public final Regions regions;
    public final Skeletons skeletons;
    public final Shaders shaders;
    public final ParticleEffects particleEffects;
    public final Sounds sounds;

    /**
     * Private, so the only instance comes from Loader.build. Each group reads what it needs from
     * atlases by key: Regions also takes app for its resolution scale, and Sounds takes app for
     * its shared sound stream.
     */
    private GameAssets(App app, Atlases atlases) {
        this.atlases = atlases;
        this.regions = new Regions(atlases, app);
        this.skeletons = new Skeletons(atlases);
        this.shaders = new Shaders();
        this.particleEffects = new ParticleEffects(atlases);
        this.sounds = new Sounds(app, atlases);
    }

    /**
     * Only atlases and shaders are disposed here. The regions, skeleton pools, particle pools and
     * sound effects were built from atlas entries and are not released separately, so none of them
     * should be used after this call.
     */
    @Override
    public void unload() {
        atlases.dispose();
        shaders.dispose();
    }

    /**
     * Two-phase loader. The three texture atlases load asynchronously through the AssetManager,
     * and everything else is read on the calling thread inside build. Because skeleton and
     * particle readers resolve attachments against those atlases, build can only run after load
     * has reported completion.
     */
    public static final class Loader implements AssetLoader<GameAssets> {
        private final App app;
        /**
         * One builder reused inside build to compose monster skeleton paths without allocating a
         * new builder for each one; it is cleared with setLength(0) before and after each path.
         */
        private final StringBuilder sb;
        /**
         * Created per loader. It tracks loading of the three atlases; build takes them out with
         * get, and from then on Atlases.dispose is what releases them.
         */
        private final AssetManager assetManager;

        /**
         * The three atlas paths depend on the resolution name. For a resolution whose getName
         * returned "hd", this would be data/textures/hd/EngineElements/EngineElements.atlas, and
         * the other two follow the same pattern under GameUi and Walls.
         */
        private final String engineElementsAtlasLocation;
        private final String gameUiAtlasLocation;
        private final String wallsAtlasLocation;

        /**
         * The paths are computed once from app.resolution at construction. A later change to the
         * resolution does not affect a loader that already exists.
         */
        public Loader(App app) {
            this.sb = new StringBuilder();
            this.assetManager = new AssetManager();
            this.app = app;

            ResolutionType resolution = app.resolution;

            this.engineElementsAtlasLocation = "data/textures/" + resolution.getName()
                    + "/EngineElements/EngineElements.atlas";

            this.gameUiAtlasLocation = "data/textures/" + resolution.getName() + "/GameUi/GameUi.atlas";

            this.wallsAtlasLocation = "data/textures/" + resolution.getName() + "/Walls/Walls.atlas";
        }

        @Override
        public float getPercentDone() {
            // AssetManager progress runs from 0 to 1 and covers only the three queued atlases. The
            // synchronous reading in build is not included, so this reaches 1 before that work
            // starts.
            return assetManager.getProgress();
        }

        @Override
        public void prepare() {
            // Only queues the atlases; nothing is read from disk until update runs in load.
            // Calling prepare twice would queue the same paths again on the same manager.
            assetManager.load(engineElementsAtlasLocation, TextureAtlas.class);
            assetManager.load(gameUiAtlasLocation, TextureAtlas.class);
            assetManager.load(wallsAtlasLocation, TextureAtlas.class);
        }

        @Override
        public boolean load(float delta) {
            // Each update call does one slice of loading work and returns true once every queued
            // atlas has finished. The delta argument is not used, so the time each call takes is
            // decided by the AssetManager itself.
            return assetManager.update();
        }

        @Override
        public GameAssets build() {
            // AssetManager.get fails for an asset that has not finished loading, so build is valid
            // only after load has returned true.
            TextureAtlas engineElementsAtlas = assetManager.get(engineElementsAtlasLocation, TextureAtlas.class);
            TextureAtlas gameUiAtlas = assetManager.get(gameUiAtlasLocation, TextureAtlas.class);
            TextureAtlas wallsAtlas = assetManager.get(wallsAtlasLocation, TextureAtlas.class);
            // Local alias of the shared builder field, used for the monster path loop below.
            StringBuilder sb = this.sb;

            // Skeletons
            // -----------------
            SkeletonAtlas skeletonsAtlas = new SkeletonAtlas();

            // The JSON skeleton reader resolves attachment images from the engineElements atlas.
            // Its scale applies to every skeleton read after setScale, so it is reset before each
            // group of files that needs a different size.
            SkeletonJson elementsSkeletonReader = new SkeletonJson(engineElementsAtlas);

            // The mine skeleton is scaled with its configured MINE size and stored under the plain
            // key "Mine", which is the key Skeletons looks up.
            elementsSkeletonReader.setScale(Config.Assets.Sizes.MINE.getScale());
            skeletonsAtlas.addEntry("Mine", elementsSkeletonReader.readSkeletonData(
                    Gdx.files.internal("data/animations/Mine.json")));

            // The death effects use the fixed XHDPI scale, whatever the device resolution. Their
            // keys are the full file paths, for example i = 0 gives
            // "data/animations/SmallDeath1.json".
            elementsSkeletonReader.setScale(ResolutionType.XHDPI.getScale());
            // Three death effects. The count must match the length-3 deathEffects array in
            // Skeletons, which rebuilds these exact path strings to find them.
            for (int i = 0; i < 3; ++i) {
                String location = "data/animations/SmallDeath" + (i + 1) + ".json";
                skeletonsAtlas.addEntry(location, elementsSkeletonReader.readSkeletonData(Gdx.files.internal(location)));
            }

            // Stored under "Character" although the file is Character1.json; Skeletons looks up
            // only the key.
            elementsSkeletonReader.setScale(Config.Assets.Sizes.CHARACTER.getScale());
            skeletonsAtlas.addEntry("Character",
                    elementsSkeletonReader.readSkeletonData(Gdx.files.internal("data/animations/Character1.json")));

            elementsSkeletonReader.setScale(Config.Assets.Sizes.MONSTERS.getScale());
            // Clears the builder so the first monster path does not start with leftover text.
            sb.setLength(0);

            SkeletonBinary skeletonBinary = new SkeletonBinary(engineElementsAtlas);
            skeletonBinary.setScale(elementsSkeletonReader.getScale());

            // Reads 34 monster skeletons keyed by their paths: i = 0 gives
            // "data/animations/MonsterAnimation1.json" and i = 33 gives
            // "...MonsterAnimation34.json". The count 34 must match the monsters array in
            // Skeletons, which builds the same strings to look them up.
            for (int i = 0, count = 34; i < count; ++i) {
                sb.append("data/animations/MonsterAnimation").append(i + 1).append(".json");
                // toString is called twice, once for the key and once for the file handle, and
                // both produce the same path because the builder is not changed in between.
                skeletonsAtlas.addEntry(sb.toString(), elementsSkeletonReader.readSkeletonData(
                        Gdx.files.internal(sb.toString())));
                // Without this reset the next iteration would append onto the previous path,
                // producing "...MonsterAnimation1.jsondata/animations/MonsterAnimation2.json".
                sb.setLength(0);
            }

            // The monster variations are read at the same MONSTERS scale as the numbered monsters.
            elementsSkeletonReader.setScale(Config.Assets.Sizes.MONSTERS.getScale());
            // Variation keys are the file names without the extension. The Skeletons constructor
            // looks them up with the same twelve strings, so a rename must change both places.
            skeletonsAtlas.addEntry("BigMonsterVariationFor1Theme1", elementsSkeletonReader.readSkeletonData(
                    Gdx.files.internal("data/animations/BigMonsterVariationFor1Theme1.json")));
            skeletonsAtlas.addEntry("BigMonsterVariationFor1Theme2", elementsSkeletonReader.readSkeletonData(
                    Gdx.files.internal("data/animations/BigMonsterVariationFor1Theme2.json")));
            skeletonsAtlas.addEntry("SmallMonsterVariationFor1Theme1", elementsSkeletonReader.readSkeletonData(
                    Gdx.files.internal("data/animations/SmallMonsterVariationFor1Theme1.json")));
            skeletonsAtlas.addEntry("SmallMonsterVariationFor2Theme1", elementsSkeletonReader.readSkeletonData(
                    Gdx.files.internal("data/animations/SmallMonsterVariationFor2Theme1.json")));
            skeletonsAtlas.addEntry("SmallMonsterVariationFor4Theme1", elementsSkeletonReader.readSkeletonData(
                    Gdx.files.internal("data/animations/SmallMonsterVariationFor4Theme1.json")));
            skeletonsAtlas.addEntry("SmallMonsterVariationFor1Theme2", elementsSkeletonReader.readSkeletonData(
                    Gdx.files.internal("data/animations/SmallMonsterVariationFor1Theme2.json")));
            skeletonsAtlas.addEntry("SmallMonsterVariationFor2Theme2", elementsSkeletonReader.readSkeletonData(
                    Gdx.files.internal("data/animations/SmallMonsterVariationFor2Theme2.json")));
            skeletonsAtlas.addEntry("SmallMonsterVariationFor4Theme2", elementsSkeletonReader.readSkeletonData(
                    Gdx.files.internal("data/animations/SmallMonsterVariationFor4Theme2.json")));
            skeletonsAtlas.addEntry("SmallMonsterVariationFor1Theme3", elementsSkeletonReader.readSkeletonData(
                    Gdx.files.internal("data/animations/SmallMonsterVariationFor1Theme3.json")));
            skeletonsAtlas.addEntry("SmallMonsterVariationFor2Theme3", elementsSkeletonReader.readSkeletonData(
                    Gdx.files.internal("data/animations/SmallMonsterVariationFor2Theme3.json")));
            skeletonsAtlas.addEntry("SmallMonsterVariationFor3Theme3", elementsSkeletonReader.readSkeletonData(
                    Gdx.files.internal("data/animations/SmallMonsterVariationFor3Theme3.json")));
            skeletonsAtlas.addEntry("SmallMonsterVariationFor4Theme3", elementsSkeletonReader.readSkeletonData(
                    Gdx.files.internal("data/animations/SmallMonsterVariationFor4Theme3.json")));

            // A second JSON reader is bound to the gameUi atlas, because the tutorial skeleton's
            // attachments are resolved from that atlas rather than from engineElements. It gets
            // its own TUTORIAL scale.
            SkeletonJson gameUiSkeletonReader = new SkeletonJson(gameUiAtlas);
            gameUiSkeletonReader.setScale(Config.Assets.Sizes.TUTORIAL.getScale());
            skeletonsAtlas.addEntry("Tutorial",
                    gameUiSkeletonReader.readSkeletonData(Gdx.files.internal("data/animations/TutorialDrag.json")));

            // Particle effects
            // ----------------------
            ParticleEffectReader elementsParticleReader = new ParticleEffectReader(engineElementsAtlas);
            // Every particle effect below is resolved against the engineElements atlas and read at
            // the PARTICLE_EFFECTS scale until the scale is changed at the end of the list.
            elementsParticleReader.setScale(Config.Assets.Sizes.PARTICLE_EFFECTS.getScale());

            ParticleEffectAtlas particleEffectAtlas = new ParticleEffectAtlas(10);
            // Each key equals the file name without ".fx", and ParticleEffects looks each one up
            // by that key. Twenty-nine effects are read at full scale.
            particleEffectAtlas.addEntry("AfterExplosion", elementsParticleReader.readParticleEffect(
                    Gdx.files.internal("data/effects/AfterExplosion.fx")));
            particleEffectAtlas.addEntry("BloodLarge", elementsParticleReader.readParticleEffect(
                    Gdx.files.internal("data/effects/BloodLarge.fx")));
            particleEffectAtlas.addEntry("BloodSmall", elementsParticleReader.readParticleEffect(
                    Gdx.files.internal("data/effects/BloodSmall.fx")));
            particleEffectAtlas.addEntry("BulletTraceGray", elementsParticleReader.readParticleEffect(
                    Gdx.files.internal("data/effects/BulletTraceGray.fx")));
            particleEffectAtlas.addEntry("CoinLabelEffect", elementsParticleReader.readParticleEffect(
                    Gdx.files.internal("data/effects/CoinLabelEffect.fx")));
            particleEffectAtlas.addEntry("ExplosionGreen", elementsParticleReader.readParticleEffect(
                    Gdx.files.internal("data/effects/ExplosionGreen.fx")));
            particleEffectAtlas.addEntry("ExplosionOrange", elementsParticleReader.readParticleEffect(
                    Gdx.files.internal("data/effects/ExplosionOrange.fx")));
            particleEffectAtlas.addEntry("HitSmoke", elementsParticleReader.readParticleEffect(
                    Gdx.files.internal("data/effects/HitSmoke.fx")));
            particleEffectAtlas.addEntry("Message", elementsParticleReader.readParticleEffect(
                    Gdx.files.internal("data/effects/Message.fx")));
            particleEffectAtlas.addEntry("MonsterAttackMedium", elementsParticleReader.readParticleEffect(
                    Gdx.files.internal("data/effects/MonsterAttackMedium.fx")));
            particleEffectAtlas.addEntry("MonsterAttackSmall", elementsParticleReader.readParticleEffect(
                    Gdx.files.internal("data/effects/MonsterAttackSmall.fx")));
            particleEffectAtlas.addEntry("MonsterDeathLarge", elementsParticleReader.readParticleEffect(
                    Gdx.files.internal("data/effects/MonsterDeathLarge.fx")));
            particleEffectAtlas.addEntry("MonsterDeathMedium", elementsParticleReader.readParticleEffect(
                    Gdx.files.internal("data/effects/MonsterDeathMedium.fx")));
            particleEffectAtlas.addEntry("MonsterDeathSmall", elementsParticleReader.readParticleEffect(
                    Gdx.files.internal("data/effects/MonsterDeathSmall.fx")));
            particleEffectAtlas.addEntry("NoStarLight", elementsParticleReader.readParticleEffect(
                    Gdx.files.internal("data/effects/NoStarLight.fx")));
            particleEffectAtlas.addEntry("ProgressLabelEffect", elementsParticleReader.readParticleEffect(
                    Gdx.files.internal("data/effects/ProgressLabelEffect.fx")));
            particleEffectAtlas.addEntry("RainSplashes", elementsParticleReader.readParticleEffect(
                    Gdx.files.internal("data/effects/RainSplashes.fx")));
            particleEffectAtlas.addEntry("ShootGreenHuge", elementsParticleReader.readParticleEffect(
                    Gdx.files.internal("data/effects/ShootGreenHuge.fx")));
            particleEffectAtlas.addEntry("ShootGreenMedium", elementsParticleReader.readParticleEffect(
                    Gdx.files.internal("data/effects/ShootGreenMedium.fx")));
            particleEffectAtlas.addEntry("ShootGreenSmall", elementsParticleReader.readParticleEffect(
                    Gdx.files.internal("data/effects/ShootGreenSmall.fx")));
            particleEffectAtlas.addEntry("ShootOrangeHuge", elementsParticleReader.readParticleEffect(
                    Gdx.files.internal("data/effects/ShootOrangeHuge.fx")));
            particleEffectAtlas.addEntry("ShootOrangeMedium", elementsParticleReader.readParticleEffect(
                    Gdx.files.internal("data/effects/ShootOrangeMedium.fx")));
            particleEffectAtlas.addEntry("ShootOrangeSmall", elementsParticleReader.readParticleEffect(
                    Gdx.files.internal("data/effects/ShootOrangeSmall.fx")));
            particleEffectAtlas.addEntry("StarLight", elementsParticleReader.readParticleEffect(
                    Gdx.files.internal("data/effects/StarLight.fx")));
            particleEffectAtlas.addEntry("TapEffect", elementsParticleReader.readParticleEffect(
                    Gdx.files.internal("data/effects/TapEffect.fx")));
            particleEffectAtlas.addEntry("VanishLarge", elementsParticleReader.readParticleEffect(
                    Gdx.files.internal("data/effects/VanishLarge.fx")));
            particleEffectAtlas.addEntry("VanishMedium", elementsParticleReader.readParticleEffect(
                    Gdx.files.internal("data/effects/VanishMedium.fx")));
            particleEffectAtlas.addEntry("VanishSmall", elementsParticleReader.readParticleEffect(
                    Gdx.files.internal("data/effects/VanishSmall.fx")));
            particleEffectAtlas.addEntry("WallHitSmoke", elementsParticleReader.readParticleEffect(
                    Gdx.files.internal("data/effects/WallHitSmoke.fx")));

            // This must come after every full-size read, because the scale applies to whatever is
            // read next. NoStarLight.fx and StarLight.fx are then read a second time at a quarter
            // of the current scale; for example a base scale of 2.0 gives 0.5. They are stored
            // under new keys, so the full-size entries stay.
            elementsParticleReader.setScale(elementsParticleReader.getScale() * 0.25f);
            particleEffectAtlas.addEntry("NoStarLightSmall", elementsParticleReader.readParticleEffect(
                    Gdx.files.internal("data/effects/NoStarLight.fx")));
            particleEffectAtlas.addEntry("StarLightSmall", elementsParticleReader.readParticleEffect(
                    Gdx.files.internal("data/effects/StarLight.fx")));

            // Sounds
            // -----------------------
            LoadedAudioAtlas soundAtlas = new LoadedAudioAtlas();

            // Each audio file is wrapped in a LoadedAudio under a key. Several keys differ from
            // their file names: "MonsterDeath1" is Dead1.mp3, "MonsterHit1" is Hit1.mp3,
            // "SlowTime" is Time.mp3 and "MonsterGiantVoice1" is VoiceGiant1.mp3. Sounds looks
            // them up by key only.
            soundAtlas.addEntry("Adrenaline", new LoadedAudio(Gdx.files.internal("data/sounds/Adrenaline.mp3")));
            soundAtlas.addEntry("Bomb", new LoadedAudio(Gdx.files.internal("data/sounds/Bomb.mp3")));
            soundAtlas.addEntry("MonsterDeath1", new LoadedAudio(Gdx.files.internal("data/sounds/Dead1.mp3")));
            soundAtlas.addEntry("MonsterDeath2", new LoadedAudio(Gdx.files.internal("data/sounds/Dead2.mp3")));
            soundAtlas.addEntry("Explosion1", new LoadedAudio(Gdx.files.internal("data/sounds/Explosion1.mp3")));
            soundAtlas.addEntry("Explosion2", new LoadedAudio(Gdx.files.internal("data/sounds/Explosion2.mp3")));
            soundAtlas.addEntry("Flash", new LoadedAudio(Gdx.files.internal("data/sounds/Flash.mp3")));
            soundAtlas.addEntry("Gunshot1", new LoadedAudio(Gdx.files.internal("data/sounds/Gunshot1.mp3")));
            soundAtlas.addEntry("Gunshot2", new LoadedAudio(Gdx.files.internal("data/sounds/Gunshot2.mp3")));
            soundAtlas.addEntry("Gunshot3", new LoadedAudio(Gdx.files.internal("data/sounds/Gunshot3.mp3")));
            soundAtlas.addEntry("Gunshot4", new LoadedAudio(Gdx.files.internal("data/sounds/Gunshot4.mp3")));
            soundAtlas.addEntry("Gunshot5", new LoadedAudio(Gdx.files.internal("data/sounds/Gunshot5.mp3")));
            soundAtlas.addEntry("MonsterHit1", new LoadedAudio(Gdx.files.internal("data/sounds/Hit1.mp3")));
            soundAtlas.addEntry("MonsterHit2", new LoadedAudio(Gdx.files.internal("data/sounds/Hit2.mp3")));
            soundAtlas.addEntry("LoseMessage", new LoadedAudio(Gdx.files.internal("data/sounds/LoseMessage.mp3")));
            soundAtlas.addEntry("Message", new LoadedAudio(Gdx.files.internal("data/sounds/Message.mp3")));
            soundAtlas.addEntry("Rocketshot1", new LoadedAudio(Gdx.files.internal("data/sounds/Rocketshot1.mp3")));
            soundAtlas.addEntry("Rocketshot2", new LoadedAudio(Gdx.files.internal("data/sounds/Rocketshot2.mp3")));
            soundAtlas.addEntry("Star", new LoadedAudio(Gdx.files.internal("data/sounds/Star.mp3")));
            soundAtlas.addEntry("Thunder", new LoadedAudio(Gdx.files.internal("data/sounds/Thunder.mp3")));
            soundAtlas.addEntry("SlowTime", new LoadedAudio(Gdx.files.internal("data/sounds/Time.mp3")));
            soundAtlas.addEntry("WinMessage", new LoadedAudio(Gdx.files.internal("data/sounds/WinMessage.mp3")));
            soundAtlas.addEntry("Text", new LoadedAudio(Gdx.files.internal("data/sounds/Text.mp3")));
            soundAtlas.addEntry("MonsterStep1", new LoadedAudio(Gdx.files.internal("data/sounds/MonsterStep1.mp3")));
            soundAtlas.addEntry("MonsterStep2", new LoadedAudio(Gdx.files.internal("data/sounds/MonsterStep2.mp3")));
            soundAtlas.addEntry("WallHit", new LoadedAudio(Gdx.files.internal("data/sounds/WallHit.mp3")));
            soundAtlas.addEntry("MonsterGiantVoice1", new LoadedAudio(Gdx.files.internal("data/sounds/VoiceGiant1.mp3")));
            soundAtlas.addEntry("MonsterGiantVoice2", new LoadedAudio(Gdx.files.internal("data/sounds/VoiceGiant2.mp3")));
            soundAtlas.addEntry("MonsterBossVoice", new LoadedAudio(Gdx.files.internal("data/sounds/VoiceBoss.mp3")));

            // Resources
            Atlases atlases = new Atlases(engineElementsAtlas, gameUiAtlas, wallsAtlas, skeletonsAtlas,
                    particleEffectAtlas, soundAtlas);

            // From here the constructor fills every group from atlases. Any key that differs
            // between build and the lookups in the groups leaves that lookup without its entry.
            return new GameAssets(app, atlases);
        }

        @Override
        public void cancel() {
            // Disposing the AssetManager also unloads the atlases it loaded. This is only
            // appropriate before build has handed them to a GameAssets, because that instance
            // would otherwise hold disposed textures.
            assetManager.dispose();
        }
    }

    /**
     * Holds the raw keyed containers that own the loaded data. The constructor and dispose are
     * private, so only the enclosing GameAssets code can create it or release it.
     */
    public static final class Atlases {
        public final TextureAtlas engineElements;
        public final TextureAtlas gameUi;
        public final TextureAtlas walls;
        public final SkeletonAtlas skeletons;
        public final ParticleEffectAtlas particleEffects;
        public final LoadedAudioAtlas sounds;

        private Atlases(TextureAtlas engineElements, TextureAtlas gameUi, TextureAtlas walls,
                SkeletonAtlas skeletons, ParticleEffectAtlas particleEffects, LoadedAudioAtlas sounds) {
            this.engineElements = engineElements;
            this.gameUi = gameUi;
            this.walls = walls;
            this.skeletons = skeletons;
            this.particleEffects = particleEffects;
            this.sounds = sounds;
        }

        /**
         * Called only from GameAssets.unload. It releases every container, both the three texture
         * atlases taken from the AssetManager and the three atlases filled by hand in build.
         */
        private void dispose() {
            particleEffects.dispose();
            engineElements.dispose();
            walls.dispose();
            gameUi.dispose();
            sounds.dispose();
            skeletons.dispose();
        }
    }

    /**
     * Resolves the skeleton data by the keys that build used, then derives pools and animations
     * from the resolved fields. Pools and Animations read this object's fields in their
     * constructors, so they must be created after every field below has been assigned.
     */
    public final class Skeletons {
        public final SkeletonData mine;
        public final SkeletonData tutorial;

        public final SkeletonData character;
        /**
         * Index i holds the skeleton read from MonsterAnimation(i + 1).json, so the valid indices
         * run from 0 to 33.
         */
        public final SkeletonData[] monsters;
        public final SkeletonData[] deathEffects;

        public final SkeletonData bigMonsterVariationFor1Theme1;
        public final SkeletonData bigMonsterVariationFor1Theme2;
        public final SkeletonData smallMonsterVariationFor1Theme1;
        public final SkeletonData smallMonsterVariationFor2Theme1;
        public final SkeletonData smallMonsterVariationFor4Theme1;
        public final SkeletonData smallMonsterVariationFor1Theme2;
        public final SkeletonData smallMonsterVariationFor2Theme2;
        public final SkeletonData smallMonsterVariationFor4Theme2;
        public final SkeletonData smallMonsterVariationFor1Theme3;
        public final SkeletonData smallMonsterVariationFor2Theme3;
        public final SkeletonData smallMonsterVariationFor3Theme3;
        public final SkeletonData smallMonsterVariationFor4Theme3;

        public final Pools pools;
        public final Animations animations;

        private Skeletons(Atlases atlases) {
            SkeletonAtlas skeletonsAtlas = atlases.skeletons;
            // A separate builder rebuilds the same path strings the Loader used as keys.
            StringBuilder sb = new StringBuilder();

            character = skeletonsAtlas.findEntry("Character");
            mine = skeletonsAtlas.findEntry("Mine");

            monsters = new SkeletonData[34];
            // For example, i = 5 builds "data/animations/MonsterAnimation6.json". The builder is
            // cleared after each lookup so the keys do not run together.
            for (int i = 0, count = monsters.length; i < count; ++i) {
                sb.append("data/animations/MonsterAnimation").append(i + 1).append(".json");
                monsters[i] = skeletonsAtlas.findEntry(sb.toString());
                sb.setLength(0);
            }
            bigMonsterVariationFor1Theme1 = skeletonsAtlas.findEntry("BigMonsterVariationFor1Theme1");
            bigMonsterVariationFor1Theme2 = skeletonsAtlas.findEntry("BigMonsterVariationFor1Theme2");
            smallMonsterVariationFor1Theme1 = skeletonsAtlas.findEntry("SmallMonsterVariationFor1Theme1");
            smallMonsterVariationFor2Theme1 = skeletonsAtlas.findEntry("SmallMonsterVariationFor2Theme1");
            smallMonsterVariationFor4Theme1 = skeletonsAtlas.findEntry("SmallMonsterVariationFor4Theme1");
            smallMonsterVariationFor1Theme2 = skeletonsAtlas.findEntry("SmallMonsterVariationFor1Theme2");
            smallMonsterVariationFor2Theme2 = skeletonsAtlas.findEntry("SmallMonsterVariationFor2Theme2");
            smallMonsterVariationFor4Theme2 = skeletonsAtlas.findEntry("SmallMonsterVariationFor4Theme2");
            smallMonsterVariationFor1Theme3 = skeletonsAtlas.findEntry("SmallMonsterVariationFor1Theme3");
            smallMonsterVariationFor2Theme3 = skeletonsAtlas.findEntry("SmallMonsterVariationFor2Theme3");
            smallMonsterVariationFor3Theme3 = skeletonsAtlas.findEntry("SmallMonsterVariationFor3Theme3");
            smallMonsterVariationFor4Theme3 = skeletonsAtlas.findEntry("SmallMonsterVariationFor4Theme3");

            deathEffects = new SkeletonData[3];
            for (int i = 0; i < deathEffects.length; ++i) {
                // String concatenation gives the same keys the Loader built, so deathEffects[0] to
                // deathEffects[2] hold SmallDeath1 to SmallDeath3.
                deathEffects[i] = skeletonsAtlas.findEntry("data/animations/SmallDeath" + (i + 1) + ".json");
            }

            tutorial = skeletonsAtlas.findEntry("Tutorial");

            // Last in the constructor. Creating Pools or Animations earlier would let them read
            // fields that are still null, because assignment is not complete yet.
            pools = new Pools(this);
            animations = new Animations(this);
        }

        /**
         * One SkeletonPool per skeleton data, except tutorial, which gets no pool. The array
         * fields run parallel to those in Skeletons: monsters[i] pools skeletons.monsters[i].
         */
        public final class Pools {
            public final SkeletonPool mine;

            public final SkeletonPool character;
            public final SkeletonPool[] deathEffects;
            public final SkeletonPool[] monsters;

            public final SkeletonPool bigMonsterVariationFor1Theme1;
            public final SkeletonPool bigMonsterVariationFor1Theme2;
            public final SkeletonPool smallMonsterVariationFor1Theme1;
            public final SkeletonPool smallMonsterVariationFor2Theme1;
            public final SkeletonPool smallMonsterVariationFor4Theme1;
            public final SkeletonPool smallMonsterVariationFor1Theme2;
            public final SkeletonPool smallMonsterVariationFor2Theme2;
            public final SkeletonPool smallMonsterVariationFor4Theme2;
            public final SkeletonPool smallMonsterVariationFor1Theme3;
            public final SkeletonPool smallMonsterVariationFor2Theme3;
            public final SkeletonPool smallMonsterVariationFor3Theme3;
            public final SkeletonPool smallMonsterVariationFor4Theme3;

            private Pools(Skeletons skeletons) {
                mine = new SkeletonPool(skeletons.mine);
                character = new SkeletonPool(skeletons.character);

                // The length is taken from the Skeletons array, so changing the monster count in
                // one place keeps the pool array in step.
                monsters = new SkeletonPool[skeletons.monsters.length];
                for (int i = 0, count = monsters.length; i < count; ++i) {
                    monsters[i] = new SkeletonPool(skeletons.monsters[i]);
                }

                // Same pairing for the three death effects, index for index.
                deathEffects = new SkeletonPool[skeletons.deathEffects.length];
                for (int i = 0; i < deathEffects.length; ++i) {
                    deathEffects[i] = new SkeletonPool(skeletons.deathEffects[i]);
                }

                bigMonsterVariationFor1Theme1 = new SkeletonPool(skeletons.bigMonsterVariationFor1Theme1);
                bigMonsterVariationFor1Theme2 = new SkeletonPool(skeletons.bigMonsterVariationFor1Theme2);

                smallMonsterVariationFor1Theme1 = new SkeletonPool(skeletons.smallMonsterVariationFor1Theme1);
                smallMonsterVariationFor2Theme1 = new SkeletonPool(skeletons.smallMonsterVariationFor2Theme1);
                smallMonsterVariationFor4Theme1 = new SkeletonPool(skeletons.smallMonsterVariationFor4Theme1);

                smallMonsterVariationFor1Theme2 = new SkeletonPool(skeletons.smallMonsterVariationFor1Theme2);
                smallMonsterVariationFor2Theme2 = new SkeletonPool(skeletons.smallMonsterVariationFor2Theme2);
                smallMonsterVariationFor4Theme2 = new SkeletonPool(skeletons.smallMonsterVariationFor4Theme2);

                smallMonsterVariationFor1Theme3 = new SkeletonPool(skeletons.smallMonsterVariationFor1Theme3);
                smallMonsterVariationFor2Theme3 = new SkeletonPool(skeletons.smallMonsterVariationFor2Theme3);
                smallMonsterVariationFor3Theme3 = new SkeletonPool(skeletons.smallMonsterVariationFor3Theme3);
                smallMonsterVariationFor4Theme3 = new SkeletonPool(skeletons.smallMonsterVariationFor4Theme3);
            }
        }

        /**
         * Picks the animations the game plays from the resolved skeleton data. Each entry is a
         * shared Animation object that belongs to its SkeletonData.
         */
        public final class Animations {
            public final Animation mineBlink;
            public final Animation tutorial;
            public final Animation characterBreathe;
            public final Animation characterShoot;

            public final Animation[] monsters;
            public final Animation[] deathEffects;

            private Animations(Skeletons skeletons) {
                // first() takes index 0 of the animation list, and a libGDX Array throws when it
                // is empty, so the mine and tutorial skeletons must each contain at least one
                // animation.
                mineBlink = skeletons.mine.getAnimations().first();
                tutorial = skeletons.tutorial.getAnimations().first();

                SkeletonData character = skeletons.character;
                // findAnimation matches the exact name and returns null when the skeleton has no
                // animation by that name. "standup" is the one stored as the breathing animation.
                characterBreathe = character.findAnimation("standup");
                characterShoot = character.findAnimation("shooting");

                SkeletonData[] monsterDatas = skeletons.monsters;
                monsters = new Animation[monsterDatas.length];
                for (int i = 0, count = monsters.length; i < count; ++i) {
                    // Every monster skeleton is expected to have an animation named "WLK".
                    // monsters[i] is taken from skeletons.monsters[i], so the index matches the
                    // pools and data arrays.
                    monsters[i] = monsterDatas[i].findAnimation("WLK");
                }

                // The local variable has the same name as the field, which is why the field is
                // written through "this." in the loop below.
                SkeletonData[] deathEffects = skeletons.deathEffects;
                this.deathEffects = new Animation[deathEffects.length];
                for (int i = 0, count = this.deathEffects.length; i < count; ++i) {
                    this.deathEffects[i] = deathEffects[i].getAnimations().first();
                }
            }
        }
    }

    /**
     * Exposes each particle effect by the key used in build, including the two quarter-scale
     * copies, and creates a pool for most of them.
     */
    public final class ParticleEffects {
        public final ParticleEffect afterExplosion;
        public final ParticleEffect bloodLarge;
        public final ParticleEffect bloodSmall;
        public final ParticleEffect bulletTraceGray;
        public final ParticleEffect coinLabelEffect;
        public final ParticleEffect explosionGreen;
        public final ParticleEffect explosionOrange;
        public final ParticleEffect hitSmoke;
        public final ParticleEffect message;
        public final ParticleEffect monsterAttackMedium;
        public final ParticleEffect monsterAttackSmall;
        public final ParticleEffect monsterDeathLarge;
        public final ParticleEffect monsterDeathMedium;
        public final ParticleEffect monsterDeathSmall;
        public final ParticleEffect noStarLight;
        public final ParticleEffect progressLabelEffect;
        public final ParticleEffect rainSplashes;
        public final ParticleEffect shootGreenHuge;
        public final ParticleEffect shootGreenMedium;
        public final ParticleEffect shootGreenSmall;
        public final ParticleEffect shootOrangeHuge;
        public final ParticleEffect shootOrangeMedium;
        public final ParticleEffect shootOrangeSmall;
        public final ParticleEffect starLight;
        public final ParticleEffect tapEffect;
        public final ParticleEffect vanishLarge;
        public final ParticleEffect vanishMedium;
        public final ParticleEffect vanishSmall;
        public final ParticleEffect wallHitSmoke;
        public final ParticleEffect noStarLightSmall;
        public final ParticleEffect starLightSmall;

        public final Pools pools;

        /**
         * Every key here must match one added in Loader.build. noStarLightSmall and starLightSmall
         * are the quarter-scale copies read from the same files as noStarLight and starLight.
         */
        public ParticleEffects(Atlases atlases) {
            ParticleEffectAtlas particleEffectAtlas = atlases.particleEffects;
            this.afterExplosion = particleEffectAtlas.findEntry("AfterExplosion");
            this.bloodLarge = particleEffectAtlas.findEntry("BloodLarge");
            this.bloodSmall = particleEffectAtlas.findEntry("BloodSmall");
            this.bulletTraceGray = particleEffectAtlas.findEntry("BulletTraceGray");
            this.coinLabelEffect = particleEffectAtlas.findEntry("CoinLabelEffect");
            this.explosionGreen = particleEffectAtlas.findEntry("ExplosionGreen");
            this.explosionOrange = particleEffectAtlas.findEntry("ExplosionOrange");
            this.hitSmoke = particleEffectAtlas.findEntry("HitSmoke");
            this.message = particleEffectAtlas.findEntry("Message");
            this.monsterAttackMedium = particleEffectAtlas.findEntry("MonsterAttackMedium");
            this.monsterAttackSmall = particleEffectAtlas.findEntry("MonsterAttackSmall");
            this.monsterDeathLarge = particleEffectAtlas.findEntry("MonsterDeathLarge");
            this.monsterDeathMedium = particleEffectAtlas.findEntry("MonsterDeathMedium");
            this.monsterDeathSmall = particleEffectAtlas.findEntry("MonsterDeathSmall");
            this.noStarLight = particleEffectAtlas.findEntry("NoStarLight");
            this.progressLabelEffect = particleEffectAtlas.findEntry("ProgressLabelEffect");
            this.rainSplashes = particleEffectAtlas.findEntry("RainSplashes");
            this.shootGreenHuge = particleEffectAtlas.findEntry("ShootGreenHuge");
            this.shootGreenMedium = particleEffectAtlas.findEntry("ShootGreenMedium");
            this.shootGreenSmall = particleEffectAtlas.findEntry("ShootGreenSmall");
            this.shootOrangeHuge = particleEffectAtlas.findEntry("ShootOrangeHuge");
            this.shootOrangeMedium = particleEffectAtlas.findEntry("ShootOrangeMedium");
            this.shootOrangeSmall = particleEffectAtlas.findEntry("ShootOrangeSmall");
            this.starLight = particleEffectAtlas.findEntry("StarLight");
            this.tapEffect = particleEffectAtlas.findEntry("TapEffect");
            this.vanishLarge = particleEffectAtlas.findEntry("VanishLarge");
            this.vanishMedium = particleEffectAtlas.findEntry("VanishMedium");
            this.vanishSmall = particleEffectAtlas.findEntry("VanishSmall");
            this.wallHitSmoke = particleEffectAtlas.findEntry("WallHitSmoke");
            this.noStarLightSmall = particleEffectAtlas.findEntry("NoStarLightSmall");
            this.starLightSmall = particleEffectAtlas.findEntry("StarLightSmall");

            // Assigned last, because Pools reads the fields above in its constructor.
            pools = new Pools(this);
        }

        /**
         * One ParticleEffectPool per effect, except message and rainSplashes, which have no pool
         * and are reached only as the shared ParticleEffects fields.
         */
        public final class Pools {
            public final ParticleEffectPool afterExplosion;
            public final ParticleEffectPool bloodLarge;
            public final ParticleEffectPool bloodSmall;
            public final ParticleEffectPool bulletTraceGray;
            public final ParticleEffectPool coinLabelEffect;
            public final ParticleEffectPool explosionGreen;
            public final ParticleEffectPool explosionOrange;
            public final ParticleEffectPool hitSmoke;
            public final ParticleEffectPool monsterAttackMedium;
            public final ParticleEffectPool monsterAttackSmall;
            public final ParticleEffectPool monsterDeathLarge;
            public final ParticleEffectPool monsterDeathMedium;
            public final ParticleEffectPool monsterDeathSmall;
            public final ParticleEffectPool noStarLight;
            public final ParticleEffectPool progressLabelEffect;
            public final ParticleEffectPool shootGreenHuge;
            public final ParticleEffectPool shootGreenMedium;
            public final ParticleEffectPool shootGreenSmall;
            public final ParticleEffectPool shootOrangeHuge;
            public final ParticleEffectPool shootOrangeMedium;
            public final ParticleEffectPool shootOrangeSmall;
            public final ParticleEffectPool starLight;
            public final ParticleEffectPool tapEffect;
            public final ParticleEffectPool vanishLarge;
            public final ParticleEffectPool vanishMedium;
            public final ParticleEffectPool vanishSmall;
            public final ParticleEffectPool wallHitSmoke;
            public final ParticleEffectPool noStarLightSmall;
            public final ParticleEffectPool starLightSmall;

            public Pools(ParticleEffects particleEffects) {
                this.afterExplosion = new ParticleEffectPool(particleEffects.afterExplosion);
                this.bloodLarge = new ParticleEffectPool(particleEffects.bloodLarge);
                this.bloodSmall = new ParticleEffectPool(particleEffects.bloodSmall);
                this.bulletTraceGray = new ParticleEffectPool(particleEffects.bulletTraceGray);
                this.coinLabelEffect = new ParticleEffectPool(particleEffects.coinLabelEffect);
                this.explosionGreen = new ParticleEffectPool(particleEffects.explosionGreen);
                this.explosionOrange = new ParticleEffectPool(particleEffects.explosionOrange);
                this.hitSmoke = new ParticleEffectPool(particleEffects.hitSmoke);
                this.monsterAttackMedium = new ParticleEffectPool(particleEffects.monsterAttackMedium);
                this.monsterAttackSmall = new ParticleEffectPool(particleEffects.monsterAttackSmall);
                this.monsterDeathLarge = new ParticleEffectPool(particleEffects.monsterDeathLarge);
                this.monsterDeathMedium = new ParticleEffectPool(particleEffects.monsterDeathMedium);
                this.monsterDeathSmall = new ParticleEffectPool(particleEffects.monsterDeathSmall);
                this.noStarLight = new ParticleEffectPool(particleEffects.noStarLight);
                this.progressLabelEffect = new ParticleEffectPool(particleEffects.progressLabelEffect);
                this.shootGreenHuge = new ParticleEffectPool(particleEffects.shootGreenHuge);
                this.shootGreenMedium = new ParticleEffectPool(particleEffects.shootGreenMedium);
                this.shootGreenSmall = new ParticleEffectPool(particleEffects.shootGreenSmall);
                this.shootOrangeHuge = new ParticleEffectPool(particleEffects.shootOrangeHuge);
                this.shootOrangeMedium = new ParticleEffectPool(particleEffects.shootOrangeMedium);
                this.shootOrangeSmall = new ParticleEffectPool(particleEffects.shootOrangeSmall);
                this.starLight = new ParticleEffectPool(particleEffects.starLight);
                this.tapEffect = new ParticleEffectPool(particleEffects.tapEffect);
                this.vanishLarge = new ParticleEffectPool(particleEffects.vanishLarge);
                this.vanishMedium = new ParticleEffectPool(particleEffects.vanishMedium);
                this.vanishSmall = new ParticleEffectPool(particleEffects.vanishSmall);
                this.wallHitSmoke = new ParticleEffectPool(particleEffects.wallHitSmoke);
                this.noStarLightSmall = new ParticleEffectPool(particleEffects.noStarLightSmall);
                this.starLightSmall = new ParticleEffectPool(particleEffects.starLightSmall);
            }
        }
    }

    /**
     * Wraps each loaded audio entry in a SoundEffect bound to the app's sound stream and groups
     * numbered variants into arrays. It then sets replay interval limits on some effects and sets
     * the volume of the gunshots.
     */
    public final class Sounds {
        public final SoundEffect[] explosions;
        public final SoundEffect[] monsterDeaths;
        public final SoundEffect[] monsterHits;
        public final SoundEffect[] gunshots;
        public final SoundEffect[] rocketshots;
        public final SoundEffect[] monsterSteps;

        public final SoundEffect monsterGiantVoice1;
        public final SoundEffect monsterGiantVoice2;
        public final SoundEffect monsterBossVoice;

        public final SoundEffect text;
        public final SoundEffect bombEffect;
        public final SoundEffect adrenalineEffect;
        public final SoundEffect slowTimeEffect;
        public final SoundEffect flashEffect;
        public final SoundEffect loseMessage;
        public final SoundEffect message;
        public final SoundEffect winMessage;
        public final SoundEffect thunder;
        public final SoundEffect star;
        public final SoundEffect wallHit;

        public Sounds(App app, Atlases atlases) {
            // Every SoundEffect below shares this single stream from the app.
            SoundStream soundPlayer = app.soundStream;

            // Array sizes must equal the number of slots filled below: two each for explosions,
            // deaths, hits, rocketshots and steps, and five for gunshots. A larger size would
            // leave null slots.
            this.explosions = new SoundEffect[2];
            this.monsterDeaths = new SoundEffect[2];
            this.monsterHits = new SoundEffect[2];
            this.gunshots = new SoundEffect[5];
            this.rocketshots = new SoundEffect[2];
            this.monsterSteps = new SoundEffect[2];

            LoadedAudioAtlas atlas = atlases.sounds;

            // Index 0 and 1 map to the keys ending in 1 and 2. Those keys in turn point to
            // Dead1.mp3 and Dead2.mp3.
            monsterDeaths[0] = new SoundEffect(atlas.findEntry("MonsterDeath1"), soundPlayer);
            monsterDeaths[1] = new SoundEffect(atlas.findEntry("MonsterDeath2"), soundPlayer);

            monsterHits[0] = new SoundEffect(atlas.findEntry("MonsterHit1"), soundPlayer);
            monsterHits[1] = new SoundEffect(atlas.findEntry("MonsterHit2"), soundPlayer);

            monsterGiantVoice1 = new SoundEffect(atlas.findEntry("MonsterGiantVoice1"), soundPlayer);
            monsterGiantVoice2 = new SoundEffect(atlas.findEntry("MonsterGiantVoice2"), soundPlayer);
            monsterBossVoice = new SoundEffect(atlas.findEntry("MonsterBossVoice"), soundPlayer);

            // gunshots[k] holds the "Gunshot(k+1)" entry, for k from 0 to 4.
            gunshots[0] = new SoundEffect(atlas.findEntry("Gunshot1"), soundPlayer);
            gunshots[1] = new SoundEffect(atlas.findEntry("Gunshot2"), soundPlayer);
            gunshots[2] = new SoundEffect(atlas.findEntry("Gunshot3"), soundPlayer);
            gunshots[3] = new SoundEffect(atlas.findEntry("Gunshot4"), soundPlayer);
            gunshots[4] = new SoundEffect(atlas.findEntry("Gunshot5"), soundPlayer);

            rocketshots[0] = new SoundEffect(atlas.findEntry("Rocketshot1"), soundPlayer);
            rocketshots[1] = new SoundEffect(atlas.findEntry("Rocketshot2"), soundPlayer);

            explosions[0] = new SoundEffect(atlas.findEntry("Explosion1"), soundPlayer);
            explosions[1] = new SoundEffect(atlas.findEntry("Explosion2"), soundPlayer);

            monsterSteps[0] = new SoundEffect(atlas.findEntry("MonsterStep1"), soundPlayer);
            monsterSteps[1] = new SoundEffect(atlas.findEntry("MonsterStep2"), soundPlayer);

            // Single effects. Each is looked up by the key used in build, which for slowTimeEffect
            // is "SlowTime" (Time.mp3).
            text = new SoundEffect(atlas.findEntry("Text"), soundPlayer);
            bombEffect = new SoundEffect(atlas.findEntry("Bomb"), soundPlayer);
            adrenalineEffect = new SoundEffect(atlas.findEntry("Adrenaline"), soundPlayer);
            slowTimeEffect = new SoundEffect(atlas.findEntry("SlowTime"), soundPlayer);
            flashEffect = new SoundEffect(atlas.findEntry("Flash"), soundPlayer);
            loseMessage = new SoundEffect(atlas.findEntry("LoseMessage"), soundPlayer);
            message = new SoundEffect(atlas.findEntry("Message"), soundPlayer);
            winMessage = new SoundEffect(atlas.findEntry("WinMessage"), soundPlayer);
            thunder = new SoundEffect(atlas.findEntry("Thunder"), soundPlayer);
            star = new SoundEffect(atlas.findEntry("Star"), soundPlayer);
            wallHit = new SoundEffect(atlas.findEntry("WallHit"), soundPlayer);

            // Play limits
            explosions[0].setPlayIntervalLimit(1000);
            // Both explosion variants get 1000, the largest limit here and ten times the 100 given
            // to text. Only setPlayIntervalLimit decides what the value means.
            explosions[1].setPlayIntervalLimit(1000);
            text.setPlayIntervalLimit(100);
            // Steps, hits, deaths, the wall hit and three of the gunshots share the same limit of
            // 300.
            monsterSteps[0].setPlayIntervalLimit(300);
            monsterSteps[1].setPlayIntervalLimit(300);
            monsterHits[0].setPlayIntervalLimit(300);
            monsterHits[1].setPlayIntervalLimit(300);
            monsterDeaths[0].setPlayIntervalLimit(300);
            monsterDeaths[1].setPlayIntervalLimit(300);
            wallHit.setPlayIntervalLimit(300);
            // Only gunshot indices 2 to 4 are limited. Gunshots 0 and 1, the rocketshots, the
            // voices and the single effects other than text and wallHit keep whatever limit
            // SoundEffect starts with.
            gunshots[2].setPlayIntervalLimit(300);
            gunshots[3].setPlayIntervalLimit(300);
            gunshots[4].setPlayIntervalLimit(300);

            // Set similar volume of all gunshot sounds
            gunshots[0].setVolume(0.4f);
            // All five gunshot variants get the same volume, 0.4, whichever index is played.
            gunshots[1].setVolume(0.4f);
            gunshots[2].setVolume(0.4f);
            gunshots[3].setVolume(0.4f);
            gunshots[4].setVolume(0.4f);
        }
    }

    /**
     * Fetches the texture regions the game draws, switching the fetcher between the gameUi,
     * engineElements and walls atlases. Each fetch reads from whichever atlas was set last, so
     * every region must be fetched while its own atlas is current.
     */
    public final class Regions extends BaseRegionContainer {
        public final XTextureRegion[] guns;
        public final XTextureRegion[] bullets;
        public final XTextureRegion[] rockets;
        public final XTextureRegion[][] walls;

        public final XTextureRegion levelText;
        public final XTextureRegion powerUpBackground;
        public final XTextureRegion powerUpDurationContainer;
        public final XTextureRegion pauseButton;

        public final XTextureRegion indicatorBarRight;
        public final XTextureRegion indicatorBarLeft;
        public final XTextureRegion coinsIcon;
        public final XTextureRegion progressIcon;
        public final XTextureRegion progressPart;
        public final XTextureRegion bloodIndicator;

        public final XTextureRegion endLevelLabel;

        public final XTextureRegion messageShoot;
        public final XTextureRegion messageLevelComplete;
        public final XTextureRegion messageLevelFailed;
        public final XTextureRegion tutorialText;

        public final XTextureRegion leaderboardsButton;
        public final XTextureRegion achievementsButton;
        public final XTextureRegion starHolder;

        public final XTextureRegion itemContainer;

        public final XTextureRegion coinsText;
        public final XTextureRegion scoreText;
        public final XTextureRegion endMenuButton;
        public final XTextureRegion levelCompletedText;
        public final XTextureRegion levelFailedText;
        public final XTextureRegion nextLevelButton;
        public final XTextureRegion replayButton;
        public final XTextureRegion shopButton;

        public final XTextureRegion starOn;
        public final XTextureRegion starOff;
        public final XTextureRegion realTimeStarOn;
        public final XTextureRegion realTimeStarOff;

        public final XTextureRegion pausedText;
        public final XTextureRegion resumeButton;
        public final XTextureRegion pauseMenuButton;
        public final XTextureRegion optionsButton;

        public final XTextureRegion[] powerUpIcons;
        public final XTextureRegion[] gameplayCoinsNumbers;
        public final XTextureRegion[] levelNumbers;
        public final XTextureRegion[] endLevelNumbers;
        public final XTextureRegion[] coinsNumbers;
        public final XTextureRegion[] scoreNumbers;

        public final XTextureRegion rainDrop;
        public final XTextureRegion characterShadow;
        public final XTextureRegion monsterShadow;
        public final XTextureRegion monsterHead;
        public final XTextureRegion[] environmentWoods;
        public final XTextureRegion[] environmentArcs;
        public final XTextureRegion[] environmentRocks;
        public final XTextureRegion[] environmentHorns;
        public final XTextureRegion[] environmentWeeds;
        public final XTextureRegion[] smallMonsterBodies;
        public final XTextureRegion[] mediumMonsterBodies;
        public final XTextureRegion[] bossMonsterBodies;
        public final XTextureRegion bulletShotHighlight;

        public final XTextureRegion[] leftMonsterFootprints;
        public final XTextureRegion[] rightMonsterFootprints;

        /**
         * The fetcher scale comes from the app resolution, the same resolution that chose the
         * atlas folder in the Loader. sb and tmpRegionArray are scratch objects shared by the
         * helper calls.
         */
        private Regions(Atlases atlases, App app) {
            TextureAtlas engineElements = atlases.engineElements;
            TextureAtlas gameUi = atlases.gameUi;
            TextureAtlas wallsAtlas = atlases.walls;

            StringBuilder sb = new StringBuilder();
            Array<XTextureRegion> tmpRegionArray = new Array<XTextureRegion>();
            XTextureRegionFetcher fetcher = new XTextureRegionFetcher();
            fetcher.setScale(app.resolution.getScale());

            // Fetch from game UI
            fetcher.setAtlas(gameUi);

            // Five ten-entry arrays are filled by findAndFillNumberRegions, each with its own name
            // prefix. All of them come from the gameUi atlas, which is current at this point.
            this.gameplayCoinsNumbers = new XTextureRegion[10];
            findAndFillNumberRegions("GamplayCoinsNumber", fetcher, gameplayCoinsNumbers, sb);
            this.coinsNumbers = new XTextureRegion[10];
            findAndFillNumberRegions("endingCoinsNum", fetcher, coinsNumbers, sb);
            this.scoreNumbers = new XTextureRegion[10];
            findAndFillNumberRegions("endingScoreNum", fetcher, scoreNumbers, sb);
            this.levelNumbers = new XTextureRegion[10];
            findAndFillNumberRegions("lvl", fetcher, levelNumbers, sb);
            this.endLevelNumbers = new XTextureRegion[10];
            findAndFillNumberRegions("LevelEndNum", fetcher, endLevelNumbers, sb);

            float tmpScale = fetcher.getScale();
            fetcher.setScale(tmpScale);

            // From here on each string is a region name in the current atlas and must match it
            // exactly.
            levelText = fetcher.fetch("LevelText");
            powerUpBackground = fetcher.fetch("PowerUpSlot");
            powerUpDurationContainer = fetcher.fetch("PowerUpDurationContainer");
            pauseButton = fetcher.fetch("PauseButton");

            indicatorBarRight = fetcher.fetch("IndicatorBar");
            // The left bar is a copy of the right bar. Its preferred size is copied from the right
            // bar so both draw at the same size, and flip(true, false) then mirrors it along x
            // only, leaving the right bar unchanged.
            indicatorBarLeft = new XTextureRegion(indicatorBarRight);
            indicatorBarLeft.setPrefSize(indicatorBarRight.getPrefWidth(), indicatorBarRight.getPrefHeight());
            indicatorBarLeft.flip(true, false);

            coinsIcon = fetcher.fetch("CoinsIcon");
            progressIcon = fetcher.fetch("ProgressIcon");
            progressPart = fetcher.fetch("ProgressBone");
            bloodIndicator = fetcher.fetch("Blood");

            endLevelLabel = fetcher.fetch("EndingLevelLabell");
            messageShoot = fetcher.fetch("MessageShoot");
            messageLevelComplete = fetcher.fetch("MessageLevelComplete");
            messageLevelFailed = fetcher.fetch("MessageLevelFailed");
            tutorialText = fetcher.fetch("TutorialText");

            leaderboardsButton = fetcher.fetch("endingLeaderboardsButton");
            achievementsButton = fetcher.fetch("endingAchievementsButton");
            starHolder = fetcher.fetch("endingStarContainer");
            itemContainer = fetcher.fetch("ItemContainer");

            coinsText = fetcher.fetch("CoinsText");
            scoreText = fetcher.fetch("ScoreText");
            endMenuButton = fetcher.fetch("EndMenuButton");
            levelCompletedText = fetcher.fetch("LevelCompletedText");
            levelFailedText = fetcher.fetch("LevelFailedText");
            nextLevelButton = fetcher.fetch("NextLevelButton");
            replayButton = fetcher.fetch("ReplayButton");
            shopButton = fetcher.fetch("endingShopButton");
            starOn = fetcher.fetch("StarOn");
            starOff = fetcher.fetch("endingStarOff");
            realTimeStarOn = fetcher.fetch("RealTimeStarOn");
            realTimeStarOff = fetcher.fetch("RealTimeStarOff");

            pausedText = fetcher.fetch("PausedText");
            resumeButton = fetcher.fetch("ResumeButton");
            pauseMenuButton = fetcher.fetch("PauseMenuButton");
            optionsButton = fetcher.fetch("OptionsButton");

            // The array length comes from Config.Game.Counts.POWER_UPS, and findAndFillRegions
            // fills that many entries for the "PowerUpIcon" prefix.
            this.powerUpIcons = new XTextureRegion[Config.Game.Counts.POWER_UPS];
            findAndFillRegions("PowerUpIcon", fetcher, powerUpIcons, sb);

            // Fetch from engine elements
            fetcher.setAtlas(engineElements);

            // These regions come from engineElements, which became the current atlas just above.
            rainDrop = fetcher.fetch("RainDrop");
            characterShadow = fetcher.fetch("Shadow");
            monsterShadow = fetcher.fetch("MonsterShadow");
            monsterHead = fetcher.fetch("Dalis10");

            // findDynamicCountRegions returns a new array for each prefix, whose length is set by
            // the helper. It reuses tmpRegionArray and sb as scratch, so these calls run one after
            // another.
            environmentWoods = findDynamicCountRegions("Wood", fetcher, tmpRegionArray, sb);
            environmentArcs = findDynamicCountRegions("Arc", fetcher, tmpRegionArray, sb);
            environmentRocks = findDynamicCountRegions("Stone", fetcher, tmpRegionArray, sb);
            environmentHorns = findDynamicCountRegions("Horn", fetcher, tmpRegionArray, sb);
            environmentWeeds = findDynamicCountRegions("Weed", fetcher, tmpRegionArray, sb);

            // Guns, bullets and rockets have fixed counts from Config, unlike the environment
            // arrays above, whose length is set by the helper.
            this.guns = new XTextureRegion[Config.Game.Counts.GUNS];
            findAndFillRegions("Gun", fetcher, guns, sb);

            this.bullets = new XTextureRegion[Config.Game.Counts.BULLETS];
            findAndFillRegions("Bullet", fetcher, bullets, sb);

            this.rockets = new XTextureRegion[Config.Game.Counts.ROCKETS];
            findAndFillRegions("Rocket", fetcher, rockets, sb);

            smallMonsterBodies = findDynamicCountRegions("SmallBody", fetcher, tmpRegionArray, sb);
            mediumMonsterBodies = findDynamicCountRegions("MediumBody", fetcher, tmpRegionArray, sb);
            // The boss has a single region, wrapped in a one-element array so it has the same
            // shape as the small and medium body arrays.
            bossMonsterBodies = new XTextureRegion[] { fetcher.fetch("BossBody") };

            bulletShotHighlight = fetcher.fetch("ShotHighlight");

            leftMonsterFootprints = findDynamicCountRegions("FootprintLeft", fetcher, tmpRegionArray, sb);
            // Right footprints are flipped copies of the left ones: rightMonsterFootprints[i]
            // mirrors leftMonsterFootprints[i] along x, and the left regions stay unflipped.
            rightMonsterFootprints = new XTextureRegion[leftMonsterFootprints.length];
            for (int i = 0, count = leftMonsterFootprints.length; i < count; ++i) {
                rightMonsterFootprints[i] = new XTextureRegion(leftMonsterFootprints[i]);
                rightMonsterFootprints[i].flip(true, false);
            }

            // Fetch from walls
            fetcher.setAtlas(wallsAtlas);

            // walls[i][j] is the region "Wall(i+1)State(j+1)". For example walls[0][2] is
            // "Wall1State3". Both dimensions come from Config counts, and the walls atlas is
            // current for every fetch.
            this.walls = new XTextureRegion[Config.Game.Counts.WALLS][];
            for (int i = 0; i < this.walls.length; ++i) {
                this.walls[i] = new XTextureRegion[Config.Game.Counts.WALL_STATES];
                for (int j = 0; j < Config.Game.Counts.WALL_STATES; ++j) {
                    this.walls[i][j] = fetcher.fetch("Wall" + (i + 1) + "State" + (j + 1));
                }
            }
        }
    }

    /**
     * Creates five shader programs and a frame buffer. It also registers a lifecycle listener that
     * calls apply on every shader when the app resumes; dispose unregisters it.
     */
    public final class Shaders {
        public final FlashShader bombFlash;
        public final FlashShader stunFlash;
        public final RadialBlurShader radialBlur;
        public final ColorsShader nightColor;
        public final ColorsShader dayColor;

        public final FrameBuffers frameBuffers;

        /**
         * Only resume does work. It calls apply on each of the five shaders, so a shader added to
         * this class must also be added here to be re-applied.
         */
        private final LifecycleListener lifecycleListener = new LifecycleListener() {
            @Override
            public void resume() {
                dayColor.apply();
                nightColor.apply();
                stunFlash.apply();
                radialBlur.apply();
                bombFlash.apply();
            }

            @Override
            public void pause() {
            }

            // Does nothing; the shaders are released through Shaders.dispose, not through the
            // application's lifecycle.
            @Override
            public void dispose() {
            }
        };

        public Shaders() {
            // Registered before the shaders exist. The listener reads the shader fields only when
            // resume runs, after construction has finished.
            Gdx.app.addLifecycleListener(lifecycleListener);

            // The frame buffer is sized from Gdx.graphics at construction time, which is the
            // screen size at that moment.
            frameBuffers = new FrameBuffers();

            bombFlash = new FlashShader(Gdx.files.internal("data/shaders/BombFlash.vert"),
                    Gdx.files.internal("data/shaders/BombFlash.frag"));
            radialBlur = new RadialBlurShader(Gdx.files.internal("data/shaders/RadialBlur.vert"),
                    Gdx.files.internal("data/shaders/RadialBlur.frag"));
            stunFlash = new FlashShader(Gdx.files.internal("data/shaders/StunFlash.vert"),
                    Gdx.files.internal("data/shaders/StunFlash.frag"));
            nightColor = new ColorsShader(Gdx.files.internal("data/shaders/NightColors.vert"),
                    Gdx.files.internal("data/shaders/NightColors.frag"));
            dayColor = new ColorsShader(Gdx.files.internal("data/shaders/DayColors.vert"),
                    Gdx.files.internal("data/shaders/DayColors.frag"));
        }

        /**
         * The listener is removed first, so a later resume cannot call apply on shaders that have
         * already been disposed.
         */
        private void dispose() {
            Gdx.app.removeLifecycleListener(lifecycleListener);

            nightColor.dispose();
            dayColor.dispose();
            frameBuffers.dispose();
            stunFlash.dispose();
            bombFlash.dispose();
            radialBlur.dispose();
        }

        /**
         * Holds the off-screen buffer that is allocated once together with the shaders.
         */
        public final class FrameBuffers {
            public final FrameBufferExt buffer1;

            public FrameBuffers() {
                // RGB565 stores color in 16 bits with no alpha channel. The width and height match
                // the screen when Shaders is constructed.
                this.buffer1 = new FrameBufferExt(Pixmap.Format.RGB565, Gdx.graphics.getWidth(),
                        Gdx.graphics.getHeight(), false);
            }

            /**
             * Private and reached only through Shaders.dispose, which GameAssets.unload calls.
             */
            private void dispose() {
                this.buffer1.dispose();
            }
        }
    }
}
