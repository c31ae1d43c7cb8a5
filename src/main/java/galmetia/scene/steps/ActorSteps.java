/*
 * Builds actor steps as pooled ActorStep objects that one class interprets by their Kind. The
 * public factories pass end values, radii or flags through to() or at(), which fill the shared
 * fields. begin() and update() switch on the kind to read start values and to apply the change.
 * The actor acted on is the given target, or else the holder, which must then be an Actor.
 */
package galmetia.scene.steps;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import galmetia.step.Step;
import galmetia.step.TemporalStep;

/**
 * Factories of pooled steps on actors, in the manner of scene2d's Actions. A step made without a
 * target acts on its holder. The "To" steps read their start values when they begin; the "By"
 * steps and circle apply only the change since their last update, so other moves of the actor add
 * up with theirs.
 */
public final class ActorSteps {

	private ActorSteps(){}

	public static Step alphaTo(float alpha, float duration){ return alphaTo(alpha, duration, null); }

	public static Step alphaTo(float alpha, float duration, Interpolation interpolation){ return to(Kind.ALPHA, alpha, 0f, duration, interpolation); }

	public static Step scaleTo(float x, float y, float duration){ return scaleTo(x, y, duration, null); }

	public static Step scaleTo(float x, float y, float duration, Interpolation interpolation){ return to(Kind.SCALE, x, y, duration, interpolation); }

	public static Step xTo(float x, float duration, Interpolation interpolation){ return to(Kind.X, x, 0f, duration, interpolation); }

	public static Step yTo(float y, float duration, Interpolation interpolation){ return to(Kind.Y, 0f, y, duration, interpolation); }

	public static Step moveTo(float x, float y, float duration, Interpolation interpolation){ return to(Kind.POSITION, x, y, duration, interpolation); }

	public static Step rotateTo(float rotation, float duration, Interpolation interpolation){ return to(Kind.ROTATION, rotation, 0f, duration, interpolation); }

	public static Step moveBy(float x, float y, float duration){ return moveBy(x, y, duration, null); }

	public static Step moveBy(float x, float y, float duration, Interpolation interpolation){ return to(Kind.MOVE_BY, x, y, duration, interpolation); }

	public static Step rotateBy(float rotation, float duration, Interpolation interpolation){ return to(Kind.ROTATE_BY, rotation, 0f, duration, interpolation); }

	/**
	 * Moves the actor along an ellipse with the given radii, from one angle to another (degrees),
	 * taking its place when it begins as the point at the first angle.
	 */
	public static Step circle(float radiusX, float radiusY, float fromAngle, float toAngle, Interpolation interpolation, float duration, Actor actor){
		// endX and endY carry the radii here; the target may be null, and the step then moves its
		// holder.
		ActorStep step = to(Kind.CIRCLE, radiusX, radiusY, duration, interpolation);
		step.fromAngle = fromAngle;
		step.toAngle = toAngle;
		step.target = actor;
		return step;
	}

	public static Step remove(){ return remove(null); }

	public static Step remove(Actor actor){ return at(Kind.REMOVE, actor); }

	public static Step touchable(Touchable touchable){
		ActorStep step = at(Kind.TOUCHABLE, null);
		step.touchable = touchable;
		return step;
	}

	public static Step visible(boolean visible, Actor actor){
		ActorStep step = at(Kind.VISIBLE, actor);
		// The flag travels in endX as 1 or 0, which update tests against 0.
		step.endX = visible ? 1f : 0f;
		return step;
	}

	/**
	 * Every factory ends here: the step comes from the pool, and set() overwrites the kind,
	 * values, duration and interpolation left by its last use.
	 */
	private static ActorStep to(Kind kind, float x, float y, float duration, Interpolation interpolation){
		ActorStep step = Step.obtain(ActorStep.class);
		step.set(kind, x, y, duration, interpolation);
		return step;
	}

	private static ActorStep at(Kind kind, Actor actor){
		// Instant kinds get zero duration and no interpolation; their end values stay 0 unless the
		// caller sets them.
		ActorStep step = to(kind, 0f, 0f, 0f, null);
		step.target = actor;
		return step;
	}

	private enum Kind { ALPHA, SCALE, X, Y, POSITION, ROTATION, MOVE_BY, ROTATE_BY, CIRCLE, REMOVE, TOUCHABLE, VISIBLE }

	private static final class ActorStep extends TemporalStep {
		private Kind kind;
		private Actor target;
		private Touchable touchable;
		private float endX, endY, startX, startY;
		private float fromAngle, toAngle;
		/**
		 * The percent of the previous update, from which MOVE_BY and ROTATE_BY take only the new
		 * share: moveBy(100, 0) updated at 0.25 and then at 1 moves 25, then 75.
		 */
		private float lastPercent;

		private void set(Kind kind, float x, float y, float duration, Interpolation interpolation){
			this.kind = kind;
			this.endX = x;
			this.endY = y;
			this.duration = duration;
			this.interpolation = interpolation;
		}

		@Override
		public void begin(Object holder){
			final Actor actor = target != null ? target : (Actor)holder;
			lastPercent = 0f;
			switch(kind){
				case ALPHA: startX = actor.getColor().a; break;
				case SCALE: startX = actor.getScaleX(); startY = actor.getScaleY(); break;
				case ROTATION: startX = actor.getRotation(); break;
				case CIRCLE:
					// For CIRCLE, start holds the offset of the current point from the ellipse's
					// centre, not the actor's place: radii 10 and 10 from angle 0 give (10, 0).
					startX = endX * MathUtils.cosDeg(fromAngle);
					startY = endY * MathUtils.sinDeg(fromAngle);
					break;
				// X, Y and POSITION use these; the other kinds that land here ignore them.
				default: startX = actor.getX(); startY = actor.getY(); break;
			}
		}

		@Override
		public void update(float delta, float percent, Object holder){
			final Actor actor = target != null ? target : (Actor)holder;
			switch(kind){
				case ALPHA: actor.getColor().a = startX + (endX - startX) * percent; break;
				case SCALE: actor.setScale(startX + (endX - startX) * percent, startY + (endY - startY) * percent); break;
				case X: actor.setX(startX + (endX - startX) * percent); break;
				case Y: actor.setY(startY + (endY - startY) * percent); break;
				case POSITION: actor.setPosition(startX + (endX - startX) * percent, startY + (endY - startY) * percent); break;
				case ROTATION: actor.setRotation(startX + (endX - startX) * percent); break;
				case MOVE_BY: actor.moveBy(endX * (percent - lastPercent), endY * (percent - lastPercent)); break;
				case ROTATE_BY: actor.rotateBy(endX * (percent - lastPercent)); break;
				case CIRCLE: {
					// Continuing the example to 90 degrees: at percent 0.5 the point is about
					// (7.07, 7.07), so the actor moves by (-2.93, 7.07); at 1 it reaches (0, 10),
					// a total move of (-10, 10).
					final float angle = fromAngle + (toAngle - fromAngle) * percent;
					final float x = endX * MathUtils.cosDeg(angle), y = endY * MathUtils.sinDeg(angle);
					// Only the difference is applied, and start then becomes the new point, so
					// moves that others make in the meantime are kept.
					actor.moveBy(x - startX, y - startY);
					startX = x;
					startY = y;
					break;
				}
				case REMOVE: actor.remove(); break;
				case TOUCHABLE: actor.setTouchable(touchable); break;
				case VISIBLE: actor.setVisible(endX != 0f); break;
			}
			lastPercent = percent;
		}

		@Override
		public void reset(){
			super.reset();
			// A pooled step keeps no actor or Touchable between uses.
			target = null;
			touchable = null;
		}
	}
}
