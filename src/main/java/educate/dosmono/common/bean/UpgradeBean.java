/*
 * Nests the reply's fields in a static BodyBean reached through body, which is null until set.
 * UpgradeHelper takes the BodyBean itself and reads only its url, both to match a package already
 * downloaded and to download a new one.
 */
package educate.dosmono.common.bean;

/**
 * App update check reply: forces 1 = the update is forced.
 */
public class UpgradeBean {
    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public void setBody(BodyBean body) {
        this.body = body;
    }

    public static class BodyBean {
        private int forces;
        private String description;
        private String url;

        public int getForces() {
            return forces;
        }

        public void setForces(int forces) {
            this.forces = forces;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

    }

}
