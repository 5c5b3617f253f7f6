/*
 * Copies the sent and signed counts, with their latest timestamps, to and from UsageHistory.
 */
package com.dalvoza.restapi.models;

import com.dalvoza.bizobj.UsageHistory;

public class UsageHistoryModel {
    
    public java.util.Date lastSentDateTime;
    
    public java.util.Date lastSignedDateTime;
    
    /**
     * Boxed types, so a count can be null when none was given.
     */
    public Long sentCount;
    
    public Long signedCount;
    
    /**
     * Every field is copied here and written back in buildUsageHistory, so a round trip keeps all
     * four values.
     */
    public UsageHistoryModel(UsageHistory history)
    {
        sentCount = history.getSentCount();
        lastSentDateTime = history.getLastSentDateTime();
        signedCount = history.getSignedCount();
        lastSignedDateTime = history.getLastSignedDateTime();
    }
    
    public UsageHistory buildUsageHistory()
    {
        UsageHistory history = new UsageHistory();
        history.setSentCount(this.sentCount);
        history.setSignedCount(this.signedCount);
        history.setLastSentDateTime(lastSentDateTime);
        history.setLastSignedDateTime(lastSignedDateTime);
        return history;
    }
}
