package galmetia.scene;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;

import galmetia.resources.XTextureRegion;

/**
 * A row of regions drawn left to right, such as the digits of a number after a label. The set and
 * add methods change the row; update() lays it out and takes the size from it: the sum of the
 * regions' widths and the gaps between them, and the tallest region's height.
 */
public class RegionSequence extends XActor {

	/**
	 * One place in the row: a region, its vertical alignment in the row (0 bottom, 1 top) and the
	 * extra gap after it.
	 */
	public static class Region implements Pool.Poolable {
		private XTextureRegion region;
		private float align;
		private float spaceAfter;
		private boolean owned;

		public Region(){}

		public void setRegion(XTextureRegion region){ this.region = region; }

		public XTextureRegion getRegion(){ return region; }

		public void setAlign(float align){ this.align = align; }

		public void setSpaceAfter(float spaceAfter){ this.spaceAfter = spaceAfter; }

		public float getDrawWidth(){ return region != null ? region.getPrefWidth() : 0f; }

		@Override
		public void reset(){
			region = null;
			align = 0f;
			spaceAfter = 0f;
			owned = false;
		}
	}

	private final Array<Region> regions;
	private XTextureRegion[] numberRegions;
	private XTextureRegion defaultRegion, spaceIndicator;
	private int minimumSize;
	private float space, defaultAlign, sequenceAlignY;
	private float rowHeight;

	public RegionSequence(){ this(4); }

	public RegionSequence(int capacity){ regions = new Array<>(capacity); }

	public void setNumberRegions(XTextureRegion[] numberRegions){ this.numberRegions = numberRegions; }

	public void setDefaultRegion(XTextureRegion defaultRegion){ this.defaultRegion = defaultRegion; }

	/**
	 * The region that fill() pads the row with.
	 */
	public void setSpaceIndicator(XTextureRegion spaceIndicator){ this.spaceIndicator = spaceIndicator; }

	public void setMinimumSize(int minimumSize){ this.minimumSize = minimumSize; }

	/**
	 * The gap between neighbouring regions; negative values overlap them.
	 */
	public void setSpace(float space){ this.space = space; }

	/**
	 * The alignment of the regions that the sequence makes itself.
	 */
	public void setDefaultAlign(float defaultAlign){ this.defaultAlign = defaultAlign; }

	/**
	 * Where the row sits in the actor when the actor is made taller than the row.
	 */
	public void setSequenceAlignY(float sequenceAlignY){ this.sequenceAlignY = sequenceAlignY; }

	public Array<Region> getRegions(){ return regions; }

	public RegionSequence clearRegions(){
		for(int i = 0; i < regions.size; i++){
			if(regions.get(i).owned){ Pools.free(regions.get(i)); }
		}
		regions.clear();
		return this;
	}

	public RegionSequence setNumber(int number){ return clearRegions().addNumber(number); }

	/**
	 * Adds the digits of a number that is not negative.
	 */
	public RegionSequence addNumber(int number){
		final String digits = Integer.toString(number);
		for(int i = 0; i < digits.length(); i++){ addRegion(numberRegions[digits.charAt(i) - '0']); }
		return this;
	}

	public RegionSequence setRegion(){ return clearRegions().addRegion(); }

	/**
	 * The default region, count times.
	 */
	public RegionSequence setRegion(int count){
		clearRegions();
		for(int i = 0; i < count; i++){ addRegion(); }
		return this;
	}

	public RegionSequence setRegion(XTextureRegion region){ return clearRegions().addRegion(region); }

	public RegionSequence setRegion(Region region){ return clearRegions().addRegion(region); }

	public RegionSequence addRegion(){ return addRegion(defaultRegion); }

	public RegionSequence addRegion(XTextureRegion texture){
		final Region region = Pools.obtain(Region.class);
		region.owned = true;
		region.setRegion(texture);
		region.setAlign(defaultAlign);
		regions.add(region);
		return this;
	}

	/**
	 * The region stays the caller's: the sequence never frees it.
	 */
	public RegionSequence addRegion(Region region){
		regions.add(region);
		return this;
	}

	/**
	 * Pads the front of the row with the space indicator up to the minimum size.
	 */
	public RegionSequence fill(){
		while(regions.size < minimumSize){
			addRegion(spaceIndicator);
			regions.insert(0, regions.pop());
		}
		return this;
	}

	public RegionSequence update(){
		float width = 0f, height = 0f;
		for(int i = 0; i < regions.size; i++){
			final Region region = regions.get(i);
			width += region.getDrawWidth() + (i < regions.size - 1 ? region.spaceAfter + space : 0f);
			if(region.region != null){ height = Math.max(height, region.region.getPrefHeight()); }
		}
		rowHeight = height;
		setSize(width, height);
		return this;
	}

	@Override
	public void draw(Batch batch, float parentAlpha){
		final Color color = getColor();
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
		float x = getX();
		final float rowY = getY() + (getHeight() - rowHeight) * sequenceAlignY;
		for(int i = 0; i < regions.size; i++){
			final Region region = regions.get(i);
			final XTextureRegion texture = region.region;
			if(texture != null){
				final float height = texture.getPrefHeight(), y = rowY + (rowHeight - height) * region.align;
				batch.draw(texture, x, y, getOriginX() + getX() - x, getOriginY() + getY() - y, region.getDrawWidth(), height,
						getScaleX(), getScaleY(), getRotation());
			}
			x += region.getDrawWidth() + region.spaceAfter + space;
		}
	}
}
