/*
 * Drives a Spine animation from a Playback position, so the Playback, not the animation, owns the
 * clock. play and mix advance the playback by one frame and apply the resulting time span to a
 * skeleton. They differ only in the blend weight: play uses full weight and mix uses a
 * caller-chosen alpha. Fired events go into the optional receiver array.
 */
package galmetia.resources;

import com.badlogic.gdx.utils.Array;

import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;
import galmetia.playback.Playback;

public class SkeletonAnimation {
    protected Animation animation;
    protected Playback playback;
    protected Array<Event> animationEventReceiver;
    public SkeletonAnimation() {
        this(null, null, null);
    }

    public SkeletonAnimation(Animation animation) {
        this(animation, null, null);
    }
    public SkeletonAnimation(Playback playback) {
        this(null, playback, null);
    }
    public SkeletonAnimation(Animation animation, Playback playback) {
        this(animation, playback, null);
    }
    public SkeletonAnimation(Animation animation, Playback playback, Array<Event> animationEventReceiver) {
        this.animation = animation;
        this.playback = playback;
        this.animationEventReceiver = animationEventReceiver;
    }

    public SkeletonAnimation setAnimation(Animation animation) {
        this.animation = animation;
        return this;
    }
    public Animation getAnimation() {
        return animation;
    }

    public SkeletonAnimation setPlayback(Playback playback) {
        this.playback = playback;
        return this;
    }
    public Playback getPlayback() {
        return playback;
    }

    public SkeletonAnimation setAnimationEventReceiver(Array<Event> animationEventReceiver) {
        this.animationEventReceiver = animationEventReceiver;
        return this;
    }
    public Array<Event> getAnimationEventReceiver() {
        return animationEventReceiver;
    }

    /**
     * Does nothing unless both animation and playback are set. The code treats the playback
     * position and the value returned by step as fractions of the duration, and scales both by it.
     * For example, with a 2s animation, position 0.25 and a step that returns 0.3, it applies the
     * span from 0.5s to 0.6s with looping off.
     */
    public void play(float delta, Skeleton skeleton) {
        if (animation != null && playback != null) {
            final float animationDuration = animation.getDuration();
            final float lastTime = animationDuration * playback.getPosition();
            // Events crossed between lastTime and the new time are added to
            // animationEventReceiver, which may be null.
            animation.apply(skeleton, lastTime, animationDuration * playback.step(delta, delta / animationDuration), false, animationEventReceiver, 1f, false, false);
        }
    }
    /**
     * Same time calculation as play, but the pose is blended onto the skeleton's current pose with
     * weight alpha.
     */
    public void mix(float delta, Skeleton skeleton, float alpha) {
        if (animation != null && playback != null) {
            final float animationDuration = animation.getDuration();
            final float lastTime = animationDuration * playback.getPosition();
            animation.apply(skeleton, lastTime, animationDuration * playback.step(delta, delta / animationDuration), false, animationEventReceiver, alpha, false, false);
        }
    }
}
