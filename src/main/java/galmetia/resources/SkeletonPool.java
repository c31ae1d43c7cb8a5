/*
 * Pools Skeleton instances that are all built from one SkeletonData. Objects come from libGDX
 * Pool.obtain, and PooledSkeleton.free hands them back to the pool that created them.
 */
package galmetia.resources;

import com.badlogic.gdx.utils.Pool;

import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;

public class SkeletonPool extends Pool<SkeletonPool.PooledSkeleton> {
    public final SkeletonData skeletonData;
    public SkeletonPool(SkeletonData skeletonData) {
        if (skeletonData == null) {
            throw new IllegalArgumentException("skeletonData cannot be null.");
        }
        this.skeletonData = skeletonData;
    }

    @Override
    protected SkeletonPool.PooledSkeleton newObject() {
        final PooledSkeleton pooledSkeleton = new PooledSkeleton(skeletonData);
        pooledSkeleton.reset();
        return pooledSkeleton;
    }

    /**
     * An inner class, so each skeleton keeps a reference to its owning pool for free().
     */
    public class PooledSkeleton extends Skeleton implements Pool.Poolable {
        public PooledSkeleton(SkeletonData skeletonData) {
            super(skeletonData);
        }

        @Override
        public void reset() {
            this.setToSetupPose();
        }

        /**
         * Returns this skeleton to the pool that created it; the caller must not use it
         * afterwards.
         */
        public void free() {
            SkeletonPool.this.free(this);
        }
    }
}
