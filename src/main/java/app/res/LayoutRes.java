/*
 * Holds layout resource ids as static ints; the dialogs inflate toggleDialogLayout,
 * addServiceLayout and editServiceLayout from here.
 */
package app.res;

public abstract class LayoutRes {
    public static int itemLayout = 2131427356;
    public static int rowLayout = 2131427357;
    public static int headerLayout = 2131427360;
    public static int toggleDialogLayout = 2131427361;
    public static int infoDialogLayout = 2131427362;
    public static int addServiceLayout = 2131427363;
    public static int editServiceLayout = 2131427364;
    public static int itemSpacerLayout = 2131427365;
    public static int footerLayout = 2131427366;
    public static int emptyLayout = 2131427376;
}
