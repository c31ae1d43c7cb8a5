/*
 * Builds a non-interactive HUD element from a bar background, an icon and a region sequence that
 * displays a value. The constructor lets the subclass configure the sequence, sizes the group from
 * its children, then places the icon and value on the left or right side according to alignLeft.
 * setValue stores the int and shows it either as digits or as a single region index, depending on
 * the numeric flag.
 */
package valvarel.game.engine.ui;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Pools;

import valvarel.Shared;
import valvarel.assets.GameAssets;

import galmetia.Space;
import galmetia.resources.XTextureRegion;
import galmetia.scene.RegionSequence;
import galmetia.scene.SceneUtil;
import galmetia.scene.SpriteActor;
import galmetia.scene.XGroup;

public abstract class BaseValueBar extends XGroup {

    private int value;
    private final SpriteActor bar = new SpriteActor();
    private final SpriteActor icon = new SpriteActor();
    private final RegionSequence valueSequence = new RegionSequence(6);
    private final boolean numeric;

    public BaseValueBar(final Shared shared, final boolean alignLeft, final XTextureRegion iconRegion, final boolean numeric) {
        this.numeric = numeric;

        // Transform is turned off and touch is disabled, so the group draws without its own matrix
        // and input passes through it.
        setTransform(false);
        setTouchable(Touchable.disabled);

        GameAssets.Regions regions = shared.assets.getAssets(GameAssets.class).regions;

        if (alignLeft) {
            bar.setRegion(regions.indicatorBarLeft);
        } else {
            bar.setRegion(regions.indicatorBarRight);
        }

        icon.setRegion(iconRegion);

        // Called from this constructor, so a subclass's setupValueSequence runs before any of that
        // subclass's own field initialisers or constructor body.
        setupValueSequence(valueSequence, shared);

        addActor(bar);
        addActor(icon);
        addActor(valueSequence);

        // The group size is taken from its children's bounds through a pooled vector, which is
        // freed once it has been read.
        Vector2 size = Pools.obtain(Vector2.class);
        SceneUtil.findSize(this, size);
        setSize(size.x, size.y);
        Pools.free(size);

        final Space space = shared.app.space;

        if (alignLeft) {
            icon.setPosition(space.decispace(), bar.getHeight() / 2f - icon.getHeight() / 2f);
            valueSequence.setPosition(icon.getRight(), icon.getY() + icon.getHeight() / 2f - valueSequence.getHeight() / 2f);
        } else {
            // Right-aligned layout: the icon sits one decispace in from the bar's right edge, the
            // value starts two decispaces from the left, and both are centred vertically on the
            // icon's middle.
            icon.setPosition(bar.getWidth() - icon.getWidth() - space.decispace(), bar.getHeight() / 2f - icon.getHeight() / 2f);
            valueSequence.setPosition(space.decispace(2f), icon.getY() + icon.getHeight() / 2f - valueSequence.getHeight() / 2f);
        }
    }

    public void setValue(final int value) {
        this.value = value;

        if (numeric) {
            // Numeric mode renders the digits and fills them; otherwise value is used as the index
            // of a single region in the sequence.
            valueSequence.setNumber(value).fill().update();
        } else {
            valueSequence.setRegion(value).update();
        }
    }

    public int getValue() {
        return value;
    }

    public SpriteActor getIcon() {
        return icon;
    }

    abstract void setupValueSequence(final RegionSequence valueSequence, final Shared shared);
}
