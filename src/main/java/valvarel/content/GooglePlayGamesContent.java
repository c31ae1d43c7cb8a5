/*
 * An overlay panel with back, leaderboards and achievements buttons. A full-screen blocker sits
 * under a centred box. The buttons call the games manager or pop this content. The panel fades in
 * on push and fades out on pop.
 */
package valvarel.content;

import com.badlogic.gdx.math.Interpolation;

import valvarel.Shared;
import valvarel.assets.MenuAssets;

import galmetia.scene.TextureActor;
import galmetia.scene.TouchListener;
import galmetia.scene.XActor;
import galmetia.scene.steps.ActorSteps;

public class GooglePlayGamesContent extends BaseContent
{
	private final XActor blocker;
	private final TextureActor background;
	private final TextureActor backButton;
	private final TextureActor leaderboardsButton;
	private final TextureActor achievementsButton;
	
	public GooglePlayGamesContent(Shared shared)
	{
		super(shared);
				
		// Added first and sized to the whole screen in onBuild, so it lies under every other
		// actor.
		blocker = new XActor();
		background = new TextureActor();
		backButton = new TextureActor();
		leaderboardsButton = new TextureActor();
		achievementsButton = new TextureActor();
		
		final MenuAssets assets = shared.assets.getAssets(MenuAssets.class);
		final MenuAssets.Regions regions = assets.regions;
		
		background.setRegion(regions.menuGooglePlayGamesBox);
		backButton.setRegion(regions.sharedBackButton);
		backButton.addListener(new TouchListener(shared.buttonDecoration)
		{
			@Override public void touched()
			{
				// Back pops this content directly, with no screen transition.
				shared.app.contentStack.pop();
			}
		});
		
		leaderboardsButton.setRegion(shared.gameAssets.regions.leaderboardsButton);
		achievementsButton.setRegion(shared.gameAssets.regions.achievementsButton);
		
		leaderboardsButton.addListener(new TouchListener(shared.buttonDecoration)
		{
			@Override public void touched()
			{
				shared.gamesManager.onLeaderboardsButtonClick();
			}
		});
		
		achievementsButton.addListener(new TouchListener(shared.buttonDecoration)
		{
			@Override public void touched()
			{
				shared.gamesManager.onAchievementsButtonClick();
			}
		});
		
		addActor(blocker);
		addActor(background);
		addActor(backButton);
		addActor(leaderboardsButton);
		addActor(achievementsButton);
		
		setAppearDelayHint(0.3f);
	    setDisappearDelayHint(0.3f);
	}
	
	@Override public void onAnimatePush(float width, float height, float duration)
	{
		super.onAnimatePush(width, height, duration);
		
		// Alpha is set to zero first, so the fade always starts from fully transparent.
		getColor().a = 0;
		
		clearActions();
		
		addStep(ActorSteps.alphaTo(1, duration, Interpolation.circleOut));
	}
	
	@Override public void onAnimatePop(float width, float height, float duration)
	{
		super.onAnimatePop(width, height, duration);
		
		clearActions();
		addStep(ActorSteps.alphaTo(0, duration, Interpolation.circleOut));
	}

	@Override public void onBuild(float width, float height)
	{
		super.onBuild(width, height);
		
		blocker.setSize(width, height);
		// The box is the leaderboards button's width plus six decispaces wide, and the height of
		// all three buttons plus one space tall.
		background.setSize(
			leaderboardsButton.getWidth() + shared.app.space.decispace(6),
			leaderboardsButton.getHeight()
				+ achievementsButton.getHeight()
				+ backButton.getHeight()
				+ shared.app.space.space(1));
		
		background.setPosition(
			(width / 2) - (background.getWidth() / 2),
			(height / 2) - (background.getHeight() / 2));
		
		// The back button sits three decispaces above the box's bottom edge.
		backButton.setPosition(
			width / 2 - backButton.getWidth() / 2,
			background.getY() + shared.app.space.decispace(3));
		
		// The leaderboards button sits five decispaces below the box's top edge, and the
		// achievements button sits directly under it with no gap.
		leaderboardsButton.setPosition(
			(width / 2) - (leaderboardsButton.getWidth() / 2),
			background.getTop()
				- leaderboardsButton.getHeight()
				- shared.app.space.decispace(5));
		
		achievementsButton.setPosition(
			(width / 2) - (achievementsButton.getWidth() / 2),
			leaderboardsButton.getY() - achievementsButton.getHeight());
	}
}
