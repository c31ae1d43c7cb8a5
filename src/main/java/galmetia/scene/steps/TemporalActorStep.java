/*
 * Adapts the temporal step so subclasses work on an ActorInterface. The final begin and update use
 * the step's own actor when it is set, otherwise they cast the holder, and then pass it to the
 * protected hooks.
 */
package galmetia.scene.steps;

import com.badlogic.gdx.math.Interpolation;

import galmetia.scene.ActorInterface;
import galmetia.step.TemporalStep;

/**
 * A temporal step on an actor: its own actor when it has one, else the holder.
 */
public abstract class TemporalActorStep extends TemporalStep {
	protected ActorInterface actor;

	public TemporalActorStep(float duration, Interpolation interpolation, ActorInterface actor){
		super(duration, interpolation);
		this.actor = actor;
	}

	@Override
	public final void begin(Object holder){ begin(actor != null ? actor : (ActorInterface)holder); }

	protected void begin(ActorInterface actor){}

	@Override
	public final void update(float delta, float percent, Object holder){ update(delta, percent, actor != null ? actor : (ActorInterface)holder); }

	protected abstract void update(float delta, float percent, ActorInterface actor);

	@Override
	public void reset(){
		super.reset();
		// Clearing the actor on reset makes a pooled instance that is reused without an actor fall
		// back to the holder.
		actor = null;
	}
}
