package galmetia.step;

import com.badlogic.gdx.utils.Array;

/**
 * Performs its steps one after another; the next one starts on the frame after the one before
 * finished. Empty, it finishes at once.
 */
public class SequenceStep extends Step {
	private final Array<Step> steps = new Array<>();
	private int index;

	public SequenceStep(){}

	public void addStep(Step step){ steps.add(step); }

	/**
	 * Frees the steps it held.
	 */
	public void clearSteps(){
		for(int i = 0; i < steps.size; i++){ steps.get(i).free(); }
		steps.clear();
		index = 0;
	}

	@Override
	public boolean perform(float delta, Object holder){
		if(index >= steps.size){ return true; }
		if(steps.get(index).perform(delta, holder)){ index++; }
		return index >= steps.size;
	}

	@Override
	public void restart(){
		index = 0;
		for(int i = 0; i < steps.size; i++){ steps.get(i).restart(); }
	}

	@Override
	public void reset(){
		clearSteps();
		super.reset();
	}
}
