package galmetia;

import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.Pool;

/**
 * Used to lock variables to specific values
 */
public class FloatValueLocker implements Pool.Poolable {
    
    private final FloatArray values;
    
    public FloatValueLocker() {
        values = new FloatArray();
    }
    
    /**
     * Adds a value that can be locked to
     * @param value
     * @return 
     */
    public FloatValueLocker addValue(float value) {
        // Duplicates are kept, and removeValue drops only the first matching copy per call.
        values.add(value);
        return this;
    }
    
    /**
     * Removes a value that would have been otherwise locked to
     * @param value
     * @return 
     */
    public FloatValueLocker removeValue(float value) {
        values.removeValue(value);
        return this;
    }
    
    /**
     * Returns true if this value is in the value array
     * @param value
     * @return 
     */
    public boolean hasValue(float value) {
        // Float equality is exact, so a value computed slightly differently is not found.
        return values.contains(value);
    }
    
    /**
     * Clears all the values that would have been otherwise locked to
     * @return 
     * @see FloatValueLocker#getValueCount() 
     * @see FloatValueLocker#lock(float) 
     */
    public FloatValueLocker clearValues() {
        values.clear();
        return this;
    }
    
    public int getValueCount() {
        return values.size;
    }
    
    public float getValueAt(int index) {
        return values.get(index);
    }
    
    public void removeValueAt(int index) {
        values.removeIndex(index);
    }
    
    /**
     * Gets the value, or one of the values, that would have otherwise been locked to
     * @param value value that is being locked
     * @return one of the values that would have been locked to
     */
    public float lock(float value) {
        
        // With no values the input is returned unchanged; with exactly one value that value is
        // returned however far away it is.
        if (values.size != 0) {
            
            if (values.size == 1) value = values.first();
            else {
                
                final FloatArray values = this.values;

                float firstValue = values.first();
                float closestDelta = Math.abs(firstValue - value);
                float closestValue = values.first();

                for (int i = 1, n = values.size; i < n; i ++) {

                    final float cValue = values.get(i);
                    final float delta = Math.abs(cValue - value);

                    // Strict less-than keeps the earliest value on a tie, so with values {2, 4},
                    // lock(3) returns 2.
                    if (delta < closestDelta) {
                        closestDelta = delta;
                        closestValue = cValue;
                    }
                }
                
                value = closestValue;
            }
        }
        
        return value;
    }

    @Override
    public void reset() {
        // A Pool calls this on free, so a reused locker starts with no values.
        values.clear();
    }
}
