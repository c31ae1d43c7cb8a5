package galmetia;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;

import galmetia.scene.XGroup;

/**
 * Content to be used within a {@link ContentStack}. Represents a certain area of the screen with functionality.
 */
public abstract class Content extends XGroup {

	/* ====================================================| FIELDS |=======================================================*/
	private final Array<ContentExtension> extensions = new Array<>(0);
	private Actor scrollFocus, keyboardFocus;
	private float appearDelayHint;
	private float disappearDelayHint;
	private boolean appeared;
	private boolean animateOnRestore = true;
	private Stage stage;
	/* ===================================================| CONSTRUCTORS |==================================================*/
	public Content(){
		this.setTransform(false); }

	/* ========================================================| API |======================================================*/
	public void setAnimateOnRestore(boolean animateOnRestore){
		this.animateOnRestore = animateOnRestore; }

	public boolean isAnimateOnRestore(){
		return this.animateOnRestore; }

	@Override
	protected void setStage(Stage stage){
		super.setStage(stage);
		// Only a non-null stage is recorded. After remove() detaches this content, hide() and
		// store() can therefore still clear focus on the stage it was on. ContentStack calls
		// remove() before hide().
		if(stage != null) {
			this.stage = stage;
		}
	}

	/**
	 * For the {@link ContentStack} to automatically focus an arbitrary {@link Actor} of this content.
	 * @param actor - the {@link Actor} to focus upon.
	 */
	public void setAutoScrollFocus(Actor actor){ this.scrollFocus = actor; }

	/**
	 * @return the {@link Actor} that is automatically scroll focused when this content is activated by a {@link
	 * ContentStack}. May of course be {@code null}.
	 */
	public Actor getAutoScrollFocus(){ return this.scrollFocus; }

	/**
	 * For the {@link ContentStack} to automatically focus an arbitrary {@link Actor} of this content.
	 * @param actor - the {@link Actor} to focus upon.
	 */
	public void setAutoKeyboardFocus(Actor actor){ this.keyboardFocus = actor; }

	/**
	 * @return the {@link Actor} that is automatically keyboard focused when this content is activated by a {@link
	 * ContentStack}. May of course be {@code null}.
	 */
	public Actor getAutoKeyboardFocus(){ return this.keyboardFocus; }

	/**
	 * A value that can be used to signal when this content appears.
	 * @param v - the hint value.
	 */
	public void setAppearDelayHint(float v){ this.appearDelayHint = v; }

	public float getAppearDelayHint(){ return this.appearDelayHint; }

	public void setDisappearDelayHint(float v){ this.disappearDelayHint = v; }

	public float getDisappearDelayHint(){ return this.disappearDelayHint; }

	public void addExtension(ContentExtension extension){ this.extensions.add(extension); }

	public boolean hasExtension(ContentExtension extension){ return this.extensions.contains(extension, true); }

	public void removeExtension(ContentExtension extension){
		this.extensions.removeValue(extension, true);
		// Called even when the extension was not attached.
		extension.onExtensionRemoved(this);
	}

	public void clearExtensions(){
		final Array<ContentExtension> list = this.extensions;
		// The count is taken once and entries are always taken from the front. An extension that
		// re-adds itself in onExtensionRemoved goes to the back and can
		// remain once the loop ends.
		for(int j = 0, size = list.size; j < size; j++){
			ContentExtension e = list.get(0);
			list.removeIndex(0);
			e.onExtensionRemoved(this);
		}
	}

	public final void animatePush(float delay, boolean restore){
		// A restore skips the push animation when animateOnRestore is false, while a fresh push
		// always animates.
		if(this.animateOnRestore || !restore){
			this.onAnimatePush(this.getWidth(), this.getHeight(), delay); }
	}

	public final void animatePop(float delay){
		this.onAnimatePop(this.getWidth(), this.getHeight(), delay); }

	/**
	 * Rebuild this content using {@link #getWidth()} and {@link #getHeight()} as initial parameters.
	 */
	public final void rebuild(){ build(this.getWidth(), this.getHeight()); }

	/* ======================================================| HOOKS |======================================================*/

	/**
	 * Called to generate text, draw ninepatches or anything that has something to do with actor based content.
	 * This should represent an initialization stage where you set up various stuff. Some complicated textures
	 * may have to be generated here. This method is completely independent of the actual size of this content.
	 * @param w - the current width of this content.
	 * @param h - the current height of this content.
	 */
	protected final void prepare(float w, float h){
		this.onPrepare(w, h);
		// The content's own hook runs before those of its extensions, the same order as in build,
		// show, hide and dispose.
		for(ContentExtension e : this.extensions){ e.onPrepare(this, w, h); }
	}

	/**
	 * Called after {@link #prepare(float, float)} has been executed.
	 * @param w - the current width of this content.
	 * @param h - the current height of this content.
	 */
	protected final void complete(float w, float h){ this.onComplete(w, h); }

	/**
	 * Called any time this content is built, meaning also any time it is rebuilt.
	 * @param w - the current width of this content.
	 * @param h - the current height of this content.
	 */
	protected final void build(float w, float h){
		this.onBuild(w, h);
		if(!this.appeared){
			// This runs once per instance, after onBuild. The flag is never reset, so a pooled
			// content that is reused does not see it again.
			this.onFirstAppearance(w, h);
			this.appeared = true;
		}
		for(ContentExtension e : this.extensions){ e.onBuild(this, w, h); }
	}

	/**
	 * Called when this content is first made visible.
	 */
	protected final void show(){
		// When a focus actor is given, stage must already have been set by an earlier addition to
		// a stage. ContentStack adds the actor before it calls show.
		if(this.scrollFocus != null){ this.stage.setScrollFocus(this.scrollFocus); }
		if(this.keyboardFocus != null){ this.stage.setKeyboardFocus(this.keyboardFocus); }
		this.onShown();
		for(ContentExtension e : this.extensions){ e.onShown(this); }
	}

	/**
	 * Called when this content is no longer shown.
	 */
	protected final void hide(){
		// This clears the stage's focus outright, whichever actor holds it at this point.
		if(this.scrollFocus != null){ this.stage.setScrollFocus(null); }
		if(this.keyboardFocus != null){ this.stage.setKeyboardFocus(null); }
		this.onHidden();
		for(ContentExtension e : this.extensions){ e.onHidden(this); }
	}

	/**
	 * Disposes this content.
	 */
	protected final void dispose(){
		this.onDispose();
		for(ContentExtension e : this.extensions){ e.onDispose(this); }
	}

	/**
	 * Called whenever the {@link ContentStack} this content is part of is stored, so that you can return to the
	 * current state later.
	 */
	protected final void store(){
		// Unlike hide, storing does not call onHidden or notify extensions.
		if(this.scrollFocus != null){ this.stage.setScrollFocus(null); }
		if(this.keyboardFocus != null){ this.stage.setKeyboardFocus(null); }
		this.onStore();
	}

	/**
	 * Called whenever the {@link ContentStack} this content is part of is restored after it was stored with
	 * {@link #store()}.
	 */
	protected final void restore(){
		// Only focus is re-applied here. Neither onShown nor the extensions are called.
		if(this.scrollFocus != null){ this.stage.setScrollFocus(this.scrollFocus); }
		if(this.keyboardFocus != null){ this.stage.setKeyboardFocus(this.keyboardFocus); }
		this.onRestore();
	}

	/* ---------------------------------------------------| CALLBACKS |-------------------------------------------------*/

	/**
	 * Called when this content is added to a {@link ContentStack} or when the {@link ContentStack}'s size
	 * changes.
	 * @param w - the current stack width.
	 * @param h - the current stack height.
	 */
	public void onBuild(float w, float h){}

	/**
	 * Called whenever this content's {@link ContentStack} that it is part of is stored.
	 */
	public void onStore(){}

	/**
	 * Called whenever this content's {@link ContentStack} that it is part of is restored.
	 */
	public void onRestore(){}

	/**
	 * Called to generate text, draw ninepatches or anything that has something to do with actor based content.
	 * This should represent an initialization stage where you set up various stuff. Some complicated textures
	 * may have to be generated here. This method is completely independent of the actual size of this content.
	 * @param w - the initial "suggested" width of this content.
	 * @param h - the initial "suggested" height of this content.
	 */
	public void onPrepare(float w, float h){}

	/**
	 * Called after {@link #onPrepare(float, float)}.
	 * @param w - the current "suggested" width of this content.
	 * @param h - the current "suggested" height of this content.
	 */
	public void onComplete(float w, float h){}

	/**
	 * Called after {@link #onBuild(float, float)} the first time this content is built.
	 * @param w - the current width of this content.
	 * @param h - the current height of this content.
	 */
	public void onFirstAppearance(float w, float h){}

	/**
	 * Called when this content is made visible.
	 */
	public void onShown(){}

	/**
	 * Called when this content is no longer shown.
	 */
	public void onHidden(){}

	/**
	 * Called when another {@link Content} has been added above this one in the same {@link ContentStack}.
	 */
	public void onCovered(){}

	/**
	 * Called when another {@link Content} that was above this one in the same {@link ContentStack} has been
	 * removed again.
	 */
	public void onUncovered(){}

	/**
	 * Called when this content is focused by a {@link ContentStack}. This is useful for Pause-menus for example.
	 * When another content is put in the {@link ContentStack}, this one loses it status. If said new content is
	 * removed, then if there is another content behind this one, {@code onFocused()} is invoked.
	 */
	public void onFocused(){}

	/**
	 * Called when another {@link Content} is placed above this one. Will actually be invoked prior to {@link
	 * #onCovered()}.
	 */
	public void onUnfocused(){}

	/**
	 * Disposes this content.
	 */
	public void onDispose(){}

	/**
	 * Called when the user requests a pause of this content. If is mainly used to allow the content to
	 * query the users after pause, whether or not to "really" pause for example.
	 * @return whether this content consumed the pause event; false lets it propagate to the next
	 * {@link Content}.
	 */
	public boolean onPauseRequested(){ return true; }

	/**
	 * Called when the user requests a resume of this content.
	 * @return whether this content consumed the resume event; false lets it propagate to the next
	 * {@link Content}.
	 */
	public boolean onResumeRequested(){ return true; }

	/**
	 * Called when this content changed position within a stack that is has been placed it.
	 */
	public void onMoved(){}

	/**
	 * Will be called when this content is pushed to a {@link ContentStack}.
	 * Use this method to time (and drive) your appear animation if you want to use any.
	 * @param w - the screens current width.
	 * @param h - the screens current hight.
	 * @param delay - the appear delay hint of this content.
	 */
	public void onAnimatePush(float w, float h, float delay){}

	/**
	 * Will be called when this content is the one popping (removed) from a {@link ContentStack}.
	 * Use this method to time (and drive) your disappear animation if you want to make use of any.
	 * @param w - the screens current width.
	 * @param h - the screens current hight.
	 * @param delay - this is how long this content will stay on the stack before it is actually popped.
	 */
	public void onAnimatePop(float w, float h, float delay){}

	/**
	 * Called when the back-key was pressed and is set to be propagated to this content.
	 * @return whether this content consumed the back event; false lets it propagate to the next
	 * {@link Content}.
	 */
	public boolean onBackRequested(){ return true; }

	/**
	 * Called when the menu-button was pressed and is set to be propagated to this content.
	 * @return whether this content consumed the menu event; false lets it propagate to the next
	 * {@link Content}.
	 */
	public boolean onMenuRequested(){ return true; }

	/* =====================================================| CLASSES |=====================================================*/
	public interface ContentExtension {
		/**
		 * Each extension hook runs after the content's matching hook and receives the content it
		 * is attached to.
		 */
		void onShown(Content content);

		void onHidden(Content content);

		void onBuild(Content content, float w, float h);

		void onPrepare(Content content, float w, float h);

		void onDispose(Content content);

		void onExtensionRemoved(Content content);

		/**
		 * No-op implementation, so only the needed hooks have to be overridden.
		 */
		class Adapter implements ContentExtension {

			@Override
			public void onShown(Content content){}

			@Override
			public void onHidden(Content content){}

			@Override
			public void onBuild(Content content, float w, float h){}

			@Override
			public void onPrepare(Content content, float w, float h){}

			@Override
			public void onDispose(Content content){}

			@Override
			public void onExtensionRemoved(Content content){}
		}
	}

}
