/*
 * Shows the options screen with two switch rows, music and sounds, and a back button, and keeps
 * the audio streams and the stored settings in line with the switches. onShown copies the stored
 * settings into the switches. Each touch flips a switch and then updates the streams and the
 * settings, and onHidden flushes the settings. onBuild gives every switch the width of the widest
 * one and stacks them midway between the back button and the title.
 */
package valvarel.content;

import valvarel.Shared;
import valvarel.assets.MenuAssets;
import valvarel.assets.SharedAssets;

import galmetia.Space;
import galmetia.resources.XTextureRegion;
import galmetia.scene.RegionSequence;
import galmetia.scene.TextureActor;
import galmetia.scene.TouchListener;

public final class OptionsContent extends BaseContent {
    private final TextureActor background = new TextureActor();
    private final TextureActor title = new TextureActor();
    private boolean animating;
    private final TextureActor backButton = new TextureActor();
    private final TextureActor backButtonSplash = new TextureActor();
    private final TextureActor titleSplash = new TextureActor();
    /**
     * Iterated in index order during layout, so content[0], the sounds switch, ends up lowest with
     * music above it.
     */
    private final SwitchButton[] content = new SwitchButton[2];
    private final SwitchButton musicButton, soundsButton;

    public OptionsContent(final Shared shared) {
        super(shared);
        setAppearDelayHint(0.4f);
        final MenuAssets.Regions regions;
        regions = shared.assets.getAssets(MenuAssets.class).regions;
        musicButton = new SwitchButton(regions.optionsMusicText, regions.optionsMusicTextOff, regions.optionsOnText, regions.optionsOffText);
        soundsButton = new SwitchButton(regions.optionsSoundsText, regions.optionsSoundsTextOff, regions.optionsOnText, regions.optionsOffText);
        backButtonSplash.setRegion(regions.sharedBackButtonSplash);
        titleSplash.setRegion(shared.assets.getAssets(SharedAssets.class).regions.splash);
        content[1] = musicButton;
        content[0] = soundsButton;
        background.setRegion(regions.menuBackground);
        title.setRegion(regions.optionsText);
        backButton.setRegion(regions.sharedBackButton);
        musicButton.addListener(new TouchListener() {
            @Override
            public void touched() {
                // Applies the switch's on flag to the music stream and to the settings; pausing or
                // playing the stream makes the change take effect at once.
                shared.app.musicStream.setEnabled(musicButton.on);
                shared.appState.getSettings().setMusic(musicButton.on);
                if (!musicButton.on) {
                    shared.app.musicStream.pause();
                } else {
                    shared.app.musicStream.play();
                }
            }
        });
        soundsButton.addListener(new TouchListener() {
            @Override
            public void touched() {
                // The sounds switch governs both the effect stream and the soundtrack stream; only
                // the soundtrack is paused or resumed.
                shared.app.soundStream.setEnabled(soundsButton.on);
                shared.app.soundtrackStream.setEnabled(soundsButton.on);
                if (!soundsButton.on) {
                    shared.app.soundtrackStream.pause();
                } else {
                    shared.app.soundtrackStream.play();
                }
                shared.appState.getSettings().setSounds(soundsButton.on);
            }
        });
        backButton.addListener(new TouchListener(shared.buttonDecoration) {
            @Override
            public void touched() {
                shared.app.contentStack.requestBack();
            }
        });
        addActor(background);
        addActor(titleSplash);
        addActor(backButtonSplash);
        addActor(title);
        addActor(backButton);
        addActor(musicButton);
        addActor(soundsButton);
    }

    @Override
    public void onShown() {
        super.onShown();
        // setOn only swaps regions and width, so restoring the stored state here does not touch
        // the streams.
        musicButton.setOn(shared.appState.getSettings().getMusic());
        soundsButton.setOn(shared.appState.getSettings().getSounds());
    }

    @Override
    public void onHidden() {
        super.onHidden();
        // Flushes the settings the switches changed once the screen is hidden.
        shared.appState.getSettings().storeAndFlush();
    }

    @Override
    public void onBuild(float width, float height) {
        super.onBuild(width, height);
        Space space = shared.app.space;
        // The background is resized even while animating, unlike the other actors.
        background.setSize(width, height);
        if (!animating) {
            title.setPosition(width / 2 - title.getWidth() / 2,
                    height - title.getHeight() - space.decispace(6));
            titleSplash.setPosition(width / 2 - titleSplash.getWidth() / 2,
                    title.getY() + title.getHeight() / 2 - titleSplash.getHeight() * 0.75f);
            backButton.setPosition(width / 2 - backButton.getWidth() / 2,
                    height * 0.2f - backButton.getHalfHeight());
            backButtonSplash.setPosition(backButton.getX() + backButton.getWidth() / 2 - backButtonSplash.getWidth() * 0.45f,
                    backButton.getY() + backButton.getHeight() / 2 - backButtonSplash.getHeight() * 0.35f);
            // The widest switch sets the common width, and the heights are summed to centre the
            // stack.
            float requiredWidth = 0, requiredHeight = 0;
            for (SwitchButton button : content) {
                // pack resets the label's trailing gap to a fixed spacing before measuring, so a
                // width stretched by an earlier requestWidth does not carry into the maximum.
                button.pack(space.decispace(0));
                if (button.getWidth() > requiredWidth) {
                    requiredWidth = button.getWidth();
                }
                requiredHeight += button.getHeight();
            }
            for (SwitchButton button : content) {
                button.requestWidth(requiredWidth);
            }
            float d = 0;
            // Centres the stack between the back button's top and the title's bottom. With the top
            // at 200, the title at 600 and a total height of 100, y = 200 + 200 - 50 = 350.
            float y = backButton.getTop() + (title.getY() - backButton.getTop()) / 2 - requiredHeight / 2;
            for (SwitchButton button : content) {
                button.setPosition(width / 2 - button.getWidth() / 2, y + d);
                d += button.getHeight();
            }
        }
    }

    @Override
    public boolean onBackRequested() {
        // Returns through changeRestoreContent, the counterpart of the changeStoreContent that the
        // menu and pause screens use to open options.
        changeRestoreContent();
        return true;
    }

    /**
     * A two-region row, label then state text, whose regions switch between on and off textures;
     * touching it flips its own state.
     */
    private final class SwitchButton extends RegionSequence {
        private boolean on;
        private final Region labelRegion = new Region(), stateRegion = new Region();
        private final XTextureRegion labelOn, labelOff, stateOn, stateOff;

        public SwitchButton(XTextureRegion labelOn, XTextureRegion labelOff,
                            XTextureRegion stateOn, XTextureRegion stateOff) {
            super(2);
            this.labelOn = labelOn;
            this.labelOff = labelOff;
            this.stateOn = stateOn;
            this.stateOff = stateOff;
            setSequenceAlignY(0.5f);
            stateRegion.setAlign(0.5f);
            labelRegion.setAlign(0.5f);
            stateRegion.setRegion(stateOff);
            labelRegion.setRegion(labelOff);
            addRegion(labelRegion).addRegion(stateRegion).update();
            addListener(new TouchListener(shared.buttonDecoration) {
                @Override
                public void touched() {
                    setOn(!on);
                }
            });
            update();
        }

        public void setOn(boolean on) {
            this.on = on;
            if (on) {
                labelRegion.setRegion(labelOn);
                stateRegion.setRegion(stateOn);
            } else {
                labelRegion.setRegion(labelOff);
                stateRegion.setRegion(stateOff);
            }
            // Swapping textures can change their widths, so the gap is recomputed to keep the
            // row's total width unchanged.
            requestWidth(getWidth());
        }

        public void pack(float space) {
            labelRegion.setSpaceAfter(space);
            update();
        }

        /**
         * Stretches the gap after the label so that label, gap and state add up to the given
         * width, which puts the state text at the right edge. A 120-wide label and a 40-wide state
         * in a 200-wide row get a gap of 40.
         */
        public void requestWidth(float width) {
            float labelWidth = labelRegion.getDrawWidth(), stateWidth = stateRegion.getRegion().getPrefWidth();
            labelRegion.setSpaceAfter(width - labelWidth - stateWidth);
            update();
        }
    }
}
