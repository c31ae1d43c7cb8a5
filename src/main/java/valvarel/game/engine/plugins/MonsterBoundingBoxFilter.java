/*
 * Skeleton bounding-box filter that leaves out every slot whose name starts with 'X'. It has one
 * shared instance and a private constructor.
 */
package valvarel.game.engine.plugins;

import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Slot;
import galmetia.resources.SkeletonBoundingBox;

public class MonsterBoundingBoxFilter implements SkeletonBoundingBox.Filter {
	
	static public final MonsterBoundingBoxFilter INSTANCE = new MonsterBoundingBoxFilter();
	
	private MonsterBoundingBoxFilter() {
	}
	
	@Override public boolean ignore(Skeleton skeleton, Slot slot) {
		return slot.getData().getName().charAt(0) == 'X';
	}
}
