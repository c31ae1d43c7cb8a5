/*
 * Lets layout and animation code position, centre and align an actor, set its origin and queue
 * steps on it, with or without a delay, through one type, whichever scene2d class the actor
 * extends.
 */
package galmetia.scene;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

import galmetia.step.Step;

/**
 * What the galmetia actors share, whatever scene2d class they extend.
 */
public interface ActorInterface {
	float getX();

	float getY();

	float getWidth();

	void setPosition(float x, float y);

	float getCenterX();

	float getCenterY();

	void setOriginToCenter();

	void setOriginToCenterX();

	void setOriginToCenterY();

	void alignToCenterX(Actor actor);

	void alignToCenterY(Actor actor);

	void alignToCenter(Actor actor);

	void alignToGroupCenterX(Group group);

	void alignToGroupCenterY(Group group);

	void alignToGroupCenter(Group group);

	void addStep(Step step);

	void addStep(float delay, Step step);
}
