/*
 * Runs one inner step with the frame delta multiplied by scale; with no inner step it reports
 * finished at once.
 */
package galmetia.step;

/**
 * Performs its step with the delta scaled, and finishes with it.
 */
public class DeltaStep extends Step {
	protected float scale = 1f;
	protected Step step;

	public DeltaStep(){}

	@Override
	public boolean perform(float delta, Object holder){ return step == null || delegate(delta, holder, step); }

	/**
	 * A scale of 0.5 turns a delta of 0.02 into 0.01.
	 */
	protected boolean delegate(float delta, Object holder, Step step){ return step.perform(delta * scale, holder); }

	@Override
	public void restart(){
		if(step != null){ step.restart(); }
	}

	@Override
	public void reset(){
		if(step != null){ step.free(); }
		step = null;
		scale = 1f;
		super.reset();
	}
}
