package galmetia.step;

/**
 * Tells its listener a value that goes from one number to another over its duration.
 */
public class FloatStep extends TemporalStep {
	public interface Listener {
		void onChange(FloatStep step, float value);
	}

	float from, to;
	Listener listener;

	@Override
	public void update(float delta, float percent, Object holder){ listener.onChange(this, from + (to - from) * percent); }

	@Override
	public void reset(){
		super.reset();
		listener = null;
	}
}
