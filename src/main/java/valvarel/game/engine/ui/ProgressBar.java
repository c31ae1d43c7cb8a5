/*
 * Sets up a value bar with the progress icon. It overrides the value-sequence hook to fill the
 * sequence with the progress-part region.
 */
package valvarel.game.engine.ui;

import valvarel.Shared;
import valvarel.assets.GameAssets;

import galmetia.scene.RegionSequence;

public final class ProgressBar extends BaseValueBar {

	//----constructor----

	public ProgressBar(Shared shared) {
		super(shared, true, shared.assets.<GameAssets>getAssets(GameAssets.class).regions.progressIcon, false);
	}

	//----

	@Override
	protected void setupValueSequence(RegionSequence valueSequence, Shared shared) {
		// The default region is set before setRegion().update() rebuilds the sequence.
		valueSequence.setDefaultRegion(shared.assets.<GameAssets>getAssets(GameAssets.class).regions.progressPart);
		valueSequence.setRegion().update();
	}

}
