/*
 * Builds and draws the game playfield as a stack of layers with weather, lightning flashes, day or
 * night colour shading and an optional full-screen post-process shader. Callers configure it
 * through setData, setWeather, setNight and the layer getters. Each frame, act times lightning
 * while the layers sort depth, age footprints and advance bullets. draw renders the base layers,
 * possibly through the day shader and an offscreen buffer, then draws bullets, particles, overlay
 * and effects by hand on top. Content and overlay groups are enlarged and offset by the shake
 * amount, and reuse returns the instance to an empty state for another round.
 */
package valvarel.game.engine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;

import valvarel.DayController;
import valvarel.Shared;
import valvarel.SoundtrackManager;
import valvarel.assets.GameAssets;
import valvarel.effects.ColorsShader;
import valvarel.effects.CustomShader;
import valvarel.game.data.GameFieldData;
import valvarel.game.engine.plugins.EnvironmentDecals;
import valvarel.game.engine.plugins.RainEnvironmentEffect;
import valvarel.game.engine.utils.ViewShaker;
import valvarel.util.FrameBufferExt;

import galmetia.resources.SoundEffect;
import galmetia.resources.XTextureRegion;
import galmetia.scene.ParticleEffectActor;
import galmetia.scene.SpriteActor;
import galmetia.scene.StepAction;
import galmetia.scene.XActor;
import galmetia.scene.XGroup;
import galmetia.step.FloatStep;
import galmetia.step.Steps;

import java.util.Comparator;

public final class GameField extends XGroup {

    /**
     * Caches assets and the first framebuffer's pixel size for the offscreen pass, then builds the
     * layer tree; footprints get 300 slots that fade over 2 units of act delta.
     */
    public GameField(Shared shared) {
        soundtrackManager = shared.app.soundtrackManager;
        rainEffect = new RainEnvironmentEffect(shared, 40);
        footprintLayer = new FootprintLayer(300, 2f);

        GameAssets assets = shared.assets.getAssets(GameAssets.class);
        GameAssets.Shaders shaders = assets.shaders;
        lightningSound = assets.sounds.thunder;
        rainSplashes = new ParticleEffectActor();
        rainSplashes.setEffect(assets.particleEffects.rainSplashes);
        dayShader = shaders.dayColor;
        nightShader = shaders.nightColor;
        buffer1 = shaders.frameBuffers.buffer1;
        bufferWidth = buffer1.getWidth();
        bufferHeight = buffer1.getHeight();

        // Transform is off on every group, so children are drawn at their group's position as a
        // plain added offset; the moveBy shifts in draw depend on this.
        groundLayer.setTransform(false);
        effectLayer.setTransform(false);
        // Effect, bullet, overlay and (in its own constructor) particle layers are hidden so
        // super.draw skips them; draw paints them itself after the base pass.
        effectLayer.setVisible(false);
        depthLayer.setTransform(false);
        bulletLayer.setTransform(false);
        bulletLayer.setVisible(false);
        overlayLayer.setTransform(false);
        overlayLayer.setVisible(false);
        content.setTransform(false);
        view.setTransform(false);
        setTransform(false);

        // Add order is paint order for the visible layers: background, footprints, ground, then
        // depth. The hidden layers still sit here so they act and share the content offset.
        content.addActor(background);
        content.addActor(footprintLayer);
        content.addActor(groundLayer);
        content.addActor(depthLayer);
        content.addActor(bulletLayer);
        content.addActor(particleLayer);
        content.addActor(effectLayer);
        view.addActor(content);
        view.addActor(overlayLayer);

        contentShaker = new ViewShaker(content, 0.1f);
        overlayShaker = new ViewShaker(overlayLayer, 0.05f);

        addActor(view);
    }

    private OrthographicCamera camera;
    private final XGroup view = new XGroup(), content = new XGroup();
    private GameFieldData dataSource;
    private ColorsShader dayStateShader;
    private final SoundtrackManager soundtrackManager;
    private final RainEnvironmentEffect rainEffect;
    private EnvironmentEffect environmentEffect;
    private EnvironmentDecals environmentDecals;
    private DayController.WeatherInfo weather;
    private boolean night;

    /**
     * Draws without blending, so the background replaces whatever is beneath it and its alpha is
     * ignored.
     */
    private final SpriteActor background = new SpriteActor() {
        @Override
        public void draw(Batch batch, float parentAlpha) {
            batch.disableBlending();
            super.draw(batch, parentAlpha);
            batch.enableBlending();
        }
    };
    private final XGroup groundLayer = new XGroup();
    private final DepthLayer depthLayer = new DepthLayer();
    private final BulletLayer bulletLayer = new BulletLayer();
    private final XGroup overlayLayer = new XGroup();
    private final FootprintLayer footprintLayer;
    private final XGroup effectLayer = new XGroup();
    private final ParticleLayer particleLayer = new ParticleLayer();

    private final SoundEffect lightningSound;
    private final ParticleEffectActor rainSplashes;

    private final ColorsShader dayShader, nightShader;

    private final FrameBufferExt buffer1;
    private final int bufferWidth, bufferHeight;

    private final ViewShaker contentShaker, overlayShaker;

    private boolean lightningEnabled = true;

    private float nextLightning, lightningStateTime;
    private StepAction lightningAction;

    private final Color tempOverlayColor = new Color();

    private GlobalEffect globalEffect;
    private CustomShader globalShader;

    /**
     * Rain installs the shared rain effect, puts the splash emitter on the ground layer and starts
     * the rain loop; any other weather removes both and stops the atmospheric track. Null weather
     * leaves those untouched but stops lightning, and the reapplied decals then stay cleared.
     */
    public void setWeather(DayController.WeatherInfo weather) {
        this.weather = weather;

        if (weather != null) {
            if (weather.isRain()) {
                setEnvironmentEffect(rainEffect);
                groundLayer.addActor(rainSplashes);
                rainSplashes.start();
                soundtrackManager.playAtmospheric(SoundtrackManager.RAIN);
            } else {
                rainSplashes.remove();
                setEnvironmentEffect(null);
                soundtrackManager.playAtmospheric(null);
            }

            if (weather.isLightning()) {
                // первый удар молнии произойдет не сразу, а через интервал
                nextLightning = weather.getLightningProp().getInterval();
            } else {
                // Float.MAX_VALUE keeps the timer in act from ever reaching a strike.
                nextLightning = Float.MAX_VALUE;
            }
        } else {
            nextLightning = Float.MAX_VALUE;
        }

        // после установки погоды декали применяются заново
        setEnvironmentDecals(environmentDecals);
    }

    public DayController.WeatherInfo getWeather() {
        return weather;
    }

    /**
     * Chooses the shader used by draw and by the lightning flash; it must run after construction
     * and after every reuse before the field draws or flashes, since both read dayStateShader.
     */
    public void setNight(boolean night) {
        this.night = night;
        if (night) {
            dayStateShader = nightShader;
        } else {
            dayStateShader = dayShader;
        }
    }

    public boolean getNight() {
        return night;
    }

    public ColorsShader getDayStateShader() {
        return dayStateShader;
    }

    /**
     * Caches the stage camera, which draw reprojects when a global effect is active; the cast
     * requires the stage to use an OrthographicCamera.
     */
    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage == null) {
            camera = null;
        } else {
            camera = (OrthographicCamera) stage.getCamera();
        }
    }

    /**
     * data must not be null. Its decals only show once weather is set, because
     * setEnvironmentDecals skips applying while weather is null; setWeather reapplies them, so
     * either call order works.
     */
    public void setData(GameFieldData data) {
        dataSource = data;
        setEnvironmentDecals(data.environmentDecals);
        nightShader.setBarrier(data.nightBarrier);
        nightShader.setNightFilter(data.nightFilter);
    }

    public GameFieldData getDataSource() {
        return dataSource;
    }

    /**
     * Sized to the field here; the next setSize widens it to the enlarged content size.
     */
    public void setEnvironmentBackground(XTextureRegion environmentBackground) {
        background.setRegion(environmentBackground);
        background.setSize(getWidth(), getHeight());
    }

    public XTextureRegion getEnvironmentBackground() {
        return background.getRegion();
    }

    /**
     * effectLayer is cleared first, so a previous effect's actors go away even when the new effect
     * is null or no weather is set yet.
     */
    public void setEnvironmentEffect(EnvironmentEffect environmentEffect) {
        this.environmentEffect = environmentEffect;
        effectLayer.clear();
        if (environmentEffect != null && weather != null) {
            environmentEffect.apply(effectLayer, weather);
            environmentEffect.resize(getWidth(), getHeight());
        }
    }

    public EnvironmentEffect getEnvironmentEffect() {
        return environmentEffect;
    }

    /**
     * Decals are sized to the overlay bounds, which include the overlay shake margin on each side.
     */
    public void setEnvironmentDecals(EnvironmentDecals environmentDecals) {
        this.environmentDecals = environmentDecals;
        overlayLayer.clear();
        if (environmentDecals != null && weather != null) {
            environmentDecals.apply(overlayLayer, weather);
            environmentDecals.resize(overlayLayer.getWidth(), overlayLayer.getHeight());
        }
    }

    public EnvironmentDecals getEnvironmentDecals() {
        return environmentDecals;
    }

    /**
     * The shader is reset before its reference is dropped. Clearing groundLayer also detaches
     * rainSplashes if rain added it, and setNight must run again before the next draw.
     */
    public void reuse() {
        if (dayStateShader != null) dayStateShader.reset();

        soundtrackManager.playAtmospheric(null);

        overlayShaker.cancel();
        contentShaker.cancel();
        clearActions();
        lightningEnabled = true;
        lightningStateTime = 0f;
        nextLightning = Float.MAX_VALUE;
        lightningAction = null;
        globalEffect = null;
        globalShader = null;
        weather = null;
        night = false;
        dayStateShader = null;
        dataSource = null;
        environmentEffect = null;
        environmentDecals = null;
        background.setRegion(null);
        background.setSize(0, 0);
        effectLayer.clear();
        bulletLayer.clear();
        depthLayer.clear();
        overlayLayer.clear();
        groundLayer.clear();
        particleLayer.clear();
        footprintLayer.clearFootprints();
    }

    public DepthLayer getDepthLayer() {
        return depthLayer;
    }

    public BulletLayer getBulletLayer() {
        return bulletLayer;
    }

    public XGroup getOverlayLayer() {
        return overlayLayer;
    }

    public XGroup getGroundLayer() {
        return groundLayer;
    }

    public ParticleLayer getParticleLayer() {
        return particleLayer;
    }

    public FootprintLayer getFootprintLayer() {
        return footprintLayer;
    }

    /**
     * The effect is resized at once with the field size and framebuffer pixel size, and again on
     * each setSize; null makes draw skip the offscreen pass.
     */
    public void setGlobalEffect(GlobalEffect globalEffect) {
        this.globalEffect = globalEffect;
        if (globalEffect != null) {
            globalShader = globalEffect.getShader();
        } else {
            globalShader = null;
        }
        if (globalEffect != null) globalEffect.resize(getWidth(), getHeight(), bufferWidth, bufferHeight);
    }

    public GlobalEffect getGlobalEffect() {
        return globalEffect;
    }

    /**
     * The timer keeps counting; when it reaches nextLightning a flash is queued only if enabled,
     * but the timer restarts either way, so disabled strikes are skipped, not postponed.
     */
    @Override
    public void act(float delta) {
        super.act(delta);

        lightningStateTime += delta;
        if (lightningStateTime >= nextLightning) {

            if (lightningEnabled) {
                // вспышка молнии
                lightningAction = StepAction.obtain(Steps.sequence(
                    Steps._float(0, 1, 0.1f, lightningStepListener),
                    Steps._float(1, 0, 0.1f, lightningStepListener),
                    Steps._float(0, 1, 0.1f, lightningStepListener),
                    Steps._float(1, 0, 0.1f, lightningStepListener),
                    Steps.run(runRemoveLightning)
                ));

                addAction(lightningAction);

                lightningSound.play();
            }

            lightningStateTime = 0;
            // If the interval cannot be read the exception is swallowed and nextLightning keeps
            // its old value, so strikes repeat at the previous interval.
            try {
                nextLightning = weather.getLightningProp().getInterval();
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Each step value sets both light and grayscale on the current day shader, so the base layers
     * brighten and desaturate together during a flash.
     */
    private final FloatStep.Listener lightningStepListener = new FloatStep.Listener() {
        @Override
        public void onChange(FloatStep floatStep, float value) {
            dayStateShader.setLight(value);
            dayStateShader.setGrayscale(value);
        }
    };

    public void setLightningEnabled(boolean lightningEnabled) {
        this.lightningEnabled = lightningEnabled;
    }

    public boolean getLightningEnabled() {
        return lightningEnabled;
    }

    /**
     * Removes a flash action if one was started.
     */
    public void cancelLightning() {
        if (lightningAction != null) removeAction(lightningAction);
    }

    private final Runnable runRemoveLightning = new Runnable() {
        @Override
        public void run() {
            lightningAction = null;
        }
    };

    /**
     * Both shakers get the same strength; how far each group moves depends on its own shaker and
     * reference size.
     */
    public void shake(float strength) {
        overlayShaker.shake(strength);
        contentShaker.shake(strength);
    }

    /**
     * Base layers go through super.draw, with dayStateShader installed unless it reports empty.
     * With a global shader they are first rendered into buffer1, which is then drawn through that
     * shader. Bullets, particles, overlay and effects are drawn afterwards, never through
     * dayStateShader or the global shader.
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        dayStateShader.flush();
        // vx, vy sum the field and view positions; ox and ccx add the overlay or content offset
        // that these layers would get from their parents.
        float vx = getX() + view.getX(), vy = getY() + view.getY();

        float ox = vx + overlayLayer.getX(), oy = vy + overlayLayer.getY();
        float ccx = vx + content.getX(), ccy = vy + content.getY();

        // The hidden layers are drawn directly, not through their parents, so they are shifted by
        // these sums here and shifted back at the end of draw.
        overlayLayer.moveBy(ox, oy);
        bulletLayer.moveBy(ccx, ccy);
        particleLayer.moveBy(ccx, ccy);
        effectLayer.moveBy(ccx, ccy);

        // The shaded branch below mirrors this one but installs dayStateShader for the base layers
        // and tints the overlay through drawOverlay.
        if (dayStateShader.isEmpty()) {
            if (globalShader != null) {
                globalShader.flush();
                batch.end();

                // пишем в буфер
                camera.setToOrtho(false, bufferWidth, bufferHeight);
                batch.setProjectionMatrix(camera.combined);

                buffer1.begin();
                // Clearing to transparent black leaves any pixel no layer covers at zero alpha.
                Gdx.gl.glClearColor(0, 0, 0, 0);
                Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
                // Colour blends normally, but source and destination alpha are added, so coverage
                // accumulates: two layers at 0.5 alpha store 1.0 instead of 0.75.
                Gdx.gl20.glBlendFuncSeparate(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA, GL20.GL_ONE, GL20.GL_ONE);
                batch.setColor(1, 1, 1, 1);
                batch.begin();
            }
            // здесь без обычного шейдера
            batch.setColor(1, 1, 1, 1);
            super.draw(batch, parentAlpha);
            batch.setColor(1, 1, 1, 1);

            if (globalShader != null) {
                batch.end();
                buffer1.end();

                // отрисовываем
                batch.disableBlending();
                batch.setShader(globalShader);
                camera.setToOrtho(false, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
                batch.setProjectionMatrix(camera.combined);

                batch.setColor(1, 1, 1, 1);
                batch.begin();
                // The buffer region is stretched over the field bounds, so buffer and field sizes
                // can differ; GlobalEffect.resize receives both.
                batch.draw(buffer1.getRegion(), getX(), getY(), getWidth(), getHeight());
                batch.end();

                batch.enableBlending();
                batch.setShader(null);
                // A fresh begin with blending on and the default shader lets the remaining layers
                // draw normally over the post-processed image.
                batch.begin();

                batch.setColor(1, 1, 1, 1);
                bulletLayer.draw(batch, parentAlpha);
                particleLayer.draw(batch, parentAlpha);
                overlayLayer.draw(batch, parentAlpha);
                batch.setColor(1, 1, 1, 1);
            } else {
                batch.setColor(1, 1, 1, 1);
                bulletLayer.draw(batch, parentAlpha);
                particleLayer.draw(batch, parentAlpha);
                overlayLayer.draw(batch, parentAlpha);
                batch.setColor(1, 1, 1, 1);
            }

            batch.setColor(1, 1, 1, 1);
            // The environment effect layer is drawn last, above the overlay.
            effectLayer.draw(batch, parentAlpha);
            batch.setColor(1, 1, 1, 1);
        } else {
            if (globalShader != null) {
                globalShader.flush();
                batch.end();

                // пишем в буфер
                camera.setToOrtho(false, bufferWidth, bufferHeight);
                batch.setProjectionMatrix(camera.combined);
                // dayStateShader is set before begin so it shades the base layers written into the
                // buffer.
                batch.setShader(dayStateShader);

                buffer1.begin();
                Gdx.gl.glClearColor(0, 0, 0, 0);
                Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
                Gdx.gl20.glBlendFuncSeparate(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA, GL20.GL_ONE, GL20.GL_ONE);
                batch.setColor(1, 1, 1, 1);
                batch.begin();
            } else {
                batch.setShader(dayStateShader);
            }

            batch.setColor(1, 1, 1, 1);
            super.draw(batch, parentAlpha);
            batch.setColor(1, 1, 1, 1);

            if (globalShader != null) {
                batch.end();
                buffer1.end();

                // отрисовываем
                batch.disableBlending();
                batch.setShader(globalShader);
                camera.setToOrtho(false, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
                batch.setProjectionMatrix(camera.combined);

                batch.begin();
                batch.setColor(1, 1, 1, 1);
                batch.draw(buffer1.getRegion(), getX(), getY(), getWidth(), getHeight());
                batch.end();

                batch.enableBlending();
                batch.setShader(null);
                batch.begin();

                batch.setColor(1, 1, 1, 1);
                bulletLayer.draw(batch, parentAlpha);
                particleLayer.draw(batch, parentAlpha);

                drawOverlay(batch, parentAlpha);
                batch.setColor(1, 1, 1, 1);
            } else {
                // Reset after the base pass so bullets, particles, overlay and effects keep their
                // own colours.
                batch.setShader(null);
                batch.setColor(1, 1, 1, 1);
                bulletLayer.draw(batch, parentAlpha);
                particleLayer.draw(batch, parentAlpha);

                drawOverlay(batch, parentAlpha);
                batch.setColor(1, 1, 1, 1);
            }

            batch.setColor(1, 1, 1, 1);
            effectLayer.draw(batch, parentAlpha);
            batch.setColor(1, 1, 1, 1);
        }
        // Undoes the shifts made at the start of draw with the same ox, oy, ccx and ccy values.
        overlayLayer.moveBy(-ox, -oy);
        bulletLayer.moveBy(-ccx, -ccy);
        particleLayer.moveBy(-ccx, -ccy);
        effectLayer.moveBy(-ccx, -ccy);
    }

    /**
     * At night every overlay child is tinted 30% grey, otherwise white; this overwrites any colour
     * set on those actors on every shaded frame.
     */
    private void drawOverlay(Batch batch, float parentAlpha) {
        if (dayStateShader == nightShader) {
            tempOverlayColor.set(.3f, .3f, .3f, 1f);
        } else {
            tempOverlayColor.set(1f, 1f, 1f, 1);
        }
        Array<Actor> overlayChildren = overlayLayer.getChildren();
        for (Actor actor : overlayChildren) {
            actor.setColor(tempOverlayColor);
        }
        overlayLayer.draw(batch, parentAlpha);
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);

        float sz;
        // sz is the shorter side, the reference both shakers use to compute their amounts.
        if (width > height) sz = height;
        else sz = width;
        contentShaker.setReferenceSize(sz);
        overlayShaker.setReferenceSize(sz);
        float bounceAmount = contentShaker.getShakeAmount();
        float overlayBounceAmount = overlayShaker.getShakeAmount();

        // With 800 by 600 and a shake amount of 10, content is 820 by 620 at (-10, -10); inner
        // layers placed at (10, 10) inside it land at the view origin, leaving a hidden margin for
        // shaking.
        float contentWidth = width + bounceAmount * 2;
        float contentHeight = height + bounceAmount * 2;

        view.setSize(width, height);

        content.setSize(contentWidth, contentHeight);
        content.setPosition(-bounceAmount, -bounceAmount);
        // effectLayer is sized to the content here but resized and repositioned further down; the
        // final result is width by height at the bounce offset.
        effectLayer.setSize(contentWidth, contentHeight);
        contentShaker.setInitialViewPosition(content.getX(), content.getY());
        // The background fills the whole enlarged content, so the margin moved into view by
        // shaking is still covered.
        background.setSize(contentWidth, contentHeight);
        bulletLayer.setSize(width, height);
        bulletLayer.setPosition(bounceAmount, bounceAmount);
        depthLayer.setSize(width, height);
        depthLayer.setPosition(bounceAmount, bounceAmount);
        footprintLayer.setSize(width, height);
        footprintLayer.setPosition(bounceAmount, bounceAmount);
        groundLayer.setSize(width, height);
        groundLayer.setPosition(bounceAmount, bounceAmount);
        particleLayer.setSize(width, height);
        particleLayer.setPosition(bounceAmount, bounceAmount);

        // The overlay gets its own margin from the overlay shaker and records its resting position
        // after placement.
        overlayLayer.setSize(width + overlayBounceAmount * 2, height + overlayBounceAmount * 2);
        overlayLayer.setPosition(-overlayBounceAmount, -overlayBounceAmount);
        overlayShaker.setInitialViewPosition(overlayLayer.getX(), overlayLayer.getY());
        effectLayer.setPosition(bounceAmount, bounceAmount);
        effectLayer.setSize(width, height);

        // Centres the splash emitter on the ground layer.
        rainSplashes.setPosition(groundLayer.getWidth() / 2, groundLayer.getHeight() / 2);

        // Это после изменения размеров, чтобы слои уже стали смещенными
        if (environmentEffect != null) environmentEffect.resize(width, height);
        // данные декали живут в границах overlay
        if (environmentDecals != null) environmentDecals.resize(overlayLayer.getWidth(), overlayLayer.getHeight());
        if (globalEffect != null) globalEffect.resize(width, height, bufferWidth, bufferHeight);
    }

    /**
     * Sorts children by y so actors lower on screen draw later and appear in front; sorting runs
     * once per 0.1 units of delta, so the order can lag behind movement briefly.
     */
    public final class DepthLayer extends XGroup {
        public DepthLayer() {
            // The culling rectangle stays at the layer's local origin and follows its size through
            // setSize.
            setCullingArea(cullingArea);
        }

        @Override
        public void setSize(float width, float height) {
            super.setSize(width, height);
            cullingArea.width = width;
            cullingArea.height = height;
        }

        @Override
        public void act(float delta) {
            super.act(delta);

            stateTime += delta;
            if (stateTime >= 0.1f) {
                getChildren().sort(mainLayerSortComparator);
                stateTime = 0;
            }
        }

        private final Rectangle cullingArea = new Rectangle();
        private float stateTime;

        private final Comparator<Actor> mainLayerSortComparator = new Comparator<Actor>() {
            @Override
            public int compare(Actor actor, Actor other) {
                // Descending integer y: an actor at 120 sorts before one at 80, since 80 minus 120
                // is negative; fractions are dropped, so 80.2 and 80.9 compare equal.
                return (int) other.getY() - (int) actor.getY();
            }
        };
    }

    /**
     * Holds particle effects in two sub-groups, non-additive drawn first and additive on top;
     * addActor throws so every effect goes through addEffect.
     */
    public final class ParticleLayer extends XGroup {
        public ParticleLayer() {
            setTransform(false);
            setVisible(false);
            additive.setTransform(false);
            nonAdditive.setTransform(false);
            super.addActor(nonAdditive);
            super.addActor(additive);
        }

        @Override
        public void addActor(Actor actor) {
            throw new UnsupportedOperationException("use addAdditive or addNonAdditive");
        }

        public void addEffect(ParticleEffectActor actor) {
            if (actor.getEffect().isAdditive()) {
                additive.addActor(actor);
            } else {
                nonAdditive.addActor(actor);
            }
        }

        @Override
        public void clear() {
            additive.clear();
            nonAdditive.clear();
        }

        /**
         * The sub-groups always sit at the negative of the layer position, so the two offsets
         * cancel and particle actors keep their own coordinates whatever the layer position or
         * temporary shift.
         */
        @Override
        public void moveBy(float x, float y) {
            super.moveBy(x, y);
            additive.moveBy(-x, -y);
            nonAdditive.moveBy(-x, -y);
        }

        @Override
        public void setPosition(float x, float y) {
            super.setPosition(x, y);
            additive.setPosition(-x, -y);
            nonAdditive.setPosition(-x, -y);
        }

        @Override
        public void setSize(float width, float height) {
            super.setSize(width, height);
            additive.setSize(width, height);
            nonAdditive.setSize(width, height);
        }

        private final XGroup additive = new XGroup() {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // Additive blending is set only when there is something to draw and is restored to
                // standard alpha blending afterwards, so later layers are unaffected.
                if (getChildren().size > 0) {
                    batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
                    super.drawChildren(batch, parentAlpha);
                    batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
                }
            }
        };
        private final XGroup nonAdditive = new XGroup();
    }

    /**
     * Fixed pool of footprint slots in parallel arrays; each slot fades linearly and frees itself
     * once its age reaches footprintDuration.
     */
    public final class FootprintLayer extends XActor {

        public FootprintLayer(int maxFootprints, float footprintDuration) {
            footprintXs = new float[maxFootprints];
            footprintYs = new float[maxFootprints];
            footprintDurations = new float[maxFootprints];
            active = new boolean[maxFootprints];
            footprintSprites = new Sprite[maxFootprints];
            this.footprintDuration = footprintDuration;
        }

        /**
         * lastEmpty points to a known free slot, or is -1 when none is known and addFootprint must
         * scan.
         */
        private int activeCount, lastEmpty;
        private final float[] footprintXs, footprintYs, footprintDurations;
        private final boolean[] active;
        private final Sprite[] footprintSprites;
        private float lastDelta;
        private final float footprintDuration;
        {
            lastEmpty = 0;
        }

        /**
         * Only stores the delta; aging happens in draw, and draw zeroes lastDelta so a second draw
         * without act does not age footprints again.
         */
        @Override
        public void act(float delta) {
            lastDelta = delta;
        }

        public void clearFootprints() {
            activeCount = 0;
            lastEmpty = 0;
            boolean[] active = this.active;
            for (int i = 0, n = active.length; i < n; i++) {
                active[i] = false;
            }
        }

        /**
         * Silently dropped when every slot is active. The sprite is kept by reference and
         * repositioned on each draw, so one sprite can serve many footprints.
         */
        public void addFootprint(float x, float y, Sprite footprint) {
            if (activeCount != active.length) {
                // No known free slot: take the first inactive one; one exists because activeCount
                // is below capacity.
                if (lastEmpty <= -1) {
                    boolean[] active = this.active;
                    for (int i = 0, n = active.length; i < n; i++) {
                        if (!active[i]) {
                            footprintXs[i] = x;
                            footprintYs[i] = y;
                            footprintSprites[i] = footprint;
                            active[i] = true;
                            footprintDurations[i] = 0;
                            break;
                        }
                    }
                } else {
                    footprintXs[lastEmpty] = x;
                    footprintYs[lastEmpty] = y;
                    footprintSprites[lastEmpty] = footprint;
                    active[lastEmpty] = true;
                    footprintDurations[lastEmpty] = 0;
                    // The hint is spent, so the next add scans unless an expiry in draw sets it
                    // again.
                    lastEmpty = -1;
                }
                activeCount++;
            }
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            if (activeCount == 0) return;

            float x = getX(), y = getY();
            float lastDelta = this.lastDelta;
            float[] footprintXs = this.footprintXs, footprintYs = this.footprintYs, footprintDurations = this.footprintDurations;
            boolean[] active = this.active;
            float footprintDuration = this.footprintDuration;
            for (int i = 0, n = active.length; i < n; i++) {
                if (!active[i]) continue;

                float duration = footprintDurations[i];
                duration += lastDelta;
                footprintDurations[i] = duration;

                // An expired slot becomes the next hint for addFootprint.
                if (duration >= footprintDuration) {
                    active[i] = false;
                    lastEmpty = i;
                    activeCount--;
                } else {
                    // Opacity falls linearly from 0.3: with a duration of 2 and an age of 0.5, t
                    // is 0.75 and alpha 0.225.
                    float t = 1 - duration / footprintDuration;
                    Sprite sprite = footprintSprites[i];
                    // Stored positions are local to the layer, so the layer position is added each
                    // draw.
                    sprite.setPosition(footprintXs[i] + x, footprintYs[i] + y);
                    sprite.draw(batch, .3f * t);
                }
            }
            this.lastDelta = 0;
        }
    }

    /**
     * Advances bullets by the raw frame time from Gdx.graphics, whatever delta the parent passes
     * in.
     */
    public final class BulletLayer extends XGroup {
        @Override
        public void act(float delta) {
            super.act(Gdx.graphics.getDeltaTime());
        }
    }

    /**
     * Post-process applied over the whole field; getShader is read once when the effect is set,
     * and resize gets the field size and the framebuffer pixel size.
     */
    public interface GlobalEffect {
        CustomShader getShader();

        void resize(float width, float height, float frameBufferWidth, float frameBufferHeight);
    }

    /**
     * Weather visuals placed into effectLayer: apply runs after the layer is cleared and only with
     * non-null weather, followed at once by resize, which setSize repeats.
     */
    public interface EnvironmentEffect {
        void apply(Group group, DayController.WeatherInfo weather);

        void resize(float width, float height);
    }
}
