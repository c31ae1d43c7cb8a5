/*
 * A base for screens that need Shared and change screens through a pooled ScreenTransitionContent.
 * Each change method wraps one content-stack operation in a Runnable and passes it to a transition
 * pushed on top of the stack. Running the stack change is left to that transition.
 */
package valvarel.content;

import valvarel.Shared;

import galmetia.Content;

public abstract class BaseContent extends Content
{
	protected final Shared shared;
	
	public BaseContent(Shared shared)
	{
		if(shared == null)
		{
			throw new IllegalArgumentException("shared cannot be null.");
		}
		this.shared = shared;
	}
	
	/**
	 * The variants differ only in the stack operation: replace the top, clear all content, store
	 * the stack, or pop and restore a stored one.
	 */
	protected void changeContent(final Class<? extends Content> contentType)
	{
		changeContent(new Runnable()
		{
			@Override public void run()
			{
				shared.app.contentStack
					.pop()
					.push(shared.app.contentPool.obtain(contentType));
			}
		});
	}
	
	protected void changeClearContent(final Class<? extends Content> contentType)
	{
		changeContent(new Runnable()
		{
			@Override public void run()
			{
				shared.app.contentStack
					.clearContent()
					.push(shared.app.contentPool.obtain(contentType));
			}
		});
	}
	
	protected void changeStoreContent(final Class<? extends Content> contentType)
	{
		changeContent(new Runnable()
		{
			@Override public void run()
			{
				shared.app.contentStack
					.store()
					.push(shared.app.contentPool.obtain(contentType));
			}
		});
	}
	
	protected void changeRestoreContent()
	{
		changeContent(new Runnable()
		{
			@Override public void run()
			{
				shared.app.contentStack
					.hintedPop()
					.restore();
			}
		});
	}
	
	/**
	 * All four variants use this; the target content is taken from the pool only when the Runnable
	 * runs.
	 */
	private void changeContent(Runnable runnable)
	{
		final ScreenTransitionContent contentChanger =
			shared.app.contentPool.obtain(ScreenTransitionContent.class);
		contentChanger.transitTo(runnable);
		shared.app.contentStack.push(contentChanger);
	}
}
