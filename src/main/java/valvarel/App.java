/*
 * Root of the game: the constructor picks service implementations, builds the stage, content
 * stack, sound streams and pools, routes input and pushes a loading screen. After that, libGDX
 * drives render, resize, pause, resume and dispose into the stage and the content stack. Shared
 * objects are public final fields, so screens holding this instance reach them directly. begin
 * switches to the menu screen, obtained from the content pool.
 */
package valvarel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

import valvarel.boot.LoadingContent;
import valvarel.content.MenuContent;

import galmetia.AppWrapper;
import galmetia.ContentPool;
import galmetia.ContentStack;
import galmetia.DeltaTime;
import galmetia.Log;
import galmetia.PoolContainer;
import galmetia.ResolutionType;
import galmetia.Space;
import com.esotericsoftware.spine.SkeletonRenderer;
import galmetia.resources.SoundStream;
import galmetia.resources.SoundtrackStream;
import galmetia.thirdparty.GamesInterface;
import galmetia.thirdparty.InAppPurchasesInterface;
import galmetia.thirdparty.InterstitialInterface;
import galmetia.thirdparty.ShareInterface;

public final class App implements AppWrapper.Application
{
    private static final ResolutionType LXHDPI = new ResolutionType(5, 1080, 1920, 1600, 2560, "lxhdpi", 2048);
    public final Space space;
    public final Color backgroundColor;
    public final InterstitialInterface interstitial;
    public final GamesInterface games;
    public final ShareInterface share;
    public final InAppPurchasesInterface iap;
    public final InterstitialInterface.IntervalHandler intervalHandler;
    public final DeltaTime deltaTime;
    public final ResolutionType resolution;
    public final SkeletonRenderer skeletonRenderer;
    public final PolygonSpriteBatch batch;
    public final Stage stage;
    public final ContentStack contentStack;
    public final SoundtrackStream musicStream;
    public final SoundStream soundStream;
    public final PoolContainer pools;
    public final ContentPool contentPool;
    public final SoundtrackStream soundtrackStream;
    public final SoundtrackManager soundtrackManager;
    
    public App(Backend backend)
    {
        this.space = new Space();
        this.backgroundColor = new Color(0f, 0f, 0f, 1f);
        // Each service falls back to its Universal implementation when the Backend left it unset,
        // so these four fields are never null and callers need no null checks.
        this.interstitial = backend.interstitial == null ? new InterstitialInterface.Universal() : backend.interstitial;
        this.games = backend.games == null ? new GamesInterface.Universal() : backend.games;
        this.share = backend.share == null ? new ShareInterface.Universal() : backend.share;
        this.iap = backend.inAppPurchases == null ? new InAppPurchasesInterface.Universal() : backend.inAppPurchases;
        this.intervalHandler = new InterstitialInterface.IntervalHandler(interstitial, Config.General.SHOW_AD_INTERVAL, 2);
        
        Log.setEnabled(false);
        
        this.deltaTime = new DeltaTime(5);
        int gdxWidth = Gdx.graphics.getWidth();
        int gdxHeight = Gdx.graphics.getHeight();
        // Chooses among four candidate resolution types from the current backbuffer size; the last
        // candidate is the custom LXHDPI defined above.
        this.resolution = ResolutionType.resolve(gdxWidth, gdxHeight, new ResolutionType[] { ResolutionType.LDPI, ResolutionType.MDPI, ResolutionType.HDPI, LXHDPI });
        this.skeletonRenderer = new SkeletonRenderer();
        this.batch = new PolygonSpriteBatch(Config.Performance.BATCH_SIZE);
        // The stage is given this batch rather than creating its own, so stage.dispose leaves it
        // open, and dispose closes it separately.
        this.stage = new Stage(new ScreenViewport(), batch);
        this.contentStack = new ContentStack();
        this.musicStream = new SoundtrackStream();
        this.soundStream = new SoundStream();
        this.pools = new PoolContainer();
        this.contentPool = new ContentPool(pools, null);
        
        // Set the input rules.
        Gdx.input.setCatchBackKey(true);
        Gdx.input.setCatchMenuKey(true);
        // All input reaches the stage, and with back and menu caught those keys stay in the app,
        // where they are handed to the content stack.
        Gdx.input.setInputProcessor(stage);
        stage.addListener(new InputListener()
        {
            // Returning true marks back and menu as handled; any other key returns false, so the
            // event goes on to other listeners.
            @Override public boolean keyDown(InputEvent event, int keycode)
            {
                if (keycode == Input.Keys.BACK) contentStack.requestBack();
                else if (keycode == Input.Keys.MENU) contentStack.requestMenu();
                else return false;
                return true;
            }
        });
        // The content stack joins the stage root here, so stage.act and stage.draw in render reach
        // it and whatever content it holds.
        stage.addActor(contentStack);
        
        this.soundtrackStream = new SoundtrackStream();
        this.soundtrackManager = new SoundtrackManager(musicStream, soundtrackStream);
        
        // Push the first state.
        contentStack.push(new LoadingContent(this));
    }
    
    public final void begin(Object data)
    {
        // The data argument is not read; the menu content is obtained from contentPool by class
        // instead of being constructed here.
        contentStack.push(contentPool.obtain(MenuContent.class));
    }
    
    @Override
    public final void render()
    {
        // Alpha is forced to 1 whatever backgroundColor holds, and only the color buffer is
        // cleared.
        Gdx.gl.glClearColor(backgroundColor.r, backgroundColor.g, backgroundColor.b, 1.0f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        deltaTime.update();
        stage.act(deltaTime.get());
        stage.draw();
    }

    @Override
    public final void resize(int width, int height)
    {
        // The reference size is the shorter side: 1080 x 1920 in portrait and 1920 x 1080 in
        // landscape both give 1080.
        this.space.setReferenceSize(width > height ? height : width);
        // The final true centers the camera, which puts the world origin at the lower-left corner
        // of the screen.
        this.stage.getViewport().update(width, height, true);
        Group root = this.stage.getRoot();
        // The root group is reset to untransformed, unrotated and at x = 0 before the content
        // stack rebuilds itself for the new size.
        root.setTransform(false);
        root.setRotation(0f);
        root.setX(0f);
        this.contentStack.build(width, height);
    }

    @Override
    public final void pause()
    {
        // Pause and resume are passed to the content stack as requests, leaving the active content
        // to react to them.
        this.contentStack.requestPause();
    }

    @Override
    public final void resume()
    {
        this.contentStack.requestResume();
    }

    @Override
    public final void dispose()
    {
        this.musicStream.dispose();
        this.contentStack.dispose();
        this.pools.dispose();
        this.stage.dispose();
        this.batch.dispose();
        this.soundtrackManager.dispose();
    }
}
