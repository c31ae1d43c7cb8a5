package galmetia.scene;

/**
 * The actor that game objects and decals are drawn with; it draws as a {@link TextureActor}.
 */
public class SpriteActor extends TextureActor {
	public SpriteActor(){}
}
