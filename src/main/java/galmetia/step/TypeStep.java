package galmetia.step;

/**
 * A step on an object of a known type: its own object when it has one, else the holder.
 */
public abstract class TypeStep<T> extends Step {
	protected T object;

	public TypeStep(T object){ this.object = object; }

	@Override
	@SuppressWarnings("unchecked")
	public boolean perform(float delta, Object rawObject){
		return perform(delta, rawObject, object != null ? object : (T)rawObject);
	}

	protected abstract boolean perform(float delta, Object rawObject, T object);

	@Override
	public void reset(){
		super.reset();
		object = null;
	}
}
