/*
 * Builds the scrolling level-select map: stacked map images with 36 level pillars placed along a
 * road, a dark overlay that hides the map below the current level, and a fixed menu layer. onBuild
 * lays everything out for the screen size, onShown and onRestore refresh data and set
 * initialState, and the next onBuild uses that flag to scroll once to the overlay. Clicking an
 * unlocked pillar pushes a GameContent that fades in while this content zooms out, fades and
 * removes itself from the content stack. act keeps a shared culling rectangle in step with the
 * scroll position.
 */
package valvarel.content;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.utils.Array;

import valvarel.Config;
import valvarel.GamesManager;
import valvarel.Shared;
import valvarel.SoundtrackManager;
import valvarel.UserData;
import valvarel.assets.MenuAssets;
import valvarel.assets.SharedAssets;
import valvarel.util.InterpolationExt;

import galmetia.Space;
import galmetia.resources.ParticleEffect;
import galmetia.resources.XTextureRegion;
import galmetia.scene.ParticleEffectActor;
import galmetia.scene.RegionSequence;
import galmetia.scene.SpriteActor;
import galmetia.scene.TextureActor;
import galmetia.scene.TouchListener;
import galmetia.scene.XActor;
import galmetia.scene.XGroup;
import galmetia.scene.steps.ActorSteps;
import galmetia.step.Steps;

public final class LevelSelectContent extends BaseContent {
	/**
	 * Pairs of (x, y) fractions of the map group's width and height, one pair per pillar in
	 * levelActors order. x is the pillar's centre and y its bottom; for example, pair 0 puts
	 * pillar 0's centre at 0.445 of the map width.
	 */
	private static final float[] ROAD_COORDS = new float[] {
		0.44503507f, 0.9028128f,  // 0
		0.61133945f, 0.88867307f, // 1
		0.6995233f, 0.86075354f,  // 2
		0.60966206f, 0.83125293f, // 3
		0.41673842f, 0.817355f,   // 4
		0.25627652f, 0.79628503f, // 5
		0.19373792f, 0.765448f,   // 6
		0.34126896f, 0.741702f,   // 7
		0.5542091f, 0.7450681f,   // 8
		0.671175f, 0.72116107f,   // 9
		0.6461934f, 0.6918168f,   // 10
		0.44432986f, 0.6752508f,  // 11
		0.3534942f, 0.64684564f,  // 12
		0.17474441f, 0.634932f,   // 13
		0.14910187f, 0.5995158f,  // 14
		0.19011122f, 0.57009673f, // 15
		0.3769214f, 0.5607781f,   // 16
		0.5732529f, 0.5714785f,   // 17
		0.7857064f, 0.572008f,    // 18
		0.900725f, 0.5507763f,    // 19
		0.92977786f, 0.5183588f,  // 20
		0.89120305f, 0.48735952f, // 21
		0.71294165f, 0.459197f,   // 22
		0.4728954f, 0.44302848f,  // 23
		0.3165977f, 0.40032238f,  // 24
		0.2316081f, 0.37078622f,  // 25
		0.3522512f, 0.34189638f,  // 26
		0.52320623f, 0.3231781f,  // 27
		0.6025742f, 0.28901878f,  // 28
		0.4704605f, 0.2636119f,   // 29
		0.39672095f, 0.23054771f, // 30
		0.2975552f, 0.19938649f,  // 31
		0.2279281f, 0.16887198f,  // 32
		0.35787728f, 0.1395335f,  // 33
		0.49951378f, 0.11287021f, // 34
		0.50903475f, 0.019467952f // 35
	};

	/**
	 * Set by onShown and onRestore and cleared by the next onBuild, so the focusing scroll happens
	 * only on the first layout after the content appears.
	 */
	private boolean initialState;
	/**
	 * The map pieces are drawn with blending off while fully opaque. When the content fades
	 * (parentAlpha below 1), blending stays on so the alpha still takes effect.
	 */
	private final Group mapGroup = new Group() {
		@Override
		public void draw(Batch batch, float parentAlpha) {
			if (parentAlpha == 1) {
				batch.disableBlending();
				super.draw(batch, parentAlpha);
				batch.enableBlending();
			}
			else {
				super.draw(batch, parentAlpha);
			}
		}
	};
	private final Group levelGroup = new Group();
	private final Array<TextureActor> mapActors = new Array<TextureActor>(36);
	private final Array<LevelPillar> levelActors = new Array<LevelPillar>(36);
	/**
	 * Culling area shared by mapGroup and levelGroup, sized to the viewport in onBuild and moved
	 * vertically in act.
	 */
	private final Rectangle rectangle = new Rectangle();
	private final Group container = new Group();
	private final ScrollPane scrollPane = new ScrollPane(container);
	private final Menu menu;
	private final Overlay overlay;
	private final TextureActor comingSoonText = new TextureActor();
	private final TextureActor comicBookTransition = new TextureActor();

	public LevelSelectContent(Shared shared) {
		super(shared);
		final MenuAssets.Regions regions = shared.assets.getAssets(MenuAssets.class).regions;

		comicBookTransition.setRegion(shared.assets.getAssets(SharedAssets.class).regions.block);
		comicBookTransition.setColor(0f, 0f, 0f, 1f);
		comingSoonText.setRegion(regions.levelsComingSoonText);
		comingSoonText.addAction(Steps.action(Steps.repeat(ActorSteps.alphaTo(0f, 2, InterpolationExt.vibeLine))));

		// The UI.
		menu = new Menu();
		overlay = new Overlay();

		// Map components.
		final XTextureRegion[] mapHolder = regions.map;
		mapGroup.setTransform(false);
		levelGroup.setTransform(false);
		{
			// Map actors keep the region order; onBuild stacks them so the first region ends up on
			// top.
			for (int i = 0, n = mapHolder.length; i < n; ++i) {
				TextureActor mapActor = new TextureActor(mapHolder[i]);
				mapActors.add(mapActor);
				mapGroup.addActor(mapActor);
			}
			// Three continents of 12 levels each: the inner loop makes local levels 0 to 10, then
			// one more pillar takes local level 11 (the boss). Continent 1, for example, yields
			// levels 12 to 23. The 36 pillars match the 36 pairs in ROAD_COORDS.
			for (int continent = 0; continent < 3; ++continent) {
				int level = continent * 12;
				for (int i = 0; i < 11; ++i, ++level) {
					LevelPillar levelPillar = new LevelPillar(shared, this, level);
					levelActors.add(levelPillar);
					levelGroup.addActor(levelPillar);
				}
				LevelPillar levelPillar = new LevelPillar(shared, this, level);
				levelActors.add(levelPillar);
				levelGroup.addActor(levelPillar);
			}
		}
		mapGroup.setCullingArea(rectangle);
		levelGroup.setCullingArea(rectangle);

		// Groups.
		container.addActor(mapGroup);
		container.addActor(levelGroup);
		container.addActor(overlay);
		container.addActor(comingSoonText);

		// Scroll panel.
		scrollPane.setScrollingDisabled(true, false);
		addActor(scrollPane);

		// Menu group.
		addActor(menu);

		setAutoScrollFocus(scrollPane);
	}

	/**
	 * Resets what a pillar click changed (alpha, scale, transform), scrolls to the top and
	 * refreshes every pillar's lock, arrow and star state.
	 */
	@Override public void onShown() {
		super.onShown();

		comicBookTransition.remove();
		getColor().a = 1f;
		menu.updateData();
		scrollPane.setScrollY(0f);
		scrollPane.updateVisualScroll();
		for (LevelPillar levelPillar : levelActors)
			levelPillar.update();

		initialState = true;
		setScale(1f);
		setTransform(false);
		shared.app.soundtrackManager.play(SoundtrackManager.MENU_MUSIC);
	}

	@Override public void onRestore() {
		super.onRestore();

		menu.updateData();
		scrollPane.setScrollY(0f);
		scrollPane.updateVisualScroll();
		initialState = true;
	}

	/**
	 * Layout depends on the current level, so it runs again on each build rather than once.
	 */
	@Override public void onBuild(float availableWidth, float availableHeight) {
		super.onBuild(availableWidth, availableHeight);

		menu.setSize(availableWidth, availableHeight);
		comicBookTransition.setSize(availableWidth, availableHeight);

		// Layout the map regions, stacking from the last one at the bottom.
		float mapHeight = 0f;
		// Stacks from the last region at y 0 upward, each scaled to the full width. With three
		// regions 400 high, the last sits at 0, the middle at 400, the first at 800, and mapHeight
		// becomes 1200.
		for (int i = mapActors.size - 1; i >= 0; --i) {
			TextureActor mapActor = mapActors.get(i);
			mapActor.setSizeScale(availableWidth / mapActor.getRegion().getPrefWidth());
			mapActor.setY(mapHeight);
			mapHeight += mapActor.getHeight();
		}

		rectangle.set(0, 0, availableWidth, availableHeight);
		mapGroup.setBounds(0, 0, availableWidth, mapHeight);
		levelGroup.setBounds(0, 0, availableWidth, mapHeight);
		container.setBounds(0, 0, availableWidth, mapHeight);

		// Relocate the level pillars.
		final Array<LevelPillar> levelActors = this.levelActors;
		for (int i = 0, n = levelActors.size; i < n; ++i) {
			LevelPillar levelActor = levelActors.get(i);
			float x = ROAD_COORDS[i * 2];
			float y = ROAD_COORDS[i * 2 + 1];
			levelActor.setPosition(mapGroup.getWidth() * x - (levelActor.getWidth() / 2f), mapGroup.getHeight() * y);
		}

		// Overlap the selected level pillar.
		int currentLevelIndex = shared.appState.getGameProgress().getCurrentLevelIndex();
		// A negative index means no current level; the last pillar is used as the anchor and the
		// coming-soon text is shown.
		if (currentLevelIndex < 0) {
			currentLevelIndex = levelActors.size - 1;
			comingSoonText.setVisible(true);
		}
		else
			comingSoonText.setVisible(false);
		LevelPillar activePillar = levelActors.get(currentLevelIndex);
		final float bottomY = activePillar.getY();
		// Pillar bottom measured from the bottom of the top screenful of the map. Negative means
		// the pillar lies below the first screen.
		float localBottomY = bottomY - (mapHeight - availableHeight);
		// When the pillar is off the first screen, the overlay takes its minimum height: two
		// shadow heights plus the 51 px it is shifted below the origin.
		if (localBottomY < 0f)
			overlay.setSize(availableWidth, overlay.getShadowHeight() * 2f + 51f);
		else {
			// Otherwise the overlay fills from the bottom of the screen up to the pillar. With
			// mapHeight 3000, availableHeight 800 and pillar bottom 2500, localBottomY is 300.
			overlay.setSize(availableWidth, localBottomY);
			// Keeps the minimum overlay shadow height.
			if (overlay.getHeight() < overlay.getShadowHeight() * 2f) overlay.setSize(availableWidth, overlay.getShadowHeight() * 2f + 51f);
		}
		// Everything below endY is cut away by shifting both groups down and shortening the
		// container. In the example above, endY is 2200 and the container is exactly 800 high, one
		// screen, so nothing scrolls.
		final float endY = bottomY - overlay.getHeight();
		levelGroup.setY(-endY);
		mapGroup.setY(-endY);
		container.setHeight(mapHeight - endY);
		// Shifted down 51 px, so the overlay's top edge ends 51 px under the active pillar's
		// bottom, which sits at the overlay height after the shift.
		overlay.setPosition(0f, -51f);

		// Right-aligned with a 3-decispace margin, with its top edge at the map group's shifted y.
		comingSoonText.setPosition(availableWidth - comingSoonText.getWidth() - shared.app.space.decispace(3f), mapGroup.getY() - comingSoonText.getHeight());

		// Layout the scroll panel.
		scrollPane.setBounds(0f, 0f, availableWidth, availableHeight);
		scrollPane.setWidget(container);
		if (initialState) {
			initialState = false;
			// If the overlay band (there is no space to play), scroll to focus in the overlay.
			if (localBottomY < 0f) {
				// Layout first so the pane picks up the new container height before the scroll
				// amount is set.
				scrollPane.layout(); // To update actor bounds.
				// The distance from the container top to the pillar bottom is mapHeight - bottomY,
				// plus one shadow height. ScrollPane clamps this to its maximum, so with a tall
				// map it settles at the lowest scroll, where the overlay is in view.
				scrollPane.setScrollY(mapHeight - bottomY + overlay.getShadowHeight());
			}
		}
	}

	@Override public void act(float deltaTime) {
		super.act(deltaTime);
		// ScrollPane measures scroll from the top while actor y grows upward, so this converts the
		// visual scroll into the bottom y of the visible window for culling.
		rectangle.y = levelGroup.getHeight() - scrollPane.getVisualScrollY() - rectangle.height;
	}

	@Override public boolean onBackRequested() {
		changeContent(MenuContent.class);
		return true;
	}

	/**
	 * Black band covering the map below the current level. A solid block fills all but the top
	 * shadowHeight, and the shadow region fills that top strip. It is tinted with the actor colour
	 * but takes its alpha only from the parent.
	 */
	private final class Overlay extends XActor {
		private final TextureRegion block;
		private final TextureRegion shadow;
		private final float shadowHeight;

		public Overlay() {
			MenuAssets.Regions regions = shared.assets.getAssets(MenuAssets.class).regions;
			block = shared.assets.getAssets(SharedAssets.class).regions.block;
			shadow = regions.levelsShadow;
			// Region height times the shared scale, so the shadow matches the scaled assets. Twice
			// this is the smallest overlay height onBuild allows.
			shadowHeight = shadow.getRegionHeight() * shared.scale;
			setColor(Color.BLACK);
		}

		public float getShadowHeight() {
			return shadowHeight;
		}

		@Override public void draw(Batch batch, float parentAlpha) {
			Color color = getColor();
			batch.setColor(color.r, color.g, color.b, parentAlpha);
			final float x = getX();
			final float y = getY();
			final float width = getWidth();
			final float height = getHeight();
			batch.draw(block, x, y, width, height - shadowHeight);
			batch.draw(shadow, x, y + height - shadowHeight, width, shadowHeight);
		}
	}

	/**
	 * One level marker: a pillar image, a bobbing arrow for the current level, and three stars for
	 * its rating. update reads its state from the shared progress data.
	 */
	private final class LevelPillar extends XGroup {
		private final TextureActor pillar = new TextureActor();
		private final TextureActor arrowActor = new TextureActor();
		private final Star[] stars;
		private final Shared shared;
		private final int levelIndex;

		public LevelPillar(final Shared shared, final LevelSelectContent content, final int levelIndex) {
			this.shared = shared;
			this.levelIndex = levelIndex;
			setTransform(false);

			final MenuAssets.Regions regions = shared.assets.getAssets(MenuAssets.class).regions;
			final int NON_BOSS_LEVELS = 11;
			// Picks the pillar art. Local levels 0 to 4 use the start pillar, 5 to 10 the middle
			// one and 11 the boss one, each indexed by continent. For example, level 17 gives
			// continent 1, local 5, middlePillars[1].
			final int localLevelIndex = levelIndex % 12;
			final int continentIndex = levelIndex / 12;

			// Region indicator.
			arrowActor.setRegion(regions.levelsArrow);
			arrowActor.setVisible(false);

			// Pillar.
			if (localLevelIndex < 5)
				pillar.setRegion(regions.startPillars[continentIndex]);
			else if (localLevelIndex < NON_BOSS_LEVELS)
				pillar.setRegion(regions.middlePillars[continentIndex]);
			else
				pillar.setRegion(regions.bossPillars[continentIndex]);
			addListener(new TouchListener() {
				public void clicked() {
					// Runs at once. The new GameContent is pushed and starts at alpha 0, fading in
					// over half a second while this content animates away.
					Runnable callback = new Runnable() {
						@Override public void run() {
							GameContent gameContent = shared.app.contentPool.obtain(GameContent.class);
							gameContent.prepare(shared.gameData.engineDefinitions[levelIndex], levelIndex);
							shared.app.contentStack.push(gameContent);
							gameContent.getColor().a = 0f;
							gameContent.addAction(Steps.action(ActorSteps.alphaTo(1f, .5f, Interpolation.circleOut)));
						}
					};
					callback.run();
					shared.buttonDecoration.decorateTouch();
					content.setTransform(true);
					// Input y counts from the top of the screen, so it is flipped to make the zoom
					// centre on the touch point.
					content.setOrigin(Gdx.input.getX(), Gdx.graphics.getHeight() - Gdx.input.getY());
					content.addAction(Steps.action(Steps.sequence(
						Steps.parallel(
							ActorSteps.scaleTo(3f, 3f, .5f, Interpolation.circleOut),
							ActorSteps.alphaTo(0f, .5f, Interpolation.circleOut)),
						Steps.run(new Runnable() {
							@Override public void run() {
								// Removed from the stack only after the zoom and fade finish.
								// onShown later undoes the scale, transform and alpha.
								shared.app.contentStack.exclude(content);
							}
						}
					))));
				}
			});

			// Verticals.
			addActor(pillar);
			addActor(arrowActor);

			// Stars.
			stars = new Star[3];
			for (int i = 0, n = stars.length; i < n; ++i) {
				stars[i] = new Star();
				addActor(stars[i]);
			}

			Space space = shared.app.space;
			// Extra width and height beyond the pillar leave room for the side stars and the
			// arrow.
			setSize(pillar.getWidth() + space.decispace(12), pillar.getHeight() + space.decispace(3));
		}

		public void update() {
			// Level state.
			final UserData.GameProgress.LevelState levelState = shared.appState.getGameProgress().getLevelState(levelIndex);
			{
				if (shared.appState.getGameProgress().getCurrentLevelIndex() == levelIndex) {
					arrowActor.setVisible(true);
					float movement = shared.app.space.space();
					// Clears first so repeated updates don't stack bobbing loops. moveBy is
					// relative, so stacked loops would make the arrow drift.
					arrowActor.clearActions();
					arrowActor.addAction(Steps.action(Steps.repeat(
						Steps.sequence(ActorSteps.moveBy(0f, movement, .5f, InterpolationExt.vibeLine),
							ActorSteps.moveBy(0f, movement * .7f, .5f, InterpolationExt.vibeLine)))));
				}
				else {
					arrowActor.setVisible(false);
					arrowActor.clearActions();
				}
				// Locked pillars are tinted and ignore touches, so only unlocked levels can be
				// started.
				if (levelState.isLocked()) {
					pillar.setColor(Config.Resources.Colors.LOCKED_LEVEL);
					setTouchable(Touchable.disabled);
				}
				else {
					pillar.setColor(Color.WHITE);
					setTouchable(Touchable.enabled);
				}
			}

			// Stars.
			if (levelState.getStars() > 0) {
				for (int i = 0, n = levelState.getStars(); i < n; ++i)
					stars[i].setOn(true);
				for (int i = levelState.getStars(), n = stars.length; i < n; ++i)
					stars[i].setOn(false);
				for (int i = 0, n = stars.length; i < n; ++i)
					stars[i].setVisible(true);
			}
			else {
				for (int i = 0, n = stars.length; i < n; ++i)
					stars[i].setVisible(false);
			}

			// Re-runs the child layout in setSize, putting the arrow back on the pillar top after
			// clearActions may have stopped it mid-move.
			setSize(getWidth(), getHeight());
		}

		/**
		 * Centres the pillar at the bottom with the arrow on its top. The middle star sits near
		 * the top edge, and the side stars flank it 2 decispaces lower.
		 */
		@Override public void setSize(float width, float height) {
			super.setSize(width, height);

			pillar.setPosition(width / 2f - pillar.getWidth() / 2f, 0f);
			arrowActor.setPosition(width / 2f - arrowActor.getWidth() / 2f, pillar.getTop());
			stars[1].setPosition(width / 2f - stars[1].getWidth() / 2f, height - stars[1].getHeight() * .8f);
			stars[0].setPosition(stars[1].getX() - stars[0].getWidth(), height - stars[0].getHeight() - shared.app.space.decispace(2f));
			stars[2].setPosition(stars[1].getRight(), height - stars[2].getHeight() - shared.app.space.decispace(2f));
		}

		/**
		 * A star image with a particle glow behind it, swapped between lit and unlit versions.
		 */
		public class Star extends XGroup {

			private final SpriteActor star = new SpriteActor();
			private final ParticleEffectActor effect = new ParticleEffectActor();
			private final ParticleEffect onEffect;
			private final ParticleEffect offEffect;

			/**
			 * Starts false, matching the unlit region and effect set in the constructor.
			 */
			private boolean on;

			public Star() {
				setTouchable(Touchable.disabled);
				setTransform(false);

				onEffect = new ParticleEffect(shared.gameAssets.particleEffects.starLightSmall);
				offEffect = new ParticleEffect(shared.gameAssets.particleEffects.noStarLightSmall);
				effect.setEffect(offEffect);

				star.setRegion(shared.gameAssets.regions.realTimeStarOff);

				addActor(effect);
				addActor(star);

				setSize(star.getWidth(), star.getHeight());
			}

			public void setOn(boolean on) {
				// Acts only on a real change, so repeated update calls don't restart the particle
				// effect. Both effects are reset so a later switch starts cleanly.
				if (on != this.on) {
					this.on = on;
					onEffect.reset();
					offEffect.reset();
					if (on) {
						star.setRegion(shared.gameRegions.realTimeStarOn);
						effect.setEffect(onEffect);
					}
					else {
						star.setRegion(shared.gameRegions.realTimeStarOff);
						effect.setEffect(offEffect);
					}
					effect.start();
				}
			}

			@Override public void setSize(float width, float height) {
				super.setSize(width, height);
				// The particle emitter is placed at the star's centre.
				effect.setPosition(width / 2f, height / 2f);
			}
		}
	}

	/**
	 * Full-screen layer that stays fixed above the scroll pane, with the back button, shop icon
	 * and completion percentage.
	 */
	private final class Menu extends XGroup {
		private final TextureActor bottomSplash = new TextureActor();
		private final TextureActor topSplash = new TextureActor();
		private final TextureActor backButton = new TextureActor();
		private final TextureActor gameText = new TextureActor();
		private final TextureActor shopIcon = new TextureActor();
		private final RegionSequence percentNumber = new RegionSequence(3);

		private final GamesManager gamesManager;

		public Menu() {
			MenuAssets.Regions regions = shared.assets.getAssets(MenuAssets.class).regions;
			gamesManager = shared.gamesManager;

			// Only the buttons take touches; the rest of this full-screen group lets input through
			// to the scroll pane underneath.
			setTouchable(Touchable.childrenOnly);
			setTransform(false);

			bottomSplash.setTouchable(Touchable.disabled);
			topSplash.setTouchable(Touchable.disabled);
			gameText.setTouchable(Touchable.disabled);
			percentNumber.setTouchable(Touchable.disabled);

			bottomSplash.setRegion(regions.levelsSplashBottom);
			topSplash.setRegion(regions.levelsSplashTop);
			backButton.setRegion(regions.sharedBackButton);
			gameText.setRegion(regions.levelsGameText);
			shopIcon.setRegion(regions.levelsShopIcon);
			percentNumber.setNumberRegions(regions.levelsNumbers);

			addActor(bottomSplash);
			addActor(topSplash);
			addActor(backButton);
			addActor(gameText);
			addActor(shopIcon);
			addActor(percentNumber);

			backButton.addListener(new TouchListener(shared.buttonDecoration) {
				public void touched() {
					shared.app.contentStack.requestBack();
				}
			});
			shopIcon.addListener(new TouchListener(shared.buttonDecoration) {
				public void touched() {
					changeStoreContent(ShopContent.class);
				}
			});
			percentNumber.setDefaultRegion(regions.levelsGamePercent);
			percentNumber.setNumber(0).addRegion().update();
		}

		public void updateData() {
			final UserData appState = shared.appState;
			// The fraction is scaled to a percent and truncated, so 0.499 shows 49 and does not
			// unlock the 50% achievement.
			final int progress = (int)(appState.getGameProgress().getLevelProgressPercent() * 100);
			percentNumber.setNumber(progress).addRegion().update();

			if (progress >= 50) gamesManager.unlockAchievement(Config.General.ACH_COMPLETE_50.toString());
			// Both thresholds are checked separately, so reaching 100 also unlocks the 50%
			// achievement.
			if (progress >= 100) gamesManager.unlockAchievement(Config.General.ACH_COMPLETE_100.toString());

			gamesManager.uploadIfSignedIn(false);
		}

		@Override public void setSize(float width, float height) {
			super.setSize(width, height);
			topSplash.setPosition(width - topSplash.getWidth(), height - topSplash.getHeight());
			// The percentage sits 1.5 decispaces above the back button's top, and the game text 1
			// decispace above the percentage, both 3 decispaces from the left edge.
			percentNumber.setPosition(shared.app.space.decispace(3), backButton.getTop() + shared.app.space.decispace(1.5f));
			gameText.setPosition(shared.app.space.decispace(3), percentNumber.getTop() + shared.app.space.decispace());
			shopIcon.setPosition(width - shopIcon.getWidth(), height - shopIcon.getHeight());
		}
	}
}
