/*
 * Builds scene2d stages on a fake 400×800 Android backend with a proxy Batch, so nothing is really
 * drawn. The tests check the order and coordinates of touch callbacks, a scroll pane taking over a
 * drag, how RegionSequence lays out numbers and labels, how pooled actors are reset, where
 * particle effects are drawn inside a group without transform, and the recursive clearing of a
 * group. Each listener appends one string per callback to calls, and the tests compare that list
 * with the expected order.
 */
package galmetia.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

import galmetia.FakeGdx;
import galmetia.resources.ParticleEffect;
import galmetia.resources.ParticleEmitter;
import galmetia.resources.XTextureRegion;

public class SceneTest {
	private Stage stage;
	private final List<String> calls = new ArrayList<>();

	@Before
	public void setUp(){
		FakeGdx.install(400, 800, ApplicationType.Android);
		// A ScreenViewport on the fake 400×800 screen maps screen pixels to stage units one to
		// one, with y flipped.
		stage = new Stage(new ScreenViewport(), FakeGdx.fake(Batch.class));
	}

	@After
	public void tearDown(){ FakeGdx.uninstall(); }

	private static XTextureRegion region(float width, float height){
		// A region with a preferred size only; the layout and pooling tests read its size and
		// nothing else.
		XTextureRegion region = new XTextureRegion();
		region.setPrefSize(width, height);
		return region;
	}

	private TextureActor button(final String name){
		// A 100×50 button whose listener logs its click decoration and each callback, with the
		// listener's x and y cut down to whole numbers.
		TextureActor button = new TextureActor(region(100, 50));
		button.addListener(new TouchListener(new TouchListener.TouchDecoration(){
			@Override
			public void decorateTouch(){ calls.add(name + " click sound"); }
		}){
			@Override
			public void touched(){ calls.add(name + " touched " + (int)getX() + "," + (int)getY()); }

			@Override
			public void dragged(){ calls.add(name + " dragged " + (int)getX() + "," + (int)getY()); }

			@Override
			public void untouched(){ calls.add(name + " untouched"); }

			@Override
			public void clicked(){ calls.add(name + " clicked"); }
		});
		return button;
	}

	@Test
	public void touchDragAndTapReachTheirCallbacksWithStageCoordinates(){
		Group group = new Group();
		group.setPosition(100, 200);
		TextureActor button = button("b");
		button.setPosition(10, 20);
		// The second listener overrides only touched and has no decoration, so it adds no click
		// sound of its own.
		button.addListener(new TouchListener(){
			@Override
			public void touched(){ calls.add("second touched"); }
		});
		// Inside a group placed at (100,200), the button covers stage x 110 to 210 and y 220 to
		// 270.
		group.addActor(button);
		stage.addActor(group);

		// Screen y grows downward: stage y 230 is screen y 570.
		stage.touchDown(120, 570, 0, 0);
		// Dragging to screen (300,500), which is stage (300,300) and outside the button, gives a
		// dragged callback. Releasing there ends in untouched but no click.
		stage.touchDragged(300, 500, 0);
		stage.touchUp(300, 500, 0, 0);
		assertEquals(List.of("b click sound", "b touched 120,230", "second touched", "b dragged 300,300", "b untouched"), calls);

		calls.clear();
		// Screen (150,560) is stage (150,240), inside the button; the release one pixel away is
		// still inside, so clicked follows untouched.
		stage.touchDown(150, 560, 0, 0);
		stage.touchUp(151, 561, 0, 0);
		assertEquals(List.of("b click sound", "b touched 150,240", "second touched", "b untouched", "b clicked"), calls);
	}

	@Test
	public void aTouchThatAScrollPaneTakesOverIsNoTap(){
		TextureActor button = button("pillar");
		button.setY(1950);
		Group content = new Group();
		content.setSize(100, 2000);
		content.addActor(button);
		ScrollPane pane = new ScrollPane(content);
		pane.setSize(100, 400);
		stage.addActor(pane);
		pane.validate();

		// The top of the content shows: the pillar is at stage y 350 to 400, screen y 400 to 450.
		stage.touchDown(50, 420, 0, 0);
		// Nine drags in 20-pixel steps move the pointer 160 pixels down the screen; this is
		// expected to let the pane scroll and take the touch away from the button.
		for(int y = 420; y < 600; y += 20){ stage.touchDragged(50, y, 0); }
		stage.touchUp(50, 420, 0, 0);
		// The button still hears untouched, but a touch that the pane took over must not count as
		// a click.
		assertTrue(calls.toString(), calls.contains("pillar untouched"));
		assertFalse(calls.toString(), calls.contains("pillar clicked"));
	}

	@Test
	public void regionSequenceLaysOutNumbersAndLabelsAndTakesItsSizeFromThem(){
		XTextureRegion[] digits = new XTextureRegion[10];
		for(int i = 0; i < 10; i++){ digits[i] = region(10 + i, 20); }
		RegionSequence sequence = new RegionSequence(1);
		sequence.setNumberRegions(digits);
		sequence.setSpace(2);
		// 907 gives three regions, the first being digit 9. With digit i being 10 + i wide, the
		// width is 19 + 10 + 17 plus two gaps of 2 = 50, and the height is that of the digits, 20.
		sequence.setNumber(907).update();
		assertEquals(3, sequence.getRegions().size);
		assertSame(digits[9], sequence.getRegions().get(0).getRegion());
		assertEquals(19 + 10 + 17 + 2 * 2, sequence.getWidth(), 1e-4f);
		assertEquals(20, sequence.getHeight(), 1e-4f);

		RegionSequence.Region label = new RegionSequence.Region();
		label.setRegion(region(50, 40));
		label.setSpaceAfter(5);
		// The label comes first, then the digit 1: 50 of label, its own 5 of space after, the
		// sequence's 2 of space and 11 of digit, 68 in all. The height is the label's 40.
		sequence.setRegion(label).addNumber(1).update();
		assertEquals(50 + 5 + 2 + 11, sequence.getWidth(), 1e-4f);
		assertEquals(40, sequence.getHeight(), 1e-4f);

		sequence.setSpaceIndicator(digits[0]);
		sequence.setMinimumSize(5);
		// With a minimum size of 5, filling 42 gives five regions: index 2 holds the space
		// indicator (digit 0) and index 4 holds the final digit, 2.
		sequence.setNumber(42).fill().update();
		assertEquals(5, sequence.getRegions().size);
		assertSame(digits[0], sequence.getRegions().get(2).getRegion());
		assertSame(digits[2], sequence.getRegions().get(4).getRegion());
		// The caller's label is not freed with the sequence's own regions.
		assertEquals(50f, label.getDrawWidth(), 0f);

		sequence.setDefaultRegion(region(8, 30));
		// Three default regions, 8 wide each, with two gaps of 2 between them: 28.
		sequence.setRegion(3).update();
		assertEquals(3 * 8 + 2 * 2, sequence.getWidth(), 1e-4f);
	}

	@Test
	public void aPooledActorGoesBackToItsPoolWhenRemovedAndComesBackReset(){
		// Clears the pool first, so the free counts below do not depend on earlier tests.
		Pools.get(PooledTextureActor.class).clear();
		PooledTextureActor actor = Pools.obtain(PooledTextureActor.class);
		// A size scale of 2 makes the 10-wide region give an actor 20 wide.
		actor.setSizeScale(2f);
		actor.setRegion(region(10, 10));
		actor.setRotation(45f);
		actor.getColor().a = 0.5f;
		actor.addListener(new TouchListener());
		stage.addActor(actor);
		assertEquals(20f, actor.getWidth(), 0f);
		assertEquals(0, Pools.get(PooledTextureActor.class).getFree());

		// Removing the actor sends it back to its pool. The same instance then comes back with no
		// region, no rotation, full alpha, no listeners and its scale back to 1, so a 10-wide
		// region gives width 10.
		actor.remove();
		assertEquals(1, Pools.get(PooledTextureActor.class).getFree());
		PooledTextureActor again = Pools.obtain(PooledTextureActor.class);
		assertSame(actor, again);
		assertEquals(null, again.getRegion());
		assertEquals(0f, again.getRotation(), 0f);
		assertEquals(1f, again.getColor().a, 0f);
		assertEquals(0, again.getListeners().size);
		again.setRegion(region(10, 10));
		assertEquals(10f, again.getWidth(), 0f);
	}

	@Test
	public void aParticleEffectIsDrawnWhereAGroupWithoutTransformDrawsItsActor(){
		final ParticleEmitter emitter = new ParticleEmitter();
		// This effect only logs its emitter's position instead of drawing.
		ParticleEffect effect = new ParticleEffect(){
			@Override
			public void draw(Batch batch){ calls.add("effect at " + (int)emitter.getX() + "," + (int)emitter.getY()); }
		};
		effect.getEmitters().add(emitter);
		ParticleEffectActor actor = new ParticleEffectActor();
		actor.setEffect(effect);
		actor.setPosition(10, 20);
		Group group = new Group();
		group.setTransform(false);
		group.setPosition(100, 200);
		group.addActor(actor);

		// The group is drawn directly, without the stage. Because its transform is off, the
		// actor's (10,20) is offset by the group's (100,200), and the effect is expected at
		// 110,220.
		group.draw(stage.getBatch(), 1f);
		assertEquals(List.of("effect at 110,220"), calls);
	}

	/**
	 * Builds a group holding leaf 0, a nested group and leaf 1, with the nested group holding
	 * leaves 2 and 3. The parent of leaf 0 is therefore the outer group.
	 */
	private static Actor[] leavesOfATree(){
		Actor[] leaves = { new Actor(), new Actor(), new Actor(), new Actor() };
		Group group = new Group(), nested = new Group();
		group.addActor(leaves[0]);
		group.addActor(nested);
		group.addActor(leaves[1]);
		nested.addActor(leaves[2]);
		nested.addActor(leaves[3]);
		return leaves;
	}

	@Test
	public void clearingAGroupDetachesEveryActorInItsTree(){
		Actor[] leaves = leavesOfATree();
		leaves[3].addListener(new TouchListener());
		// Clearing the outer group detaches every leaf, including the two inside the nested group,
		// and also strips leaf 3's listener.
		SceneUtil.recursiveClear(leaves[0].getParent());
		for(Actor leaf : leaves){ assertEquals(null, leaf.getParent()); }
		assertEquals(0, leaves[3].getListeners().size);

		leaves = leavesOfATree();
		// recursiveClearChildren on a new tree also leaves all four leaves without a parent.
		SceneUtil.recursiveClearChildren(leaves[0].getParent());
		for(Actor leaf : leaves){ assertEquals(null, leaf.getParent()); }
	}
}
