/*
 * Label with the same alignment and Step helpers as XActor, but with a center measured in its own
 * local space. Its constructors pass straight to Label.
 */
package galmetia.scene;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import galmetia.step.Step;
import galmetia.step.Steps;

public class XLabel extends Label implements ActorInterface {
	public XLabel(CharSequence text, Skin skin) {
		super(text, skin);
	}

	public XLabel(CharSequence text, Skin skin, String styleName) {
		super(text, skin, styleName);
	}

	public XLabel(CharSequence text, Skin skin, String fontName, Color color) {
		super(text, skin, fontName, color);
	}

	public XLabel(CharSequence text, Skin skin, String fontName, String colorName) {
		super(text, skin, fontName, colorName);
	}

	public XLabel(CharSequence text, Label.LabelStyle style) {
		super(text, style);
	}

	@Override
	public float getCenterX() {
		// Unlike XActor and XGroup, the center here is local: half the width, without the label's
		// x. That is why the origin setters below can use it directly.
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
		// Example: a label 40 wide placed over an actor at x=10 width 100 gets x = 30 + 10 = 40.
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
		// Group-local centring for a label that is a child of the group; the group's own position
		// is not added.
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
		// Queues the action from Steps.action on this label, so it runs with the label's other
		// actions.
		addAction(Steps.action(step));
	}
	
	@Override
	public void addStep(float delay, Step step) {
		addAction(Steps.action(delay, step));
	}
}
