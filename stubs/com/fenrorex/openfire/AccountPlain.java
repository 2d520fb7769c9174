// Part of the stand-in for the app's chat server (an Openfire with its own IQ handlers, which can't
// be had): SASL PLAIN for the app's accounts. The app logs in as "<role>#<monoid>" and is then
// known by its monoid; an unknown account fails with not-user-found, a wrong password with
// not-user-password, the conditions the app reads.
package com.fenrorex.openfire;

import org.apache.commons.codec.binary.Base64;
import org.apache.vysper.xml.fragment.XMLText;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.authorization.AuthorizationResponses;
import org.apache.vysper.xmpp.authorization.SASLMechanism;
import org.apache.vysper.xmpp.authorization.SimpleUserAuthorization;
import org.apache.vysper.xmpp.protocol.NamespaceURIs;
import org.apache.vysper.xmpp.protocol.SessionStateHolder;
import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.server.SessionState;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;

import java.nio.charset.StandardCharsets;

class AccountPlain implements SASLMechanism {

    private static final AuthorizationResponses RESPONSES = new AuthorizationResponses();

    private final SimpleUserAuthorization accounts;

    AccountPlain(SimpleUserAuthorization accounts) {
        this.accounts = accounts;
    }

    @Override
    public String getName() {
        return "PLAIN";
    }

    @Override
    public Stanza started(SessionContext sessionContext, SessionStateHolder sessionStateHolder, Stanza authStanza) {
        XMLText text = authStanza.getFirstInnerText();
        if (text == null) {
            return RESPONSES.getFailureMalformedRequest();
        }
        String[] parts = new String(Base64.decodeBase64(text.getText().getBytes(StandardCharsets.UTF_8)),
                StandardCharsets.UTF_8).split("\u0000", -1);
        if (parts.length != 3) {
            return RESPONSES.getFailureMalformedRequest();
        }
        String account = parts[1];
        String monoid = account.substring(account.lastIndexOf('#') + 1);
        EntityImpl user = new EntityImpl(monoid, sessionContext.getServerJID().getDomain(), null);
        if (!accounts.verifyAccountExists(user)) {
            return failure("not-user-found");
        }
        if (!accounts.verifyCredentials(user, parts[2], null)) {
            return failure("not-user-password");
        }
        sessionContext.setInitiatingEntity(user);
        sessionStateHolder.setState(SessionState.AUTHENTICATED);
        return RESPONSES.getSuccess();
    }

    private static Stanza failure(String condition) {
        return new StanzaBuilder("failure", NamespaceURIs.URN_IETF_PARAMS_XML_NS_XMPP_SASL)
                .startInnerElement(condition, NamespaceURIs.URN_IETF_PARAMS_XML_NS_XMPP_SASL).endInnerElement()
                .build();
    }
}
