/*
 * Holds the style resource id that the add and toggle dialog classes pass to setStyle.
 */
package app.res;

public abstract class StyleRes {
    public static int dialogStyle = 2131558407;
}
