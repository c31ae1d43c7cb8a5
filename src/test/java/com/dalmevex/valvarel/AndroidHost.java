package com.dalmevex.valvarel;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.math.Vector2;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import javax.microedition.khronos.opengles.GL10;

import galmetia.Content;
import galmetia.ContentStack;
import gl.FakeGL;
import valvarel.App;

/**
 * Starts AndroidLauncher under Robolectric and plays the GL thread's part: the surface is created
 * and sized, 1080x1920 unless told otherwise (create and resize), and frames are drawn on request. Touches go to the
 * game's view as MotionEvents, keys to the activity as KeyEvents.
 */
public final class AndroidHost {
    public final ActivityController<AndroidLauncher> controller;
    public final AndroidLauncher activity;
    public final AndroidGraphics graphics;
    private final GL10 gl10 = FakeGL.gl10();

    public AndroidHost() {
        this(1080, 1920);
    }

    public AndroidHost(int width, int height) {
        // MediaPlayer under Robolectric refuses any data source it has no MediaInfo for.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
        activity = controller.get();
        graphics = (AndroidGraphics) activity.getGraphics();
        graphics.setGL20(FakeGL.gl20());
        graphics.onSurfaceCreated(gl10, null);
        graphics.onSurfaceChanged(gl10, width, height);
    }

    public App app() {
        try {
            java.lang.reflect.Field app = galmetia.AppWrapper.class.getDeclaredField("app");
            app.setAccessible(true);
            return (App) app.get(activity.getApplicationListener());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public Content top() {
        ContentStack stack = app().contentStack;
        return stack.getContentCount() == 0 ? null : stack.getContent(stack.getContentCount() - 1);
    }

    /** Draws frames about 5 ms of real time apart (libGDX times frames by the real clock). */
    public void frames(int count) {
        for (int i = 0; i < count; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            graphics.onDrawFrame(gl10);
        }
    }

    /** Draws frames until the given content is on top of the stack (a minute at most), then until its appear animation is over. */
    public <T extends Content> T until(Class<T> type) {
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; ) {
            Content top = top();
            if (type.isInstance(top)) {
                frames(120);
                return type.cast(top);
            }
            frames(1);
        }
        throw new AssertionError(type.getSimpleName() + " never came on top; top is " + top());
    }

    /** A tap at a point of the screen (y down). */
    public void tap(float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        graphics.getView().dispatchTouchEvent(down);
        frames(1);
        graphics.getView().dispatchTouchEvent(up);
        frames(2);
        down.recycle();
        up.recycle();
    }

    /** A slow drag from one point of the screen to another (y down): ten moves over more than two seconds, too slow to fling. */
    public void drag(float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        graphics.getView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        frames(1);
        for (int i = 1; i <= 10; i++) {
            graphics.getView().dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10, 0));
            frames(40);
        }
        graphics.getView().dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, toX, toY, 0));
        frames(2);
    }

    /** A tap at the centre of an actor on the stage, once the actor stands still on the screen where it can be hit (after up to 400 frames). */
    public void tap(Actor actor) {
        Vector2 p = new Vector2(), last = new Vector2(Float.NaN, Float.NaN);
        for (int i = 0; i < 400; i++) {
            actor.localToStageCoordinates(p.set(actor.getWidth() / 2f, actor.getHeight() / 2f));
            Actor hit = app().stage.hit(p.x, p.y, true);
            boolean onScreen = p.x >= 0 && p.y >= 0 && p.x < graphics.getWidth() && p.y < graphics.getHeight();
            if (onScreen && hit != null && hit.isDescendantOf(actor) && p.equals(last)) {
                break;
            }
            last.set(p);
            frames(5);
        }
        tap(p.x, graphics.getHeight() - p.y);
    }

    /** A private field of a screen or a part of it, such as a button. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) {
        try {
            Class<?> type = owner.getClass();
            while (!java.util.Arrays.stream(type.getDeclaredFields()).anyMatch(f -> f.getName().equals(name))) type = type.getSuperclass();
            java.lang.reflect.Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the given buttons of the screen on top, one after another. */
    public void press(String... buttons) {
        for (String button : buttons) {
            tap((Actor) field(top(), button));
        }
    }

    public void back() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        frames(2);
    }
}
