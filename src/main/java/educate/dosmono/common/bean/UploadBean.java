/*
 * Nests the upload reply's two strings, httpUrl and filePath, in a static BodyBean under body. The
 * body and both strings stay null until set, and nothing here joins the two strings.
 */
package educate.dosmono.common.bean;

/**
 * Reply of the file upload: the file's address is httpUrl + filePath.
 */
public class UploadBean {
    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public void setBody(BodyBean body) {
        this.body = body;
    }

    public static class BodyBean {
        private String httpUrl;
        private String filePath;

        public String getHttpUrl() {
            return httpUrl;
        }

        public void setHttpUrl(String httpUrl) {
            this.httpUrl = httpUrl;
        }

        public String getFilePath() {
            return filePath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

    }

}
