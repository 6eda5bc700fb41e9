/*
 * Holds three named integer values as static fields that are not final.
 */
package app.resources;

public abstract class PlayerLayouts {
	public static int LAYOUT_PLAYER = 0x7f030029;
	public static int LAYOUT_LIST = 0x7f03009c;
	public static int LAYOUT_DIALOG = 0x7f0300c2;
}
