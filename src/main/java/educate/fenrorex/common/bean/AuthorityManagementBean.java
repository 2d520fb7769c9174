package educate.fenrorex.common.bean;

import java.util.List;

/**
 * Parental-authority settings from the education server; BodyBean is one item handed to INavItemClickListener.onInterceptHint before a navigation target opens.
 */
public class AuthorityManagementBean {
    private List<BodyBean> body;

    public List<BodyBean> getBody() {
        return body;
    }

    public void setBody(List<BodyBean> body) {
        this.body = body;
    }

    public static class BodyBean {
    }

}
