/*
 * Holds string resource ids as static ints, which are read through getResources().getString for
 * toasts or passed directly to TextView.setText. The add and edit dialogs take their toast
 * messages and default service name from here, and the toggle dialogs take their message and
 * checkbox label.
 */
package app.res;

public abstract class StringRes {
    public static int appNameText = 2131492892;
    public static int defaultServiceName = 2131492898;
    public static int searchHint = 2131492912;
    public static int okLabel = 2131492914;
    public static int cancelLabel = 2131492917;
    public static int retryLabel = 2131492918;
    public static int closeLabel = 2131492919;
    public static int noneLabel = 2131492920;
    public static int loadingLabel = 2131492921;
    public static int toggleTitle = 2131492926;
    public static int checkLabel = 2131492927;
    public static int connectFailedMessage = 2131492934;
    public static int deleteMessage = 2131492935;
    public static int invalidIpMessage = 2131492936;
    public static int invalidPortMessage = 2131492937;
    public static int connectSuccessMessage = 2131492938;
    public static int editSuccessMessage = 2131492939;
    public static int errorTitle = 2131492941;
    public static int hostLabel = 2131492942;
    public static int infoTitle = 2131492945;
}
