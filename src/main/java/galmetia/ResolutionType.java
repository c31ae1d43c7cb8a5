package galmetia;

import com.badlogic.gdx.Gdx;

/**
 * A size tier of the art: the assets of a tier are made for its reference screen and live in the
 * folder named by {@link #getName()}.
 */
public final class ResolutionType {
	public static final ResolutionType LDPI = new ResolutionType(1, 270, 480, 360, 640, "ldpi", 512);
	public static final ResolutionType MDPI = new ResolutionType(2, 360, 640, 540, 960, "mdpi", 1024);
	public static final ResolutionType HDPI = new ResolutionType(3, 540, 960, 720, 1280, "hdpi", 1024);
	public static final ResolutionType XHDPI = new ResolutionType(4, 720, 1280, 1080, 1920, "xhdpi", 2048);

	private final int width, height;
	private final int maxWidth, maxHeight;
	private final String name;

	/**
	 * @param level the tier's rank; @param textureSize the largest atlas page of the tier. Both only
	 * describe the tier. width and height give the reference screen, maxWidth and maxHeight the
	 * largest screen that the tier serves.
	 */
	public ResolutionType(int level, int width, int height, int maxWidth, int maxHeight, String name, int textureSize){
		this.width = width;
		this.height = height;
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
		this.name = name;
	}

	/**
	 * The first candidate that serves a screen of this size (either orientation), or the last one
	 * when the screen is larger than all of them.
	 */
	public static ResolutionType resolve(int screenWidth, int screenHeight, ResolutionType[] candidates){
		int shorter = Math.min(screenWidth, screenHeight), longer = Math.max(screenWidth, screenHeight);
		for(ResolutionType candidate : candidates){
			if(shorter <= candidate.maxWidth && longer <= candidate.maxHeight){ return candidate; }
		}
		return candidates[candidates.length - 1];
	}

	public String getName(){ return name; }

	/**
	 * How much the tier's art is scaled to keep its share of the actual screen: the screen's shorter
	 * side over the tier's reference width.
	 */
	public float getScale(){
		return (float)Math.min(Gdx.graphics.getWidth(), Gdx.graphics.getHeight()) / width;
	}
}
