/*
 * Draws a screen transition as a grid of black particle sprites over the actor's bounds. transit
 * lays out the grid and picks each particle's delay, rotation and scale; act stores the frame
 * delta, and draw advances each particle's clock by it. Going out, particles vanish after their
 * delay; going in, they appear after it.
 */
package valvarel;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;

import galmetia.scene.XActor;

public final class MainScreenTransition extends XActor {
	private final int gridSize;
	private final Sprite[] particles;
	private final float[] stateTimes;
	private final float[] delays;
	private final float minScale, maxScale;
	private float duration, lastDelta;
	private boolean out;

	public MainScreenTransition(int gridSize, TextureRegion particleRegion, float minScale, float maxScale) {
		this.gridSize = gridSize;
		particles = new Sprite[gridSize * gridSize];
		stateTimes = new float[particles.length];
		delays = new float[particles.length];
		this.minScale = minScale;
		this.maxScale = maxScale;

		for (int i = 0, n = particles.length; i < n; i++) {
			Sprite spr = new Sprite(particleRegion);
			spr.setColor(0, 0, 0, 1);
			particles[i] = spr;
		}
	}

	public void transit(float duration, boolean out) {
		this.out = out;
		this.duration = duration;
		// Delays stay within 70% of duration, leaving each particle at least 30% of it to animate.
		float totalRandomDelay = duration * 0.7f;

		final float cellWidth = getWidth() / gridSize;
		final float cellHeight = getHeight() / gridSize;
		final float startX = getX(), startY = getY();
		final float[] stateTimes = this.stateTimes;
		final float[] delays = this.delays;
		final Sprite[] particles = this.particles;

		for (int i = 0, n = particles.length; i < n; i++) {
			stateTimes[i] = 0;
			delays[i] = MathUtils.random(0f, totalRandomDelay);
			Sprite particle = particles[i];
			particle.setRotation(MathUtils.random(0f, 360f));
			particle.setScale(MathUtils.random(minScale, maxScale));
			// Centers the sprite in its cell: index i is column i % gridSize and row i / gridSize,
			// so with gridSize 4, i = 6 lands in column 2, row 1.
			particle.setPosition(
					startX + cellWidth * (i % gridSize) + cellWidth / 2f - particle.getWidth() / 2f,
					startY + cellHeight * (i / gridSize)  + cellHeight / 2f - particle.getHeight() / 2f
			);
		}
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		lastDelta = delta;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		parentAlpha *= getColor().a;

		final float[] stateTimes = this.stateTimes;
		final float[] delays = this.delays;
		final float duration = this.duration;
		final Sprite[] particles = this.particles;
		final Interpolation interpolation = Interpolation.sine;

		if (out) {
			for (int i = 0, n = particles.length; i < n; i++) {
				stateTimes[i] += lastDelta;
				float stateTime = stateTimes[i];
				if (stateTime <= duration) {
					float delay = delays[i];
					Sprite particle = particles[i];
					if (stateTime <= delay) {
						particle.draw(batch, parentAlpha);
					}
					else {
						// Progress runs from 1 down to 0 after the delay. For example, duration 1,
						// delay 0.4 and stateTime 0.7 give 1 - 0.3/0.6 = 0.5, which sine-eases to
						// 0.5, so scale is halfway between minScale and maxScale and rotation is
						// 180.
						final float alpha = interpolation.apply(1 - ((stateTime - delay) / (duration - delay)));
						particle.setScale(minScale + (maxScale - minScale) * alpha);
						particle.setRotation(360 * alpha);
						particle.draw(batch, parentAlpha * alpha);
					}
				}
			}
		}
		else {
			for (int i = 0, n = particles.length; i < n; i++) {
				stateTimes[i] += lastDelta;
				float stateTime = stateTimes[i];
				float delay = delays[i];
				Sprite particle = particles[i];
				if (stateTime > delay) {
					// Before its delay a particle is not drawn. While animating it grows in, and
					// once duration is reached it stays drawn with the scale and rotation last
					// set.
					if (stateTime >= duration) {
						particle.draw(batch, parentAlpha);
					}
					else {
						final float alpha = interpolation.apply((stateTime - delay) / (duration - delay));
						particle.setScale(minScale + (maxScale - minScale) * alpha);
						particle.setRotation(360 * alpha);
						particle.draw(batch, parentAlpha * alpha);
					}
				}
			}
		}
		// Reset after drawing so a draw without a preceding act does not advance the clocks again.
		lastDelta = 0;
	}
}
