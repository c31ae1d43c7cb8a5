package galmetia;

import com.badlogic.gdx.Gdx;

/**
 * Static logging that can be switched off as a whole. Before libGDX starts (the desktop generator,
 * data tools) it writes to the standard streams.
 */
public final class Log {
	private static final String TAG = "galmetia";
	private static boolean enabled = true;

	private Log(){}

	public static void setEnabled(boolean flag){ enabled = flag; }

	public static void trace(String message){
		if(!enabled){ return; }
		if(Gdx.app != null){ Gdx.app.log(TAG, message); }
		else{ System.out.println(TAG + ": " + message); }
	}

	public static void error(String message){
		if(!enabled){ return; }
		if(Gdx.app != null){ Gdx.app.error(TAG, message); }
		else{ System.err.println(TAG + ": " + message); }
	}
}
