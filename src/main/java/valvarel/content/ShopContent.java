/*
 * Runs the shop screen, where the player browses items in three categories, sees the focused
 * item's stats and buys or equips it. Each category tab calls switchItems, which fades the
 * ItemPane out, refills it through initStore and fades it back in. On every frame ItemPane.act
 * asks ItemList which item is nearest the pane centre, tilts that item and its neighbours, and
 * hands it to ItemInfoBox. The info box's button calls ItemList.clickFocused and then Item.click,
 * which changes the shared inventory; after that the coins, tab icons and info are refreshed.
 * Every Item reads the same inventory in setup, and onShown and onHidden flush it to storage.
 */
package valvarel.content;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;

import valvarel.Config;
import valvarel.GamesManager;
import valvarel.Shared;
import valvarel.UserData;
import valvarel.assets.MenuAssets;
import valvarel.assets.SharedAssets;
import valvarel.game.data.ShopData;

import galmetia.Space;
import galmetia.resources.XTextureRegion;
import galmetia.scene.PooledTextureActor;
import galmetia.scene.RegionSequence;
import galmetia.scene.StepAction;
import galmetia.scene.TextureActor;
import galmetia.scene.TouchListener;
import galmetia.scene.XGroup;
import galmetia.scene.XScrollPane;
import galmetia.scene.steps.ActorSteps;
import galmetia.step.Steps;

/**
 * A content screen that owns the shop's layout. Its inner classes reach shared, items and
 * itemInfoBox through the outer instance, so each one belongs to a single shop.
 */
public final class ShopContent extends BaseContent {
	/**
	 * Read only in onBuild. While it is true, the layout of the tabs, list, coins and back button
	 * is skipped.
	 */
	private boolean animating;

	private final TextureActor splash = new TextureActor();
	private final TextureActor background = new TextureActor();

	private final TextureActor listBackground = new TextureActor();

	private final TextureActor backButtonSplash = new TextureActor();
	private final TextureActor backButton = new TextureActor();

	private final XGroup listContainer = new XGroup();

	private final ShopData shopData;

	private final UserCoinsBox userCoinsBox;

	/**
	 * The guns and walls tabs show the icon of the equipped item, set in updateTabIcons. The
	 * power-ups tab keeps a fixed icon, set in the constructor.
	 */
	private final Tab gunsTab;
	private final Tab wallsTab;
	private final Tab powerUpsTab;

	private final ItemPane items;

	private final ItemInfoBox itemInfoBox;

	/**
	 * Children are added in back-to-front draw order: the backgrounds first, then the list and
	 * info box, and the tabs last so they draw on top.
	 */
	public ShopContent(final Shared shared) {
		super(shared);
		shopData = shared.shopData;
		setAppearDelayHint(0.5f);

		MenuAssets.Regions menuAssets = shared.menuRegions;

		listContainer.setTransform(false);

		splash.setRegion(menuAssets.shopBackgroundSplash);
		listBackground.setRegion(menuAssets.shopListContainer);
		background.setRegion(menuAssets.menuBackground);
		backButton.setRegion(menuAssets.shopBackButton);
		backButtonSplash.setRegion(menuAssets.sharedBackButtonSplash);

		userCoinsBox = new UserCoinsBox();

		gunsTab = new Tab(menuAssets.shopTextGunsSelected, menuAssets.shopTextGunsDeselected);
		wallsTab = new Tab(menuAssets.shopTextDefenseSelected, menuAssets.shopTextDefenseDeselected);
		powerUpsTab = new Tab(menuAssets.shopTextPowerUpsSelected, menuAssets.shopTextPowerUpsDeselected);
		powerUpsTab.setIcon(menuAssets.shopTabPowerUpIcon);

		items = new ItemPane();

		listContainer.addActor(listBackground);
		listContainer.addActor(items);

		itemInfoBox = new ItemInfoBox();

		addActor(background);
		addActor(splash);
		addActor(backButtonSplash);
		addActor(backButton);

		addActor(userCoinsBox);

		addActor(listContainer);

		addActor(itemInfoBox);

		addActor(gunsTab);
		addActor(wallsTab);
		addActor(powerUpsTab);

		// Hands the item pane to the base class as the target for automatic scroll focus.
		setAutoScrollFocus(items);

		gunsTab.addListener(new TouchListener(shared.buttonDecoration) {
			@Override
			public void touched() {
				switchItems(shopData.guns);
			}
		});
		wallsTab.addListener(new TouchListener(shared.buttonDecoration) {
			@Override
			public void touched() {
				switchItems(shopData.walls);
			}
		});
		powerUpsTab.addListener(new TouchListener(shared.buttonDecoration) {
			@Override
			public void touched() {
				switchItems(shopData.powerUps);
			}
		});

		backButton.addListener(new TouchListener(shared.buttonDecoration) {
			@Override
			public void touched() {
				shared.app.contentStack.requestBack();
			}
		});
	}

	@Override
	public void onShown() {
		super.onShown();
		shared.appState.getPlayerState().setVisitedShop(true);
		shared.appState.getPlayerState().storeAndFlush();
		initStore(shopData.guns);
		updateUserCoins();
		updateTabIcons();
	}

	@Override
	public void onAnimatePush(final float width, final float height, final float duration) {
	}

	private void updateUserCoins() {
		userCoinsBox.setCoins(shared.appState.getInventory().getCoins());
	}

	private void updateTabIcons() {
		// This looks up the first wielded item in each uid range. The tab icons are then chosen
		// from the result.
		UserData.InventoryItem wieldedGun = shared.appState.getInventory().getFirstWieldedInRange(Config.Game.ItemUids.GUNS_UID_RANGE_BEGIN, Config.Game.ItemUids.GUNS_UID_RANGE_END);
		UserData.InventoryItem wieldedWall = shared.appState.getInventory().getFirstWieldedInRange(Config.Game.ItemUids.WALLS_UID_RANGE_BEGIN, Config.Game.ItemUids.WALLS_UID_RANGE_END);
		// The icon index is the uid's offset from the start of its range. The first gun uid uses
		// icon 0, the next uid uses icon 1, and so on, so the order of the icon arrays must follow
		// uid order.
		gunsTab.setIcon(shared.menuRegions.shopTabGunsIcons[wieldedGun.getUid() - Config.Game.ItemUids.GUNS_UID_RANGE_BEGIN]);
		wallsTab.setIcon(shared.menuRegions.shopTabDefencesIcons[wieldedWall.getUid() - Config.Game.ItemUids.WALLS_UID_RANGE_BEGIN]);
	}

	private void switchTabs() {
		// The tabs are matched by array identity against the shopData arrays. Any other array
		// leaves every tab's state unchanged.
		final ShopData.ShopItemData[] items = this.items.itemList.getItems();
		if (items == shared.shopData.guns) {
			wallsTab.setOn(false);
			gunsTab.setOn(true);
			powerUpsTab.setOn(false);
		} else if (items == shared.shopData.powerUps) {
			wallsTab.setOn(false);
			gunsTab.setOn(false);
			powerUpsTab.setOn(true);
		} else if (items == shared.shopData.walls) {
			wallsTab.setOn(true);
			gunsTab.setOn(false);
			powerUpsTab.setOn(false);
		}

	}

	/**
	 * This jumps the visual scroll to 0 along with the real one, so the first item is focused at
	 * once instead of the list gliding back. The tab highlight is set here, after the new list is
	 * in place.
	 */
	private void initStore(ShopData.ShopItemData[] items) {
		this.items.setup(items);
		this.items.setScrollX(0);
		this.items.updateVisualScroll();
		switchTabs();
	}

	/**
	 * Tapping the tab that is already shown does nothing. Otherwise any fade that is running is
	 * cancelled. The pane then fades to transparent over 0.3 s, swaps its contents at the midpoint
	 * and fades back in over 0.3 s.
	 */
	private void switchItems(final ShopData.ShopItemData[] items) {
		if (this.items.getItemList().getItems() != items) {
			switchTabs();
			this.items.clearActions();
			this.items.addAction(Steps.action(Steps.sequence(ActorSteps.alphaTo(0f, 0.3f, Interpolation.circleOut), Steps.run(new Runnable() {
				@Override
				public void run() {
					initStore(items);
					rebuild();
				}
			}), ActorSteps.alphaTo(1f, 0.3f, Interpolation.circleOut))));
			rebuild();
		}
	}

	@Override
	public void onHidden() {
		super.onHidden();
		shared.appState.getInventory().storeAndFlush();
	}

	@Override
	public void onBuild(final float width, final float height) {
		super.onBuild(width, height);

		// The splash is pinned to the top edge and the background fills the whole screen. This
		// part runs even while animating is set.
		splash.setPosition(0, height - splash.getHeight());

		background.setSize(width, height);

		if (!animating) {
			Space space = shared.app.space;

			// The coins box is first placed at y 0, so that getTop() below equals its height when
			// the list is centred. It is moved to its final y afterwards.
			userCoinsBox.setPosition(width - userCoinsBox.getWidth(), 0);

			// The three tabs stack downward from the top-left corner, each directly under the one
			// before.
			gunsTab.setPosition(0, height - gunsTab.getHeight());
			wallsTab.setPosition(0, gunsTab.getY() - wallsTab.getHeight());
			powerUpsTab.setPosition(0, wallsTab.getY() - powerUpsTab.getHeight());

			// The info box fills the area to the right of the tabs, from the bottom of the last
			// tab up to the top of the screen.
			itemInfoBox.setSize(width - gunsTab.getWidth(), height - powerUpsTab.getY());
			itemInfoBox.setPosition(gunsTab.getRight(), powerUpsTab.getY());

			listBackground.setWidth(width);

			// The list is centred vertically between the top of the coins box and the bottom of
			// the last tab. It uses the height that the container is given below.
			listContainer.setPosition(0, userCoinsBox.getTop() + ((powerUpsTab.getY() - userCoinsBox.getTop()) / 2.f) - listBackground.getHeight() / 2.f);

			listContainer.setSize(listBackground.getWidth(), listBackground.getHeight());

			items.setSize(listBackground.getWidth(), listBackground.getHeight());
			items.setPosition(0, 0);

			// The coins box and back button are centred vertically in the strip between the screen
			// bottom and the list.
			userCoinsBox.setY(listContainer.getY() / 2f - userCoinsBox.getHeight() / 2f);
			backButton.setPosition(space.decispace(3), listContainer.getY() / 2f - backButton.getHeight() / 2f);
			// The splash is offset by fixed fractions of its size, so it sits behind the back
			// button's centre and is shifted left and down.
			backButtonSplash.setPosition(backButton.getX() + backButton.getWidth() / 2f - backButtonSplash.getWidth() * 0.45f, backButton.getY()
					+ backButton.getHeight() / 2f - backButtonSplash.getHeight() * 0.35f);
		}
	}

	@Override
	public boolean onBackRequested() {
		changeRestoreContent();
		return true;
	}

	/**
	 * Shows the focused item's stats, spec images, price or owned state, and one buy or equip
	 * button. Its contents are rebuilt on every updateInfo call.
	 */
	public final class ItemInfoBox extends XGroup {
		private Item currentItem;

		/**
		 * Stat rows are costly to build because each holds seven bubble actors. They are reused
		 * through this pool, not recreated on each update.
		 */
		private final Pool<Stat> statPool = new Pool<Stat>() {
			@Override
			public Stat newObject() {
				return new Stat();
			}
		};

		private final Array<Stat> stats = new Array<Stat>();

		private final Array<PooledTextureActor> specs = new Array<PooledTextureActor>();

		private final TextureActor actionButton = new TextureActor();

		private final TextureActor stateBackground = new TextureActor();
		private final TextureActor priceBackground = new TextureActor();

		private final RegionSequence state = new RegionSequence();
		private final RegionSequence price = new RegionSequence();

		public ItemInfoBox() {
			setTransform(false);

			stateBackground.setRegion(shared.menuRegions.shopItemStateContainer);
			priceBackground.setRegion(shared.menuRegions.shopItemCostContainer);

			state.setNumberRegions(shared.menuRegions.shopItemStateNumbers);
			price.setNumberRegions(shared.menuRegions.shopItemCostNumbers);

			state.setSpace(-shared.app.space.decispace(2));
			price.setSpace(-shared.app.space.decispace(2));

			addActor(actionButton);

			// After a buy or equip, the coins, tab icons and this box are refreshed, because the
			// purchase may change the coins, the equipped gun or wall, and the item's state.
			actionButton.addListener(new TouchListener() {
				@Override
				public void touched() {
					items.click();
					updateUserCoins();
					updateTabIcons();
					updateInfo(currentItem);
					rebuild();
				}
			});
		}

		/**
		 * This is called every frame from ItemList.updateFocusedItem, so it first detaches
		 * everything from the previous call. Stats go back to statPool, and the state and price
		 * sequences are emptied.
		 */
		public void updateInfo(Item item) {
			currentItem = item;

			for (int i = 0, n = stats.size; i < n; i++) {
				Stat stat = stats.get(i);
				stat.remove();
				statPool.free(stat);
			}
			stats.clear();

			for (int i = 0, n = specs.size; i < n; i++) {
				PooledTextureActor spec = specs.get(i);
				spec.remove();
			}
			specs.clear();

			stateBackground.remove();
			priceBackground.remove();
			state.remove();
			state.clearRegions();
			state.update();
			price.remove();
			price.clearRegions();
			price.update();

			final MenuAssets.Regions regions = shared.menuRegions;

			// The button is reset to enabled and fully opaque before the branches below. Only the
			// branches dim or disable it.
			actionButton.setTouchable(Touchable.enabled);
			actionButton.getColor().a = 1f;

			// This is buy mode. It covers items that are not owned, and consumables, which
			// Item.setup never marks as wieldable. The price is shown, and the button is dimmed to
			// half alpha when the player cannot afford it.
			if (!item.isWieldable() && !item.isWielded()) {
				actionButton.setRegion(regions.shopBuyButton);

				addActor(priceBackground);
				addActor(price);
				price.setNumber(item.cost);

				if (!item.isPurchasable()) {
					actionButton.getColor().a = 0.5f;
					actionButton.setTouchable(Touchable.disabled);
				}

				// Items whose cost grows with each purchase also show how many the player owns. If
				// nothing is in the inventory, the count is 0.
				if (item.getData().costGrowth != 0) {
					addActor(stateBackground);
					addActor(state);
					UserData.InventoryItem inventoryItem = shared.appState.getInventory().findOwnedItem(item.getData().uid);
					state.setNumber(inventoryItem == null ? 0 : inventoryItem.getAmount());
				}
			} else {
				// This is equip mode, for owned, non-consumable items. The state label reads
				// equipped, with a disabled button, or owned.
				addActor(stateBackground);
				addActor(state);
				actionButton.setRegion(regions.shopEquipButton);
				if (item.isWielded()) {
					actionButton.setTouchable(Touchable.disabled);
					actionButton.getColor().a = 0.5f;
					state.setRegion(regions.shopItemStateEquipped);
				} else {
					state.setRegion(regions.shopItemStateOwned);
				}
			}

			price.update();
			state.update();

			ShopData.ShopItemData data = item.getData();

			if (data.stats != null) {
				for (int i = 0, n = data.stats.length; i < n; i++) {
					final Stat stat = statPool.obtain();
					stat.setText(data.stats[i].text);
					stat.setAmount(data.stats[i].size);
					stats.add(stat);
					addActor(stat);
				}
			}

			if (data.specs != null) {
				for (int i = 0, n = data.specs.length; i < n; i++) {
					final PooledTextureActor spec = Pools.obtain(PooledTextureActor.class);
					spec.setRegion(data.specs[i]);
					specs.add(spec);
					addActor(spec);
				}
			}
			// Setting the current size again re-runs the layout below, so the children added above
			// are positioned.
			setSize(getWidth(), getHeight());
		}

		@Override
		public void setSize(float width, float height) {
			super.setSize(width, height);

			actionButton.setPosition(width / 2 - actionButton.getWidth() / 2, 0);

			priceBackground.setPosition(width / 2 - priceBackground.getWidth() / 2, actionButton.getTop() - priceBackground.getHeight() * 0.4f);

			price.setPosition(priceBackground.getX() + priceBackground.getWidth() / 2 - price.getWidth() / 2, priceBackground.getY()
					+ priceBackground.getHeight() / 2 - price.getHeight() / 2);

			// When a price is shown, the state badge sits above the price. Otherwise it sits
			// straight on the button. Either way it is nudged right by one decispace.
			if (price.hasParent()) {
				stateBackground.setPosition(width / 2 - stateBackground.getWidth() / 2 + shared.app.space.decispace(), priceBackground.getTop()
						- stateBackground.getHeight() * 0.35f);
				state.setPosition(stateBackground.getX() + stateBackground.getWidth() / 2 - state.getWidth() / 2, stateBackground.getY()
						+ stateBackground.getHeight() / 2 - state.getHeight() / 2);
			} else {
				stateBackground.setPosition(width / 2 - stateBackground.getWidth() / 2 + shared.app.space.decispace(), actionButton.getTop()
						- stateBackground.getHeight() * 0.35f);
				state.setPosition(stateBackground.getX() + stateBackground.getWidth() / 2 - state.getWidth() / 2, stateBackground.getY()
						+ stateBackground.getHeight() / 2 - state.getHeight() / 2);
			}

			// Stats, then specs, stack downward from the top. Each row starts half its own height
			// below the previous row's top. With a box 300 high and stats 40 high, the rows are at
			// y 260, 240, 220, and so on.
			float lastY = height;

			for (int i = 0, n = stats.size; i < n; i++) {
				Stat stat = stats.get(i);

				stat.setWidth(width);
				stat.setSize(stat.getWidth(), stat.getHeight());

				stat.setPosition(0, lastY - stat.getHeight());

				lastY = stat.getY() + stat.getHeight() * 0.5f;
			}

			for (int i = 0, n = specs.size; i < n; i++) {
				PooledTextureActor spec = specs.get(i);

				spec.setPosition(0, lastY - spec.getHeight());

				lastY = spec.getY() + spec.getHeight() * 0.5f;
			}
		}

	}

	/**
	 * One stat row: a text image followed by seven indicator bubbles, of which the first setAmount
	 * are lit.
	 */
	public final class Stat extends XGroup {
		private final TextureActor text = new TextureActor();
		private final Array<TextureActor> bubbles = new Array<TextureActor>();

		public Stat() {
			setTransform(false);

			addActor(text);

			for (int i = 0; i < 7; i++) {
				final TextureActor bubble = new TextureActor();
				bubble.setRegion(shared.menuRegions.shopItemStatIndicatorOff);
				bubbles.add(bubble);
				addActor(bubble);
			}
		}

		public void setText(XTextureRegion text) {
			this.text.setRegion(text);
			// The row takes the text's height and keeps its current width. The width is set later
			// by the info box layout.
			setSize(getWidth(), this.text.getHeight());
		}

		/**
		 * size must not be more than the seven bubbles. Any size of 0 or less turns off every
		 * bubble. The second loop turns off bubbles left lit by a pooled row's earlier use.
		 */
		public void setAmount(int size) {
			for (int i = 0; i < size; i++) {
				bubbles.get(i).setRegion(shared.menuRegions.shopItemStatIndicatorOn);
			}
			for (int i = size; i < bubbles.size; i++) {
				bubbles.get(i).setRegion(shared.menuRegions.shopItemStatIndicatorOff);
			}
		}

		@Override
		public void setSize(float width, float height) {
			super.setSize(width, height);

			float bubbleWidth = bubbles.first().getWidth();
			// The width left over is split into seven equal gaps, one before each bubble, so the
			// last bubble ends flush with the right edge. For width 400, text 120 and bubble 30,
			// the gap is (400 - 120 - 210) / 7 = 10, so the bubbles start at 130, 170, and so on
			// up to 370.
			float space = (width - text.getWidth() - bubbleWidth * bubbles.size) / bubbles.size;

			float lastX = text.getRight();

			for (int i = 0, n = bubbles.size; i < n; i++) {
				TextureActor bubble = bubbles.get(i);
				bubble.setPosition(lastX + space, height / 2 - bubble.getHeight() / 2);
				lastX = bubble.getRight();
			}
		}
	}

	/**
	 * Shows the player's coin total over a fixed background, with the sizes taken from the
	 * background region.
	 */
	public final class UserCoinsBox extends XGroup {
		private final TextureActor background = new TextureActor();
		private final TextureActor yourCoinsText = new TextureActor();
		private final RegionSequence coins = new RegionSequence();

		public UserCoinsBox() {
			setTransform(false);

			background.setRegion(shared.menuRegions.shopUserCoinsContainer);
			yourCoinsText.setRegion(shared.menuRegions.shopYourCoinsText);
			coins.setNumberRegions(shared.menuRegions.shopUserCoinsNumbers);

			addActor(background);
			addActor(yourCoinsText);
			addActor(coins);
			coins.setNumber(0);

			coins.setSpace(-shared.app.space.decispace(6));

			coins.update();

			setSize(background.getWidth(), background.getHeight());
		}

		/**
		 * The number's width changes with its digit count, so the layout is run again to keep it
		 * centred.
		 */
		public void setCoins(int coins) {
			this.coins.setNumber(coins);
			this.coins.update();
			setSize(getWidth(), getHeight());
		}

		@Override
		public void setSize(float width, float height) {
			super.setSize(width, height);

			coins.setPosition(width / 2 - coins.getWidth() / 2 + shared.app.space.decispace(2), shared.app.space.decispace());
			yourCoinsText.setPosition(width / 2 - yourCoinsText.getWidth() / 2 - shared.app.space.decispace(),
					height - yourCoinsText.getHeight() - shared.app.space.decispace(2));
		}
	}

	/**
	 * A category tab. Its icon is centred, and its caption sits one decispace above the bottom and
	 * switches between the selected and deselected images.
	 */
	public final class Tab extends XGroup {
		private final TextureActor background = new TextureActor();
		private final TextureActor text = new TextureActor();
		private final TextureActor icon = new TextureActor();
		private final XTextureRegion textOnRegion;
		private final XTextureRegion textOffRegion;

		public Tab(XTextureRegion textOnRegion, XTextureRegion textOffRegion) {
			this.textOnRegion = textOnRegion;
			this.textOffRegion = textOffRegion;

			setTransform(false);

			addActor(background);
			addActor(icon);
			addActor(text);

			background.setRegion(shared.menuRegions.shopTabContainer);
			text.setRegion(textOffRegion);

			setSize(background.getWidth(), background.getHeight());
		}

		public void setIcon(XTextureRegion region) {
			icon.setRegion(region);
			setSize(getWidth(), getHeight());
		}

		public void setOn(boolean on) {
			if (on) {
				text.setRegion(textOnRegion);
			} else {
				text.setRegion(textOffRegion);
			}
			setSize(getWidth(), getHeight());
		}

		@Override
		public void setSize(float width, float height) {
			super.setSize(width, height);

			icon.setPosition(width / 2 - icon.getWidth() / 2, height / 2 - icon.getHeight() / 2);
			text.setPosition(width / 2 - text.getWidth() / 2, shared.app.space.decispace());
		}
	}

	/**
	 * A scroll pane that scrolls only horizontally and snaps to the nearest item once the user
	 * lets go or stops scrolling.
	 */
	public class ItemPane extends XScrollPane {
		/**
		 * Set when a touch ends or 0.3 s after the last scroll event. act then snaps the list once
		 * the fling velocity reaches zero.
		 */
		private boolean checkForLock;
		private boolean ignoredFirst;

		private final ItemList itemList = new ItemList();

		private final Runnable runTrueCheckForLock = new Runnable() {
			@Override
			public void run() {
				checkForLock = true;
			}
		};

		public ItemPane() {
			super(null);

			setScrollingDisabled(false, true);
			setCancelTouchFocus(false);
			setOverscroll(false, false);

			setWidget(itemList);

			addListener(new TouchListener() {
				@Override
				public void untouched() {
					checkForLock = true;
				}

				@Override
				public void scrolled() {
					// Each scroll event cancels the pending timer and any fade, restores full
					// opacity and starts a new 0.3 s delay. Snapping therefore waits until scroll
					// input has stopped for that long.
					ItemPane.this.clearActions();
					ItemPane.this.getColor().a = 1f;
					ItemPane.this.addAction(StepAction.obtain(Steps.delay(0.3f, Steps.run(runTrueCheckForLock))));
				}
			});
		}

		public ItemList getItemList() {
			return itemList;
		}

		public void click() {
			itemList.clickFocused();
		}

		public void setup(ShopData.ShopItemData[] items) {
			itemList.setup(items);
		}

		@Override
		public void setSize(float width, float height) {
			super.setSize(width, height);

			// The first setSize call is ignored. Each later call lays the items out for the new
			// size and snaps to the focused item.
			if (!ignoredFirst) {
				ignoredFirst = true;
			} else {
				itemList.updateSize(width, height);
				setWidget(itemList);
				itemList.lock(this);
			}
		}

		@Override
		public void act(float delta) {
			super.act(delta);

			// The focus, the tilts and the info box are updated every frame, from the visual
			// scroll position.
			itemList.updateFocusedItem(this);

			// Snap to the nearest item once scrolling has come to rest
			if (checkForLock && getVelocityX() == 0) {
				checkForLock = false;
				itemList.lock(this);
			}
		}
	}

	/**
	 * The row of item cards inside the pane. It works out which card is focused from the scroll
	 * position, and its spacing makes the first and last cards able to sit at the pane's centre.
	 */
	public final class ItemList extends XGroup {
		private int focusedItemIndex;
		private ShopData.ShopItemData[] itemData;

		private final UidUtil uidUtil = new UidUtil();

		private final Pool<Item> itemPool = new Pool<Item>() {
			@Override
			public Item newObject() {
				return new Item(shared, uidUtil);
			}
		};

		private final Array<Item> items = new Array<Item>();

		/**
		 * The gap between cards, recalculated in updateSize.
		 */
		private float space;

		private final float itemWidth;

		public ItemList() {
			final MenuAssets.Regions menuAssets = shared.assets.getAssets(MenuAssets.class).regions;
			float scale = shared.scale;
			// The card width comes from the entry background's region width, scaled by
			// shared.scale. It is fixed for the life of the list.
			itemWidth = menuAssets.shopEntryBackground.getRegionWidth() * scale;
			setTransform(false);
		}

		public void update() {
			for (Item item : items) {
				item.update();
			}
		}

		public void clickFocused() {
			// Clicking one item changes the coins and possibly which item is wielded, so every
			// card then recalculates its cost and state.
			items.get(focusedItemIndex).click();
			update();
		}

		public ShopData.ShopItemData[] getItems() {
			return itemData;
		}

		/**
		 * The old cards are freed back to the pool, which calls Item.reset. New cards are then
		 * obtained for each entry, in the order of the array.
		 */
		public void setup(ShopData.ShopItemData[] items) {
			itemData = items;

			for (Item item : this.items) {
				item.remove();
				itemPool.free(item);
			}
			this.items.clear();

			for (ShopData.ShopItemData item : items) {
				final Item listItem = itemPool.obtain();
				listItem.setup(item);
				this.items.add(listItem);
				addActor(listItem);
			}
		}

		public void updateFocusedItem(ItemPane pane) {
			float paneWidth = pane.getWidth();

			float scrollX = pane.getVisualScrollX();

			// The scroll is clamped to the range where the pane lies inside the list, so
			// overscroll at either end still focuses the end items.
			if (scrollX < 0) {
				scrollX = 0;
			} else if (scrollX + paneWidth > getWidth()) {
				scrollX = getWidth() - pane.getWidth();
			}

			// Card i is centred at scrollX = i * (itemWidth + space), so dividing gives a
			// fractional index, which is rounded to the nearest card. With a card 200 wide and a
			// gap of 100, scrollX 450 gives 1.5, which picks card 1, and 451 picks card 2.
			float inverseIndex = scrollX / (itemWidth + space);

			int itemIndex = (int) inverseIndex;
			if (inverseIndex - itemIndex > 0.5f) {
				itemIndex++;
			}

			focusedItemIndex = itemIndex;

			float maxDistance = paneWidth / 2;

			float screenCenterX = scrollX + maxDistance;

			Item focusedItem = items.get(focusedItemIndex);

			itemInfoBox.updateInfo(focusedItem);

			animateItem(focusedItem, maxDistance, screenCenterX);

			// Only the focused card and its direct neighbours are tilted. The other cards keep the
			// 10 degree rotation set by Item.reset.
			if (focusedItemIndex > 0) {
				animateItem(items.get(focusedItemIndex - 1), maxDistance, screenCenterX);
			}

			if (focusedItemIndex < items.size - 1) {
				animateItem(items.get(focusedItemIndex + 1), maxDistance, screenCenterX);
			}
		}

		// Tilts an item more the farther its centre is from the centre of the pane
		private void animateItem(Item item, float maxDistance, float screenCenterX) {
			float itemCenterX = item.getX() + item.getWidth() / 2;

			float distance = Math.abs(itemCenterX - screenCenterX);

			// The rotation goes from 10 degrees at half a pane away or more down to 0 when the
			// card is centred. A distance of 150 in a 600-wide pane gives a percent of 0.5, which
			// is 5 degrees.
			if (distance > maxDistance) {
				distance = maxDistance;
			}
			float percent = 1f - distance / maxDistance;
			item.setRotation(20f * 0.5f - 20f * 0.5f * percent);
		}

		public void lock(ItemPane pane) {
			updateFocusedItem(pane);
			// The focus is recalculated before scrolling, so the card closest to the centre right
			// now is the one snapped to.
			moveToFocused(pane);
		}

		private void moveToFocused(ItemPane pane) {
			Item item = items.get(focusedItemIndex);
			// The scroll is set so the card's centre meets the pane's centre.
			pane.setScrollX(item.getX() + item.getWidth() / 2 - pane.getWidth() / 2);
		}

		public void updateSize(float width, float height) {
			float widthLeftOver = width - itemWidth;

			// A gap of a quarter of the spare width makes the leading margin, 2 * space, equal to
			// (width - itemWidth) / 2. That lets the first card be centred at scroll 0. The gap
			// plus the extra space at the end does the same for the last card.
			space = widthLeftOver * 0.25f;

			Array<Item> items = this.items;
			float listWidth = space * 2;

			for (int i = 0, n = items.size; i < n; i++) {
				Item item = items.get(i);
				item.setPosition(listWidth, height * 0.5f - item.getHeight() / 2);
				listWidth += itemWidth + space;
			}

			listWidth += space;

			setSize(listWidth, height);
		}

		public Item getFocusedItem() {
			return items.get(focusedItemIndex);
		}

	}

	/**
	 * A pooled card for one shop entry. From the inventory it works out its current price and
	 * whether it can be bought, equipped or is already equipped.
	 */
	public static final class Item extends XGroup implements Pool.Poolable {
		private int cost;
		private ShopData.ShopItemData data;

		private boolean purchasable;
		private boolean wieldable;
		private boolean wielded;

		private final Shared shared;
		private final GamesManager gamesManager;

		private final UidUtil uidUtil;

		private final TextureActor background = new TextureActor();
		private final TextureActor icon = new TextureActor();
		private final TextureActor checkmark = new TextureActor();

		public Item(Shared shared, UidUtil uidUtil) {
			this.shared = shared;
			this.uidUtil = uidUtil;
			gamesManager = shared.gamesManager;

			final MenuAssets.Regions menuAssets = shared.assets.getAssets(MenuAssets.class).regions;

			background.setRegion(menuAssets.shopEntryBackground);
			checkmark.setRegion(menuAssets.shopOwnedCheck);

			addActor(background);
			addActor(icon);
			addActor(checkmark);
			checkmark.setVisible(false);

			reset();
		}

		public ShopData.ShopItemData getData() {
			return data;
		}

		public boolean isPurchasable() {
			return purchasable;
		}

		public boolean isWieldable() {
			return wieldable;
		}

		public boolean isWielded() {
			return wielded;
		}

		public int getCost() {
			return cost;
		}

		public void click() {
			final UserData appState = shared.appState;
			final UserData.Inventory inventory = appState.getInventory();
			int uid = data.uid;
			if (purchasable) {
				if (data.costGrowth != 0) {
					inventory.addOwnedItem(uid, true);
				} else {
					// A purchase of a non-consumable item unwields everything in its category
					// first, so only the new item is wielded in that range. Consumables are added
					// without being wielded.
					inventory.unwieldInRange(uidUtil.getUidTypeRangeBegin(uid), uidUtil.getUidTypeRangeEnd(uid));
					inventory.addOwnedItem(uid, false).wield();
				}
				gamesManager.unlockAchievement(Config.General.ACH_STORE.toString());
				gamesManager.uploadIfSignedIn(false);
				shared.assets.getAssets(SharedAssets.class).sounds.buy.play();
				// The coins are deducted at the current price, and then the price goes up by
				// costGrowth. Item.update recomputes the price from the purchase history anyway.
				inventory.setCoins(inventory.getCoins() - cost);
				cost += data.costGrowth;
			} else if (wieldable) {
				// Equipping an owned item also clears every other wielded item in its category
				// first.
				inventory.unwieldInRange(uidUtil.getUidTypeRangeBegin(uid), uidUtil.getUidTypeRangeEnd(uid));
				inventory.findOwnedItem(uid).wield();
			}
		}

		public void update() {
			// The data is saved first because reset sets it to null before setup runs again.
			final ShopData.ShopItemData data = this.data;
			reset();
			setup(data);
		}

		public void setup(ShopData.ShopItemData data) {
			this.data = data;

			final UserData.Inventory inventory = shared.appState.getInventory();

			icon.setRegion(data.icon);
			// The price rises with past purchases. With a base of 100, growth of 50 and three
			// earlier purchases in the history, the price is 250.
			cost = data.cost + data.costGrowth * inventory.getHistoryAmount(data.uid);

			UserData.InventoryItem item = inventory.findOwnedItem(data.uid);

			purchasable = false;
			wieldable = false;
			wielded = false;

			if (item != null && item.isWielded()) {
				wielded = true;
			}

			// Items can be bought only when they are not owned or are consumables, and only when
			// the price is no more than the coins. A price equal to the coins is allowed.
			if (item == null || data.costGrowth != 0) {
				if (cost > inventory.getCoins()) {
					purchasable = false;
				} else {
					purchasable = true;
				}
			}

			if (data.costGrowth == 0 && item != null && !item.isWielded()) {
				wieldable = true;
			}

			// The check mark shows for any item the player has: equipped, equippable, or held with
			// a positive amount.
			checkmark.setVisible(wieldable || wielded || (item != null && item.getAmount() > 0));

			setSize(background.getWidth(), background.getHeight());
		}

		@Override
		public void setSize(float width, float height) {
			super.setSize(width, height);

			icon.setPosition(width / 2f - icon.getWidth() / 2, height / 2f - icon.getHeight() / 2);

			checkmark.setPosition(width * 0.1f - checkmark.getWidth() / 2, height * 0.75f - checkmark.getHeight() / 2);

			// The origin is set to the centre so the tilt from animateItem rotates the card around
			// its middle.
			setOrigin(width / 2f, height / 2f);
		}

		@Override
		public void reset() {
			icon.setRegion(null);
			setRotation(10f);
			data = null;
			purchasable = false;
			wieldable = false;
			wielded = false;
		}
	}

	/**
	 * Maps an item uid to the bounds of its category. The ranges are checked in order for guns,
	 * walls and power-ups, both ends included. A uid outside all three throws a RuntimeException.
	 */
	public static final class UidUtil {
		public int getUidTypeRangeBegin(int uid) {
			if (uid >= Config.Game.ItemUids.GUNS_UID_RANGE_BEGIN && uid <= Config.Game.ItemUids.GUNS_UID_RANGE_END) {
				return Config.Game.ItemUids.GUNS_UID_RANGE_BEGIN;
			}

			if (uid >= Config.Game.ItemUids.WALLS_UID_RANGE_BEGIN && uid <= Config.Game.ItemUids.WALLS_UID_RANGE_END) {
				return Config.Game.ItemUids.WALLS_UID_RANGE_BEGIN;
			}

			if (uid >= Config.Game.ItemUids.POWER_UPS_UID_RANGE_BEGIN && uid <= Config.Game.ItemUids.POWER_UPS_UID_RANGE_END) {
				return Config.Game.ItemUids.POWER_UPS_UID_RANGE_BEGIN;
			}

			throw new RuntimeException("Uid " + uid + " does not belong to supported category");
		}

		/**
		 * This mirrors getUidTypeRangeBegin, with the same order of checks, and returns the end of
		 * the matching range.
		 */
		public int getUidTypeRangeEnd(int uid) {
			if (uid >= Config.Game.ItemUids.GUNS_UID_RANGE_BEGIN && uid <= Config.Game.ItemUids.GUNS_UID_RANGE_END) {
				return Config.Game.ItemUids.GUNS_UID_RANGE_END;
			}

			if (uid >= Config.Game.ItemUids.WALLS_UID_RANGE_BEGIN && uid <= Config.Game.ItemUids.WALLS_UID_RANGE_END) {
				return Config.Game.ItemUids.WALLS_UID_RANGE_END;
			}

			if (uid >= Config.Game.ItemUids.POWER_UPS_UID_RANGE_BEGIN && uid <= Config.Game.ItemUids.POWER_UPS_UID_RANGE_END) {
				return Config.Game.ItemUids.POWER_UPS_UID_RANGE_END;
			}

			throw new RuntimeException("Uid " + uid + " does not belong to supported category");
		}
	}
}
