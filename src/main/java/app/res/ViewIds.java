/*
 * Holds view ids as static ints, which click handlers compare against View.getId and dialogs pass
 * to findViewById when wiring their layouts. The add dialog looks up hostInput, ipInput,
 * portInput, connectButton and progressBar. The edit dialog uses the same inputs plus deleteButton
 * and saveButton. The toggle dialog uses messageView and extraView alongside the platform text1
 * id. Each id must exist in the layout being searched, since findViewById returns null otherwise.
 */
package app.res;

public abstract class ViewIds {
    public static int headerView = 2131230889;
    public static int listView = 2131230912;
    public static int buttonBar = 2131230919;
    public static int hintView = 2131230876;
    public static int connectButton = 2131230779;
    public static int titleView = 2131230788;
    public static int subtitleView = 2131230793;
    public static int closeButton = 2131230796;
    public static int cancelButton = 2131230797;
    public static int deleteButton = 2131230802;
    public static int iconView = 2131230804;
    public static int labelView = 2131230807;
    public static int valueView = 2131230808;
    public static int hostInput = 2131230818;
    public static int ipInput = 2131230824;
    public static int countView = 2131230830;
    public static int groupView = 2131230831;
    public static int messageView = 2131230832;
    public static int errorView = 2131230835;
    public static int rowView = 2131230837;
    public static int statusView = 2131230846;
    public static int portInput = 2131230847;
    public static int progressBar = 2131230848;
    public static int tagView = 2131230852;
    public static int checkBox = 2131230853;
    public static int okButton = 2131230854;
    public static int spinnerView = 2131230857;
    public static int saveButton = 2131230858;
    public static int menuView = 2131230874;
    public static int extraView = 2131230925;
    public static int scanButtonId = 2131230926;
    public static int dialogButtonLayoutId = 2131230927;
    public static int footerLayout = 2131230928;
    public static int serviceNameTextViewId = 2131230929;
    public static int ipTextViewId = 2131230930;
    public static int serviceDetailTextViewId = 2131230931;
}
