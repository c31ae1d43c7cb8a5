/*
 * Tracks the bullets, monsters and monster collision objects on a game field and resolves how they
 * meet each frame, all in stage coordinates. Callers register objects with the add methods, and
 * update then walks the monsters. It drops dead monsters and those that have fallen below the
 * stage, tests the rest against bullet points and collision-object rectangles, and defers
 * exploding bullets so each blast is applied once as a square area hit afterwards.
 * hitMonstersWithCircle is a separate radial kill, and reuse empties all three lists.
 */
package valvarel.game.engine;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.DelayedRemovalArray;

import valvarel.Shared;

public final class ActionField {
  private final Session session;
  private final GameField gameField;
  private final DelayedRemovalArray<Gun.Bullet> bullets = new DelayedRemovalArray<Gun.Bullet>(100);
  private final DelayedRemovalArray<Monster> monsters = new DelayedRemovalArray<Monster>(100);
  private final DelayedRemovalArray<MonsterCollisionObject> monsterCollisionObjects = new DelayedRemovalArray<MonsterCollisionObject>();
  /**
   * Scratch vector for the field's stage origin; localToStageCoordinates converts it in place, so
   * update must leave it at zero.
   */
  private final Vector2 tmp = new Vector2();
  /**
   * Exploding bullets that struck a monster during this update, held until the monster pass ends.
   */
  private final Array<Gun.Bullet> tmpBullets = new Array<Gun.Bullet>(20);
  
  public ActionField(final Shared shared, final Session session, final GameField gameField) {
    this.gameField = gameField;
    this.session = session;
  }
  
  public GameField getGameField() {
    return gameField;
  }
  
  /**
   * Empties the lists without calling remove on the objects they hold.
   */
  public void reuse() {
    bullets.clear();
    monsters.clear();
    monsterCollisionObjects.clear();
  }
  
  public void addBullet(final Gun.Bullet bullet) {
    bullets.add(bullet);
  }
  
  public void addMonster(final Monster monster) {
    monsters.add(monster);
  }
  
  public void addMonsterCollisionObject(final MonsterCollisionObject monsterCollisionObject) {
    monsterCollisionObjects.add(monsterCollisionObject);
  }
  
  public DelayedRemovalArray<Gun.Bullet> getBullets() {
    return bullets;
  }
  
  public DelayedRemovalArray<MonsterCollisionObject> getMonsterCollisionObjects() {
    return monsterCollisionObjects;
  }
  
  public DelayedRemovalArray<Monster> getMonsters() {
    return monsters;
  }
  
  /**
   * @param x The center x on stage.
   * @param y The center y on stage.
   * @param radius The radius as a fraction of the smaller side of the game field.
   */
  public void hitMonstersWithCircle(final float x, final float y, float radius, final boolean playSounds, final PlayerCharacter attacker) {
    // The radius is scaled by the smaller field side, e.g. 0.1 on an 800x480 field gives 48.
    float gameFieldWidth = gameField.getWidth();
    float gameFieldHeight = gameField.getHeight();
    gameFieldWidth = gameFieldWidth > gameFieldHeight? gameFieldHeight : gameFieldWidth;
    final float realRadius = radius * gameFieldWidth;
    final Array<Monster> monsters = this.monsters;
    int i = 0;
    for (int n = monsters.size; i < n; i++) {
      final Monster monster = monsters.get(i);
      if (monster.isVanished() || !monster.isAlive()) {
        continue;
      }
      final Vector2 monsterPositionOnStage = monster.getUpdatedPositionOnStage();
      final float monsterCenterX = monsterPositionOnStage.x + monster.getWidth()/2;
      final float monsterCenterY = monsterPositionOnStage.y + monster.getHeight()/2;
      final float dstX = x - monsterCenterX;
      final float dstY = y - monsterCenterY;
      // Distance is measured between the given point and the monster's center, not its nearest
      // edge.
      final float monsterDistanceFromPoint =(float)Math.sqrt(dstX*dstX + dstY*dstY);
      if (monsterDistanceFromPoint < realRadius) {
        // Only a monster whose kill returns true leaves the list; this array is not inside
        // begin/end, so removal is immediate and i and n step back to avoid skipping the next
        // monster.
        if (monster.kill(playSounds)) {
          monsters.removeIndex(i);
          i--;
          n--;
        }
      }
    }
  }
  
  public void update(final float delta) {
    final GameField gameField = this.gameField;
    gameField.localToStageCoordinates(tmp);
    final float fieldWidth = gameField.getWidth();
    final float fieldHeight = gameField.getHeight();
    final float fieldX1 = tmp.x;
    final float fieldY1 = tmp.y;
    final float fieldX2 = fieldX1 + fieldWidth;
    final float fieldY2 = fieldY1 + fieldHeight;
    final DelayedRemovalArray<Gun.Bullet> bullets = this.bullets;
    final DelayedRemovalArray<MonsterCollisionObject> monsterCollisionObjects = this.monsterCollisionObjects;
    final DelayedRemovalArray<Monster> monsters = this.monsters;
    final Array<Gun.Bullet> tmpBullets = this.tmpBullets;
    // Between begin and end, removeIndex on monsters is deferred, so indices stay stable and the
    // outer loop needs no index adjustment.
    monsters.begin();
    for (int i = 0, n = monsters.size; i < n; ++i) {
      final Monster monster = monsters.get(i);
      if (!monster.isAlive()) {
        monsters.removeIndex(i);
        continue;
      }
      final Vector2 monsterPositionOnStage = monster.getUpdatedPositionOnStage();
      final float monsterX1 = monsterPositionOnStage.x;
      final float monsterY1 = monsterPositionOnStage.y;
      final float monsterHeight = monster.getHeight();
      final float monsterX2 = monsterX1 + monster.getWidth();
      final float monsterY2 = monsterY1 + monsterHeight;
      // The monster's top is at or below stage y 0, so it is fully off the bottom; e.g. height 40
      // at y -40 is removed.
      if (monsterY1 <= -monsterHeight) {
        monster.remove();
        monsters.removeIndex(i);
        continue;
      }
      if (!monster.isVanished()) {
        boolean monsterRemoved = false;
        // Let's check for bullet hits.
        for (int j = 0, nj = bullets.size; j < nj; j++) {
          final Gun.Bullet bullet = bullets.get(j);
          final Vector2 bulletPosition = bullet.getUpdatedPositionOnStage();
          final float bulletX = bulletPosition.x;
          final float bulletY = bulletPosition.y;
          // Bullets outside the field rectangle count as misses and are dropped. The bullets array
          // is not in begin/end, so removal is immediate and j and nj step back.
          if (bulletX < fieldX1 || bulletX > fieldX2 || bulletY < fieldY1 || bulletY > fieldY2) {
            session.registerBulletMiss();
            bullet.remove();
            bullets.removeIndex(j);
            nj--;
            j--;
            continue;
          }
          // Short-circuiting means trigger is only asked once the bullet point lies inside the
          // monster's bounds, and a false answer leaves the bullet untouched.
          if (bulletX < monsterX1 || bulletX > monsterX2 || bulletY < monsterY1 || bulletY > monsterY2 || !bullet.trigger(monster)) {
            continue;
          }
          session.registerBulletHit();
          
          // Exploding bullets leave the list here and are resolved after the loop, so the blast
          // hits every overlapping monster once rather than only this one.
          if (bullet.getExplosionSizePercent() > 0) {
            tmpBullets.add(bullet);
            bullets.removeIndex(j);
            nj--;
            j--;
            continue;
          }
          
          // A bullet whose hit returns false stays in flight and may still strike a later monster.
          if (bullet.hit(monster)) {
            bullet.createHitEffect();
            bullet.remove();
            bullets.removeIndex(j);
            nj--;
            j--;
          }
          
          // Once the monster dies, no more bullets are spent on it.
          if (!monster.isAlive()) {
            monsterRemoved = true;
            break;
          }
        }
        
        if (monsterRemoved) {
          monsters.removeIndex(i);
          continue;
        }
        
        // Let's check for collisions.
        for (int j = 0, nj = monsterCollisionObjects.size; j < nj; j++) {
          final MonsterCollisionObject object = monsterCollisionObjects.get(j);
          final Vector2 objPosition = object.getUpdatedPositionOnStage();
          final float objX1 = objPosition.x;
          final float objY1 = objPosition.y;
          final float objX2 = objX1 + object.getWidth();
          final float objY2 = objY1 + object.getHeight();
          // Rectangle overlap test; touching edges count as a collision.
          if (monsterX2 < objX1 || monsterX1 > objX2 || monsterY2 < objY1 || monsterY1 > objY2) {
            continue;
          }
          // onCollision returning true consumes the collision object.
          if (object.onCollision(this, monster)) {
            monsterCollisionObjects.removeIndex(j);
            nj--;
            j--;
          }
          // removeIndex is deferred here, and break skips the remaining objects for this dead
          // monster.
          if (!monster.isAlive()) {
            monsters.removeIndex(i);
            break;
          }
        }
      }
    }
    monsters.end();
    
    // Explosion side is a fraction of the smaller field side; e.g. 800x480 with 0.25 gives a 120
    // square centered on the bullet, so x1 is bulletX - 60.
    final float explosionSizeBase = fieldWidth > fieldHeight? fieldHeight : fieldWidth;
    for (final Gun.Bullet bullet : tmpBullets) {
      final Vector2 bulletPosition = bullet.getPositionOnStage();
      final float explosionSize = explosionSizeBase * bullet.getExplosionSizePercent();
      final float x1 = bulletPosition.x - explosionSize/2;
      final float y1 = bulletPosition.y - explosionSize/2;
      final float x2 = x1 + explosionSize;
      final float y2 = y1 + explosionSize;
      // This pass runs after end, so removal is immediate and i and n step back.
      for (int i = 0, n = monsters.size; i < n; ++i) {
        final Monster monster = monsters.get(i);
        final Vector2 monsterPosition = monster.getPositionOnStage();
        final float monsterX1 = monsterPosition.x;
        final float monsterY1 = monsterPosition.y;
        // Skip monsters whose bounds do not overlap the explosion square.
        if (monsterX1 + monster.getWidth() < x1 || monsterX1 > x2 || monsterY1 + monster.getHeight() < y1 || monsterY1 > y2) {
          continue;
        }
        bullet.hit(monster);
        if (!monster.isAlive()) {
          monsters.removeIndex(i);
          n--;
          i--;
        }
      }
      bullet.createHitEffect();
      bullet.remove();
    }
    // Resets the scratch origin so the next update converts the field's local (0,0) again instead
    // of an already converted point.
    tmp.set(0, 0);
    tmpBullets.clear();
  }
  
  /**
   * A collision object that receives this ActionField and the monster it overlaps; onCollision
   * returns true when the object should be removed from the field.
   */
  public static interface MonsterCollisionObject extends CollisionObject {
    public PlayerCharacter getOwner();
    public boolean onCollision(ActionField actionField, Monster monster);
  }
  
  /**
   * A stage-space rectangle whose position is its lower-left corner, extended by width and height
   * in the overlap tests.
   */
  public static interface CollisionObject {
    public Vector2 getPositionOnStage();
    public Vector2 getUpdatedPositionOnStage();
    public float getWidth();
    public float getHeight();
  }
}
