/*
 * Stand-in for the Android Support Library's android.support.v4.app.Fragment, which no reachable
 * registry serves (Gradle's Jetifier would rewrite the reference to androidx). ARouter 1.5.2's
 * annotation processor looks this type up by name, and its runtime only tests "instanceof" against
 * it, so an empty class is enough: nothing in this app ever extends it.
 */
package android.support.v4.app;

public class Fragment {
}
