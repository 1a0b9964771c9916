/*
 * Holds a print ticket's settings and converts them to and from one pipe-separated string:
 * printed|station|note|flags|copies|sequence. Seven boolean flags travel in the fourth field as
 * the digits 1 to 7 of the flags that are set, separated by semicolons when written. toString and
 * the String constructor are inverse as long as station and note contain no '|'.
 */
package app.data;

public class OrderTicket {

    private boolean printed;
    private String station;
    private String note;
    private int copies;
    private int sequence;
    private boolean flag1, flag2, flag3, flag4, flag5, flag6, flag7;

    public boolean isPrinted() {
        return printed;
    }

    public boolean isFlag7() {
        return flag7;
    }

    public boolean isFlag4() {
        return flag4;
    }

    public boolean isFlag1() {
        return flag1;
    }

    public boolean isFlag2() {
        return flag2;
    }

    public boolean isFlag3() {
        return flag3;
    }

    public boolean isFlag6() {
        return flag6;
    }

    public boolean isFlag5() {
        return flag5;
    }

    public void setPrinted(boolean printed) {
        this.printed = printed;
    }

    public void setFlag7(boolean flag7) {
        this.flag7 = flag7;
    }

    public void setFlag4(boolean flag4) {
        this.flag4 = flag4;
    }

    public void setFlag1(boolean flag1) {
        this.flag1 = flag1;
    }

    public void setFlag2(boolean flag2) {
        this.flag2 = flag2;
    }

    public void setFlag3(boolean flag3) {
        this.flag3 = flag3;
    }

    public void setFlag6(boolean flag6) {
        this.flag6 = flag6;
    }

    public void setFlag5(boolean flag5) {
        this.flag5 = flag5;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setCopies(int copies) {
        this.copies = copies;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Leaves all flags false, copies and sequence 0, and station and note null.
     */
    public OrderTicket() {

    }

    public void setStation(String station) {
        this.station = station;
    }

    /**
     * With fewer than six parts every field keeps its default. Empty middle fields survive the
     * split, since only trailing empty strings are dropped: true|S||3;5|2|1 gives an empty note,
     * flags 3 and 5, two copies and sequence 1.
     */
    public OrderTicket(String value) {

        String[] parts = value.split("\\|");

        if (parts.length >= 6) {
            setPrinted(Boolean.parseBoolean(parts[0]));
            setStation(parts[1]);
            setNote(parts[2]);
            // A flag is set when its digit appears anywhere in the field, so both 35 and 3;5 set
            // flags 3 and 5. Flags are only set here, never cleared.
            if (parts[3].contains("1"))
                setFlag1(true);
            if (parts[3].contains("2"))
                setFlag2(true);
            if (parts[3].contains("3"))
                setFlag3(true);
            if (parts[3].contains("4"))
                setFlag4(true);
            if (parts[3].contains("5"))
                setFlag5(true);
            if (parts[3].contains("6"))
                setFlag6(true);
            if (parts[3].contains("7"))
                setFlag7(true);
            setCopies(Integer.parseInt(parts[4]));
            setSequence(Integer.parseInt(parts[5]));
        }

    }

    public int getSequence() {
        return sequence;
    }

    public int getCopies() {
        return copies;
    }

    public String getNote() {
        return note;
    }

    public String getStation() {
        return station;
    }

    @Override
    public String toString() {
        String flags = "";
        if (isFlag1())
            flags += "1;";
        if (isFlag2())
            flags += "2;";
        if (isFlag3())
            flags += "3;";
        if (isFlag4())
            flags += "4;";
        if (isFlag5())
            flags += "5;";
        if (isFlag6())
            flags += "6;";
        if (isFlag7())
            flags += "7;";
        // The trailing ';' is cut from a non-empty flag list, so flags 2 and 5 give 2;5, and no
        // flags give an empty field.
        return isPrinted() + "|" + getStation() + "|" + getNote() + "|" + (!flags.isEmpty() ? flags.substring(0, flags.length() - 1) : flags) + "|" + getCopies() + "|" + getSequence();
    }

}
