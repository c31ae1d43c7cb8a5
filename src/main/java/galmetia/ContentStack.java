package galmetia;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.reflect.ClassReflection;

import galmetia.scene.XGroup;

/**
 * User interface manager utility class. An actor state machine so to speak that manages third party actors. Is a
 * stack with one actor on top and additional actors
 * below it. The top most actor is responsible for drawing as well as providing a hit-event-chain as the others
 * have. The latter actors
 * are still being updated and behave differently from each other depending on what actor is on top and what
 * parameters have been set to them
 * beforehand.
 * This makes working with actors very convenient, since the can be used without any additional new
 * functionalities.
 */
public class ContentStack extends XGroup implements Disposable {

	/* ---------------------------------------------------| FIELDS LOCAL |-----------------------------------------------*/
	private final Array<Extension> extensions = new Array<>();
	/**
	 * Holds the contents taken out by store, in their original bottom-to-top order, until restore.
	 */
	private final Array<Content> stored = new Array<>();
	private final Array<OperationRunnable> delayedOperations = new Array<>();
	/**
	 * Ordered bottom to top; the last element is the top content.
	 */
	private final Array<Content> list = new Array<>(0);
	private float leftSpace, bottomSpace, rightSpace, topSpace;
	private float operationDelay;
	private boolean locked;

	/* --------------------------------------------------| CONSTRUCTORS |------------------------------------------------*/
	public ContentStack(){
		this.setTransform(false); }

	/* -------------------------------------------------| PUBLIC METHODS |-----------------------------------------------*/

	public void addExtension(Extension e){ this.extensions.add(e); }

	public void removeExtension(Extension e){ this.extensions.removeValue(e, true); }

	/* ---------------------------------------------------| PUBLIC OVERRIDES |------------------------------------------------*/

	@Override
	public void draw(Batch batch, float pa){
		for(Extension e : this.extensions){ e.onBeforeDraw(batch); }
		super.draw(batch, pa);
		for(Extension e : this.extensions){ e.onAfterDraw(batch); }
	}

	@Override
	public void act(float delta){
		super.act(delta);

		final Array<OperationRunnable> operations = this.delayedOperations;
		// size is read once, so operations queued while this loop runs wait until the next frame.
		// Removing in place is balanced by decrementing j and size.
		for(int j = 0, size = operations.size; j < size; j++){
			final OperationRunnable o = operations.get(j);

			// An operation calls the same public method that queued it. If operationDelay is still
			// above zero at that moment, the call queues a new operation instead of acting, which
			// is why hintedPop and hintedStore flush right after.
			if(o.update(delta, this)){
				operations.removeIndex(j);
				size--;
				j--;
			}
		}
	}

	/* -------------------------------------------------| PUBLIC SETTERS/GETTERS |---------------------------------------*/

	/**
	 * The space left free at the bottom edge of the stack. On {@link #build(float, float)} the contents are
	 * placed at x = {@link #setLeftSpace} and y = {@link #setBottomSpace} and sized to the stack size minus
	 * the spaces. Use this if you need to leave space for some actor to be drawn beside the
	 * {@link ContentStack}s contents.
	 * @param space - the value for the new edge size.
	 */
	public void setBottomSpace(float space){
		this.bottomSpace = space; }

	public float getBottomSpace(){ return this.bottomSpace; }

	/**
	 * The space left free at the top edge of the stack. On {@link #build(float, float)} the contents are
	 * placed at x = {@link #setLeftSpace} and y = {@link #setBottomSpace} and sized to the stack size minus
	 * the spaces. Use this if you need to leave space for some actor to be drawn beside the
	 * {@link ContentStack}s contents.
	 * @param space - the value for the new edge size.
	 */
	public void setTopSpace(float space){ this.topSpace = space; }

	public float getTopSpace(){ return this.topSpace; }

	/**
	 * The space left free at the left edge of the stack. On {@link #build(float, float)} the contents are
	 * placed at x = {@link #setLeftSpace} and y = {@link #setBottomSpace} and sized to the stack size minus
	 * the spaces. Use this if you need to leave space for some actor to be drawn beside the
	 * {@link ContentStack}s contents.
	 * @param space - the value for the new edge size.
	 */
	public void setLeftSpace(float space){ this.leftSpace = space; }

	public float getLeftSpace(){ return this.leftSpace; }

	/**
	 * The space left free at the right edge of the stack. On {@link #build(float, float)} the contents are
	 * placed at x = {@link #setLeftSpace} and y = {@link #setBottomSpace} and sized to the stack size minus
	 * the spaces. Use this if you need to leave space for some actor to be drawn beside the
	 * {@link ContentStack}s contents.
	 * @param space - the value for the new edge size.
	 */
	public void setRightSpace(float space){ this.rightSpace = space; }

	public float getRightSpace(){ return this.rightSpace; }

	/**
	 * Marks this {@link ContentStack} as "locked".
	 */
	public ContentStack lock(){
		this.locked = true;
		return this;
	}

	/**
	 * Marks this {@link ContentStack} as no longer "locked".
	 */
	public ContentStack unlock(){
		this.locked = false;
		return this;
	}

	/**
	 * @return true, if this {@link ContentStack} is "locked".
	 */
	public boolean isLocked(){ return this.locked; }

	/**
	 * @return whether or not this content stack has any delayed operations left.
	 */
	public boolean hasDelayedOperations(){ return this.delayedOperations.size > 0; }

	/**
	 * Cancels all delayed operations and thereby leaves this content stack "uninfluenced".
	 */
	public ContentStack cancelDelayedOperations(){
		// Queued operations are returned to their pools without running.
		for(OperationRunnable r : this.delayedOperations){ r.free(); }
		this.delayedOperations.clear();
		return this;
	}

	/**
	 * Delays the execution of certain methods of  this stack for the specified seconds.
	 * Certain methods of this stack will be queued and only execute once 'delay' amount of seconds
	 * have passed since they were called.
	 * This means:
	 * When you tell the stack to add a new content, the change of the stacks "content" will happen delayed by
	 * the amount of time as specified by this method. Calling this method again replaces the delay. To reset
	 * the delay you have to call {@link #flushDelay()} -
	 * method.
	 * @param delay - the delay time in seconds.
	 */
	public ContentStack delay(float delay){
		// This applies to every later push, pop, exclude, store and restore until flushDelay.
		// silentAdd, silentRemove and store(Content) ignore it.
		this.operationDelay = delay;
		return this;
	}

	/**
	 * Resets the delay to zero, so that following operations are executed immediately. Operations that were
	 * already queued stay queued.
	 */
	public ContentStack flushDelay(){
		this.operationDelay = 0;
		return this;
	}

	/**
	 * Adds the new {@link Content} on top of this {@link ContentStack}.
	 * @param content - the new content to use in this {@link ContentStack}.
	 */
	public ContentStack push(final Content content){
		// Each queued operation times its own delay from the moment it is queued. Two pushes
		// queued in the same frame with delay 1 both run after about one second, not two.
		if(this.operationDelay > 0){
			this.delayedOperations.add(obtainOperationRunnable(PushRunnable.class, content, this.operationDelay));
		}
		else{
			// Checked before the add, so afterwards the previous top sits at size - 2.
			final boolean notEmpty = this.list.size > 0;
			this.list.add(content); // add it to the array
			// Adding the actor first gives the content its stage, which show() needs in order to
			// set focus.
			this.addActor(content); // add it to the screens actor
			if(notEmpty){
				final Content contentUnder = this.list.get(this.list.size - 2); // get the one below
				contentUnder.onUnfocused(); // notify him that he is not on top anymore
				contentUnder.onCovered(); // notify him that he is covered on top
			}

			final float w = this.getWidth();
			final float h = this.getHeight();
			// prepare receives the full stack size. The rebuild below then applies the edge spaces
			// to every content.
			content.setSize(w, h); // set the new content to be of the assigned default width/height
			content.prepare(w, h);
			content.show(); // notify new content that it is on screen now
			content.onFocused(); // notify the new content that it has top focus now

			// This rebuilds every content, so the new one gets onBuild, plus onFirstAppearance on
			// its first build, before its push animation starts.
			this.rebuild();

			// animate the new appearing screen
			content.animatePush(content.getAppearDelayHint(), false);
			// complete runs last, after the build and the start of the animation.
			content.complete(w, h);
		}
		return this;
	}

	/**
	 * Uses the current content's pop delay hint to delay the next pop. After execution the delay is
	 * automatically flushed.
	 */
	public ContentStack hintedPop(){
		// The stack must not be empty. Any delay set before is flushed and not put back
		// afterwards.
		final Content popContent = this.list.peek();
		flushDelay();
		delay(popContent.getDisappearDelayHint());
		pop();
		flushDelay();
		return this;
	}

	/**
	 * Removes the {@link ContentStack}'s top content.
	 */
	public ContentStack pop(){
		// With a delay, the content that will eventually be removed starts its pop animation now,
		// skipping the pops already queued. Example: 3 contents with one queued pop animate index
		// 3 - 1 - 1 = 1. Other queued operation types are not counted.
		if(this.operationDelay > 0){
			// the content that will be popped is below the ones already queued for popping
			this.list.get(this.list.size - 1 - this.getOperationRunnableCount(PopRunnable.class)).animatePop(this.operationDelay);
			this.delayedOperations.add(obtainOperationRunnable(PopRunnable.class, null, this.operationDelay));
		}
		else{
			// get the one to remove
			final Content poppedContent = this.list.pop();
			// The stack must not be empty here. onUnfocused comes before remove(), and hide()
			// comes after it, still reaching the stage that Content remembers.
			poppedContent.onUnfocused(); // notify the one to remove that it has given up the focus of this stack
			poppedContent.remove(); // remove it from the screens actor
			poppedContent.hide(); // notify the removed content
			if(this.list.size > 0){
				final Content contentBelow = this.list.peek(); // get the one below
				contentBelow.onUncovered(); // notify him that he is not covered anymore
				contentBelow.onFocused(); // notify him that he is now focused
			}
		}
		return this;
	}

	private int getOperationRunnableCount(Class<? extends OperationRunnable> type){
		int count = 0;
		for(OperationRunnable r : this.delayedOperations){ if(ClassReflection.isInstance(type, r)){ count++; } }
		return count;
	}

	/**
	 * Removes the specified content from this {@link ContentStack}.
	 */
	public ContentStack exclude(Content content){
		if(this.operationDelay > 0){
			this.delayedOperations.add(obtainOperationRunnable(ExcludeRunnable.class, content, this.operationDelay));
		}
		else{
			final int index = this.list.indexOf(content, true);

			// Contents that are not in this stack are ignored.
			if(index >= 0){
				// remove it
				this.list.removeIndex(index);
				// notify the one to remove that it has given up the focus of this stack
				content.onUnfocused();
				// remove it from the screens actor
				content.remove();
				// notify the removed content
				content.hide();

				// if there is another above, notify him that he has moved down
				if(this.list.size > 0 && index < this.list.size){
					final Content contentAbove = this.list.get(index);
					contentAbove.onMoved();
				}

				if(this.list.size > 0 && index > 0 && index == this.list.size){
					// notify the one below that he is not covered anymore
					final Content contentBelow = this.list.get(index - 1);
					contentBelow.onUncovered();
					// notify that one that he is on top focus of this stack
					contentBelow.onFocused();
				}
			}
		}

		return this;
	}

	/**
	 * Removes a {@link Content} from the content stack immediately without causing the necessary state
	 * changes {@link #pop()} requires.
	 * @param content - the content to remove.
	 */
	public ContentStack silentRemove(Content content){
		// No focus, hide or extension callbacks run, so a ContentPool does not reclaim the
		// content.
		content.remove();
		this.list.removeValue(content, true);
		return this;
	}

	/**
	 * Adds a {@link Content} to the content stack immediately without causing the necessary state
	 * changes {@link #push(Content)} requires.
	 * @param content - the content to add.
	 */
	public ContentStack silentAdd(Content content){
		this.list.add(content);
		this.addActor(content);
		// The rebuild still calls build on every content, so onBuild, and possibly
		// onFirstAppearance, do fire.
		this.rebuild();
		return this;
	}

	/**
	 * Works like {@link #hintedPop()} but instead of permanently removing the content it will be stored -
	 * see {@link #store()}.
	 */
	public ContentStack hintedStore(){
		// The delay comes from the top content's disappear hint, so the stack must not be empty.
		final Content popContent = this.list.peek();
		flushDelay();
		delay(popContent.getDisappearDelayHint());
		store();
		flushDelay();
		return this;
	}

	/**
	 * Allows you to store any single content that is within this content stack.
	 */
	public ContentStack store(Content content){
		// This runs immediately regardless of operationDelay, and it adds the content to the
		// stored list even when the content is not part of this stack.
		this.stored.add(content);
		content.store();
		content.remove();
		this.list.removeValue(content, true);
		return this;
	}

	/**
	 * Stores the previous stacked contents and allows the stack to start placing new content "above the old".
	 * Can be restored with {@link #restore()}.
	 */
	public ContentStack store(){
		if(this.operationDelay > 0){
			this.delayedOperations.add(obtainOperationRunnable(StoreRunnable.class, null, this.operationDelay));
		}
		else{
			final Array<Content> list = this.list;
			final Array<Content> stored = this.stored;
			// Contents are stored bottom to top so that restore rebuilds the same stacking. They
			// get neither onUnfocused nor hide().
			for(int j = 0, size = list.size; j < size; j++){
				final Content content = list.get(j);
				// add it to the old temp array, so we can recreate it's "state" once we return from another stack
				stored.add(list.get(j));
				// notify the old popping ones that their stack has been "saved"
				content.store();
				// remove it from the screens actor
				content.remove();
			}
			list.clear();
		}
		return this;
	}

	/**
	 * Restores all contents that may be stored on this content stack.
	 */
	public ContentStack restore(){
		if(this.operationDelay > 0){
			this.delayedOperations.add(obtainOperationRunnable(RestoreRunnable.class, null, this.operationDelay));
		}
		else{
			final Array<Content> list = this.list;
			final Array<Content> stored = this.stored;
			// Stored contents are appended above anything pushed since store, with no show or
			// onFocused. The rebuild sizes them before their push animations start.
			for(Content content : stored){
				// add the old content to the screen again
				list.add(content);
				// add it to the actors chain again
				this.addActor(content);
				// notify them that their state has been restored
				content.restore();
			}
			// rebuild the current screen
			this.rebuild();
			// reappear the stored contents that have been restored
			for(Content content : stored){ content.animatePush(content.getAppearDelayHint(), true); }
			stored.clear();
		}
		return this;
	}

	/**
	 * Deletes all {@link Content}s that are stored on this stack.
	 */
	public ContentStack deleteStored(){
		final Array<Content> stored = this.stored;
		for(int j = 0, size = stored.size; j < size; j++){
			// This calls onHidden directly, not hide(), so extensions such as ContentPool are not
			// notified and focus is left as it is.
			final Content content = stored.get(j);
			// notify them that they are fully gone
			content.onHidden();
		}
		stored.clear();
		return this;
	}

	/**
	 * @return whether or not this mnagager has any stored contents.
	 */
	public boolean hasStored(){ return this.stored.size != 0; }

	/**
	 * Tries to resolve the specified {@link Content}'s positional offset within this stack.
	 */
	public int getContentIndex(Content content){
		return this.list.indexOf(content, true);
	}

	/**
	 * Tries to resolve the {@link Content}'s instance's that can be found in this stack at the specified
	 * index.
	 * @throws IndexOutOfBoundsException when the specified {@code index} is not less than the amount
	 * of {@link Content}s in this stack.
	 */
	public Content getContent(int index){
		return this.list.get(index);
	}

	/**
	 * @return the amount of {@link Content} objects that are part of this stack.
	 */
	public int getContentCount(){ return this.list.size; }

	/**
	 * Clears this stack by removing all its {@link Content}s.
	 */
	public ContentStack clearContent(){
		// While operationDelay is above zero, each pop queues instead of removing, and the stack
		// empties only as those pops run.
		for(int j = 0, size = this.list.size; j < size; j++){ pop(); }
		return this;
	}

	/**
	 * Same as {@link #build(float, float)} using the current width and height of this stack.
	 */
	public ContentStack rebuild(){ return build(this.getWidth(), this.getHeight()); }

	/**
	 * Tells this {@link ContentStack} to rebuild all its {@link Content}s. They are all separately adjusted to
	 * their
	 * parameters and then completely rebuilt.
	 * This means after calling this method they are ready to be drawn and be interacted with.
	 * @param w - the width.
	 * @param h - the height.
	 */
	public ContentStack build(float w, float h){
		this.setSize(w, h);

		// Example: w = 800 with left space 20 and right space 30 gives contents 750 wide, placed
		// at x = 20.
		final float self_w = w - this.leftSpace - this.rightSpace;
		final float self_h = h - this.bottomSpace - this.topSpace;
		for(Content content : this.list){
			// set the new size to all child actors/content
			content.setPosition(this.leftSpace, this.bottomSpace);
			content.setSize(self_w, self_h);
			content.build(self_w, self_h);
		}

		return this;
	}

	/**
	 * Request that the last {@link Content} in the chain should handle the back-event.
	 */
	public void requestBack(){
		final Array<Content> list = this.list;
		// Walks from top to bottom. The first content that returns true consumed the event and
		// stops propagation.
		for(int j = list.size - 1; j >= 0; j--){
			if(list.get(j).onBackRequested()){ return; }
		}
	}

	/**
	 * Request that the last {@link Content} in the chain should handle the menu-event.
	 */
	public void requestMenu(){
		final Array<Content> list = this.list;
		for(int j = list.size - 1; j >= 0; j--){
			if(list.get(j).onMenuRequested()){ return; }
		}
	}

	/**
	 * Request that the last {@link Content} in the chain should handle the pause-event.
	 */
	public void requestPause(){
		final Array<Content> list = this.list;
		for(int j = list.size - 1; j >= 0; j--){
			if(list.get(j).onPauseRequested()){ return; }
		}
	}

	/**
	 * Request that the last {@link Content} in the chain should handle the resume-event.
	 */
	public void requestResume(){
		final Array<Content> list = this.list;
		for(int j = list.size - 1; j >= 0; j--){
			if(list.get(j).onResumeRequested()){ return; }
		}
	}

	/* ---------------------------------------------------| PUBLIC CALLS |------------------------------------------------*/

	@Override
	public void dispose(){
		// Flushing first makes restore and the pops below run immediately. Restoring first brings
		// the stored contents back so they are disposed as well.
		flushDelay();
		restore();
		for(int j = 0, size = this.list.size; j < size; j++){
			// The content is peeked before pop so it can still be disposed after it leaves the
			// list. pop hides it first, so a pooled content has already been freed when dispose
			// runs.
			final Content content = this.list.peek();
			this.pop();
			content.dispose();
		}
	}

	/* ----------------------------------------------| PRIVATE OPERATION RUNNABLES |---------------------------------------*/
	private abstract static class OperationRunnable implements Pool.Poolable {
		private Pool pool;
		private Content content;
		private float delay, stateTime;

		public void setPool(Pool pool){ this.pool = pool; }

		public Pool getPool(){ return this.pool; }

		public void setContent(Content content){ this.content = content; }

		public Content getContent(){ return this.content; }

		public void setDelay(float delay){ this.delay = delay; }

		public float getDelay(){ return this.delay; }

		public boolean update(float time, ContentStack cs){
			this.stateTime += time;
			// Fires on the first update where the accumulated time reaches the delay. With delay
			// 0.5 and 0.2 s frames, that is the third update, at 0.6.
			final boolean execute = this.stateTime >= this.delay;
			if(execute){
				doOperation(cs);
				// The runnable returns itself to its pool once done, so it must not be used after
				// update returns true.
				free();
			}
			return execute;
		}

		public abstract void doOperation(ContentStack cs);

		public void free(){
			// pool is null only for runnables that were not obtained through
			// obtainOperationRunnable.
			if(this.pool != null){ this.pool.free(this); }
		}

		@Override
		public void reset(){
			// pool is left set, because obtainOperationRunnable sets it again on every obtain.
			this.stateTime = 0;
			this.delay = 0;
			this.content = null;
		}
	}

	public static interface Extension {

		void onBeforeDraw(Batch batch);

		void onAfterDraw(Batch batch);
	}

	private static <T extends OperationRunnable> T obtainOperationRunnable(Class<T> type, Content content, float delay){
		// Pools.get keeps one shared pool per class and creates instances reflectively, so each
		// subclass needs an accessible no-argument constructor.
		final Pool<T> p = Pools.get(type);
		final T r = p.obtain();
		r.setPool(p);
		r.setContent(content);
		r.setDelay(delay);
		return r;
	}

	public static final class PushRunnable extends OperationRunnable {
		@Override
		public void doOperation(ContentStack cs){
			final Content c = getContent();
			if(c != null){ cs.push(c); }
		}
	}

	/**
	 * Carries no content; it removes whatever is on top when it runs.
	 */
	public static final class PopRunnable extends OperationRunnable {
		@Override
		public void doOperation(ContentStack cs){ cs.pop(); }
	}

	public static final class ExcludeRunnable extends OperationRunnable {
		@Override
		public void doOperation(ContentStack cs){
			final Content c = getContent();
			if(c != null){ cs.exclude(c); }
		}
	}

	public static final class StoreRunnable extends OperationRunnable {
		@Override
		public void doOperation(ContentStack cs){ cs.store(); }
	}

	public static final class RestoreRunnable extends OperationRunnable {
		@Override
		public void doOperation(ContentStack cs){ cs.restore(); }
	}

}
