/*
 * Holds the integer resource ID used to tag a view with its lifecycle owner.
 */
package androidx.lifecycle.runtime;

public abstract class R$id {
    public static int view_tree_lifecycle_owner = 2131362058;
}
