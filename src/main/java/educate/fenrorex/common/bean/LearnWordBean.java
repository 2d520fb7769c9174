/*
 * Holds an sid and classtid pair, with no logic.
 */
package educate.fenrorex.common.bean;

public class LearnWordBean {

    /**
     * Leaves both fields null until the setters fill them.
     */
    public LearnWordBean() {
    }

    /**
     * Sets both fields at once; both arguments are strings, so swapping them still compiles.
     */
    public LearnWordBean(String sid, String classtid) {
        this.sid = sid;
        this.classtid = classtid;
    }

    /**
     * sid : string
     * classtid : string
     */

    private String sid;
    private String classtid;

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getClasstid() {
        return classtid;
    }

    public void setClasstid(String classtid) {
        this.classtid = classtid;
    }
}
