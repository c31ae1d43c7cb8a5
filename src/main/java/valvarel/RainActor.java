/*
 * A rain particle actor whose emitter is set up once from the particle region and then adjusted by
 * setWeather. Rain intensity sets how many particles are active, and wind tilts both the drawn
 * rotation and the movement direction.
 */
package valvarel;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;

import valvarel.effects.RainParticles;

public final class RainActor extends RainParticles.Actor {
	private DayController.WeatherInfo weather;

	private final float movementReferenceSize;

	public RainActor(Shared shared, int maxParticleCount, TextureRegion particleRegion, float particleScale) {
		super(new RainParticles(maxParticleCount, 10));

		movementReferenceSize = shared.app.space.getReferenceSize() * 0.7f;

		final float particleScaledWidth = particleRegion.getRegionWidth() * shared.scale;
		final float particleScaledHeight = particleRegion.getRegionHeight() * shared.scale;

		emitter.setColor(1, 1, 1, 0.8f);
		emitter.setParticleOriginX(particleScaledWidth/2);
		emitter.setParticleRegion(particleRegion);
		emitter.setParticleDuration(0.35f);
		emitter.setParticleWidth(particleScaledWidth * particleScale);
		emitter.setParticleHeight(particleScaledHeight * particleScale);
		emitter.updateData();
	}

	public void setWeather(DayController.WeatherInfo weather) {
		this.weather = weather;
		// The active count is truncated, e.g. 200 unique particles at intensity 0.35 give 70.
		DayController.RainProp rain = weather.getRainProp();

		// update active rain particles count.
		emitter.setActiveCount((int) (emitter.getUniqueParticleCount() * rain.getIntensity()));

		// update particle rotation.
		float pRotation;
		if (weather.isWind()) {
			final float maxRotation = 30;
			float intensity = weather.getWindProp().getIntensity();
			// Wind tilts the angle further past -180, by up to 30 degrees; intensity 0.5 gives
			// -195.
			pRotation = -180f - intensity * maxRotation;
		}
		else {
			pRotation = -180f;
		}
		emitter.setParticleRotation(pRotation);

		// update movement.
		float radAngle = (90 + pRotation) * MathUtils.degreesToRadians;
		// Movement follows the rotation plus 90 degrees. A rotation of -180 gives -90 degrees,
		// i.e. (0, -size), straight down; -195 gives -105 degrees, about (-0.26, -0.97) times
		// size.
		emitter.setParticleMovement(movementReferenceSize * (float) Math.cos(radAngle), movementReferenceSize * (float) Math.sin(radAngle));

		// Applies the new settings; the constructor ends the same way.
		emitter.updateData();
	}

	public DayController.WeatherInfo getWeather() {
		return weather;
	}
}
