/*
 * Groups the RecyclerView styleable attribute IDs and the index of each attribute within that
 * array.
 */
package androidx.recyclerview;

public abstract class R$styleable {
    /**
     * Each index field below gives a position in this array, so an entry's order must stay in step
     * with those fields.
     */
    public static int[] RecyclerView = {16842948, 16842987, 16842993, 2130968724, 2130968725, 2130968726, 2130968727,
            2130968728, 2130968768, 2130968832, 2130968863, 2130968869};
    public static int RecyclerView_android_clipToPadding = 1;
    public static int RecyclerView_android_descendantFocusability = 2;
    /**
     * This field has no initializer, so it holds 0 and points at the first array entry.
     */
    public static int RecyclerView_android_orientation;
    public static int RecyclerView_fastScrollEnabled = 3;
    public static int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
    public static int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
    public static int RecyclerView_fastScrollVerticalThumbDrawable = 6;
    public static int RecyclerView_fastScrollVerticalTrackDrawable = 7;
    public static int RecyclerView_layoutManager = 8;
    public static int RecyclerView_reverseLayout = 9;
    public static int RecyclerView_spanCount = 10;
    public static int RecyclerView_stackFromEnd = 11;
}
