/*
 * Shows a horizontal row of power-up buttons, one per inventory slot, built once in the
 * constructor from the five game-data definitions and icon regions. A button is attached only
 * while the inventory holds the matching item: init attaches owned buttons in the disabled state,
 * update attaches newly owned ones without touching the others, and reuse detaches them all. The
 * enable and disable methods slide buttons up to y 0 or below the bar, then manage drops buttons
 * whose item is consumed and closes the row up. A touch on a button reaches the listener through
 * onClick with that button's temporal mode and inventory item.
 */
package valvarel.game.engine.ui;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;

import valvarel.Config;
import valvarel.Shared;
import valvarel.UserData;
import valvarel.assets.GameAssets;
import valvarel.game.engine.Engine;

import galmetia.resources.XTextureRegion;
import galmetia.scene.SpriteActor;
import galmetia.scene.StepAction;
import galmetia.scene.TouchListener;
import galmetia.scene.XGroup;
import galmetia.scene.steps.ActorSteps;
import galmetia.step.Steps;

public final class PowerUpBar extends XGroup {

	//----members----

	private final Shared shared;

	/**
	 * All five buttons in slot order: index i pairs with Config.Game.ItemUids.POWER_UPS[i],
	 * powerUpDefinitions[i] and powerUpIcons[i]. The array is filled once and never shrinks.
	 */
	private final Array<PowerUpButton> powerUpButtons = new Array<PowerUpButton>(5);
	/**
	 * The buttons currently attached to the bar, kept in slot order. init and update fill it,
	 * reuse empties it, and manage removes consumed entries.
	 */
	private final Array<PowerUpButton> enabledPowerUpButtons = new Array<PowerUpButton>(5);
	/**
	 * May be null, in which case clicks are dropped in onClick.
	 */
	private PowerUpListener listener;
	//----constructor----

	public PowerUpBar(Shared shared) {
		// Must be assigned before the buttons are built, because PowerUpButton.setSize reads
		// PowerUpBar.this.shared while the button is being constructed.
		this.shared = shared;

		setTransform(false);
		// The bar itself ignores touches but still passes them on to its buttons.
		setTouchable(Touchable.childrenOnly);

		GameAssets.Regions regions;
		XTextureRegion background;
		XTextureRegion[] icons;
		Array<PowerUpButton> powerUpButtons;
		Engine.TemporalMode[] definitions;
		PowerUpButton button;

		powerUpButtons = this.powerUpButtons;
		definitions = shared.gameData.powerUpDefinitions;
		regions = shared.assets.<GameAssets>getAssets(GameAssets.class).regions;
		background = regions.powerUpBackground;
		icons = regions.powerUpIcons;

		int i = 0;
		// Fixed at five, so the definitions and icons arrays each need at least five entries or
		// the loop throws ArrayIndexOutOfBoundsException.
		final int n = 5;
		for (; i < n; i++) {
			button = new PowerUpButton(shared, background, icons[i], definitions[i]);
			powerUpButtons.add(button);
		}
	}

	/**
	 * Attaches buttons for items that became owned since the last call, then lays out every owned
	 * button again from left to right.
	 */
	public void update() {
		Array<PowerUpButton> powerUpButtons;
		Array<PowerUpButton> enabledPowerUpButtons;
		UserData.Inventory inventory;
		PowerUpButton button;
		UserData.InventoryItem inventoryItem;
		float width, height;

		width = 0f;
		// Float.MIN_VALUE is the smallest positive float, so any button height replaces it. With
		// no owned items the bar ends up 0 wide and almost 0 high.
		height = Float.MIN_VALUE;

		powerUpButtons = this.powerUpButtons;
		enabledPowerUpButtons = this.enabledPowerUpButtons;
		inventory = shared.appState.getInventory();

		int i = 0;
		final int n = powerUpButtons.size;
		// Counts the owned slots seen so far, which gives the slot-order position where a new
		// button belongs. Example: with slots 0 and 2 attached and slot 1 newly owned, slot 1 is
		// inserted at index 1, giving [0, 1, 2].
		int enabledIndex = 0;

		for (; i < n; i++) {
			inventoryItem = inventory.findOwnedItem(Config.Game.ItemUids.POWER_UPS[i]);
			if (inventoryItem != null) {
				button = powerUpButtons.get(i);
				// Identity check so repeated calls leave already attached buttons, and their state
				// and actions, untouched; only newly owned items are added, in slot order.
				if (!enabledPowerUpButtons.contains(button, true)) {
					button.setInventoryItem(inventoryItem);
					button.setDisabledState(DisabledState.enabled);
					button.setTouchable(Touchable.enabled);
					addActor(button);
					enabledPowerUpButtons.insert(enabledIndex, button);
				}
				enabledIndex++;
			}
		}

		// The second pass places every owned button at the running x and y 0. Example: three owned
		// buttons 50 wide go to x 0, 50 and 100, and the bar becomes 150 wide.
		i = 0;
		for (; i < n; i++) {
			inventoryItem = inventory.findOwnedItem(Config.Game.ItemUids.POWER_UPS[i]);
			if (inventoryItem != null) {
				button = powerUpButtons.get(i);
				button.setPosition(width, 0f);
				width += button.getWidth();
				if (height < button.getHeight()) height = button.getHeight();
			}
		}

		setSize(width, height);
	}
	//----

	public void init() {
		// Appends owned buttons without a containment check, so enabledPowerUpButtons must already
		// be empty, as reuse leaves it, or a button would be listed twice. Buttons come back
		// disabled with their actions cleared and laid out left to right at y 0.
		Array<PowerUpButton> powerUpButtons;
		Array<PowerUpButton> enabledPowerUpButtons;
		UserData.Inventory inventory;
		PowerUpButton button;
		UserData.InventoryItem inventoryItem;
		float width, height;

		width = 0f;
		height = Float.MIN_VALUE;

		powerUpButtons = this.powerUpButtons;
		enabledPowerUpButtons = this.enabledPowerUpButtons;
		inventory = shared.appState.getInventory();

		int i = 0;
		final int n = powerUpButtons.size;

		for (; i < n; i++) {
			inventoryItem = inventory.findOwnedItem(Config.Game.ItemUids.POWER_UPS[i]);
			if (inventoryItem != null) {
				button = powerUpButtons.get(i);
				// Disabled is the only enabable state, so a later enablePowerUps will raise these
				// buttons.
				button.setDisabledState(DisabledState.disabled);
				button.clearActions();
				button.setInventoryItem(inventoryItem);
				addActor(button);
				enabledPowerUpButtons.add(button);

				button.setPosition(width, 0f);
				width += button.getWidth();
				if (height < button.getHeight()) height = button.getHeight();
			}
		}

		setSize(width, height);
	}

	//----

	public void reuse() {
		// Touch is disabled before each button is detached. Detaching calls setParent(null), which
		// also clears the button's inventory item.
		clearActions();
		Array<PowerUpButton> enabledPowerUpButtons;
		enabledPowerUpButtons = this.enabledPowerUpButtons;
		for (PowerUpButton button : enabledPowerUpButtons) {
			button.setTouchable(Touchable.disabled);
			button.remove();
		}
		enabledPowerUpButtons.clear();
	}

	//----

	public void setListener(PowerUpListener listener) {
		this.listener = listener;
	}
	public PowerUpListener getListener() {
		return listener;
	}

	//----

	public void enablePowerUps() {
		// Only buttons in the disabled state are raised. Each starts 0.05 s later than the one
		// before it in the list, so the third starts after 0.1 s. It slides to y 0 over 0.2 s and
		// becomes touchable only after that, so it cannot be tapped while moving.
		Array<PowerUpButton> enabledPowerUpButtons;
		PowerUpButton button;

		enabledPowerUpButtons = this.enabledPowerUpButtons;

		int i = 0;
		final int n = enabledPowerUpButtons.size;
		for (; i < n; i++) {
			button = enabledPowerUpButtons.get(i);
			if (button.getDisabledState().isEnabable()) {
				button.setDisabledState(DisabledState.enabled);
				button.clearActions();
				button.addAction(StepAction.obtain(Steps.delay(i * 0.05f, Steps.sequence(
					ActorSteps.yTo(0f, 0.2f, Interpolation.swingOut),
					ActorSteps.touchable(Touchable.enabled)
				))));
			}
		}

		// Drops buttons whose items were consumed and slides the rest into a gapless row.
		manage();
	}
	/**
	 * Raises one button whatever its current state, with no delay, and does not call manage, so x
	 * positions stay as they are.
	 */
	public void enablePowerUp(PowerUpButton button) {
		button.clearActions();
		button.setDisabledState(DisabledState.enabled);
		button.addAction(StepAction.obtain(Steps.sequence(
			ActorSteps.yTo(0f, 0.2f, Interpolation.swingOut),
			ActorSteps.touchable(Touchable.enabled)
		)));
	}
	/**
	 * singletonDisabled is neither enabable nor disabable, so both bulk methods leave the button
	 * down until enablePowerUp or init sets a new state. Touch is cut at once, and the button then
	 * slides to -getHeight(), just below the bar.
	 */
	public void disablePowerUp(PowerUpButton button) {
		button.setTouchable(Touchable.disabled);
		button.setDisabledState(DisabledState.singletonDisabled);
		button.clearActions();
		button.addAction(StepAction.obtain(ActorSteps.yTo(-getHeight(), 0.2f, Interpolation.swingOut)));

		manage();
	}
	/**
	 * Lowers only buttons that are enabled and whose temporal mode reports blocking. The others
	 * stay up and keep working. The same 0.05 s stagger per list index applies.
	 */
	public void disablePowerUps() {
		Array<PowerUpButton> enabledPowerUpButtons;
		PowerUpButton button;
		float height;

		enabledPowerUpButtons = this.enabledPowerUpButtons;
		height = getHeight();

		int i = 0;
		final int n = enabledPowerUpButtons.size;
		for (; i < n; i++) {
			button = enabledPowerUpButtons.get(i);
			if (
				button.getDisabledState().isDisabable() &&
				button.getTemporalMode().isBlocking()
			) {
				button.setDisabledState(DisabledState.disabled);
				button.setTouchable(Touchable.disabled);
				button.clearActions();
				button.addAction(StepAction.obtain(Steps.delay(i * 0.05f,
					ActorSteps.yTo(-height, 0.2f, Interpolation.swingOut)
				)));
			}
		}

		manage();
	}

	//----

	private void manage() {
		// Consumed buttons are removed from both the list and the scene. i and n are decremented
		// so the button that shifted into slot i is not skipped. Survivors slide to the running x.
		// Example: with three 60-wide buttons and the middle one consumed, the first goes to 0 and
		// the third to 60.
		Array<PowerUpButton> enabledPowerUpButtons;
		PowerUpButton button;
		float x;

		x = 0f;
		enabledPowerUpButtons = this.enabledPowerUpButtons;

		int i = 0;
		int n = enabledPowerUpButtons.size;
		for (; i < n; i++) {
			button = enabledPowerUpButtons.get(i);
			// Entries in this list are attached and carry the item set when they were attached,
			// because detaching clears it.
			if (button.getInventoryItem().isConsumed()) {
				enabledPowerUpButtons.removeIndex(i);
				button.remove();
				--i;
				--n;
			}
			else {
				button.addAction(StepAction.obtain(ActorSteps.xTo(x, 0.2f, Interpolation.swingOut)));
				x += button.getWidth();
			}
		}
	}

	//----

	private void onClick(PowerUpButton button) {
		if (listener != null) listener.onPowerUpClicked(this, button, button.getTemporalMode(), button.getInventoryItem());
	}

	//----

	//----inner

	public interface PowerUpListener {
		void onPowerUpClicked(
			PowerUpBar powerUpBar, PowerUpButton button,
			Engine.TemporalMode temporalMode, UserData.InventoryItem inventoryItem
		);
	}

	//----

	public enum DisabledState {
		/**
		 * The flags mean: enabled may be lowered by disablePowerUps, disabled may be raised by
		 * enablePowerUps, and singletonDisabled is skipped by both.
		 */
		enabled(false, true),
		disabled(true, false),
		singletonDisabled(false, false);

		private final boolean enabable;
		private final boolean disabable;

		DisabledState(boolean enabable, boolean disabable) {
			this.enabable = enabable;
			this.disabable = disabable;
		}

		public boolean isEnabable() {
			return enabable;
		}

		public boolean isDisabable() {
			return disabable;
		}
	}

	//----

	public class PowerUpButton extends XGroup {

		//----members----

		private final Engine.TemporalMode temporalMode;
		private final SpriteActor background = new SpriteActor();
		private final SpriteActor icon = new SpriteActor();
		private UserData.InventoryItem inventoryItem;

		/**
		 * Replaced by init, update or the enable and disable methods as soon as the button is
		 * used.
		 */
		private DisabledState disabledState = DisabledState.enabled;

		//----constructor----

		public PowerUpButton(Shared shared, XTextureRegion backgroundRegion, XTextureRegion iconRegion, Engine.TemporalMode temporalMode) {
			SpriteActor background;
			SpriteActor icon;

			this.temporalMode = temporalMode;

			setTransform(false);
			// Buttons start untouchable. update or an enable animation turns touch on.
			setTouchable(Touchable.disabled);

			background = this.background;
			icon = this.icon;
			background.setRegion(backgroundRegion);
			icon.setRegion(iconRegion);

			// The size is the background plus decispace padding, 3 across and 5 down. This runs
			// the overridden setSize, which needs the regions already set above so it can centre
			// the children.
			setSize(
				background.getWidth() + shared.app.space.decispace(3f),
				background.getHeight() + shared.app.space.decispace(5f)
			);

			addListener(new TouchListener(shared.buttonDecoration) {
				@Override
				public void touched() {
					// The click is forwarded to the enclosing bar, which passes it to its
					// listener.
					onClick(PowerUpButton.this);
				}
			});
			// The background is added first so the icon draws on top of it.
			addActor(background);
			addActor(icon);
		}

		//----

		public void setDisabledState(DisabledState disabledState) {
			this.disabledState = disabledState;
		}
		public DisabledState getDisabledState() {
			return disabledState;
		}
		public Engine.TemporalMode getTemporalMode() {
			return temporalMode;
		}

		public void setInventoryItem(UserData.InventoryItem inventoryItem) {
			this.inventoryItem = inventoryItem;
		}
		public UserData.InventoryItem getInventoryItem() {
			return inventoryItem;
		}

		//----

		@Override
		public void setSize(float width, float height) {
			super.setSize(width, height);

			// Centres the background horizontally, one decispace above the bottom edge, then
			// centres the icon on the background.
			background.setPosition(
				width / 2f - background.getWidth() / 2f,
				PowerUpBar.this.shared.app.space.decispace()
			);
			icon.setPosition(
				background.getX() + background.getWidth() / 2f - icon.getWidth() / 2f,
				background.getY() + background.getHeight() / 2f - icon.getHeight() / 2f
			);
		}

		//----

		@Override
		public void setParent(Group parent) {
			super.setParent(parent);

			// Dropping the item when detached means a removed button holds no item until init or
			// update assigns one again.
			if (parent == null) {
				inventoryItem = null;
			}
		}
	}
}
