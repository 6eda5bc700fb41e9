/*
 * Holds drawable resource ids as static ints; the dialogs pass them in as the message icon.
 */
package app.res;

public abstract class IconRes {
    public static int iconOne = 2131165279;
    public static int iconTwo = 2131165280;
    public static int iconThree = 2131165281;
    public static int iconFour = 2131165282;
    public static int iconFive = 2131165283;
    public static int iconSix = 2131165284;
}
