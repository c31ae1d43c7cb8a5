package galmetia;

import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.Constructor;
import com.badlogic.gdx.utils.reflect.ReflectionException;

/**
 * Use this when contents that are on demand and not needed later can be pooled for convenience. It is faster
 * than re-constructing the content {@link Class} for every new {@link Content} object that needs to be used and
 * you kept a
 * single
 * instance. A content pool can be constructed completely automatically, given some information about the
 * content's constructor signature and constructor parameters. Otherwise content objects can also be manually
 * added to
 * an existing {@link PoolContainer}.
 */
public class ContentPool implements Content.ContentExtension {

	/* ====================================================| FIELDS |=======================================================*/
	private final PoolContainer poolContainer;
	private Class<?>[] constructorPattern;
	private Object[] constructorPatternArguments;

	/* ===================================================| CONSTRUCTORS |==================================================*/

	/**
	 * Creates an instance of {@link ContentPool} without a constructor pattern. If you want to generate
	 * arbitrary {@link Content} using this pool, you have to specify a constructor pattern and some
	 * arguments manually using {@link #setConstructorPatternArguments(Object[])} and {@link
	 * #setConstructorPattern(Class[])}. Alternatively, you may add any new pools manually to the given
	 * {@link PoolContainer}, please note, you must add a pool for every {@link
	 * Content} class you want to take from the pool.
	 * @param poolContainer - the {@link PoolContainer} to use, may not be null.
	 */
	public ContentPool(PoolContainer poolContainer){ this(poolContainer, null); }

	/**
	 * Creates an instance of {@link ContentPool}.
	 * @param poolContainer - the {@link PoolContainer} to use, may not be null.
	 * @param constructorPattern - this class pattern will be used to automatically match  a constructor of the
	 * class
	 * that was used to request a new content ({@link #obtain(Class)}).
	 */
	public ContentPool(PoolContainer poolContainer, Class<?>[] constructorPattern){
		if(poolContainer == null){ throw new IllegalArgumentException("poolContainer cannot be null"); }
		this.poolContainer = poolContainer;
		this.constructorPattern = constructorPattern;
	}

	/* ========================================================| API |======================================================*/

	/**
	 * The pattern (array of classes) to use for a matching constructor, if the pool object can create objects
	 * completely automatically on-demand. Please note, this is only used if you want to automatically instantiate
	 * content objects when requested to {@link #obtain(Class)}.
	 * If this is {@code null}, pools can't be created automatically.
	 * @param pattern - the arguments pattern.
	 */
	public void setConstructorPattern(Class<?>[] pattern){ this.constructorPattern = pattern; }

	public Class<?>[] getConstructorPattern(){ return this.constructorPattern; }

	public void setConstructorPatternArguments(Object[] args){
		this.constructorPatternArguments = args; }

	public Object[] getConstructorPatternArguments(){ return this.constructorPatternArguments; }

	public <T extends Content> void createPoolForType(Class<T> type){
		final Constructor constructor;

		// Try find public constructor with pattern, then a declared one.
		if(this.constructorPattern != null){
			Constructor c;
			try{
				// A public constructor is preferred. Any failure there falls back to a declared
				// one, which is made accessible so that non-public constructors also work.
				c = ClassReflection.getConstructor(type, this.constructorPattern);
			}
			catch(Exception e){
				try{
					c = ClassReflection.getDeclaredConstructor(type, this.constructorPattern);
					c.setAccessible(true);
				}
				catch(ReflectionException e2){ c = null; }
			}
			constructor = c;
		}
		// A pattern has not been set.
		else{
			// This is only reached from obtain when no pool is registered for the type, hence the
			// message. Without a pattern, no pool can be created automatically.
			throw new IllegalArgumentException(
					"Content pool of type " + ClassReflection.getSimpleName(type) +
					" not found in pool container");
		}

		// Not found
		if(constructor == null){
			throw new IllegalArgumentException(
					"Content pool of type " + ClassReflection.getSimpleName(type) +
					" does not have a constructor with specified pattern");
		}
		else if(this.constructorPatternArguments == null){
			// Arguments must be set as well. They are copied into the new pool, so later changes
			// to this array do not affect it.
			throw new IllegalArgumentException(
					"you have to specify constructor pattern arguments for the automatic pool construction to " +
					"work");
		}

		// Get pool and add type
		this.poolContainer.addPool(type, new AutoContentPool<T>(constructor, this.constructorPatternArguments));
	}

	/**
	 * Obtain a new instance of a {@link Content} from the specified pool.
	 * @param type - the class to be obtained as instance.
	 * @return the content object.
	 */
	@SuppressWarnings("unchecked")
	public <T extends Content> T obtain(Class<T> type){
		// Pools are created lazily on the first obtain of a type. createPoolForType throws rather
		// than leaving pool null.
		Pool<?> pool = this.poolContainer.getPool(type);
		if(pool == null){
			createPoolForType(type);
			pool = this.poolContainer.getPool(type);
		}
		T content = (T)pool.obtain();
		// Attaching this object as an extension makes the content go back to its pool once it is
		// hidden. The hasExtension check keeps it from being attached twice when the content is
		// reused.
		if(!content.hasExtension(this)){ content.addExtension(this); }
		return content;
	}

	/**
	 * Frees the {@code content} in the appropriate pool.
	 * @param content - the content to free.
	 */
	public <T extends Content> void free(T content){
		// The pool is looked up by the exact runtime class, which for automatically created pools
		// is the type that was passed to obtain.
		this.poolContainer.getPool(content.getClass()).free(content);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onShown(Content content){}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onHidden(Content content){ free(content); }

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onBuild(Content content, float w, float h){}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onPrepare(Content content, float w, float h){}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onDispose(Content content){}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onExtensionRemoved(Content content){}

	/* =====================================================| CLASSES |=====================================================*/
	public final class AutoContentPool<T extends Content> extends Pool<T> {
		/**
		 * This is a non-static inner class, so each pool keeps a reference to the ContentPool that
		 * created it.
		 */
		private final Constructor constructor;
		private final Object[] arguments;

		protected AutoContentPool(Constructor constructor, Object[] args){
			super(1);
			this.constructor = constructor;
			// This is a shallow copy: every instance this pool creates receives the same argument
			// objects.
			this.arguments = new Object[args.length];
			for(int j = 0, size = args.length; j < size; j++){ this.arguments[j] = args[j]; }
		}

		@Override
		protected T newObject(){
			// Failures are printed and rethrown unchecked, so obtain fails rather than returning
			// null.
			try{ return (T)this.constructor.newInstance(this.arguments); }
			catch(Exception ex){
				ex.printStackTrace();
				throw new RuntimeException(
						"Failed to instantiate new object of content: " +
						this.constructor.getDeclaringClass().getName() + " : " + ex.getMessage());
			}
		}
	}

}
