/*
 * Converts gamegen/input/tape.png into gamegen/output/blocks.xml with MonsterBlocks.Converter,
 * then quits the application. Any exception prints its stack trace and quits early, skipping the
 * completion log lines.
 */
package valvarel;

import com.badlogic.gdx.Gdx;

import valvarel.game.engine.utils.MonsterBlocks;

import galmetia.Log;

public final class Generator {

	public void generate(App app) {
		try {
			Log.trace("Converting pixmap monster blocks to xml monster blocks.");
			new MonsterBlocks.Converter().pixmapToXml(
					Gdx.files.local("gamegen/input/tape.png"),
					Gdx.files.local("gamegen/output/blocks.xml")
			);
		} catch (Exception ex) {
			ex.printStackTrace();
			Gdx.app.exit();
			return;
		}
		Log.trace("Exiting!");
		Log.trace("You can view the results in 'gamegen/output/' folder of desktop project.");
		Gdx.app.exit();
	}
}
