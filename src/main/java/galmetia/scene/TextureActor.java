package galmetia.scene;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;

import galmetia.resources.XTextureRegion;

/**
 * Draws a region over its bounds, tinted by its color, scaled and rotated about its origin. Its
 * size follows the region's preferred size times the size scale.
 */
public class TextureActor extends XActor {
	private XTextureRegion region;
	private float sizeScale = 1f;

	public TextureActor(){}

	public TextureActor(XTextureRegion region){ setRegion(region); }

	/**
	 * A null region keeps the size and draws nothing.
	 */
	public void setRegion(XTextureRegion region){
		this.region = region;
		if(region != null){ setSize(region.getPrefWidth() * sizeScale, region.getPrefHeight() * sizeScale); }
	}

	public XTextureRegion getRegion(){ return region; }

	/**
	 * Applies to the current region and to those set later.
	 */
	public void setSizeScale(float sizeScale){
		this.sizeScale = sizeScale;
		setRegion(region);
	}

	@Override
	public void draw(Batch batch, float parentAlpha){
		if(region == null){ return; }
		final Color color = getColor();
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
		batch.draw(region, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
	}
}
