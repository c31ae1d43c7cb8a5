/*
 * Loads the four texture atlases for the app's current resolution and exposes every region the
 * menu, level map and shop screens draw. Loading goes through Loader: prepare queues the atlases
 * on its AssetManager, and load is polled until it reports completion. build then takes the loaded
 * atlases and constructs MenuAssets, whose constructor resolves all regions at once. Atlases holds
 * the four atlases and unload disposes them. Regions reads them once at construction and keeps
 * only the resulting region objects.
 */
package valvarel.assets;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.StringBuilder;

import valvarel.App;
import valvarel.Config;

import galmetia.ResolutionType;
import galmetia.assets.AssetLoader;
import galmetia.assets.Assets;
import galmetia.resources.XTextureRegion;
import galmetia.resources.XTextureRegionFetcher;

public final class MenuAssets implements Assets {
    public final Atlases atlases;
    public final Regions regions;

    /**
     * Private, so instances come only from Loader.build. Regions are resolved here, so the atlases
     * must already be loaded.
     */
    private MenuAssets(App app, Atlases atlases) {
        this.atlases = atlases;
        this.regions = new Regions(atlases, app);
    }

    @Override
    public final void unload() {
        atlases.dispose();
    }

    /**
     * Drives loading for MenuAssets. The expected order is: call prepare once, call load each
     * frame until it returns true, then call build. cancel discards whatever has been loaded so
     * far.
     */
    public static final class Loader implements AssetLoader<MenuAssets> {
        private final AssetManager assetManager;
        private final App app;

        private final String levelsMapAtlasLocation;
        private final String menuBackgroundsAtlasLocation;
        private final String menuElementsAtlasLocation;
        private final String shopElementsAtlasLocation;

        /**
         * Each path has the form data/textures/<resolution name>/<Atlas>/<Atlas>.atlas, so every
         * resolution needs its own copy of all four atlases.
         */
        public Loader(App app) {
            assetManager = new AssetManager();
            this.app = app;
            ResolutionType resolution = app.resolution;

            levelsMapAtlasLocation = "data/textures/" + resolution.getName() + "/LevelsMap/LevelsMap.atlas";
            menuBackgroundsAtlasLocation = "data/textures/" + resolution.getName() + "/MenuBackgrounds/MenuBackgrounds.atlas";
            menuElementsAtlasLocation = "data/textures/" + resolution.getName() + "/MenuElements/MenuElements.atlas";
            shopElementsAtlasLocation = "data/textures/" + resolution.getName() + "/ShopElements/ShopElements.atlas";
        }

        @Override
        public void prepare() {
            // Only queues the files; nothing is read until load drives AssetManager.update.
            assetManager.load(levelsMapAtlasLocation, TextureAtlas.class);
            assetManager.load(menuBackgroundsAtlasLocation, TextureAtlas.class);
            assetManager.load(menuElementsAtlasLocation, TextureAtlas.class);
            assetManager.load(shopElementsAtlasLocation, TextureAtlas.class);
        }

        @Override
        public float getPercentDone() {
            // Progress runs from 0 to 1 across the queued atlases.
            return assetManager.getProgress();
        }

        @Override
        public boolean load(float delta) {
            // Each call processes a slice of the queued loading and returns true once every queued
            // asset is loaded. The delta is not used.
            return assetManager.update();
        }

        @Override
        public MenuAssets build() {
            // AssetManager.get throws for an atlas that is not loaded yet, so build must follow a
            // load call that returned true.
            TextureAtlas levelMapAtlas = assetManager.get(levelsMapAtlasLocation, TextureAtlas.class);
            TextureAtlas menuBackgroundsAtlas = assetManager.get(menuBackgroundsAtlasLocation, TextureAtlas.class);
            TextureAtlas menuElementsAtlas = assetManager.get(menuElementsAtlasLocation, TextureAtlas.class);
            TextureAtlas shopElementsAtlas = assetManager.get(shopElementsAtlasLocation, TextureAtlas.class);
            return new MenuAssets(app, new Atlases(levelMapAtlas, menuBackgroundsAtlas, menuElementsAtlas, shopElementsAtlas));
        }

        @Override
        public void cancel() {
            // Disposing the manager also disposes any atlases it has already loaded.
            assetManager.dispose();
        }
    }

    /**
     * Holds the loaded atlases. Its constructor and dispose are private, and in this file dispose
     * is called only from MenuAssets.unload.
     */
    public static final class Atlases {
        public final TextureAtlas levelsMap;
        public final TextureAtlas menuBackgrounds;
        public final TextureAtlas menuElements;
        public final TextureAtlas shopElements;

        private Atlases(TextureAtlas levelsMap, TextureAtlas menuBackgrounds, TextureAtlas menuElements, TextureAtlas shopElements) {
            this.levelsMap = levelsMap;
            this.menuBackgrounds = menuBackgrounds;
            this.menuElements = menuElements;
            this.shopElements = shopElements;
        }

        private void dispose() {
            levelsMap.dispose();
            menuBackgrounds.dispose();
            menuElements.dispose();
            shopElements.dispose();
        }
    }

    /**
     * Resolves every menu, level-map and shop region once, in the constructor, into final fields.
     * Array lengths come from Config counts for maps, walls, guns and power-ups. There are three
     * slots per pillar set and ten for each digit set.
     */
    public final class Regions extends BaseRegionContainer {
        public final XTextureRegion[] map = new XTextureRegion[Config.Assets.Counts.MAPS];
        public final XTextureRegion[] startPillars = new XTextureRegion[3];
        public final XTextureRegion[] middlePillars = new XTextureRegion[3];
        public final XTextureRegion[] bossPillars = new XTextureRegion[3];
        public final XTextureRegion[] levelsNumbers = new XTextureRegion[10];
        public final XTextureRegion[] shopTabDefencesIcons = new XTextureRegion[Config.Game.Counts.WALLS];
        public final XTextureRegion[] shopTabGunsIcons = new XTextureRegion[Config.Game.Counts.GUNS];
        public final XTextureRegion[] shopWallIcons = new XTextureRegion[Config.Game.Counts.WALLS];
        public final XTextureRegion[] shopGunIcons = new XTextureRegion[Config.Game.Counts.GUNS];
        public final XTextureRegion[] shopPowerUpIcons = new XTextureRegion[Config.Game.Counts.POWER_UPS];
        public final XTextureRegion[] shopItemStateNumbers = new XTextureRegion[10];
        public final XTextureRegion[] shopItemCostNumbers = new XTextureRegion[10];
        public final XTextureRegion[] shopUserCoinsNumbers = new XTextureRegion[10];
        public final XTextureRegion levelsShopIcon;
        public final XTextureRegion levelsGameText;
        public final XTextureRegion levelsGamePercent;
        public final XTextureRegion levelsShadow;
        public final XTextureRegion levelsArrow;
        public final XTextureRegion levelsComingSoonText;
        public final XTextureRegion levelsSplashBottom;
        public final XTextureRegion levelsSplashTop;
        public final XTextureRegion sharedBackButton;
        public final XTextureRegion sharedBackButtonSplash;
        public final XTextureRegion comicBookContinueText;
        public final XTextureRegion shopListContainer;
        public final XTextureRegion shopBackButton;
        public final XTextureRegion shopBuyButton;
        public final XTextureRegion shopEntryBackground;
        public final XTextureRegion shopTextDefenseSelected;
        public final XTextureRegion shopTextDefenseDeselected;
        public final XTextureRegion shopTextGunsSelected;
        public final XTextureRegion shopTextGunsDeselected;
        public final XTextureRegion shopTextPowerUpsSelected;
        public final XTextureRegion shopTextPowerUpsDeselected;
        public final XTextureRegion shopEquipButton;
        public final XTextureRegion shopBackgroundSplash;
        public final XTextureRegion shopItemCostContainer;
        public final XTextureRegion shopItemSpecDoubleShootingSpeed;
        public final XTextureRegion shopItemSpecKillsAllMonsters;
        public final XTextureRegion shopItemSpecMultipleBullets;
        public final XTextureRegion shopItemSpecMultipleHits;
        public final XTextureRegion shopItemSpecRockets;
        public final XTextureRegion shopItemSpecExplodes;
        public final XTextureRegion shopItemSpecSlowsDownTheTime;
        public final XTextureRegion shopItemSpecStun;
        public final XTextureRegion shopItemSpecStunsAllMonsters;
        public final XTextureRegion shopItemStatDamage;
        public final XTextureRegion shopItemStatSpeed;
        public final XTextureRegion shopItemStatDuration;
        public final XTextureRegion shopItemStatDefence;
        public final XTextureRegion shopItemStateContainer;
        public final XTextureRegion shopItemStateEquipped;
        public final XTextureRegion shopItemStateOwned;
        public final XTextureRegion shopItemStatIndicatorOff;
        public final XTextureRegion shopItemStatIndicatorOn;
        public final XTextureRegion shopTabContainer;
        public final XTextureRegion shopTabPowerUpIcon;
        public final XTextureRegion shopUserCoinsContainer;
        public final XTextureRegion shopYourCoinsText;
        public final XTextureRegion shopOwnedCheck;
        public final XTextureRegion menuBackground;
        public final XTextureRegion menuLogo;
        public final XTextureRegion menuLogoSplash;
        public final XTextureRegion menuPlayText;
        public final XTextureRegion menuPlayTextSplash;
        public final XTextureRegion menuOptionsButton;
        public final XTextureRegion menuRateButton;
        public final XTextureRegion menuShareButton;
        public final XTextureRegion menuPlaySplash;
        public final XTextureRegion menuGooglePlayGamesButton;
        public final XTextureRegion menuGooglePlayGamesBox;
        public final XTextureRegion optionsOnText;
        public final XTextureRegion optionsOffText;
        public final XTextureRegion optionsMusicText;
        public final XTextureRegion optionsMusicTextOff;
        public final XTextureRegion optionsSoundsText;
        public final XTextureRegion optionsSoundsTextOff;
        public final XTextureRegion optionsText;

        /**
         * One StringBuilder and one fetcher serve every lookup. The fetcher searches whichever
         * atlas was set last, so each group of fetches must come after the setAtlas call for the
         * atlas that holds it.
         */
        private Regions(Atlases atlases, App app) {
            StringBuilder stringBuilder = new StringBuilder();
            TextureAtlas levelsMap = atlases.levelsMap;
            TextureAtlas menuElements = atlases.menuElements;
            TextureAtlas menuBackgrounds = atlases.menuBackgrounds;
            TextureAtlas shopElements = atlases.shopElements;
            XTextureRegionFetcher buffer = new XTextureRegionFetcher();
            // Scales preferred sizes to the current resolution.
            buffer.setScale(app.resolution.getScale());

            buffer.setAtlas(levelsMap);
            // Fills map from "Map1" up to "Map" plus the map count, taken from the level map
            // atlas.
            findAndFillRegions("Map", buffer, map, stringBuilder);

            buffer.setAtlas(menuElements);

            XTextureRegion[] startPillars = this.startPillars;
            XTextureRegion[] middlePillars = this.middlePillars;
            XTextureRegion[] bossPillars = this.bossPillars;

            // For each of three maps, builds the base name once and appends a suffix, so i = 0
            // gives "Map1Start", "Map1Middle" and "Map1Boss". The builder is emptied after each
            // name, and the next one starts again from the saved base.
            for (int i = 0, l = startPillars.length; i < l; i++) {
                stringBuilder.append("Map");
                stringBuilder.append(i + 1);
                String mapName = stringBuilder.toString();

                stringBuilder.append("Start");
                startPillars[i] = buffer.fetch(stringBuilder.toString());
                stringBuilder.length = 0;

                stringBuilder.append(mapName);
                stringBuilder.append("Middle");
                middlePillars[i] = buffer.fetch(stringBuilder.toString());
                stringBuilder.length = 0;

                stringBuilder.append(mapName);
                stringBuilder.append("Boss");
                bossPillars[i] = buffer.fetch(stringBuilder.toString());
                stringBuilder.length = 0;
            }

            levelsShopIcon = buffer.fetch("LevelsShopIcon");
            levelsGameText = buffer.fetch("LevelsGameText");
            levelsGamePercent = buffer.fetch("LevelsGamePercent");
            levelsShadow = buffer.fetch("LevelsShadow");
            levelsArrow = buffer.fetch("LevelsArrow");
            levelsComingSoonText = buffer.fetch("LevelsComingSoonText");
            levelsSplashBottom = buffer.fetch("levelsBottomLeftSplash");
            levelsSplashTop = buffer.fetch("levelsTopRightSplash");
            // Digit regions "Number0" to "Number9" come from the menu elements atlas, which is
            // still the current one.
            findAndFillNumberRegions("Number", buffer, levelsNumbers, stringBuilder);

            // The shared back button and continue text are also looked up in the menu elements
            // atlas.
            buffer.setAtlas(menuElements);
            sharedBackButton = buffer.fetch("SharedBackButton");
            sharedBackButtonSplash = buffer.fetch("SharedBackButtonSplash");
            comicBookContinueText = buffer.fetch("ContinueText");


            // Every fetch up to the next setAtlas is looked up in the shop atlas.
            buffer.setAtlas(shopElements);
            shopListContainer = buffer.fetch("shopItemContainer");
            shopBackButton = buffer.fetch("ShopButtonBack");
            shopBuyButton = buffer.fetch("ShopButtonBuy");
            shopEntryBackground = buffer.fetch("ShopButtonEntry");
            shopTextDefenseSelected = buffer.fetch("shopDefencesSelected");
            shopTextDefenseDeselected = buffer.fetch("shopDefencesUnselected");
            shopTextGunsSelected = buffer.fetch("shopGunsSelected");
            shopTextGunsDeselected = buffer.fetch("shopGunsUnselected");
            shopTextPowerUpsSelected = buffer.fetch("shopPowerUpsSelected");
            shopTextPowerUpsDeselected = buffer.fetch("shopPowerUpsUnselected");
            shopEquipButton = buffer.fetch("ShopButtonEquip");
            shopBackgroundSplash = buffer.fetch("shopBackgroundSplash");
            shopItemCostContainer = buffer.fetch("shopItemCostContainer");
            shopItemSpecDoubleShootingSpeed = buffer.fetch("shopItemSpecDoubleShootingSpeed");
            shopItemSpecKillsAllMonsters = buffer.fetch("shopItemSpecKillsAllMonsters");
            shopItemSpecMultipleBullets = buffer.fetch("shopItemSpecMultipleBullets");
            shopItemSpecMultipleHits = buffer.fetch("shopItemSpecMultipleHits");
            shopItemSpecRockets = buffer.fetch("shopItemSpecRockets");
            shopItemSpecExplodes = buffer.fetch("shopItemSpecExplodes");
            shopItemSpecSlowsDownTheTime = buffer.fetch("shopItemSpecSlowsDownTheTime");
            shopItemSpecStun = buffer.fetch("shopItemSpecStun");
            shopItemSpecStunsAllMonsters = buffer.fetch("shopItemSpecStunsAllMonsters");
            shopItemStatDamage = buffer.fetch("shopItemStatDamage");
            shopItemStatSpeed = buffer.fetch("shopItemStatSpeed");
            shopItemStatDuration = buffer.fetch("shopItemStatDuration");
            shopItemStatDefence = buffer.fetch("shopItemStatDefence");
            shopItemStateContainer = buffer.fetch("shopItemStateContainer");
            shopItemStateEquipped = buffer.fetch("shopItemStateEquiped");
            shopItemStateOwned = buffer.fetch("shopItemStateOwned");
            shopItemStatIndicatorOff = buffer.fetch("shopItemStatIndicatorOff");
            shopItemStatIndicatorOn = buffer.fetch("shopItemStatIndicatorOn");
            shopTabContainer = buffer.fetch("shopTabContainer");
            shopTabPowerUpIcon = buffer.fetch("shopTabPowerUpsIcon");
            shopUserCoinsContainer = buffer.fetch("shopUserCoinsContainer");
            shopYourCoinsText = buffer.fetch("shopYourCoins");
            shopOwnedCheck = buffer.fetch("shopOwnedCheck");

            // Item icons are numbered from 1, as in "ShopWallItem1", with one per wall, gun or
            // power-up.
            findAndFillRegions("ShopWallItem", buffer, shopWallIcons, stringBuilder);
            findAndFillRegions("ShopGunItem", buffer, shopGunIcons, stringBuilder);
            findAndFillRegions("ShopPowerItem", buffer, shopPowerUpIcons, stringBuilder);
            // Tab icons are numbered from 0, so the first defence tab icon is
            // "shopTabDefencesIcon0".
            findAndFillRegions("shopTabDefencesIcon", buffer, shopTabDefencesIcons, stringBuilder, 0);
            findAndFillRegions("shopTabGunsIcon", buffer, shopTabGunsIcons, stringBuilder, 0);

            // Three ten-digit sets, each named prefix plus 0 to 9. The builder is empty after each
            // call, so the next prefix starts clean.
            findAndFillNumberRegions("shopItemStateNum", buffer, shopItemStateNumbers, stringBuilder);
            findAndFillNumberRegions("shopUserCoinsNum", buffer, shopUserCoinsNumbers, stringBuilder);
            findAndFillNumberRegions("shopItemCostNum", buffer, shopItemCostNumbers, stringBuilder);


            // The background comes from its own atlas. The remaining menu and options regions are
            // in the menu elements atlas.
            buffer.setAtlas(menuBackgrounds);
            menuBackground = buffer.fetch("MenuBackground");

            buffer.setAtlas(menuElements);
            menuLogo = buffer.fetch("Logo");
            menuLogoSplash = buffer.fetch("LogoSplash");
            menuPlayText = buffer.fetch("MenuPlayText");
            // This field and menuPlaySplash are fetched by the same region name.
            menuPlayTextSplash = buffer.fetch("menuPlayButtonSplash");
            menuOptionsButton = buffer.fetch("OptionsButton");
            menuRateButton = buffer.fetch("RateButton");
            menuShareButton = buffer.fetch("ShareButton");
            menuPlaySplash = buffer.fetch("menuPlayButtonSplash");
            menuGooglePlayGamesButton = buffer.fetch("GooglePlayGamesButton");
            menuGooglePlayGamesBox = buffer.fetch("MenuGooglePlayGamesBox");
            optionsOnText = buffer.fetch("OnText");
            optionsOffText = buffer.fetch("OffText");
            optionsMusicText = buffer.fetch("MusicText");
            optionsMusicTextOff = buffer.fetch("MusicTextOff");
            optionsSoundsText = buffer.fetch("SoundsText");
            optionsSoundsTextOff = buffer.fetch("SoundsTextOff");
            optionsText = buffer.fetch("OptionsText");
        }
    }
}
