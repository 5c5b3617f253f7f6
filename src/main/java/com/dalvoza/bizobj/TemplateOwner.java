/*
 * Holds a template owner's user name, user id and email, with value equality and hashing over all
 * three fields, so two owners with the same values match as map keys or set members.
 */
package com.dalvoza.bizobj;

import java.util.UUID;

/**
 * The user a template belongs to.
 */
public class TemplateOwner {
    private String userName;
    private UUID userId;
    private String email;

    public TemplateOwner() {
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public UUID getUserId() {
        return userId;
    }

    public void setUserId(UUID userId) {
        this.userId = userId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public int hashCode() {
        // Combines the fields in the same order that equals checks them, multiplying by 31 at each
        // step and counting a null field as 0; when all three fields are null the hash is 0.
        int result = userName == null ? 0 : userName.hashCode();
        result = 31 * result + (userId == null ? 0 : userId.hashCode());
        return 31 * result + (email == null ? 0 : email.hashCode());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof TemplateOwner))
            return false;
        TemplateOwner other = (TemplateOwner) obj;
        return same(userName, other.userName) && same(userId, other.userId) && same(email, other.email);
    }

    private static boolean same(Object a, Object b) {
        // Two nulls match, and a null never matches a non-null value.
        return a == null ? b == null : a.equals(b);
    }
}
