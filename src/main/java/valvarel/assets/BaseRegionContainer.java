/*
 * Builds arrays of atlas regions whose names are a shared prefix followed by a number, for the
 * subclasses that hold a screen's regions. Each method appends to the caller's StringBuilder and
 * sets its length back to zero, so one builder can be reused across calls as long as it is empty
 * on entry. The fixed-size fillers look names up through the fetcher. The dynamic variant queries
 * the fetcher's atlas directly and stops at the first missing number.
 */
package valvarel.assets;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.StringBuilder;

import galmetia.resources.XTextureRegion;
import galmetia.resources.XTextureRegionFetcher;

public abstract class BaseRegionContainer {

    /**
     * Fills ten slots with the prefix followed by the digits 0 to 9, so "Number" gives "Number0"
     * through "Number9". The target must hold at least ten entries or the write to index 9 throws.
     */
    protected TextureRegion[] findAndFillNumberRegions(String textureName,
                                                       XTextureRegionFetcher textureFetcher,
                                                       XTextureRegion[] targetArray,
                                                       StringBuilder stringBuilder) {
        final TextureRegion[] buffer = targetArray;
        // The prefix stays in the builder while each digit is appended and then deleted, so every
        // name reuses the same copy of it.
        stringBuilder.append(textureName);

        buffer[0] = textureFetcher.fetch(stringBuilder.append('0').toString());
        stringBuilder.deleteCharAt(stringBuilder.length - 1);

        buffer[1] = textureFetcher.fetch(stringBuilder.append('1').toString());
        stringBuilder.deleteCharAt(stringBuilder.length - 1);

        buffer[2] = textureFetcher.fetch(stringBuilder.append('2').toString());
        stringBuilder.deleteCharAt(stringBuilder.length - 1);

        buffer[3] = textureFetcher.fetch(stringBuilder.append('3').toString());
        stringBuilder.deleteCharAt(stringBuilder.length - 1);

        buffer[4] = textureFetcher.fetch(stringBuilder.append('4').toString());
        stringBuilder.deleteCharAt(stringBuilder.length - 1);

        buffer[5] = textureFetcher.fetch(stringBuilder.append('5').toString());
        stringBuilder.deleteCharAt(stringBuilder.length - 1);

        buffer[6] = textureFetcher.fetch(stringBuilder.append('6').toString());
        stringBuilder.deleteCharAt(stringBuilder.length - 1);

        buffer[7] = textureFetcher.fetch(stringBuilder.append('7').toString());
        stringBuilder.deleteCharAt(stringBuilder.length - 1);

        buffer[8] = textureFetcher.fetch(stringBuilder.append('8').toString());
        stringBuilder.deleteCharAt(stringBuilder.length - 1);

        buffer[9] = textureFetcher.fetch(stringBuilder.append('9').toString());
        stringBuilder.deleteCharAt(stringBuilder.length - 1);

        // Clears the prefix so the builder is empty for the next caller.
        stringBuilder.length = 0;
        return buffer;
    }

    /**
     * Numbering starts at 1, so a three-slot array is filled from "Map1", "Map2" and "Map3".
     */
    protected XTextureRegion[] findAndFillRegions(String textureName,
                                             XTextureRegionFetcher textureFetcher,
                                             XTextureRegion[] targetArray,
                                             StringBuilder stringBuilder) {
        return findAndFillRegions(textureName, textureFetcher, targetArray, stringBuilder, 1);
    }
    /**
     * Slot i gets the prefix plus i + startingPoint, so startingPoint 0 with two slots gives
     * prefix0 and prefix1. The array is filled in place and returned.
     */
    protected XTextureRegion[] findAndFillRegions(String textureName,
                                             XTextureRegionFetcher textureFetcher,
                                             XTextureRegion[] targetArray,
                                             StringBuilder stringBuilder,
                                             int startingPoint) {
        final TextureRegion[] buffer = targetArray;
        for (int i = 0, l = buffer.length; i < l; i++) {
            stringBuilder.append(textureName);
            stringBuilder.append(i + startingPoint);

            buffer[i] = textureFetcher.fetch(stringBuilder.toString());
            stringBuilder.length = 0;
        }
        return targetArray;
    }

    /**
     * Returns a new array with one wrapped region for each consecutive name prefix1, prefix2 and
     * so on. Present prefix1 and prefix2 with absent prefix3 give two entries even if prefix4
     * exists, and a missing prefix1 gives an empty array. Everything already in tmpContainer is
     * copied too, so it should be empty on entry; it is cleared before returning.
     */
    protected XTextureRegion[] findDynamicCountRegions(String textureName,
                                                       XTextureRegionFetcher textureFetcher,
                                                       Array<XTextureRegion> tmpContainer,
                                                       StringBuilder stringBuilder) {
        TextureRegion textureRegion;
        XTextureRegion xTextureRegion;
        TextureAtlas atlas = textureFetcher.getAtlas();
        float scale = textureFetcher.getScale();
        int count = 0;

        // Fetch numbered regions starting at 1 until the atlas has no next one
        while(true) {
            stringBuilder.append(textureName);
            stringBuilder.append(++count);

            textureRegion = atlas.findRegion(stringBuilder.toString());
            stringBuilder.length = 0;

            // findRegion returns null for an unknown name, which is the only exit from the loop.
            if (textureRegion == null) break;
            xTextureRegion = new XTextureRegion(textureRegion);
            // Preferred size is the pixel size times the fetcher's scale, so a 100 by 40 region at
            // scale 0.5 becomes 50 by 20.
            xTextureRegion.setPrefSize(textureRegion.getRegionWidth() * scale, textureRegion.getRegionHeight() * scale);
            tmpContainer.add(xTextureRegion);

        }

        XTextureRegion[] targetArray = new XTextureRegion[tmpContainer.size];
        for (int i = 0, l = targetArray.length; i < l; i++) {
            targetArray[i] = tmpContainer.get(i);
        }
        tmpContainer.clear();
        return targetArray;
    }
}
