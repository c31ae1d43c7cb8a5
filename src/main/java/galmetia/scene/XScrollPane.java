/*
 * ScrollPane with the same local-center, alignment and Step helpers as XLabel; scrolling itself is
 * left to the base class.
 */
package galmetia.scene;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import galmetia.step.Step;
import galmetia.step.Steps;

public class XScrollPane extends ScrollPane implements ActorInterface {
	public XScrollPane(Actor widget) {
		super(widget);
	}

	public XScrollPane(Actor widget, Skin skin) {
		super(widget, skin);
	}

	public XScrollPane(Actor widget, Skin skin, String styleName) {
		super(widget, skin, styleName);
	}

	public XScrollPane(Actor widget, ScrollPane.ScrollPaneStyle style) {
		super(widget, style);
	}

	@Override
	public float getCenterX() {
		// This is a local center: half the pane's width without its x, unlike XActor and XGroup.
		// The origin setters rely on this.
		return getWidth() / 2f;
	}

	@Override
	public float getCenterY() {
		return getHeight() / 2f;
	}

	@Override
	public void setOriginToCenter() {
		setOrigin(getCenterX(), getCenterY());
	}

	@Override
	public void setOriginToCenterX() {
		setOriginX(getCenterX());
	}

	@Override
	public void setOriginToCenterY() {
		setOriginY(getCenterY());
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
		// Example: a pane 200 by 100 centred on an actor at 0,0 that is 400 by 300 lands at
		// 100,100.
		setPosition(((actor.getWidth() - getWidth()) / 2f) + actor.getX(), ((actor.getHeight() - getHeight()) / 2f) + actor.getY());
	}

	@Override
	public void alignToGroupCenterX(Group group) {
		setX((group.getWidth() - getWidth()) / 2f);
	}

	@Override
	public void alignToGroupCenterY(Group group) {
		setY((group.getHeight() - getHeight()) / 2f);
	}

	@Override
	public void alignToGroupCenter(Group group) {
		// Both axes use only the group's size, so the result is in the group's local space.
		setPosition((group.getWidth() - getWidth()) / 2f, (group.getHeight() - getHeight()) / 2f);
	}
	
	@Override
	public void addStep(Step step) {
		addAction(Steps.action(step));
	}
	
	@Override
	public void addStep(float delay, Step step) {
		// The delay goes to Steps.action along with the step, and the resulting action is queued
		// on this pane.
		addAction(Steps.action(delay, step));
	}
}
