/*
 * Builds pooled steps and wraps them in StepActions. Each factory obtains its step from the pool,
 * fills its fields and returns it. Composites own the steps handed to them and free them on reset,
 * and they pass the holder unchanged to their children.
 */
package galmetia.step;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.BooleanArray;

import galmetia.scene.StepAction;

/**
 * Factories of pooled steps, in the manner of scene2d's Actions.
 */
public final class Steps {

	private Steps(){}

	public static StepAction action(Step step){ return StepAction.obtain(step); }

	/**
	 * The delay wraps the step, so the action waits the given seconds before the step first runs.
	 */
	public static StepAction action(float delay, Step step){ return StepAction.obtain(delay(delay, step)); }

	public static Step delay(float duration){ return delay(duration, null); }

	/**
	 * Waits, then performs the step with what is left of the frame's delta.
	 */
	public static Step delay(float duration, Step step){
		DelayStep delay = Step.obtain(DelayStep.class);
		delay.duration = duration;
		delay.step = step;
		return delay;
	}

	/**
	 * Performs all its steps each frame and finishes when each of them has; a finished step is
	 * not performed again.
	 */
	public static Step parallel(Step... steps){
		ParallelStep parallel = Step.obtain(ParallelStep.class);
		for(Step step : steps){
			parallel.steps.add(step);
			// finished mirrors steps index for index, and perform only runs entries that are still
			// false.
			parallel.finished.add(false);
		}
		return parallel;
	}

	/**
	 * Performs the step forever, restarting it each time it finishes.
	 */
	public static Step repeat(Step step){
		RepeatStep repeat = Step.obtain(RepeatStep.class);
		repeat.step = step;
		return repeat;
	}

	public static Step run(Runnable runnable){
		RunStep run = Step.obtain(RunStep.class);
		run.runnable = runnable;
		return run;
	}

	public static SequenceStep sequence(Step... steps){
		SequenceStep sequence = Step.obtain(SequenceStep.class);
		for(Step step : steps){ sequence.addStep(step); }
		return sequence;
	}

	/**
	 * Tells the listener the value once and finishes.
	 */
	public static Step _float(float value, FloatStep.Listener listener){ return _float(value, value, 0f, null, listener); }

	public static Step _float(float from, float to, float duration, FloatStep.Listener listener){ return _float(from, to, duration, null, listener); }

	public static Step _float(float from, float to, float duration, Interpolation interpolation, FloatStep.Listener listener){
		FloatStep step = Step.obtain(FloatStep.class);
		step.from = from;
		step.to = to;
		step.duration = duration;
		step.interpolation = interpolation;
		step.listener = listener;
		return step;
	}

	private static final class DelayStep extends Step {
		private float duration, time;
		private Step step;

		@Override
		public boolean perform(float delta, Object holder){
			// The surplus is carried over: with duration 1, time 0.9 and delta 0.3, time becomes
			// 1.2 and the inner step gets 0.2 on the same frame (float rounding aside).
			if(time < duration){
				time += delta;
				if(time < duration){ return false; }
				delta = time - duration;
			}
			// Once the wait is over, later frames hand the full delta to the inner step; with no
			// inner step the delay finishes as soon as the wait ends.
			return step == null || step.perform(delta, holder);
		}

		@Override
		public void restart(){
			time = 0f;
			if(step != null){ step.restart(); }
		}

		@Override
		public void reset(){
			if(step != null){ step.free(); }
			step = null;
			// step is already null here, so the restart that super.reset runs only zeroes time and
			// does not touch the freed step.
			super.reset();
			duration = 0f;
		}
	}

	private static final class ParallelStep extends Step {
		private final Array<Step> steps = new Array<>();
		private final BooleanArray finished = new BooleanArray();

		@Override
		public boolean perform(float delta, Object holder){
			// done starts true and is cleared by any step that is still unfinished this frame.
			// Steps that finished earlier are skipped and leave it true, and with no steps the
			// parallel finishes at once.
			boolean done = true;
			for(int i = 0; i < steps.size; i++){
				if(!finished.get(i)){
					finished.set(i, steps.get(i).perform(delta, holder));
					done &= finished.get(i);
				}
			}
			return done;
		}

		@Override
		public void restart(){
			for(int i = 0; i < steps.size; i++){
				finished.set(i, false);
				steps.get(i).restart();
			}
		}

		@Override
		public void reset(){
			for(int i = 0; i < steps.size; i++){ steps.get(i).free(); }
			steps.clear();
			finished.clear();
		}
	}

	private static final class RepeatStep extends Step {
		private Step step;

		@Override
		public boolean perform(float delta, Object holder){
			// Restarting on the frame the step finishes makes the next perform start it afresh;
			// the repeat itself never reports finished.
			if(step.perform(delta, holder)){ step.restart(); }
			return false;
		}

		@Override
		public void restart(){ step.restart(); }

		@Override
		public void reset(){
			step.free();
			step = null;
		}
	}

	private static final class RunStep extends Step {
		private Runnable runnable;

		@Override
		public boolean perform(float delta, Object holder){
			// Runs the runnable on every perform and reports finished each time, so inside a
			// sequence it runs once and the sequence moves on.
			runnable.run();
			return true;
		}

		@Override
		public void reset(){ runnable = null; }
	}
}
