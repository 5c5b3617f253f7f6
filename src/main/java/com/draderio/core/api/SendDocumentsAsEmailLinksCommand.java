/*
 * Sends document ids, recipient emails, a subject and a message; the email argument goes under the
 * plural Emails key.
 */
package com.draderio.core.api;

import com.draderio.core.entity.RootEntity;

public class SendDocumentsAsEmailLinksCommand extends CommonCommand<RootEntity> {

    public SendDocumentsAsEmailLinksCommand(String documentIds, String email, String subject,
                                            String message, boolean Force) {
        requestArguments.put("DocumentIds", documentIds);
        requestArguments.put("Emails", email);
        requestArguments.put("Subject", subject);
        requestArguments.put("Message", message);
        // When Force is false the key is omitted entirely rather than sent as false.
        if (Force) {
            requestArguments.put("Force", "true");
        }
    }
}
