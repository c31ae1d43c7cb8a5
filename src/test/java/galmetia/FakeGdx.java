package galmetia;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.GdxNativesLoader;

/**
 * Puts recording proxies in place of libGDX's backend for tests that need no real one: a screen of
 * the given size, an application of the given type, a GL and an input that do nothing, and an audio whose
 * sounds and music log each call made on them into {@link #calls}.
 */
public final class FakeGdx {
	public static final List<String> calls = new ArrayList<>();

	private FakeGdx(){}

	public static void install(int width, int height, Application.ApplicationType type){
		GdxNativesLoader.load();
		calls.clear();
		Gdx.graphics = proxy(Graphics.class, "graphics", width, height, type);
		Gdx.app = proxy(Application.class, "app", width, height, type);
		Gdx.audio = proxy(Audio.class, "audio", width, height, type);
		Gdx.gl = Gdx.gl20 = proxy(GL20.class, "gl", width, height, type);
		Gdx.input = proxy(Input.class, "input", width, height, type);
	}

	/**
	 * Any other interface of libGDX's, answering zeros.
	 */
	public static <T> T fake(Class<T> type){ return proxy(type, type.getSimpleName(), 0, 0, null); }

	public static void uninstall(){
		Gdx.graphics = null;
		Gdx.app = null;
		Gdx.audio = null;
		Gdx.gl = Gdx.gl20 = null;
		Gdx.input = null;
	}

	@SuppressWarnings("unchecked")
	private static <T> T proxy(Class<T> type, String name, int width, int height, Application.ApplicationType appType){
		return (T)Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, method, args) -> {
			switch(method.getName()){
				case "getWidth": return width;
				case "getHeight": return height;
				case "getType": return appType;
				case "newSound": return proxy(Sound.class, "sound", width, height, appType);
				case "newMusic": return proxy(Music.class, "music", width, height, appType);
				default: break;
			}
			calls.add(name + "." + method.getName());
			Class<?> r = method.getReturnType();
			if(r == long.class){ return 1L; }
			if(r == boolean.class){ return false; }
			if(r == int.class){ return 0; }
			if(r == float.class){ return 0f; }
			return null;
		});
	}
}
