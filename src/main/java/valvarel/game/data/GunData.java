package valvarel.game.data;

import galmetia.resources.XTextureRegion;

/**
 * GunData.
 *
 */
public final class GunData {
    public final float shootingImpact;
    public final float xAlign;
    public final XTextureRegion region;
    public final GunTubeData[] gunTubeDatas;
    public final float aimMovement;
    public final float aimMovementSpeed;

    /**
     *
     * @param gunTubeDatas tube
     * @param xAlign xalign
     * @param shootingImpact shooting
     * @param aimMovement movement
     * @param region gun region of texture
     * @param aimMovementSpeed gun movement speed
     */
    public GunData(XTextureRegion region, GunTubeData[] gunTubeDatas, float shootingImpact, float aimMovement, float aimMovementSpeed, float xAlign) {
        // gunTubeDatas keeps the passed array itself, so later writes to it show here. The four
        // trailing floats are taken in a different order from the fields.
        this.region = region;
        this.gunTubeDatas = gunTubeDatas;
        this.shootingImpact = shootingImpact;
        this.aimMovement = aimMovement;
        this.aimMovementSpeed = aimMovementSpeed;
        this.xAlign = xAlign;
    }
}
