/*
 * Plain mutable holder for one course record: an id, a type, a volume, a Long id and a language,
 * each with a getter and setter and no validation or other logic.
 */
package educate.fenrorex.common.entity;

@Deprecated
public class Course {
    //课程编号
    private String classtid;
    //课程类型
    private Integer classtype;
    //课本编号
    private String volume;
    /**
     * Boxed Long, so it reads null until setMonoid is called.
     */
    private Long monoid;
    //课程语言
    private String language;

    public String getClasstid() {
        return classtid;
    }

    public void setClasstid(String classtid) {
        this.classtid = classtid;
    }

    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public Integer getClasstype() {
        return classtype;
    }

    public void setClasstype(Integer classtype) {
        this.classtype = classtype;
    }

    public Long getMonoid() {
        return monoid;
    }

    public void setMonoid(Long monoid) {
        this.monoid = monoid;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
