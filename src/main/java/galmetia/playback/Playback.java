package galmetia.playback;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;

import galmetia.step.Step;

/**
 * A position in [0, 1] moved on from outside, such as the progress of an animation. Without a loop
 * it stops at 1; with one it wraps around. Cue steps are performed, with the playback as their
 * holder, on each step while the position is at or past theirs, until they finish.
 */
public class Playback {
	private final FloatArray cuePositions = new FloatArray();
	private final Array<Step> cues = new Array<>();
	private float position;
	private float timeScale = 1f;
	private boolean loop;

	public void addLoop(){ loop = true; }

	public void addStep(float position, Step step){
		cuePositions.add(position);
		cues.add(step);
	}

	public void setPosition(float position){ this.position = position; }

	public float getPosition(){ return position; }

	public void setTimeScale(float timeScale){ this.timeScale = timeScale; }

	/**
	 * Moves the position on by fraction times the time scale, performs the cues reached and
	 * returns the position (which a cue may have set).
	 */
	public float step(float delta, float fraction){
		position += fraction * timeScale;
		position = loop ? position - (float)Math.floor(position) : Math.min(position, 1f);
		for(int i = 0; i < cues.size; i++){
			final Step cue = cues.get(i);
			if(cue != null && position >= cuePositions.get(i) && cue.perform(delta, this)){ cues.set(i, null); }
		}
		return position;
	}
}
