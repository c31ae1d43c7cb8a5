/*
 * Scene2d Group with the same centring, origin, alignment and Step helpers as XActor. Because it
 * is a group, moving or aligning it carries its children along.
 */
package galmetia.scene;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

import galmetia.step.Step;
import galmetia.step.Steps;

public class XGroup extends Group implements ActorInterface {
	public float getHalfWidth() {
		return getWidth() / 2f;
	}
	
	public float getHalfHeight() {
		return getHeight() / 2f;
	}

	@Override
	public float getCenterX() {
		// This is the center in the parent's coordinates, since the group's x is included.
		return getX() + getWidth() / 2f;
	}

	@Override
	public float getCenterY() {
		return getY() + getHeight() / 2f;
	}

	@Override
	public void setOriginToCenter() {
		// Puts the origin at half the width and height, so rotation and scaling pivot on the
		// group's middle. It uses the group's own size, which may differ from the span of its
		// children unless SceneUtil.pack has set it.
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
		// Example: a group width of 300 and this width of 100 give x = 100, which leaves equal
		// space on both sides.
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
		addAction(Steps.action(step));
	}
	
	@Override
	public void addStep(float delay, Step step) {
		addAction(Steps.action(delay, step));
	}
}
