// Stand-in for com.dropbox.client2.session.Session (Dropbox Core SDK client2).
package com.dropbox.client2.session;

public interface Session {

    enum AccessType {
        DROPBOX, APP_FOLDER
    }
}
