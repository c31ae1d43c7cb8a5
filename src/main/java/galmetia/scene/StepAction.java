package galmetia.scene;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;

import galmetia.step.Step;

/**
 * Runs a step as an action of an actor, with the actor as the step's holder. A pooled action frees
 * its step when it is freed itself; an action made with new leaves its step to its owner.
 */
public class StepAction extends Action {
	private Step step;

	public StepAction(){}

	public static StepAction obtain(Step step){
		final Pool<StepAction> pool = Pools.get(StepAction.class);
		final StepAction action = pool.obtain();
		action.setPool(pool);
		action.setStep(step);
		return action;
	}

	public void setStep(Step step){ this.step = step; }

	@Override
	public boolean act(float delta){
		// Held back while the step runs, so that the step removing this action frees it only after.
		final Pool pool = getPool();
		setPool(null);
		try{
			return step.perform(delta, actor);
		}finally{
			setPool(pool);
		}
	}

	@Override
	public void reset(){
		if(step != null){ step.free(); }
		step = null;
		super.reset();
	}
}
