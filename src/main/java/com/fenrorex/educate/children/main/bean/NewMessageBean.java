package com.fenrorex.educate.children.main.bean;

/**
 * A new message or request in the message list: who sent it (monoId, name), what kind (query,
 * personType), its text and time. Newest first when sorted.
 */
public class NewMessageBean implements Comparable<NewMessageBean> {

    private String monoId;
    private String query;
    private long time;
    private int personType;
    private String name;
    private String content;

    public String getMonoId() {
        return monoId;
    }

    public void setMonoId(String monoId) {
        this.monoId = monoId;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getPersonType() {
        return personType;
    }

    public void setPersonType(int personType) {
        this.personType = personType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public int compareTo(NewMessageBean other) {
        return Long.compare(other.time, time);
    }
}
