/*
 * Draws a low-health overlay: two rings of rotated copies of the blood sprite turn around the
 * actor's bounds. The outer ring is larger and slower, the inner one smaller, faster and dimmer.
 * act stores the frame delta and draw spends it and then zeroes it, so a second draw without an
 * act does not advance the rings. The actor's own alpha scales both rings.
 */
package valvarel.game.engine.ui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import valvarel.Config;
import valvarel.Shared;
import valvarel.assets.GameAssets;

import galmetia.scene.XActor;

public final class HealthIndicator extends XActor {
    private float lastDelta;
    private final BloodCircle bloodCircleSlow = new BloodCircle();
    private final BloodCircle bloodCircleFast = new BloodCircle();

    public HealthIndicator(Shared shared) {
        TextureRegion region = shared.assets.getAssets(GameAssets.class).regions.bloodIndicator;
        Sprite bloodSprite = new Sprite(region);
        // Outer ring sprites are three times the scaled region size; the inner ring below uses one
        // and a half times.
        bloodSprite.setSize(bloodSprite.getWidth() * shared.scale * 3, bloodSprite.getHeight() * shared.scale * 3);
        bloodSprite.setOrigin(bloodSprite.getWidth() * 0.5f, bloodSprite.getHeight() * 0.5f);
        bloodSprite.setColor(Config.Resources.Colors.BLOOD_INDICATOR);
        bloodCircleSlow.setSprite(bloodSprite);
        // A ring advances one angle step every speed/count seconds. The outer ring moves 36° per
        // 1s; the inner ring's 5/15 gives 24° per third of a second, or 72° per second, twice as
        // fast.
        bloodCircleSlow.setCount(10);
        bloodCircleSlow.setSpeed(10f);

        bloodSprite = new Sprite(region);
        bloodSprite.setSize(bloodSprite.getWidth() * shared.scale * 1.5f, bloodSprite.getHeight() * shared.scale * 1.5f);
        bloodSprite.setOrigin(bloodSprite.getWidth() * 0.5f, bloodSprite.getHeight() * 0.5f);
        bloodSprite.setColor(Config.Resources.Colors.BLOOD_INDICATOR);
        bloodCircleFast.setSprite(bloodSprite);
        bloodCircleFast.setCount(15);
        bloodCircleFast.setSpeed(5f);

        setTouchable(Touchable.disabled);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        lastDelta = delta;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Folded in by hand because draw is overridden, so the alpha GameUi sets actually dims the
        // sprites.
        parentAlpha *= getColor().a;
        float x = getX();
        float y = getY();
        float w = getWidth();
        float h = getHeight();

        bloodCircleSlow.x = x;
        bloodCircleSlow.y = y;
        bloodCircleSlow.width = w;
        bloodCircleSlow.height = h;
        // The inner ring is inset by 10% on each side.
        bloodCircleFast.x = x + w * 0.1f;
        bloodCircleFast.y = y + h * 0.1f;
        bloodCircleFast.width = w * 0.8f;
        bloodCircleFast.height = h * 0.8f;

        bloodCircleSlow.draw(batch, parentAlpha, lastDelta);
        bloodCircleFast.draw(batch, parentAlpha * 0.6f, lastDelta);
        lastDelta = 0;
    }

    private final class BloodCircle {
        private int count;
        private float speed;
        private Sprite sprite;
        private float stateTime;
        private float x, y, width, height;

        public void setSpeed(float speed) {
            this.speed = speed;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setSprite(Sprite sprite) {
            this.sprite = sprite;
        }

        /**
         * Sprite centres lie on an ellipse. Since radius is half the smaller side, realRadiusX
         * works out to 1.3 × half-width and realRadiusY to 1.1 × half-height, so sprites reach
         * past the bounds. For example, 800×480 gives radii of 520 and 264. Each sprite is rotated
         * to its angle on the ring minus 180°.
         */
        public void draw(Batch batch, float parentAlpha, float delta) {
            int count = this.count;
            float speed = this.speed / count;
            // Wraps the phase within one angle step; because the sprites are identical, the jump
            // back at wrap time is seamless. count must be above zero.
            stateTime = (stateTime + delta) % speed;
            float percent = stateTime / speed;
            float angleStep = 360f / count;
            float radius = width > height ? height : width;
            radius /= 2;
            float widthPercent = width / 2 / radius * 1.3f;
            float heightPercent = height / 2 / radius * 1.1f;

            float originX = sprite.getOriginX();
            float originY = sprite.getOriginY();
            // Subtracting the origin puts each sprite's origin, not its corner, on the ellipse.
            float realX = x + width * 0.5f - originX;
            float realY = y + height * 0.5f - originY;
            float rotation = angleStep * percent + 90;
            float realRadiusX = radius * widthPercent;
            float realRadiusY = radius * heightPercent;
            float currentRadianRotation;
            for (int i = 0; i < count; i++) {
                currentRadianRotation = (rotation + angleStep * i) * MathUtils.degreesToRadians;
                sprite.setRotation(rotation + angleStep * i - 180);
                sprite.setPosition(
                        realX + realRadiusX * (float) Math.cos(currentRadianRotation),
                        realY + realRadiusY * (float) Math.sin(currentRadianRotation));
                sprite.draw(batch, parentAlpha);
            }
        }
    }
}
