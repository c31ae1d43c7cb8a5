package galmetia;

/**
 * A Space value is a value (the decima variety, not a math or coordinate plane value) that scales off of any arbitrary
 * size. This is useful in game development where the game resize dynamically and sizing has to scale
 * off the window size or from some other sized thing.
 * 
 * It scales off of 12 different values:
 * picospace -- space * .000000000001
 * nanospace -- space * .000000001
 * microspace -- space * .000001
 * milispace -- space * .001
 * centispace -- space * .01
 * decispace -- space * .1
 * space -- space * 1.0
 * decaspace -- space * 10.0
 * hectospace -- space * 100.0
 * kilospace -- space * 1000.0
 * megaspace -- space * 1000000.0
 * gigaspace -- space * 1000000000.0
 */
public class Space {

    /**
     * the index value for picospace
     */
    public static final int PICOSPACE_INDEX = 0;

    /**
     * the index value for nanospace
     */
    public static final int NANOSPACE_INDEX = 1;

    /**
     * the index value for microspace
     */
    public static final int MICROSPACE_INDEX = 2;

    /**
     * the index value for milispace
     */
    public static final int MILISPACE_INDEX = 3;

    /**
     * the index value for centispace
     */
    public static final int CENTISPACE_INDEX = 4;

    /**
     * the index value for decispace
     */
    public static final int DECISPACE_INDEX = 5;

    /**
     * the index value for space
     */
    public static final int SPACE_INDEX = 6;

    /**
     * the index value for decaspace
     */
    public static final int DECASPACE_INDEX = 7;

    /**
     * the index value for hectospace
     */
    public static final int HECTOSPACE_INDEX = 8;

    /**
     * the index value for kilospace
     */
    public static final int KILOSPACE_INDEX = 9;

    /**
     * the index value for megaspace
     */
    public static final int MEGASPACE_INDEX = 10;

    /**
     * the index value for gigaspace
     */
    public static final int GIGASPACE_INDEX = 11;
    
    /**
     * The space proportion for space, micro space, mill space, etc. The
     * reference size becomes [space] and the rest of the spaces scale off that.
     */
    public static final int SPACE_PROPORTION = 8;

    /**
     * Used to hold all of the space sizes so they can be iterated through if
     * needed.
     */
    private final float[] list;

    /**
     * The size at which the scaling should be based off of.
     */
    private float referenceSize;

    /**
     * one picospace
     */
    private float picospace;

    /**
     * one nanospace
     */
    private float nanospace;

    /**
     * one microspace
     */
    private float microspace;

    /**
     * one milispace
     */
    private float milispace;

    /**
     * one centispace
     */
    private float centispace;

    /**
     * one decispace
     */
    private float decispace;

    /**
     * one space
     */
    private float space;

    /**
     * one decaspace
     */
    private float decaspace;

    /**
     * one hectospace
     */
    private float hectospace;

    /**
     * one kilospace
     */
    private float kilospace;

    /**
     * one megaspace
     */
    private float megaspace;

    /**
     * one gigaspace
     */
    private float gigaspace;

    /**
     * The list array holds exactly 12 entries, one per index constant 0 to 11; adding a unit needs
     * a new index, a larger array and a line in calculate.
     */
    public Space(float referenceSize) {
        list = new float[12];
        this.referenceSize = referenceSize;
        calculate(referenceSize);
    }

    public Space() {
        // A reference size of 0 makes every unit 0 until setReferenceSize is called.
        this(0f);
    }

    /**
     * Set the reference size for the duration of this space.
     *
     * @param referenceSize
     */
    public void setReferenceSize(float referenceSize) {
        // Every unit is recomputed here; floats read from this object earlier keep their old
        // values.
        this.referenceSize = referenceSize;
        calculate(referenceSize);
    }

    /**
     * Gets the reference size for the duration of this space.
     *
     * @return The reference size.
     */
    public float getReferenceSize() {
        return referenceSize;
    }

    /**
     * Calculates the {@code space}'s using that nifty little formula give way above
     * @param referenceSize Reference size
     */
    private void calculate(float referenceSize) {
        // referenceSize is a float, so dividing by the int proportion keeps fractions: 12 gives
        // space 1.5, and 800 gives space 100, milispace 0.1 and gigaspace 100000000000.
        space = referenceSize / SPACE_PROPORTION;
        // Neighbouring indices differ by a factor of 1000 below milispace and above kilospace and
        // by 10 between them, so list is ascending for a positive reference size and descending
        // for a negative one. These float multipliers are not exact, so the smallest units are
        // only approximately space divided by their power of ten.
        picospace = space * 0.000000000001f;
        nanospace = space * 0.000000001f;
        microspace = space * 0.000001f;
        milispace = space * 0.001f;
        centispace = space * 0.01f;
        decispace = space * 0.1f;
        decaspace = space * 10.0f;
        hectospace = space * 100.0f;
        kilospace = space * 1000.0f;
        megaspace = space * 1000000.0f;
        gigaspace = space * 1000000000.0f;

        // list duplicates the fields in index order so getSpace can iterate them; both must be
        // written from the same calculation.
        list[PICOSPACE_INDEX] = picospace;
        list[NANOSPACE_INDEX] = nanospace;
        list[MICROSPACE_INDEX] = microspace;
        list[MILISPACE_INDEX] = milispace;
        list[CENTISPACE_INDEX] = centispace;
        list[DECISPACE_INDEX] = decispace;
        list[SPACE_INDEX] = space;
        list[DECASPACE_INDEX] = decaspace;
        list[HECTOSPACE_INDEX] = hectospace;
        list[KILOSPACE_INDEX] = kilospace;
        list[MEGASPACE_INDEX] = megaspace;
        list[GIGASPACE_INDEX] = gigaspace;
    }

    /**
     * gets picospace value.
     *
     * @return picospace.
     */
    public float picospace() {
        // Each no-argument accessor is the amount form with 1, returning the stored unit
        // unchanged.
        return picospace(1.0f);
    }

    /**
     * gets picospace * amount
     *
     * @param amount the amount to multiply by
     * @return picospace
     */
    public float picospace(float amount) {
        // Negative or zero amounts pass straight through the multiply; no clamping is done.
        return picospace * amount;
    }

    /**
     * gets nanospace value.
     *
     * @return nanospace.
     */
    public float nanospace() {
        return nanospace(1.0f);
    }

    /**
     * gets nanospace * amount
     *
     * @param amount the amount to multiply by
     * @return nanospace
     */
    public float nanospace(float amount) {
        return nanospace * amount;
    }

    /**
     * gets microspace value.
     *
     * @return microspace.
     */
    public float microspace() {
        return microspace(1.0f);
    }

    /**
     * gets microspace * amount
     *
     * @param amount the amount to multiply by
     * @return microspace
     */
    public float microspace(float amount) {
        return microspace * amount;
    }

    /**
     * gets milispace value.
     *
     * @return milispace.
     */
    public float milispace() {
        return milispace(1.0f);
    }

    /**
     * gets milispace * amount
     *
     * @param amount the amount to multiply by
     * @return milispace
     */
    public float milispace(float amount) {
        return milispace * amount;
    }

    /**
     * gets centispace value.
     *
     * @return centispace.
     */
    public float centispace() {
        return centispace(1.0f);
    }

    /**
     * gets centispace * amount
     *
     * @param amount the amount to multiply by
     * @return centispace
     */
    public float centispace(float amount) {
        return centispace * amount;
    }

    /**
     * gets decispace value.
     *
     * @return decispace.
     */
    public float decispace() {
        return decispace(1.0f);
    }

    /**
     * gets decispace * amount
     *
     * @param amount the amount to multiply by
     * @return decispace
     */
    public float decispace(float amount) {
        return decispace * amount;
    }

    /**
     * gets space value.
     *
     * @return space.
     */
    public float space() {
        return space(1.0f);
    }

    /**
     * gets space * amount
     *
     * @param amount the amount to multiply by
     * @return space
     */
    public float space(float amount) {
        return space * amount;
    }

    /**
     * gets decaspace value.
     *
     * @return decaspace.
     */
    public float decaspace() {
        return decaspace(1.0f);
    }

    /**
     * gets decaspace * amount
     *
     * @param amount the amount to multiply by
     * @return decaspace
     */
    public float decaspace(float amount) {
        return decaspace * amount;
    }

    /**
     * gets hectospace value.
     *
     * @return hectospace.
     */
    public float hectospace() {
        return hectospace(1.0f);
    }

    /**
     * gets hectospace * amount
     *
     * @param amount the amount to multiply by
     * @return hectospace
     */
    public float hectospace(float amount) {
        return hectospace * amount;
    }

    /**
     * gets kilospace value.
     *
     * @return kilospace.
     */
    public float kilospace() {
        return kilospace(1.0f);
    }

    /**
     * gets kilospace * amount
     *
     * @param amount the amount to multiply by
     * @return kilospace
     */
    public float kilospace(float amount) {
        return kilospace * amount;
    }

    /**
     * gets megaspace value.
     *
     * @return megaspace.
     */
    public float megaspace() {
        return megaspace(1.0f);
    }

    /**
     * gets megaspace * amount
     *
     * @param amount the amount to multiply by
     * @return megaspace
     */
    public float megaspace(float amount) {
        return megaspace * amount;
    }

    /**
     * gets gigaspace value.
     *
     * @return gigaspace.
     */
    public float gigaspace() {
        return gigaspace(1.0f);
    }

    /**
     * gets gigaspace * amount
     *
     * @param amount the amount to multiply by
     * @return gigaspace
     */
    public float gigaspace(float amount) {
        // gigaspace is space times one billion, so large amounts give very large floats, and past
        // the float limit of about 3.4e38 the result becomes Infinity.
        return gigaspace * amount;
    }

    /**
     * Gets the number of spaces that were computed.
     *
     * @return Number of computed spaces.
     * @see #getSpace(int) 
     */
    public int getSpaceCount() {
        // Always 12, the length fixed in the constructor.
        return list.length;
    }

    /**
     * Gets the space at the index given.
     *
     * @param index Index to get space at.
     * @return Space at index.
     */
    public float getSpace(int index) {
        // index must be 0 to getSpaceCount() - 1, otherwise ArrayIndexOutOfBoundsException is
        // thrown.
        return list[index];
    }
}
