package galmetia;

import com.badlogic.gdx.Gdx;

/**
 * Static logging through libGDX's application, which can be switched off as a whole.
 */
public final class Log {
	private static final String TAG = "galmetia";
	private static boolean enabled = true;

	private Log(){}

	public static void setEnabled(boolean flag){ enabled = flag; }

	public static void trace(String message){
		if(!enabled){ return; }
		Gdx.app.log(TAG, message);
	}

	public static void error(String message){
		if(!enabled){ return; }
		Gdx.app.error(TAG, message);
	}
}
