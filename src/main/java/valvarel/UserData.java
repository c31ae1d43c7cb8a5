/*
 * Keeps a game's player data in memory and saves it to one libGDX Preferences store named "prefs".
 * UserData owns five sections: settings, level progress, player state, inventory and a
 * string-to-int keystore. Each section is an inner class extending BaseState, with restore and
 * storeOnly methods that read or write the shared preferences object. Progress, inventory and
 * keystore go through XML text built with XmlWriter and parsed with the shared XmlReader. restore
 * loads every section, counts the launch and saves straight back; later changes reach disk only
 * through storeAndFlush or storeOnly followed by flush.
 */
package valvarel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.XmlReader;
import com.badlogic.gdx.utils.XmlReader.Element;
import com.badlogic.gdx.utils.XmlWriter;

import java.io.StringWriter;

public final class UserData {

    /**
     * Number of restore calls so far, including the current one; loaded from and saved under
     * "timesLaunched".
     */
    private int timesLaunched;

    private final Settings settings = new Settings();

    /**
     * Section objects are built as field initializers, before the constructor assigns preferences,
     * so their constructors must not touch preferences; only restore and storeOnly read it.
     */
    private final GameProgress gameProgress = new GameProgress();
    private final PlayerState playerState = new PlayerState();
    private final Inventory inventory = new Inventory();
    private final Keystore keystore = new Keystore();
    /**
     * One parser shared by the restore methods of the XML-backed sections.
     */
    private final XmlReader xmlReader = new XmlReader();
    private final Preferences preferences;


    /**
     * Requires the libGDX application to be running, since Gdx.app must already be set; every
     * section works on this one "prefs" store.
     */
    public UserData() {
        preferences = Gdx.app.getPreferences("prefs");
    }

    public int getTimesLaunched() {
        return timesLaunched;
    }

    public Settings getSettings() {
        return settings;
    }

    public GameProgress getGameProgress() {
        return gameProgress;
    }

    public PlayerState getPlayerState() {
        return playerState;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Keystore getKeystore() {
        return keystore;
    }

    /**
     * Loads the launch counter, adds one, restores each section, then writes everything back and
     * flushes. Because of the immediate write, a first run also persists defaults such as music
     * on, and the counter reaches disk even if nothing is saved later. Example: a stored 4 becomes
     * 5 and 5 is saved.
     */
    public void restore() {
        timesLaunched = preferences.getInteger("timesLaunched", 0);
        timesLaunched++;

        settings.restore();
        gameProgress.restore();
        playerState.restore();
        inventory.restore();
        keystore.restore();

        storeAndFlush();
    }

    /**
     * Puts every section into the preferences object without writing to disk; a section whose
     * serialization throws keeps whatever it held before under its key.
     */
    public void storeOnly() {
        preferences.putInteger("timesLaunched", timesLaunched);

        settings.storeOnly();
        gameProgress.storeOnly();
        playerState.storeOnly();
        inventory.storeOnly();
        keystore.storeOnly();
    }

    public void storeAndFlush() {
        storeOnly();
        flush();
    }

    public void flush() {
        preferences.flush();
    }

    /**
     * Wipes the stored keys and flushes, but leaves the in-memory fields as they are, so a later
     * storeOnly writes the current values back.
     */
    public void clear() {
        preferences.clear();
        preferences.flush();
    }


    /**
     * Fixed chain of 36 levels, each linked to the next, starting locked with zero stars until
     * restore or game code changes them.
     */
    public final class GameProgress extends BaseState {

        private final LevelState[] levelStates = new LevelState[36];

        /**
         * Builds the levels in order and links each to its successor, so only the last one has a
         * null next level.
         */
        public GameProgress() {
            LevelState[] levelStates = this.levelStates;
            LevelState previousLevel = null;

            //noinspection ConstantConditions
            int n = levelStates.length;

            for (int i = 0; i < n; ++i) {
                LevelState levelState = new LevelState(i);
                levelState.setStars(0);
                levelState.setLocked(true);

                if (previousLevel != null) {
                    previousLevel.setNextLevel(levelState);
                }

                levelStates[i] = levelState;

                previousLevel = levelState;
            }
        }

        /**
         * Returns a fraction from 0 to 1. Each unlocked level adds 0.5, 0.66, 0.83 or 1 for 0 to 3
         * stars; locked levels and other star counts add nothing. The sum is divided by the level
         * count. Example: two unlocked levels with 3 and 1 stars give (1 + 0.66) / 36, about
         * 0.046.
         */
        public float getLevelProgressPercent() {
            float percent = 0;

            for (LevelState levelState : levelStates) {
                if (!levelState.isLocked()) {
                    switch (levelState.getStars()) {
                        case 0:
                            percent += 0.5f;
                            break;

                        case 1:
                            percent += 0.66f;
                            break;

                        case 2:
                            percent += 0.83f;
                            break;

                        case 3:
                            percent += 1f;
                            break;

                        default:
                            break;
                    }
                }
            }

            return percent / levelStates.length;
        }

        public LevelState getCurrentLevel() {
            return levelStates[getCurrentLevelIndex()];
        }

        /**
         * Scans from the first level for an unlocked level whose successor is locked and returns
         * its index. Reaching an unlocked last level returns the last index, and no unlocked level
         * gives 0. Example: levels 0 to 4 unlocked and 5 locked return 4. The scan stops at the
         * first such boundary, so an unlocked level after a locked gap is not considered.
         */
        public int getMaxLevelIndex() {
            LevelState[] levelStates = this.levelStates;
            for (int i = 0, n = levelStates.length; i < n; ++i) {
                LevelState levelState = levelStates[i];
                if (!levelState.isLocked()) {
                    LevelState nextLevel = levelState.getNextLevel();
                    if (nextLevel == null) {
                        //noinspection ConstantConditions
                        return levelStates.length - 1;
                    }
                    if (nextLevel.isLocked()) {
                        return i;
                    }
                }
            }
            return 0;
        }

        /**
         * Same scan as getMaxLevelIndex, but returns -1 when no level is unlocked or when the scan
         * reaches an unlocked last level.
         */
        public int getCurrentLevelIndex() {
            LevelState[] levelStates = this.levelStates;
            for (int i = 0, n = levelStates.length; i < n; ++i) {
                LevelState levelState = levelStates[i];
                if (!levelState.isLocked()) {
                    LevelState nextLevel = levelState.getNextLevel();
                    if (nextLevel == null) {
                        return -1;
                    }
                    if (nextLevel.isLocked()) {
                        return i;
                    }
                }
            }
            return -1;
        }


        public int getLevelCount() {
            return levelStates.length;
        }

        public LevelState getLevelState(int index) {
            return levelStates[index];
        }

        /**
         * Restores levels by position: the i-th child element of the stored XML fills
         * levelStates[i]. When the key is absent, the constructed defaults stay.
         */
        @Override
        public void restore() {
            String progressData = preferences.getString("gameProgress", null);
            if (progressData != null) {
                Element xml = xmlReader.parse(progressData);

                for (int i = 0, n = xml.getChildCount(); i < n; ++i) {
                    Element element = xml.getChild(i);
                    levelStates[i].restore(element);
                }
            }
        }

        /**
         * Writes one "level" element per level, in order, inside a "game-progress" root, matching
         * the positional read in restore. The string is put into preferences only after the whole
         * document is written.
         */
        @Override
        public void storeOnly() {
            try {
                StringWriter writer = new StringWriter();
                XmlWriter xmlWriter = new XmlWriter(writer);
                xmlWriter.element("game-progress");

                for (LevelState levelState : levelStates) {
                    xmlWriter.element("level");
                    levelState.store(xmlWriter);
                    xmlWriter.pop();
                }

                xmlWriter.pop();
                xmlWriter.close();

                preferences.putString("gameProgress", writer.toString());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * One level's lock flag and best star count, plus a link to the following level that only
         * the GameProgress constructor sets.
         */
        public final class LevelState {

            private final int index;
            private LevelState nextLevel;
            private int stars;
            private boolean locked;

            public LevelState(int index) {
                this.index = index;
            }

            private void setNextLevel(LevelState nextLevel) { this.nextLevel = nextLevel; }
            public LevelState getNextLevel() { return nextLevel; }
            public boolean isLastLevel() { return nextLevel == null; }

            /**
             * Unlocks the following level; on the last level the call does nothing.
             */
            public void unlockNext() {
                if (nextLevel != null) {
                    nextLevel.setLocked(false);
                }
            }

            public void setLocked(boolean locked) { this.locked = locked; }
            public boolean isLocked() { return locked; }

            /**
             * Keeps the best result: with 2 stored stars, uploadStars(1) leaves 2 and
             * uploadStars(3) stores 3. setStars instead overwrites unconditionally.
             */
            public void uploadStars(int stars) {
                if (this.stars < stars) {
                    this.stars = stars;
                }
            }

            public void setStars(int stars) { this.stars = stars; }
            public int getStars() { return stars; }

            /**
             * Adds attributes to the element the caller has just opened; GameProgress.storeOnly
             * opens and pops the "level" element around this call.
             */
            public void store(XmlWriter xmlWriter) {
                try {
                    xmlWriter.attribute("locked", locked);
                    xmlWriter.attribute("stars", stars);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            /**
             * Reads back the two attributes written by store.
             */
            public void restore(Element element) {
                locked = element.getBooleanAttribute("locked");
                stars = element.getIntAttribute("stars");
            }
        }
    }


    /**
     * Plain values saved under their own preference keys, without XML.
     */
    public final class PlayerState extends BaseState {

        private int xp;
        private boolean comicBookShown;
        private boolean visitedShop;

        public void setVisitedShop(boolean visitedShop) { this.visitedShop = visitedShop; }
        public boolean didVisitedShop() { return visitedShop; }

        public void setComicBookShown(boolean comicBookShown) { this.comicBookShown = comicBookShown; }
        public boolean getComicBookShown() { return comicBookShown; }

        public void setXp(int xp) { this.xp = xp; }
        public int getXp() { return xp; }


        /**
         * Missing keys fall back to zero xp and both flags false.
         */
        @Override
        public void restore() {
            xp = preferences.getInteger("xp", 0);
            comicBookShown = preferences.getBoolean("comicBookShown", false);
            visitedShop = preferences.getBoolean("visitedShop", false);
        }

        @Override
        public void storeOnly() {
            preferences.putInteger("xp", xp);
            preferences.putBoolean("comicBookShown", comicBookShown);
            preferences.putBoolean("visitedShop", visitedShop);
        }
    }


    public final class Settings extends BaseState {

        private boolean offerSignIn;
        private boolean autoSignIn;
        private boolean music;
        private boolean sounds;


        public void setOfferSignIn(boolean offerSignIn) { this.offerSignIn = offerSignIn; }
        public boolean isOfferSignIn() { return offerSignIn; }

        public void setAutoSignIn(boolean autoSignIn) { this.autoSignIn = autoSignIn; }
        public boolean isAutoSignIn() { return autoSignIn; }

        public void setMusic(boolean music) { this.music = music; }
        public boolean getMusic() { return music; }

        public void setSounds(boolean sounds) { this.sounds = sounds; }
        public boolean getSounds() { return sounds; }


        /**
         * Defaults for a fresh store: music, sounds and offerSignIn on, autoSignIn off.
         */
        @Override
        public void restore() {
            music = preferences.getBoolean("music", true);
            sounds = preferences.getBoolean("sounds", true);
            autoSignIn = preferences.getBoolean("autoSignIn", false);
            offerSignIn = preferences.getBoolean("offerSignIn", true);
        }

        @Override
        public void storeOnly() {
            preferences.putBoolean("music", music);
            preferences.putBoolean("sounds", sounds);
            preferences.putBoolean("autoSignIn", autoSignIn);
            preferences.putBoolean("offerSignIn", offerSignIn);
        }
    }

    /**
     * Map from string keys to ints kept as two parallel arrays, where the key at index i belongs
     * to the value at index i. setValue and restore always add to both arrays together.
     */
    public final class Keystore extends BaseState {

        private final Array<String> keys = new Array<>();
        private final IntArray values = new IntArray();


        /**
         * Finds the key by equals rather than identity, because of the false argument. A new key
         * is appended to both arrays and an existing one has its value replaced, so setValue never
         * stores a key twice.
         */
        public void setValue(String key, int value) {
            int index = keys.indexOf(key, false);

            if (index == -1) {
                keys.add(key);
                values.add(value);
            }
            else {
                values.set(index, value);
            }
        }

        /**
         * Returns 0 for an absent key, so a missing key cannot be told apart from a stored 0.
         */
        public int getValue(String key) {
            int index = keys.indexOf(key, false);
            return index != -1 ? values.get(index) : 0;
        }
        /**
         * Returns the live array, not a copy; changing it without the matching values would break
         * the index pairing.
         */
        public Array<String> getKeys() {
            return keys;
        }

        /**
         * Serializes each pair as a "pair" element with key and value attributes inside a
         * "keystore" root.
         */
        @Override
        public void storeOnly() {
            try {
                StringWriter writer = new StringWriter();
                XmlWriter xmlWriter = new XmlWriter(writer);
                xmlWriter.element("keystore");

                Array<String> keys = this.keys;
                IntArray values = this.values;

                for (int i = 0; i < keys.size; i++) {
                    xmlWriter.element("pair");
                    xmlWriter.attribute("key", keys.get(i));
                    xmlWriter.attribute("value", values.get(i));
                    xmlWriter.pop();
                }

                xmlWriter.pop();
                xmlWriter.close();

                preferences.putString("keystore", writer.toString());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Empties both arrays first, so restored pairs replace the current ones rather than add to
         * them; with no stored data the keystore ends up empty. Pairs are appended in stored order
         * without duplicate checks.
         */
        @Override
        public void restore() {
            keys.clear();
            values.clear();
            String data = preferences.getString("keystore", null);
            if (data != null) {
                Element xml = xmlReader.parse(data);
                int n = xml.getChildCount();
                //noinspection ForLoopReplaceableByForEach
                for (int i = 0; i < n; ++i) {
                    Element pair = xml.getChild(i);
                    String key = pair.getAttribute("key");
                    int value = pair.getIntAttribute("value");

                    keys.add(key);
                    values.add(value);
                }
            }
        }
    }


    /**
     * Coins, owned items and a per-uid acquisition history. Items come from the libGDX pool and go
     * back to it when removed or when restore replaces the list. The history records how many of
     * each uid were ever added, and consuming items never lowers it.
     */
    public final class Inventory extends BaseState {

        private final Array<InventoryItem> ownedItems = new Array<>();
        private final IntArray historyUids = new IntArray();
        private final IntArray historyAmounts = new IntArray();
        private int coins;

        /**
         * Adds amount to the uid's running total, creating the entry at the end of the parallel
         * arrays on first use. Example: addHistory(7, 1) twice leaves 2 for uid 7.
         */
        protected void addHistory(int uid, int amount) {
            int historyIndex = historyUids.indexOf(uid);


            if (historyIndex == -1) {
                historyUids.add(uid);
                historyAmounts.add(amount);
            }
            else {
                historyAmounts.set(historyIndex, historyAmounts.get(historyIndex) + amount);
            }
        }

        public int getHistoryAmount(int uid) {
            int historyIndex = historyUids.indexOf(uid);
            return historyIndex == -1 ? 0 : historyAmounts.get(historyIndex);
        }

        public void setCoins(int coins) { this.coins = coins; }
        public int getCoins() { return coins; }

        /**
         * Returns the first wielded item, in list order, whose uid lies between uidBegin and
         * uidEnd inclusive, or null if there is none.
         */
        public InventoryItem getFirstWieldedInRange(int uidBegin, int uidEnd) {
            for (InventoryItem item : ownedItems) {
                int uid = item.getUid();
                if (uid < uidBegin || uid > uidEnd || !item.isWielded()) continue;
                return item;
            }
            return null;
        }

        /**
         * Unwields every item in the same inclusive uid range; items outside the range keep their
         * state.
         */
        public void unwieldInRange(int uidBegin, int uidEnd) {
            for (InventoryItem item : ownedItems) {
                int uid = item.getUid();
                if (uid < uidBegin || uid > uidEnd || !item.isWielded()) continue;
                item.unwield();
            }
        }

        /**
         * A new uid gets a pooled item with amount 1, which also records one history entry through
         * init. An existing consumable gains one unit via increment, and an existing
         * non-consumable is returned unchanged. Example: adding consumable uid 7 twice gives
         * amount 2 and history 2.
         */
        public InventoryItem addOwnedItem(int uid, boolean consumable) {
            InventoryItem foundItem = findOwnedItem(uid);
            if (foundItem == null) {
                foundItem = Pools.obtain(InventoryItem.class);
                foundItem.init(this, uid, consumable);
                ownedItems.add(foundItem);
            }
            else if (foundItem.isConsumable()) {
                foundItem.increment();
            }
            return foundItem;
        }

        /**
         * Linear search; returns null when the uid is not owned.
         */
        public InventoryItem findOwnedItem(int uid) {
            for (InventoryItem item : ownedItems) {
                if (item.getUid() == uid) {
                    return item;
                }
            }
            return null;
        }

        /**
         * Removes by identity and hands the item back to the pool, which calls reset on it.
         */
        private void removeOwnedItem(InventoryItem item) {
            ownedItems.removeValue(item, true);
            Pools.free(item);
        }

        public int getOwnedItemCount() { return ownedItems.size; }
        public InventoryItem getOwnedItem(int index) { return ownedItems.get(index); }

        /**
         * Everything is replaced only when saved inventory data exists; otherwise the current
         * items and history stay and only coins are reloaded. Old items are freed to the pool
         * before the list is cleared. Expects a root with "history" and "items" children, as
         * storeOnly writes.
         */
        @Override
        public void restore() {
            coins = preferences.getInteger("coins", 0);
            String inventoryData = preferences.getString("inventory", null);

            if (inventoryData != null) {
                for (InventoryItem item : ownedItems) {
                    Pools.free(item);
                }

                ownedItems.clear();
                historyUids.clear();
                historyAmounts.clear();

                Element xml = xmlReader.parse(inventoryData);
                Element history = xml.getChildByName("history");
                Element items = xml.getChildByName("items");

                // History entries become the parallel uid and amount arrays, in stored order.
                for (int i = 0, n = history.getChildCount(); i < n; i++) {
                    Element element = history.getChild(i);
                    historyUids.add(element.getIntAttribute("uid"));
                    historyAmounts.add(element.getIntAttribute("amount"));
                }

                for (int i = 0, n = items.getChildCount(); i < n; i++) {
                    InventoryItem item = Pools.obtain(InventoryItem.class);
                    item.restore(items.getChild(i), this);
                    ownedItems.add(item);
                }
            }
        }

        /**
         * Writes coins under its own key, then an "inventory" root holding a "history" element of
         * per-uid entries and an "items" element with one "item" per owned item.
         */
        @Override
        public void storeOnly() {
            preferences.putInteger("coins", coins);

            try {
                StringWriter writer = new StringWriter();
                XmlWriter xmlWriter = new XmlWriter(writer);
                xmlWriter.element("inventory");
                xmlWriter.element("history");

                for (int i = 0, n = historyUids.size; i < n; i++) {
                    xmlWriter.element("history")
                            .attribute("uid", historyUids.get(i))
                            .attribute("amount", historyAmounts.get(i))
                            .pop();
                }

                xmlWriter.pop();
                xmlWriter.element("items");

                for (InventoryItem item : ownedItems) {
                    xmlWriter.element("item");
                    item.store(xmlWriter);
                    xmlWriter.pop();
                }

                xmlWriter.pop();
                xmlWriter.pop();
                preferences.putString("inventory", writer.toString());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * An owned item, attached while inventory is set and counted as consumed once that link is
     * cleared. Because the class is static, init or restore passes the inventory link in rather
     * than capturing it.
     */
    public static final class InventoryItem implements Pool.Poolable {
        private Inventory inventory;
        private int uid;
        private boolean consumable;
        private int amount;
        private boolean wielded;


        /**
         * Prepares a fresh or reused pooled item with amount 1 and records that single acquisition
         * in the inventory history.
         */
        private void init(Inventory inventory, int uid, boolean consumable) {
            this.inventory = inventory;
            this.uid = uid;
            this.consumable = consumable;
            this.amount = 1;
            inventory.addHistory(uid, 1);
        }

        public int getUid() { return uid; }
        public boolean isConsumable() { return consumable; }

        public boolean isConsumed() { return inventory == null; }
        /**
         * For an attached consumable, removes one unit; at zero the item is taken out of the list
         * and freed to the pool, which clears its fields. Returns true once detached, so a
         * non-consumable returns false while owned. After a true result, Pools.obtain may hand out
         * this same object again.
         */
        public boolean consume() {
            if (!isConsumed() && consumable) {
                amount--;
                if (amount == 0) {
                    inventory.removeOwnedItem(this);
                    inventory = null;
                }
            }
            return isConsumed();
        }

        /**
         * Adds one unit and one history entry, but only for an attached consumable.
         */
        public void increment() {
            if (!isConsumed() && consumable) {
                amount++;
                inventory.addHistory(uid, 1);
            }
        }

        public int getAmount() { return amount; }

        public void wield() { wielded = true; }
        public void unwield() { wielded = false; }
        public boolean isWielded() { return wielded; }

        /**
         * Adds attributes to the "item" element that Inventory.storeOnly has opened.
         */
        private void store(XmlWriter writer) {
            try {
                writer.attribute("uid", uid)
                        .attribute("amount", amount)
                        .attribute("consumable", consumable)
                        .attribute("wielded", wielded);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Attaches the item to the given inventory and loads the fields written by store.
         */
        private void restore(Element reader, Inventory inventory) {
            this.inventory = inventory;
            this.uid = reader.getIntAttribute("uid");
            this.amount = reader.getInt("amount");
            this.consumable = reader.getBooleanAttribute("consumable");
            this.wielded = reader.getBooleanAttribute("wielded");
        }

        /**
         * The pool calls this on free, so a reused item starts blank until init or restore fills
         * it.
         */
        @Override
        public void reset() {
            uid = 0;
            consumable = false;
            amount = 0;
            inventory = null;
            wielded = false;
        }
    }


    /**
     * Shared shape of every section. As an inner class of UserData, its storeAndFlush calls
     * UserData.flush, which writes the whole preferences store, not just this section.
     */
    private abstract class BaseState {

        public void storeAndFlush() {
            storeOnly();
            flush();
        }

        public abstract void restore();
        public abstract void storeOnly();
    }
}
