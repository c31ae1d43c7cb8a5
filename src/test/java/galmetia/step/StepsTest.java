/*
 * Checks the step framework: the order and completion of sequence, parallel and repeat steps, how
 * TemporalStep shares out its time, actor steps driven through StepAction, Playback looping and
 * cues, and which steps go back to their pools when freed. mark builds a step that appends its
 * name to log, so the order in which steps run can be compared as a list.
 */
package galmetia.step;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Pools;

import galmetia.playback.Playback;
import galmetia.scene.StepAction;
import galmetia.scene.steps.ActorSteps;

public class StepsTest {
	private final List<String> log = new ArrayList<>();

	private Step mark(final String name){
		return Steps.run(new Runnable(){
			@Override
			public void run(){ log.add(name); }
		});
	}

	@Test
	public void sequenceRunsItsStepsInOrderAndFinishesAfterTheLast(){
		// Two half-second frames log only a; b shows up on the third frame (0.6), and c needs one
		// more call, after which the sequence reports done.
		SequenceStep sequence = Steps.sequence(mark("a"), Steps.delay(1f, mark("b")), mark("c"));
		assertFalse(sequence.perform(0.5f, null));
		assertFalse(sequence.perform(0.5f, null));
		assertEquals(List.of("a"), log);
		assertFalse(sequence.perform(0.6f, null));
		assertEquals(List.of("a", "b"), log);
		assertTrue(sequence.perform(0f, null));
		assertEquals(List.of("a", "b", "c"), log);
		// An empty sequence is done on its first call.
		assertTrue(Steps.sequence().perform(0f, null));
		// restart lets the finished sequence run from the start again, so a is logged a second
		// time.
		sequence.restart();
		sequence.perform(0f, null);
		assertEquals(List.of("a", "b", "c", "a"), log);
	}

	@Test
	public void parallelFinishesWithItsLastStepAndRunsNoFinishedStepAgain(){
		// now runs on the first frame; the delayed step finishes once 0.5 + 0.5 reaches its 1 s,
		// and now is not logged again.
		Step parallel = Steps.parallel(mark("now"), Steps.delay(1f, mark("later")));
		assertFalse(parallel.perform(0.5f, null));
		assertTrue(parallel.perform(0.5f, null));
		assertEquals(List.of("now", "later"), log);
		// A parallel step from the pool starts with none of its steps finished.
		parallel.free();
		// A new parallel step with one delay of 1 s is not done after 0.5 s, even if it comes from
		// the pool.
		assertFalse(Steps.parallel(Steps.delay(1f)).perform(0.5f, null));
	}

	@Test
	public void repeatRestartsTheSameStepAndNeverFinishes(){
		final List<Float> values = new ArrayList<>();
		// Goes from 0 to 10 over 1 s, so half-second frames give 5 and then 10. The repeat
		// restarts the same step, giving 5 and 10 again, and never reports done.
		Step repeat = Steps.repeat(Steps._float(0f, 10f, 1f, new FloatStep.Listener(){
			@Override
			public void onChange(FloatStep step, float value){ values.add(value); }
		}));
		for(int i = 0; i < 4; i++){ assertFalse(repeat.perform(0.5f, null)); }
		assertEquals(List.of(5f, 10f, 5f, 10f), values);
	}

	@Test
	public void temporalStepBeginsOnceAndUpdatesWithTheInterpolatedShareOfItsTime(){
		final List<String> calls = new ArrayList<>();
		// With a duration of 2 and pow2In, 1 s is half the time, and 0.5² = 0.25. The next 1.5 s
		// goes past the end and is capped at 1.0, which finishes the step. begin gets the holder
		// once per run.
		TemporalStep step = new TemporalStep(2f, Interpolation.pow2In){
			@Override
			public void begin(Object holder){ calls.add("begin " + holder); }

			@Override
			public void update(float delta, float percent, Object holder){ calls.add("update " + percent); }
		};
		assertFalse(step.perform(1f, "h"));
		assertTrue(step.perform(1.5f, "h"));
		assertEquals(List.of("begin h", "update 0.25", "update 1.0"), calls);
		step.restart();
		assertFalse(step.perform(1f, "h"));
		assertEquals("begin h", calls.get(3));
		// A step with zero duration finishes on a zero-length call and still updates with 1.0.
		step.setDuration(0f);
		step.restart();
		assertTrue(step.perform(0f, "h"));
		assertEquals("update 1.0", calls.get(calls.size() - 1));
	}

	@Test
	public void relativeMovesSumBackAndStartValuesAreReadWhenAStepBegins(){
		Actor actor = new Actor();
		actor.setPosition(10f, 20f);
		// The two moves (+5,−3 and −5,+3) cancel out, and so do the two turns of ±90 degrees; the
		// circle is expected to end where it began. Its 1 s of steps ends well within the 2.1 s of
		// acting that follows.
		actor.addAction(StepAction.obtain(Steps.sequence(
				Steps.parallel(ActorSteps.moveBy(5f, -3f, 0.3f, Interpolation.circleOut), ActorSteps.rotateBy(90f, 0.3f, null)),
				Steps.parallel(ActorSteps.moveBy(-5f, 3f, 0.3f), ActorSteps.rotateBy(-90f, 0.3f, null)),
				ActorSteps.circle(4f, 2f, 0f, 360f, null, 0.4f, null))));
		actor.act(0.1f);
		// A manual move made mid-run is kept, x = 10 + 90 = 100, because relative moves add their
		// changes rather than setting positions. The finished action is then removed.
		actor.moveBy(90f, 0f);
		for(int i = 0; i < 20; i++){ actor.act(0.1f); }
		assertEquals(100f, actor.getX(), 1e-4f);
		assertEquals(20f, actor.getY(), 1e-4f);
		assertEquals(0f, actor.getRotation(), 1e-4f);
		assertEquals(0, actor.getActions().size);

		// moveTo reads its start when it begins (x 100), so half its time gives 50. The alpha step
		// then runs from 1 to 0.5 over 1 s, and half of that gives 0.75.
		actor.addAction(StepAction.obtain(Steps.sequence(ActorSteps.moveTo(0f, 0f, 1f, null), ActorSteps.alphaTo(0.5f, 1f))));
		actor.act(0.5f);
		assertEquals(50f, actor.getX(), 1e-4f);
		actor.act(0.5f);
		actor.act(0.5f);
		assertEquals(0.75f, actor.getColor().a, 1e-4f);
	}

	@Test
	public void removeAndVisibleActOnTheirTargetOrTheHolder(){
		Group group = new Group();
		Actor actor = new Actor(), other = new Actor();
		group.addActor(actor);
		group.addActor(other);
		// visible acts on the other actor it is given, and remove, given no target, removes the
		// holder. Two zero-length frames are enough for both.
		actor.addAction(StepAction.obtain(Steps.sequence(ActorSteps.visible(false, other), ActorSteps.remove())));
		actor.act(0f);
		actor.act(0f);
		assertFalse(other.isVisible());
		assertEquals(1, group.getChildren().size);
		assertEquals(other, group.getChildren().first());
	}

	@Test
	public void playbackLoopsOrStopsAtTheEndAndPerformsItsCues(){
		Playback looped = new Playback();
		looped.addLoop();
		looped.setTimeScale(2f);
		// A time scale of 2 turns 0.3 into 0.6 of position; the next step reaches 1.2, which the
		// loop wraps back to 0.2.
		assertEquals(0.6f, looped.step(0f, 0.3f), 1e-5f);
		assertEquals(0.2f, looped.step(0f, 0.3f), 1e-5f);

		// Cues at 0.5 and 1. The end cue sends the position back to 0, so the third step returns 0
		// instead of 1.2.
		final Playback once = new Playback();
		once.addStep(0.5f, mark("half"));
		once.addStep(1f, Steps.repeat(Steps.run(new Runnable(){
			@Override
			public void run(){
				log.add("end");
				once.setPosition(0f);
			}
		})));
		assertEquals(0.4f, once.step(0f, 0.4f), 1e-5f);
		assertEquals(0.8f, once.step(0f, 0.4f), 1e-5f);
		assertEquals(0f, once.step(0f, 0.4f), 1e-5f);
		// After the rewind, 0.6 passes the half cue again but does not log it, since that run step
		// has already finished. The repeat wrapper lets end fire again at 1.2.
		once.step(0f, 0.6f);
		once.step(0f, 0.6f);
		assertEquals(List.of("half", "end", "end"), log);
	}

	@Test
	public void aParentFreesItsChildrenAndAnActionItsStepButActNeverFrees(){
		// a sits inside a repeat inside a sequence. Clearing the sequence resets a once and
		// returns it to the Marker pool, which then holds exactly one.
		Pools.get(Marker.class).clear();
		Marker a = Step.obtain(Marker.class), b = Step.obtain(Marker.class);
		SequenceStep sequence = Steps.sequence(Steps.repeat(a));
		sequence.clearSteps();
		assertEquals(1, a.resets);
		assertEquals(1, Pools.get(Marker.class).getFree());

		Actor actor = new Actor();
		// An action made with new rather than from the pool drops its finished step without
		// resetting it, so b still has no reset. An action obtained from the pool resets b and
		// returns it, bringing the free count to 2.
		StepAction own = new StepAction();
		own.setStep(b);
		actor.addAction(own);
		actor.act(0f);
		assertEquals(0, actor.getActions().size);
		assertEquals(0, b.resets);

		actor.addAction(StepAction.obtain(b));
		actor.act(0f);
		assertEquals(1, b.resets);
		assertEquals(2, Pools.get(Marker.class).getFree());
	}

	/**
	 * Finishes at once and counts its resets. It is public and static so that a reflection pool
	 * can create it.
	 */
	public static class Marker extends Step {
		int resets;

		@Override
		public boolean perform(float delta, Object holder){ return true; }

		@Override
		public void reset(){ resets++; }
	}
}
