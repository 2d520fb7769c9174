package educate.fenrorex.common.entity;

/**
 * Response envelope of the education server, read with fastjson: code 8000 means success, and
 * body holds the payload as raw JSON text, which callers wrap again as {"body":...}.
 */
public class WebResultEntity {

    private int code;
    private String body;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
