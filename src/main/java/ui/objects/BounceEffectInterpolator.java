package ui.objects;

import android.view.animation.Interpolator;

/**
 * A spring-like interpolator: the value overshoots and bounces around the end with a decaying
 * swing. amplitude sets how far it swings (0.2 = 20% at the first swing), frequency how many
 * swings it makes.
 */
public class BounceEffectInterpolator implements Interpolator {

    private final double amplitude;
    private final double frequency;

    public BounceEffectInterpolator(double amplitude, double frequency) {
        this.amplitude = amplitude;
        this.frequency = frequency;
    }

    @Override
    public float getInterpolation(float time) {
        return (float) (-1 * Math.pow(Math.E, -time / amplitude) * Math.cos(frequency * time) + 1);
    }
}
