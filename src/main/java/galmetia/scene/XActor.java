/*
 * Plain scene2d Actor with centring, origin and alignment helpers and a way to queue a Step as an
 * action. Positions are in the parent's coordinates, so getCenterX and getCenterY include the
 * actor's x and y.
 */
package galmetia.scene;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

import galmetia.step.Step;
import galmetia.step.Steps;

public class XActor extends Actor implements ActorInterface {

	@Override
	public float getCenterX() {
		return getX() + getWidth() / 2f;
	}

	@Override
	public float getCenterY() {
		return getY() + getHeight() / 2f;
	}

	public float getHalfWidth() {
		return getWidth() / 2f;
	}

	public float getHalfHeight() {
		return getHeight() / 2f;
	}
	
	@Override
	public void setOriginToCenter() {
		setOrigin(getWidth() / 2f, getHeight() / 2f);
	}
	
	@Override
	public void setOriginToCenterX() {
		setOriginX(getWidth() / 2f);
	}
	
	@Override
	public void setOriginToCenterY() {
		setOriginY(getHeight() / 2f);
	}

	@Override
	public void alignToCenterX(Actor actor) {
		// Centres this actor horizontally on the other actor, assuming both share one parent.
		// Example: other at x=100 width 200 and this width 50 give x = 75 + 100 = 175.
		setX(((actor.getWidth() - getWidth()) / 2f) + actor.getX());
	}

	@Override
	public void alignToCenterY(Actor actor) {
		setY(((actor.getHeight() - getHeight()) / 2f) + actor.getY());
	}

	@Override
	public void alignToCenter(Actor actor) {
		setPosition(((actor.getWidth() - getWidth()) / 2f) + actor.getX(), ((actor.getHeight() - getHeight()) / 2f) + actor.getY());
	}

	@Override
	public void alignToGroupCenterX(Group group) {
		// Group-local: places this actor in the middle of the group's own width, so it suits a
		// child of that group.
		setX((group.getWidth() - getWidth()) / 2f);
	}

	@Override
	public void alignToGroupCenterY(Group group) {
		setY((group.getHeight() - getHeight()) / 2f);
	}

	@Override
	public void alignToGroupCenter(Group group) {
		setPosition((group.getWidth() - getWidth()) / 2f, (group.getHeight() - getHeight()) / 2f);
	}
	
	@Override
	public void addStep(Step step) {
		// The action from Steps.action is queued on this actor and advances with its other actions
		// in act.
		addAction(Steps.action(step));
	}
	
	@Override
	public void addStep(float delay, Step step) {
		addAction(Steps.action(delay, step));
	}
}
