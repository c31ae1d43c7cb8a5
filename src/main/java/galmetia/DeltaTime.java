package galmetia;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.WindowedMean;

public class DeltaTime {

	/**
	 * This is a scale value that is to be applied to {@code Gdx.graphics.getRawDeltaTime()} prior to any
	 * other
	 * processing of the delta data.
	 */
	private float rawDeltaTimeScale;
	private float current;
	private final WindowedMean mean;

	public DeltaTime(int windowSize){
		this.mean = new WindowedMean(windowSize);
	}

	/**
	 * Calculates the application delta-time based on the current raw time scale and the raw data from
	 * the
	 * application's graphics. If this calculated data is considered as "enough data" by the underlying mean
	 * value
	 * object, the delta-time will take the mean value of that data. Otherwise it will be the raw value multiplied
	 * with the scale.
	 */
	public void update(){
		// The scale starts at 0 and reset sets it back to 0, so the first sample after
		// construction or reset is 0. Each update then sets the scale to 1.
		float raw = Gdx.graphics.getRawDeltaTime() * this.rawDeltaTimeScale;
		this.mean.addValue(raw);
		this.rawDeltaTimeScale = 1;
		// Until the window is full, the raw sample is used as it is.
		this.current = this.mean.hasEnoughData() ? this.mean.getMean() : raw;
	}

	public float get(){ return this.current; }

	public void reset(){
		this.mean.clear();
		this.current = this.rawDeltaTimeScale = 0;
	}

}
