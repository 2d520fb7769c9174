/*
 * Holds one pass record of seven values, all set at construction and changeable through setters,
 * with no logic or validation.
 */
package educate.fenrorex.common.bean;

public class ClassPassBean {

    /**
     * sid : string
     * sidtype : 0
     * subtype : 0
     * passSign : 0
     * audio : string
     * duration : 0
     * classtid : string
     */

    public ClassPassBean(String sid, int sidtype, int subtype, int passSign, String audio, int duration, String classtid) {
        // Assigns the arguments in declared order. sid, audio and classtid are all Strings and the
        // ints sit side by side, so a call with arguments out of order still compiles and puts the
        // values into the wrong fields.
        this.sid = sid;
        this.sidtype = sidtype;
        this.subtype = subtype;
        this.passSign = passSign;
        this.audio = audio;
        this.duration = duration;
        this.classtid = classtid;
    }

    /**
     * There is no no-argument constructor, so every instance starts from the seven-value
     * constructor above.
     */
    private String sid;
    private int sidtype;
    private int subtype;
    private int passSign;
    private String audio;
    private int duration;
    private String classtid;

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public int getSidtype() {
        return sidtype;
    }

    public void setSidtype(int sidtype) {
        this.sidtype = sidtype;
    }

    public int getSubtype() {
        return subtype;
    }

    public void setSubtype(int subtype) {
        this.subtype = subtype;
    }

    public int getPassSign() {
        return passSign;
    }

    public void setPassSign(int passSign) {
        this.passSign = passSign;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getClasstid() {
        return classtid;
    }

    public void setClasstid(String classtid) {
        this.classtid = classtid;
    }
}
