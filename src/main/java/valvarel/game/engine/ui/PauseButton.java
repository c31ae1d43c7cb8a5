/*
 * Pause button whose touch area is five decispace wider and taller than its icon, with the icon
 * pinned to the bottom-right corner; a touch asks the shared content stack to go back.
 */
package valvarel.game.engine.ui;

import valvarel.Shared;
import valvarel.assets.GameAssets;

import galmetia.Space;
import galmetia.scene.SpriteActor;
import galmetia.scene.TouchListener;
import galmetia.scene.XGroup;

public final class PauseButton extends XGroup {
    private final SpriteActor actor = new SpriteActor();

    public PauseButton(Shared shared) {
        setTransform(false);
        actor.setRegion(shared.assets.getAssets(GameAssets.class).regions.pauseButton);
        addListener(new TouchListener(shared.buttonDecoration) {
            @Override
            public void touched() {
                shared.app.contentStack.requestBack();
            }
        });
        Space space = shared.app.space;
        setSize(actor.getWidth() + space.decispace(5), actor.getHeight() + space.decispace(5));
        addActor(actor);
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
        actor.setPosition(width - actor.getWidth(), 0);
    }
}
