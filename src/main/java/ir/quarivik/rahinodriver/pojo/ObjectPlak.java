/*
 * Keeps seven digit slots and a letter string and converts them to and from a single text form.
 * setFormattedPlak reads digits at fixed character positions and picks the layout by whether the
 * string contains the three-character letter. formattedPlak joins two digits, the letter and five
 * digits, so a well-formed parsed string comes back unchanged.
 */
package ir.quarivik.rahinodriver.pojo;

import ir.quarivik.rahinodriver.Helper;
import ir.quarivik.rahinodriver.utility.FormatP;

public class ObjectPlak {

    private int[] Digits;
    private String letter;

    public ObjectPlak() {
        // Allocates the seven zeroed slots that setFormattedPlak writes into.
        Digits = new int[7];
    }

    public ObjectPlak(int[] digits, String letter) {
        this.letter = letter;
        // Keeps the caller's array itself, so later changes to it show through here; formattedPlak
        // needs at least seven elements.
        Digits = digits;
    }

    public int[] getDigits() {
        return Digits;
    }

    public void setDigits(int[] digits) {
        Digits = digits;
    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public String formattedPlak() {
        return "" + Digits[0] + Digits[1] + letter + Digits[2] + Digits[3] + Digits[4] + Digits[5] + Digits[6];
    }

    public void setFormattedPlak(String plak) {
        // Empty input only logs an error and leaves the slots and the letter unchanged.
        if (!plak.isEmpty()) {

            // That letter is three characters long, so the last five digits sit at indexes 5 to 9
            // instead of 3 to 7.
            if (plak.contains("الف")) {
                Digits[0] = Integer.parseInt(FormatP.english(String.valueOf(plak.charAt(0))));
                Digits[1] = Integer.parseInt(FormatP.english(String.valueOf(plak.charAt(1))));
                Digits[2] = Integer.parseInt(FormatP.english(String.valueOf(plak.charAt(5))));
                Digits[3] = Integer.parseInt(FormatP.english(String.valueOf(plak.charAt(6))));
                Digits[4] = Integer.parseInt(FormatP.english(String.valueOf(plak.charAt(7))));
                Digits[5] = Integer.parseInt(FormatP.english(String.valueOf(plak.charAt(8))));
                Digits[6] = Integer.parseInt(FormatP.english(String.valueOf(plak.charAt(9))));

                letter = "الف";
            } else {
                // Otherwise index 2 holds the letter: 12X34567 gives slots 1 to 7 and letter X. A
                // shorter string, or a character that parseInt rejects after FormatP.english,
                // throws.
                Digits[0] = Integer.parseInt(FormatP.english(String.valueOf(plak.charAt(0))));
                Digits[1] = Integer.parseInt(FormatP.english(String.valueOf(plak.charAt(1))));
                Digits[2] = Integer.parseInt(FormatP.english(String.valueOf(plak.charAt(3))));
                Digits[3] = Integer.parseInt(FormatP.english(String.valueOf(plak.charAt(4))));
                Digits[4] = Integer.parseInt(FormatP.english(String.valueOf(plak.charAt(5))));
                Digits[5] = Integer.parseInt(FormatP.english(String.valueOf(plak.charAt(6))));
                Digits[6] = Integer.parseInt(FormatP.english(String.valueOf(plak.charAt(7))));

                letter = String.valueOf(plak.charAt(2));
            }

            Helper.logDebug("ObjectPlak", "(setFormattedPlak)saved plak: " + formattedPlak());
        } else {
            Helper.logError("ObjectPlak", "(setFormattedPlak)saved plak: Nothing!!!!!!");
        }
    }

    @Override
    public String toString() {
        return "\n0->" + getDigits()[0] +
                "\n1->" + getDigits()[1] +
                "\n2->" + getDigits()[2] +
                "\nL->" + getLetter() +
                "\n3->" + getDigits()[3] +
                "\n4->" + getDigits()[4] +
                "\n5->" + getDigits()[5] +
                "\n6->" + getDigits()[6];
    }
}
