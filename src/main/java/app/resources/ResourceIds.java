/*
 * Holds two sets of named integer values: nineteen viewId fields and twenty-six drawableId fields.
 * All of them are static and not final, so any code may reassign them and every reader sees the
 * current value.
 */
package app.resources;

public abstract class ResourceIds {
	public static int viewIdA = 0x7f080020;
	public static int viewIdB = 0x7f080021;
	public static int viewIdC = 0x7f080022;
	public static int viewIdD = 0x7f080023;
	public static int viewIdE = 0x7f080024;
	public static int viewIdF = 0x7f080025;
	public static int viewIdG = 0x7f080026;
	public static int viewIdH = 0x7f0800ab;
	public static int viewIdI = 0x7f0800ac;
	public static int viewIdJ = 0x7f0800ad;
	public static int viewIdK = 0x7f0800ae;
	public static int viewIdL = 0x7f0800af;
	public static int viewIdM = 0x7f0800b0;
	public static int viewIdN = 0x7f0800b1;
	public static int viewIdO = 0x7f0800b2;
	public static int viewIdP = 0x7f0800b3;
	public static int viewIdQ = 0x7f0800b5;
	public static int viewIdR = 0x7f0800b6;
	public static int viewIdS = 0x7f0800b7;

	public static int drawableIdA = 0x7f080006;
	public static int drawableIdB = 0x7f080007;
	public static int drawableIdC = 0x7f080008;
	public static int drawableIdD = 0x7f080009;
	public static int drawableIdE = 0x7f08000a;
	public static int drawableIdF = 0x7f08000b;
	public static int drawableIdG = 0x7f08000c;
	public static int drawableIdH = 0x7f08000d;
	public static int drawableIdI = 0x7f08000e;
	public static int drawableIdJ = 0x7f08000f;
	public static int drawableIdK = 0x7f080010;
	public static int drawableIdL = 0x7f080011;
	public static int drawableIdM = 0x7f080012;
	public static int drawableIdN = 0x7f080013;
	public static int drawableIdO = 0x7f080014;
	public static int drawableIdP = 0x7f080015;
	public static int drawableIdQ = 0x7f080016;
	public static int drawableIdR = 0x7f080017;
	public static int drawableIdS = 0x7f080018;
	public static int drawableIdT = 0x7f080019;
	public static int drawableIdU = 0x7f08001a;
	public static int drawableIdV = 0x7f08001b;
	public static int drawableIdW = 0x7f08001c;
	public static int drawableIdX = 0x7f08001d;
	public static int drawableIdY = 0x7f08001e;
	public static int drawableIdZ = 0x7f08001f;
}
