/*
 * Masks text shown in a field: every character with code 0 to 255 is displayed as '*', while
 * characters above 255, such as Chinese text, stay visible.
 */
package garmevik.jedigames.platform;

import android.text.method.ReplacementTransformationMethod;

public class GarmeVikETReplacee extends ReplacementTransformationMethod {
    String strWord = null;
    @Override
    protected char[] getOriginal() {
        strWord = "";
        for (char c = 0; c < 256; c++) {
            strWord += String.valueOf(c);
        }
        return strWord.toCharArray();
    }
    @Override
    protected char[] getReplacement() {
        char[] cha = new char[256];
        for (int i = 0; i < cha.length; i++) {
            cha[i] = '*';
        }
        return cha;
    }
}
