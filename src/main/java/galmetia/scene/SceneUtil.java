/*
 * Static helpers for scene2d groups: tearing down a subtree, measuring the box spanned by a
 * group's direct children, shifting a group so that box starts at its origin, and tinting the
 * children. The measuring methods scan the children once, starting from sentinels of
 * Float.MAX_VALUE and -Float.MAX_VALUE. They read only x, y, width and height, so child scale and
 * rotation are ignored. The pack methods build on findBounds and its one-axis forms.
 */
package galmetia.scene;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.SnapshotArray;

public final class SceneUtil {
	/**
	 * Works depth first. Nested groups go through recursion, which clears their own actions and
	 * listeners, and leaf actors go through Actor.clear(). Each child is then detached, but the
	 * group passed in stays attached to its parent.
	 */
	public static final void recursiveClear(Group group) {
		group.clearActions();
		group.clearListeners();
		
		SnapshotArray<Actor> children = group.getChildren();
		// This is a copy, because actor.remove() changes the live children list during the loop.
		for (Actor actor : children.toArray()) {
			if (actor instanceof Group)
				recursiveClear((Group)actor);
			else
				actor.clear();
			
			actor.remove();
		}
	}

	/**
	 * Detaches the whole subtree without clearing actions or listeners. Each nested group is
	 * removed by its own recursive call, and the group passed in is removed last.
	 */
	public static final void recursiveClearChildren(Group group) {
		SnapshotArray<Actor> children = group.getChildren();
		for (Actor actor : children.toArray()) {
			if (actor instanceof Group)
				recursiveClearChildren((Group)actor);
			else
				actor.remove();
		}
		group.remove();
	}
	
	/**
	 * Nothing is removed here, so the live children list can be walked directly.
	 */
	public static final void recursiveClearActions(Group group) {
		group.clearActions();
		
		SnapshotArray<Actor> children = group.getChildren();
		for (Actor actor : children) {
			if (actor instanceof Group)
				recursiveClearActions((Group)actor);
			else
				actor.clearActions();
		}
	}
	
	public static final void recursiveClearListeners(Group group) {
		group.clearListeners();
		
		SnapshotArray<Actor> children = group.getChildren();
		for (Actor actor : children) {
			if (actor instanceof Group)
				recursiveClearListeners((Group) actor);
			else
				actor.clearListeners();
		}
	}

	/**
	 * Example: children at x=10 width 20 and x=30 width 20 give left 10, right 50 and a width of
	 * 40. With no children the two sentinels subtract to negative infinity, and findHeight behaves
	 * the same way.
	 */
	public static final float findWidth(Group group) {
		float left = Float.MAX_VALUE;
		float right = -Float.MAX_VALUE;
		
		Array<Actor> actors = group.getChildren();
		for (Actor actor : actors) {
			float l = actor.getX();
			float r = l + actor.getWidth();
			if (l < left)
				left = l;
			if (r > right)
				right = r;
		}
		
		return right - left;
	}

	public static final float findHeight(Group group) {
		float bottom = Float.MAX_VALUE;
		float top = -Float.MAX_VALUE;
		
		Array<Actor> actors = group.getChildren();
		for (Actor actor : actors) {
			float b = actor.getY();
			float t = b + actor.getHeight();
			if (b < bottom)
				bottom = b;
			if (t > top)
				top = t;
		}
		
		return top - bottom;
	}

	public static final Vector2 findSize(Group group, Vector2 out) {
		float left = Float.MAX_VALUE;
		float right = -Float.MAX_VALUE;
		float bottom = Float.MAX_VALUE;
		float top = -Float.MAX_VALUE;
		
		Array<Actor> actors = group.getChildren();
		for (Actor actor : actors) {
			float l = actor.getX();
			float r = l + actor.getWidth();
			float b = actor.getY();
			float t = b + actor.getHeight();
			if (b < bottom)
				bottom = b;
			if (t > top)
				top = t;
			if (l < left)
				left = l;
			if (r > right)
				right = r;
		}
		
		out.x = right - left;
		out.y = top - bottom;
		
		return out;
	}

	/**
	 * Returns Float.MAX_VALUE when there are no children; findRight and findTop return
	 * -Float.MAX_VALUE in that case.
	 */
	public static final float findLeft(Group group) {
		float left = Float.MAX_VALUE;
		
		Array<Actor> actors = group.getChildren();
		for (Actor actor : actors) {
			float l = actor.getX();
			if (l < left)
				left = l;
		}
		
		return left;
	}
	
	public static final float findRight(Group group) {
		float right = -Float.MAX_VALUE;
		
		Array<Actor> actors = group.getChildren();
		for (Actor actor : actors) {
			float r = actor.getRight();
			if (r > right)
				right = r;
		}
		
		return right;
	}
	
	public static final float findTop(Group group) {
		float top = -Float.MAX_VALUE;
		
		Array<Actor> actors = group.getChildren();
		for (Actor actor : actors) {
			float t = actor.getTop();
			if (t > top)
				top = t;
		}
		
		return top;
	}
	
	public static final float findBottom(Group group) {
		float bottom = Float.MAX_VALUE;
		
		Array<Actor> actors = group.getChildren();
		for (Actor actor : actors) {
			float b = actor.getY();
			if (b < bottom)
				bottom = b;
		}
		
		return bottom;
	}
	
	/**
	 * The smallest x and the smallest y are taken independently, so the corner may belong to no
	 * single child.
	 */
	public static final Vector2 findPosition(Group group, Vector2 out) {
		float left = Float.MAX_VALUE;
		float bottom = Float.MAX_VALUE;
		
		Array<Actor> actors = group.getChildren();
		for (Actor actor : actors) {
			float l = actor.getX();
			float b = actor.getY();
			if (b < bottom)
				bottom = b;
			if (l < left)
				left = l;
		}

		out.x = left;
		out.y = bottom;
		return out;
	}
	
	/**
	 * Fills only x and width; y and height keep whatever the caller left in out.
	 */
	public static final Rectangle findHorizontalBounds(Group group, Rectangle out) {
		float left = Float.MAX_VALUE;
		float right = -Float.MAX_VALUE;
		
		Array<Actor> actors = group.getChildren();
		for (Actor actor : actors) {
			float l = actor.getX();
			float r = l + actor.getWidth();
			if (l < left)
				left = l;
			if (r > right)
				right = r;
		}
		out.x = left;
		out.width = right - left;
		
		return out;
	}

	public static final Rectangle findVerticalBounds(Group group, Rectangle out) {
		float bottom = Float.MAX_VALUE;
		float top = -Float.MAX_VALUE;
		
		Array<Actor> actors = group.getChildren();
		for (Actor actor : actors) {
			float b = actor.getY();
			float t = b + actor.getHeight();
			if (b < bottom)
				bottom = b;
			if (t > top)
				top = t;
		}
		
		out.y = bottom;
		out.height = top - bottom;
		
		return out;
	}
	
	public static final Rectangle findBounds(Group group, Rectangle out) {
		float left = Float.MAX_VALUE;
		float bottom = Float.MAX_VALUE;
		float right = -Float.MAX_VALUE;
		float top = -Float.MAX_VALUE;
		
		Array<Actor> actors = group.getChildren();
		for (Actor actor : actors) {
			float l = actor.getX();
			float b = actor.getY();
			float r = l + actor.getWidth();
			float t = b + actor.getHeight();
			if (l < left)
				left = l;
			if (r > right)
				right = r;
			if (b < bottom)
				bottom = b;
			if (t > top)
				top = t;
		}

		out.x = left;
		out.y = bottom;
		out.width = right - left;
		out.height = top - bottom;
		
		return out;
	}

	/**
	 * Moves the group by the box's lower-left corner and each child by the opposite amount, then
	 * sizes the group to the box. Example: children spanning x 10 to 50 move the group right by
	 * 10, shift left by 10 to start at 0, and give a width of 40. The children keep their
	 * on-screen places only while the group is unscaled and unrotated, since the group moves in
	 * parent space and the children move in group space.
	 */
	public static final void pack(Group group) {
		Rectangle rectangle = findBounds(group, Pools.obtain(Rectangle.class));
		
		group.moveBy(rectangle.x, rectangle.y);

		Array<Actor> actors = group.getChildren();
		for (Actor actor : actors) {
			actor.moveBy(-rectangle.x, -rectangle.y);
		}
		
		group.setSize(rectangle.width, rectangle.height);
		
		// The pooled Rectangle must not be kept past this call.
		Pools.free(rectangle);
	}
	
	public static final void packHorizontally(Group group) {
		Rectangle rectangle = findHorizontalBounds(group, Pools.obtain(Rectangle.class));
		
		group.moveBy(rectangle.x, 0f);
		
		Array<Actor> actors = group.getChildren();
		for (Actor actor : actors) {
			actor.moveBy(-rectangle.x, 0f);
		}
		
		group.setWidth(rectangle.width);
		
		Pools.free(rectangle);
	}
	
	public static final void packVertically(Group group) {
		Rectangle rectangle = findVerticalBounds(group, Pools.obtain(Rectangle.class));
		
		group.moveBy(0f, rectangle.y);
		
		Array<Actor> actors = group.getChildren();
		for (Actor actor : actors) {
			actor.moveBy(0f, -rectangle.y);
		}
		
		group.setHeight(rectangle.height);
		
		Pools.free(rectangle);
	}

	/**
	 * Sets the color of direct children only; the group's own color and deeper descendants are not
	 * changed.
	 */
	public static final void setColor(Group group, Color color) {
		Array<Actor> actors = group.getChildren();
		for (Actor actor : actors) {
			actor.setColor(color);
		}
	}
	
	private SceneUtil() { }
}
