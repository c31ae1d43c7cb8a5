package galmetia.scene;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

/**
 * Turns one pointer's touches on an actor into plain callbacks: touched on press (after the
 * decoration, such as a click sound), dragged, untouched on release, and clicked when the release
 * is still over the actor (a touch taken over by a scrolling pane is not a click). getX and getY
 * give the last touch in stage coordinates.
 */
public class TouchListener extends InputListener {
	public interface TouchDecoration {
		void decorateTouch();
	}

	private final TouchDecoration decoration;
	private int pointer = -1;
	private float x, y;

	public TouchListener(){ this(null); }

	public TouchListener(TouchDecoration decoration){ this.decoration = decoration; }

	public float getX(){ return x; }

	public float getY(){ return y; }

	public void touched(){}

	public void untouched(){}

	public void dragged(){}

	public void scrolled(){}

	public void clicked(){}

	@Override
	public boolean touchDown(InputEvent event, float x, float y, int pointer, int button){
		if(this.pointer != -1){ return false; }
		this.pointer = pointer;
		track(event);
		if(decoration != null){ decoration.decorateTouch(); }
		touched();
		return true;
	}

	@Override
	public void touchDragged(InputEvent event, float x, float y, int pointer){
		if(pointer != this.pointer){ return; }
		track(event);
		dragged();
	}

	@Override
	public void touchUp(InputEvent event, float x, float y, int pointer, int button){
		if(pointer != this.pointer){ return; }
		this.pointer = -1;
		final Actor hit = event.getListenerActor().hit(x, y, true);
		final boolean over = hit != null && hit.isDescendantOf(event.getListenerActor());
		if(over){ track(event); }
		untouched();
		if(over){ clicked(); }
	}

	@Override
	public boolean scrolled(InputEvent event, float x, float y, float amountX, float amountY){
		scrolled();
		return true;
	}

	private void track(InputEvent event){
		x = event.getStageX();
		y = event.getStageY();
	}
}
