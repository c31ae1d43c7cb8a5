/*
 * Scene2d actor that animates and draws a Spine skeleton. act runs the actor's actions and then
 * advances the held SkeletonAnimation on the skeleton. updateSize lets a SkeletonBoundingBox set
 * the actor's size and draw offset. draw moves the skeleton to the actor's position plus that
 * offset for the duration of one render, tints it and renders it with the held SkeletonRenderer.
 * Most accessors return null or do nothing without a skeleton, but draw expects a skeleton and a
 * renderer to be set.
 */
package galmetia.scene;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.reflect.ClassReflection;

import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.Slot;
import galmetia.resources.SkeletonAnimation;
import galmetia.resources.SkeletonBoundingBox;

public class SkeletonActor extends XActor {
	private SkeletonRenderer renderer;
	private Skeleton skeleton;
	private SkeletonAnimation animation;
	
	private SkeletonBoundingBox boundingBox;
	
	/**
	 * Offset added to the actor's x and y when the skeleton is drawn; updateSize copies it from
	 * the bounding box.
	 */
	private float displacementX;
	private float displacementY;

	public SkeletonActor() {
		// Resolves to the two-argument constructor with a null renderer and skeleton, which then
		// passes a null animation on.
		this(null, null);
	}
	
	public SkeletonActor(SkeletonRenderer renderer) {
		this(renderer, null, null);
	}
	
	public SkeletonActor(SkeletonRenderer renderer, Skeleton skeleton) {
		this(renderer, skeleton, null);
	}
	
	public SkeletonActor(SkeletonRenderer renderer, Skeleton skeleton, SkeletonAnimation animation) {
		this.renderer = renderer;
		this.skeleton = skeleton;
		this.animation = animation;
	}
	
	/**
	 * Places the skeleton at the actor's half width and height and refreshes its world transform.
	 * draw overrides this position only while rendering and restores it afterwards.
	 */
	public SkeletonActor setSkeleton(Skeleton skeleton) {
		this.skeleton = skeleton;
		if (skeleton != null) {
			skeleton.setX(getWidth() / 2f);
			skeleton.setY(getHeight() / 2f);
			skeleton.updateWorldTransform();
		}
		return this;
	}

	public Skeleton getSkeleton() {
		return this.skeleton;
	}
	
	public SkeletonActor setRenderer(SkeletonRenderer renderer) {
		this.renderer = renderer;
		return this;
	}
	
	public SkeletonRenderer getRenderer() {
		return this.renderer;
	}
	
	public SkeletonActor setAnimation(SkeletonAnimation animation) {
		this.animation = animation;
		return this;
	}
	
	public SkeletonAnimation getAnimation() {
		return this.animation;
	}
	
	/**
	 * Runs only the actor's actions and leaves the skeleton's pose where it is.
	 */
	public void onlyAct(float delta) {
		super.act(delta);
	}
	
	@Override
	public void act(float delta) {
		super.act(delta);

		if (skeleton != null && animation != null)
			animation.play(delta, skeleton);
	}
	
	public SkeletonActor setToSetupPose() {
		if (skeleton != null)
			skeleton.setToSetupPose();
		return this;
	}
	
	public SkeletonActor setBoundingBox(SkeletonBoundingBox boundingBox) {
		this.boundingBox = boundingBox;
		return this;
	}
	
	public SkeletonBoundingBox getBoundingBox() {
		return boundingBox;
	}
	
	public SkeletonActor updateSize() {
		return updateSize(true);
	}
	
	/**
	 * Without a skeleton or a bounding box nothing changes. Otherwise the box scans the skeleton,
	 * with updateVertices passed on, and the actor takes the box's displacement and size.
	 */
	public SkeletonActor updateSize(boolean updateVertices) {
		if (skeleton != null && boundingBox != null) {
			boundingBox.scan(skeleton, updateVertices);
			
			displacementX = boundingBox.getDisplacementX();
			displacementY = boundingBox.getDisplacementY();
			setSize(boundingBox.getWidth(), boundingBox.getHeight());
		}
		return this;
	}
	
	public Attachment getAttachment(String slotName, String attachmentName) {
		return skeleton != null ? skeleton.getAttachment(slotName, attachmentName) : null;
	}
	
	public Attachment getSlotAttachment(String slotName) {
		return skeleton != null ? skeleton.findSlot(slotName).getAttachment() : null;
	}

	public RegionAttachment getSlotRegionAttachment(String slotName) {
		Attachment attachment = getSlotAttachment(slotName);
		// Keeps the slot's attachment only when it is a RegionAttachment; any other attachment
		// type, or an empty slot, gives null.
		if (attachment != null && ClassReflection.isInstance(RegionAttachment.class, attachment)) {
			attachment = (RegionAttachment)attachment;
		}
		else
			attachment = null;
		
		return (RegionAttachment)attachment;
	}
	
	public Slot getSlot(String name) {
		return skeleton != null ? skeleton.findSlot(name) : null;
	}
	
	public Bone getBone(String name) {
		return skeleton != null ? skeleton.findBone(name) : null;
	}
	
	public Bone getRootBone() {
		return skeleton != null ? skeleton.getRootBone() : null;
	}
	
	public SkeletonActor updateWorldTransform() {
		if (skeleton != null)
			skeleton.updateWorldTransform();
		return this;
	}
	
	public SkeletonActor setDisplacementX(float displacementX) {
		this.displacementX = displacementX;
		return this;
	}
	
	public float getDisplacementX() {
		return displacementX;
	}
	
	public SkeletonActor setDisplacementY(float displacementY) {
		this.displacementY = displacementY;
		return this;
	}
	
	public float getDisplacementY() {
		return displacementY;
	}
	
	public SkeletonActor setDisplacement(float displacementX, float displacementY) {
		this.displacementX = displacementX;
		this.displacementY = displacementY;
		return this;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// The skeleton's own position is saved here and restored at the end, so drawing does not
		// move it.
		float tmpX = skeleton.getX();
		float tmpY = skeleton.getY();
		
		skeleton.setX(getX() + displacementX);
		skeleton.setY(getY() + displacementY);
		
		skeleton.updateWorldTransform();
		
		Color color = getColor();
		Color skelColor = skeleton.getColor();

		skelColor.r = color.r;
		skelColor.g = color.g;
		skelColor.b = color.b;
		// The actor's color replaces the skeleton's color, and alpha is multiplied by the parent's
		// alpha so that fading a parent fades the skeleton too.
		skelColor.a = color.a * parentAlpha;

		// PolygonSpriteBatch is not a SpriteBatch, so it needs its own overload; any other Batch
		// implementation draws nothing.
		if (batch instanceof SpriteBatch)
			renderer.draw(batch, skeleton);
		else if (batch instanceof PolygonSpriteBatch)
			renderer.draw((PolygonSpriteBatch)batch, skeleton);
		
		skeleton.setX(tmpX);
		skeleton.setY(tmpY);
	}
}
