package com.draderio.core.entity;

import com.dalvoza.bizobj.User;
import com.draderio.core.UserData;

import org.apache.commons.lang.StringUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The user's linked e-sign account, and the authentication headers for calls to its REST server.
 */
public class DocuSignInfo implements Entity {

    private String email;
    private String encryptedPassword;
    private String accountId;
    private String userId;
    private String accessToken;
    private String baseUrl;
    private ErrorMessage errorMessage;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEncryptedPassword() {
        return encryptedPassword;
    }

    public void setEncryptedPassword(String encryptedPassword) {
        this.encryptedPassword = encryptedPassword;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Puts the authentication header for user into props and returns them as a HashMap. A user
     * with a password who is not the linked account's user (a login, or a second signer) is sent
     * with the credentials header; otherwise the access token is used when there is one. The
     * credentials name the user by id, or by e-mail before the id is known.
     */
    public HashMap<String, String> getHeaders(Map<String, String> props, User user, String integratorKey) {
        HashMap<String, String> headers = new HashMap<String, String>(props);
        boolean otherUser = user != null && user.getPassword() != null && !user.equals(UserData.getInstance().getDsUser());
        if (!otherUser && !StringUtils.isEmpty(accessToken)) {
            headers.put("Authorization", "Bearer " + accessToken);
        } else {
            String username = user == null ? "" : user.getUserID() != null ? user.getUserID().toString() : user.getEmail();
            headers.put("X-DocuSign-Authentication", String.format(Locale.US,
                    "<DocuSignCredentials><Username><![CDATA[%s]]></Username><Password><![CDATA[%s]]></Password><IntegratorKey>%s</IntegratorKey></DocuSignCredentials>",
                    username, user == null ? "" : user.getPassword(), integratorKey));
        }
        return headers;
    }

    @Override
    public String getString(int columnId) {
        return null;
    }

    @Override
    public ErrorMessage getErrorMessage() {
        return errorMessage;
    }

    @Override
    public void setErrorMessage(ErrorMessage errorMessage) {
        this.errorMessage = errorMessage;
    }
}
