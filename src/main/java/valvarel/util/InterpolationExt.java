package valvarel.util;

import com.badlogic.gdx.math.Interpolation;

public class InterpolationExt {

	public static final LinearVibeInterpolation vibeLine = new LinearVibeInterpolation();
	public static final DelayInterpolation delay = new DelayInterpolation(); 
	public static final ReverseInterpolation reverse = new ReverseInterpolation();
	
	
	/**
	 * Вибрация. 
	 * Треугольная функция: растёт от 0 до 1 на [0;0.5] и спадает обратно до 0 на [0.5;1].
	 */
	public static class LinearVibeInterpolation extends Interpolation {
		@Override
		public float apply (float a) {
				// Example: a = 0.25 gives |0 - 0.5| = 0.5, a = 0.5 gives |1 - 0| = 1, a = 0.75
				// gives |1 - 0.5| = 0.5, and a = 1 gives 0.
				return Math.abs(1f*((int)(a/0.5f)%2) - (a%0.5f)/0.5f);
		}
	}
	
	/**
	 * Возвращает целую часть входа: 0 на [0;1) и 1 при 1.
	 */
	public static class DelayInterpolation extends Interpolation{
		@Override
		public float apply(float a) {
			// Truncation toward zero yields 0 for every a in [0;1).
			return (int) a;
		}
	}
	
	public static class ReverseInterpolation extends Interpolation{
		@Override
		public float apply(float a) {
			return 1 - a;
		}
	}
	
}
