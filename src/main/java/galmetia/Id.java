package galmetia;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;

/**
 * A platform dependent identifier (store links, service ids). The platform is read when the id is
 * used, not when it is built, since ids live in statics that initialise before libGDX starts.
 */
public final class Id {
	private final String android;
	private final String ios;

	public Id(String id){ this(id, id); }

	public Id(String android, String ios){
		this.android = android;
		this.ios = ios;
	}

	@Override
	public String toString(){
		return Gdx.app.getType() == ApplicationType.iOS ? ios : android;
	}
}
