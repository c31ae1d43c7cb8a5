/*
 * Shows the coin count as a right-aligned numeric value bar with the coins icon, drawing its
 * digits from the gameplay coin number regions in the coins colour.
 */
package valvarel.game.engine.ui;

import valvarel.Config;
import valvarel.Shared;
import valvarel.assets.GameAssets;

import galmetia.resources.XTextureRegion;
import galmetia.scene.RegionSequence;

public final class CoinBar extends BaseValueBar {

    public CoinBar(final Shared shared) {
        super(shared, false, shared.assets.getAssets(GameAssets.class).regions.coinsIcon, true);
    }

    @Override
    protected void setupValueSequence(final RegionSequence valueSequence, final Shared shared) {
        final XTextureRegion[] coinNumber = shared.assets.getAssets(GameAssets.class).regions.gameplayCoinsNumbers;

        valueSequence.setNumberRegions(coinNumber);
        valueSequence.setColor(Config.Resources.Colors.GAMEPLAY_COINS_COLOR);
        // The first digit region is also used as the space indicator.
        valueSequence.setSpaceIndicator(coinNumber[0]);
        valueSequence.setMinimumSize(5);
        valueSequence.setSpace(shared.app.space.decispace(0.25f));
        // Starts at zero so the bar shows a value before the first setValue call.
        valueSequence.setNumber(0).fill().update();
    }
}
