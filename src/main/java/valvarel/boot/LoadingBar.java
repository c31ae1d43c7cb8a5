/*
 * Draws a horizontal progress bar from one texture region: the full region is drawn black as a
 * track, then a copy whose width is cut to the progress fraction is drawn over it in white. Both
 * are scaled by a fixed factor and faded by the actor's alpha. setRegion must run before
 * setProgress or draw.
 */
package valvarel.boot;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import galmetia.scene.XActor;

public final class LoadingBar extends XActor
{
	private final float scale;
	
	private TextureRegion originalRegion;
	private TextureRegion region;
	
	private int initialRegionWidth;
	
	private float progress;
	
	public LoadingBar(float scale)
	{
		this.scale = scale;
	}

	public void setRegion(TextureRegion region)
	{
		this.originalRegion = region;
		// Only the copy is trimmed by setProgress; the original stays whole for the black track.
		this.region = new TextureRegion(region);
		
		initialRegionWidth = region.getRegionWidth();
		
		setSize(initialRegionWidth * scale, region.getRegionHeight() * scale);
	}
	
	public void setProgress(float progression)
	{
		this.progress = progression;
		// Example: a 200-pixel-wide region at progress 0.5 keeps 100 pixels; the int cast
		// truncates, so 0.999 of 200 keeps 199.
		region.setRegionWidth((int) (initialRegionWidth * progression));
	}
	
	public float getProgress()
	{
		return(progress);
	}

	@Override public void draw(Batch batch, float parentAlpha)
	{
		final float x = getX();
		final float y = getY();
		final float h = getHeight();
		
		final float a = getColor().a * parentAlpha;
		
		batch.setColor(0, 0, 0, a);
		
		batch.draw(originalRegion, x, y, getWidth(), h);
		
		batch.setColor(1, 1, 1, a);
		
		TextureRegion region = this.region;
		// The fill width is the trimmed source width times scale, so the bar grows from its left
		// edge without stretching the texture.
		float offset = region.getRegionWidth();
		batch.draw(region, x, y, offset * scale, h);
	}
}
