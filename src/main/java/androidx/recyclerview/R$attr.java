/*
 * Holds the attribute resource ID used for the default RecyclerView style.
 */
package androidx.recyclerview;

public abstract class R$attr {
    public static int recyclerViewStyle = 2130968828;
}
