package galmetia;

import com.badlogic.gdx.ApplicationListener;

/**
 * This wrapper can be used to wrap {@link Application}s in such a way that you have deferred control as for when
 * an {@link Application} must be initialized within the libGDX lifecycle.
 */
public final class AppWrapper implements ApplicationListener {
	private final ApplicationBuilder builder;
	private Application app;

	public AppWrapper(ApplicationBuilder builder){ this.builder = builder; }

	/**
	 * The application is built here rather than in the constructor, so it exists only once libGDX
	 * calls create(), and every other callback expects create() to have run.
	 */
	@Override
	public void create(){ app = builder.build(); }

	@Override
	public void render(){ app.render(); }

	@Override
	public void dispose(){ app.dispose(); }

	@Override
	public void resize(int width, int height){ app.resize(width, height); }

	@Override
	public void pause(){ app.pause(); }

	@Override
	public void resume(){ app.resume(); }

	public interface ApplicationBuilder {
		Application build();
	}

	public interface Application {
		void dispose();

		void pause();

		void render();

		void resize(int width, int height);

		void resume();
	}

}
