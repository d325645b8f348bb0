/*
 * Holds five static int arrays of one to eleven entries each. The array references are final, but
 * their contents can still be changed.
 */
package styles;

public abstract class StyleableIds {
    public static final int[] attrsDefault = {16842960, 2130968974, 2130969038, 2130969051, 2130969243, 2130969527, 2130969528, 2130969529, 2130969530, 2130969531, 2130969576};
    public static final int[] attrsCompact = {16842755, 16843245, 2130968644, 2130969480};
    public static final int[] attrsAccent = {16844014, 2130968578, 2130969409, 2130969892};
    public static final int[] attrsSingle = {2130969662};
    public static final int[] attrsPair = {16842753, 16842960, 2130969582};
}
