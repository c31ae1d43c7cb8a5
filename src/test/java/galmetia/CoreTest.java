/*
 * Unit tests of core pieces that run without a device: tier choice by screen size, per-tier scale,
 * the calls ContentStack makes when a content is excluded, and that a content detached from its
 * ContentPool is not handed out again. Tests that need Gdx install FakeGdx with a given screen,
 * and the After hook uninstalls it so no test sees another's fake.
 */
package galmetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import com.badlogic.gdx.Application.ApplicationType;

public class CoreTest {
	/**
	 * An extra tier beyond the built-in ones, listed last so that it serves the largest screens.
	 */
	private static final ResolutionType LXHDPI = new ResolutionType(5, 1080, 1920, 1600, 2560, "lxhdpi", 2048);
	private static final ResolutionType[] APP_TIERS = { ResolutionType.LDPI, ResolutionType.MDPI, ResolutionType.HDPI, LXHDPI };

	@After
	public void clear(){ FakeGdx.uninstall(); }

	@Test
	public void resolvePicksTheFirstTierThatServesTheScreenInEitherOrientation(){
		assertSame(ResolutionType.LDPI, ResolutionType.resolve(240, 320, APP_TIERS));
		// The screen is given landscape, 960x540, and still resolves to MDPI, because either
		// orientation counts.
		assertSame(ResolutionType.MDPI, ResolutionType.resolve(960, 540, APP_TIERS));
		assertSame(ResolutionType.HDPI, ResolutionType.resolve(720, 1280, APP_TIERS));
		assertSame(LXHDPI, ResolutionType.resolve(1080, 1920, APP_TIERS));
		// Larger than every tier: the last one.
		assertSame(LXHDPI, ResolutionType.resolve(2160, 3840, APP_TIERS));
		assertEquals("lxhdpi", ResolutionType.resolve(1080, 1920, APP_TIERS).getName());
	}

	@Test
	public void scaleKeepsTheTiersShareOfTheShorterScreenSide(){
		FakeGdx.install(1920, 1080, ApplicationType.Android);
		// On a 1920x1080 screen, LXHDPI scales by 1, XHDPI by 1.5 and HDPI by 2, so smaller tiers
		// scale up more.
		assertEquals(1f, LXHDPI.getScale(), 1e-6f);
		assertEquals(1.5f, ResolutionType.XHDPI.getScale(), 1e-6f);
		assertEquals(2f, ResolutionType.HDPI.getScale(), 1e-6f);
	}

	public static class Screen extends Content {
		/**
		 * Static, so every Screen logs to one shared list in call order.
		 */
		static final List<String> calls = new ArrayList<>();
		private final String name;

		public Screen(String name){ this.name = name; }

		@Override public void onMoved(){ calls.add(name + " moved"); }

		@Override public void onUncovered(){ calls.add(name + " uncovered"); }

		@Override public void onFocused(){ calls.add(name + " focused"); }
	}

	@Test
	public void excludingTellsTheContentAboveItMovedAndUncoversTheOneBelowOnlyFromTheTop(){
		FakeGdx.install(1080, 1920, ApplicationType.Android);
		ContentStack stack = new ContentStack();
		Screen bottom = new Screen("bottom"), middle = new Screen("middle"), top = new Screen("top");
		stack.push(bottom).push(middle).push(top);
		// Clearing after the pushes leaves only the calls made by the excludes.
		Screen.calls.clear();
		stack.exclude(middle);
		// Excluding the middle only tells the content above it that it moved. Excluding the top
		// then uncovers and focuses bottom, which is now on top.
		assertEquals(Arrays.asList("top moved"), Screen.calls);
		stack.exclude(top);
		assertEquals(Arrays.asList("top moved", "bottom uncovered", "bottom focused"), Screen.calls);
	}

	@Test
	public void aContentTakenOffItsPoolIsNotFreedIntoItWhenHidden(){
		FakeGdx.install(1080, 1920, ApplicationType.Android);
		ContentPool pool = new ContentPool(new PoolContainer(), new Class<?>[] { String.class });
		pool.setConstructorPatternArguments(new Object[] { "pooled" });
		ContentStack stack = new ContentStack();
		Screen screen = pool.obtain(Screen.class);
		screen.removeExtension(pool);
		stack.push(screen).exclude(screen);
		// Detached from the pool, the screen is not freed back into it when excluded, so the next
		// obtain yields a different instance.
		assertNotSame(screen, pool.obtain(Screen.class));
	}
}
