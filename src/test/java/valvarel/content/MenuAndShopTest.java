/*
 * Drives the full app under Robolectric through AndroidHost, pressing named buttons, tapping
 * actors and reading private fields by name through AndroidHost.field. It checks that the options
 * music switch acts at once and is stored in the prefs for the next launch, that only unlocked
 * level pillars start a level, and that the shop charges the price only when there are enough
 * coins while switching between owned guns costs nothing.
 */
package valvarel.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.dalmevex.valvarel.AndroidHost;

import valvarel.Shared;
import valvarel.UserData;

@RunWith(RobolectricTestRunner.class)
public class MenuAndShopTest {
    private static Shared shared(AndroidHost host) {
        // The Shared instance is read from the private field named shared on the content on top.
        return AndroidHost.field(host.top(), "shared");
    }

    @Test
    public void theMusicSwitchActsAtOnceAndIsKeptAcrossARestart() {
        AndroidHost host = new AndroidHost();
        host.until(MenuContent.class);
        assertTrue(host.app().musicStream.isPlaying());
        host.press("optionsButton");
        OptionsContent options = host.until(OptionsContent.class);
        host.press("musicButton");
        assertFalse(host.app().musicStream.isEnabled());
        assertFalse(host.app().musicStream.isPlaying());
        // The switch's own on field must turn off along with the music stream itself.
        assertFalse((Boolean) AndroidHost.field(AndroidHost.field(options, "musicButton"), "on"));
        host.press("backButton");
        host.until(MenuContent.class);
        // Once options is left, the stored music preference is false; the default of true would
        // only show if nothing were stored.
        assertFalse(Gdx.app.getPreferences("prefs").getBoolean("music", true));
        // Shuts down the first activity before a second host starts, so the second launch has only
        // the stored prefs to go on.
        host.controller.pause().stop().destroy();

        AndroidHost again = new AndroidHost();
        again.until(MenuContent.class);
        assertFalse(again.app().musicStream.isPlaying());
        again.press("optionsButton");
        options = again.until(OptionsContent.class);
        assertFalse((Boolean) AndroidHost.field(AndroidHost.field(options, "musicButton"), "on"));
        // The sound setting is not touched by the music switch.
        assertTrue((Boolean) AndroidHost.field(AndroidHost.field(options, "soundsButton"), "on"));
        again.press("musicButton");
        assertTrue(again.app().musicStream.isPlaying());
    }

    @Test
    public void aLockedPillarRefusesATapWhileAnOpenOneStartsItsLevel() {
        AndroidHost host = new AndroidHost();
        host.until(MenuContent.class);
        host.press("playButton");
        LevelSelectContent map = host.until(LevelSelectContent.class);
        Array<Actor> pillars = AndroidHost.field(map, "levelActors");
        assertEquals(36, pillars.size);
        // Only the first of the 36 pillars is open. Tapping the locked second one changes nothing,
        // and after 60 frames the map is still on top.
        assertFalse(pillars.get(1).isTouchable());
        host.tap(pillars.get(1));
        host.frames(60);
        assertSame(map, host.top());
        host.tap(pillars.get(0));
        GameContent game = host.until(GameContent.class);
        // Tapping the open first pillar starts level index 0.
        assertEquals(0, (int) (Integer) AndroidHost.field(game, "levelIndex"));
    }

    private static ShopContent openShopOnTheSecondGun(AndroidHost host) {
        host.press("playButton");
        LevelSelectContent map = host.until(LevelSelectContent.class);
        host.tap((Actor) AndroidHost.field(AndroidHost.field(map, "menu"), "shopIcon"));
        ShopContent shop = host.until(ShopContent.class);
        // The carousel moves from the first gun to the second, which costs 100.
        swipe(host, shop, -1);
        return shop;
    }

    /** A slow swipe across the middle of the carousel, to the left (-1) or to the right (1). */
    private static void swipe(AndroidHost host, ShopContent shop, int direction) {
        Actor pane = AndroidHost.field(shop, "items");
        Vector2 centre = pane.localToStageCoordinates(new Vector2(pane.getWidth() / 2f, pane.getHeight() / 2f));
        // Screen y is 1920 minus stage y. The drag spans 400 pixels across the centre, starting on
        // the right for −1, and then 200 frames let the carousel settle.
        host.drag(centre.x - 200 * direction, 1920 - centre.y, centre.x + 200 * direction, 1920 - centre.y);
        host.frames(200);
    }

    private static void pressTheItemsButton(AndroidHost host) {
        // Taps the action button of the item info box on the content currently on top.
        host.tap((Actor) AndroidHost.field(AndroidHost.field(host.top(), "itemInfoBox"), "actionButton"));
    }

    @Test
    public void buyingTakesThePriceOnlyWithEnoughCoinsAndEquippingIsFree() {
        AndroidHost host = new AndroidHost();
        host.until(MenuContent.class);
        UserData.Inventory inventory = shared(host).appState.getInventory();
        // 99 coins is one short of the second gun's 100, so the tap buys nothing and item 101
        // stays unowned. Two backs return to the menu before the next try.
        inventory.setCoins(99);
        openShopOnTheSecondGun(host);
        host.press("itemInfoBox");
        assertEquals(99, inventory.getCoins());
        assertEquals(null, inventory.findOwnedItem(101));
        host.back();
        host.until(LevelSelectContent.class);
        host.back();
        host.until(MenuContent.class);

        // With 130 coins, the button buys the gun: 130 − 100 leaves 30, and the new gun 101 is
        // wielded instead of 100.
        inventory.setCoins(130);
        openShopOnTheSecondGun(host);
        // A tap on the item's stats buys nothing; its button does.
        host.press("itemInfoBox");
        assertEquals(130, inventory.getCoins());
        pressTheItemsButton(host);
        assertEquals(30, inventory.getCoins());
        assertTrue(inventory.findOwnedItem(101).isWielded());
        assertFalse(inventory.findOwnedItem(100).isWielded());

        // Swiping back to the first gun, which is owned, and pressing the button wields it again
        // with no charge; the coins stay at 30.
        swipe(host, (ShopContent) host.top(), 1);
        pressTheItemsButton(host);
        assertTrue(inventory.findOwnedItem(100).isWielded());
        assertFalse(inventory.findOwnedItem(101).isWielded());
        assertEquals(30, inventory.getCoins());
        host.back();
        host.until(LevelSelectContent.class);
        // Once the shop is left, the coin count of 30 is in the prefs.
        assertEquals(30, Gdx.app.getPreferences("prefs").getInteger("coins"));
    }
}
