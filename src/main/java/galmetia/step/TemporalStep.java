package galmetia.step;

import com.badlogic.gdx.math.Interpolation;

/**
 * A step that lasts a given time. Each frame it is updated with the share of that time gone by,
 * passed through its interpolation (linear when there is none); a duration of 0 finishes at once.
 */
public abstract class TemporalStep extends Step {
	protected float duration;
	protected Interpolation interpolation;
	private float time;
	private boolean began;

	public TemporalStep(){}

	public TemporalStep(float duration, Interpolation interpolation){
		this.duration = duration;
		this.interpolation = interpolation;
	}

	public void setDuration(float duration){ this.duration = duration; }

	@Override
	public boolean perform(float delta, Object holder){
		if(!began){
			began = true;
			begin(holder);
		}
		time += delta;
		final boolean done = time >= duration;
		float percent = done ? 1f : time / duration;
		if(interpolation != null){ percent = interpolation.apply(percent); }
		update(delta, percent, holder);
		return done;
	}

	/**
	 * Called before the first update: the place to read start values.
	 */
	public void begin(Object holder){}

	public abstract void update(float delta, float percent, Object holder);

	@Override
	public void restart(){
		time = 0f;
		began = false;
	}

	@Override
	public void reset(){
		super.reset();
		duration = 0f;
		interpolation = null;
	}
}
