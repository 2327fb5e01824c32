/*
 * Carries four section numbers and an index as public mutable ints; toString prints them with the
 * short labels SA to SD.
 */
package app.ble.pen;

public class ElementCode {

    public int sectionA;
    public int sectionB;
    public int sectionC;
    public int sectionD;
    public int index;

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ElementCode{")
                .append("SA=").append(sectionA)
                .append(", SB=").append(sectionB)
                .append(", SC=").append(sectionC)
                .append(", SD=").append(sectionD)
                .append(", index=").append(index)
                .append('}');
        return builder.toString();
    }
}
