package com.fenrorex.educate.children.login.bean;

/**
 * Reply of help/getProtocol: body.content is the address of the agreement page.
 */
public class AgreementBean {

    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public void setBody(BodyBean body) {
        this.body = body;
    }

    public static class BodyBean {

        private String content;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }
}
