/*
 * Flash-based temporal mode that stuns every monster it is handed for 5. It passes its global
 * effect, shader and sound up to BaseFlashTemporalMode and reports itself as blocking.
 */
package valvarel.game.engine.plugins;

import com.badlogic.gdx.utils.Array;

import valvarel.effects.FlashShader;
import valvarel.game.engine.GameField;
import valvarel.game.engine.Monster;

import galmetia.resources.SoundEffect;

public final class StunTemporalMode extends BaseFlashTemporalMode {

	public StunTemporalMode(GameField.GlobalEffect globalEffect, FlashShader flashShader, SoundEffect sound) {
		super(globalEffect, flashShader, sound);
	}

	@Override protected void doAction(Array<Monster> monsters) {
		for (Monster monster : monsters) monster.stun(5f);
	}

	@Override public boolean isBlocking() {
		return true;
	}
}
