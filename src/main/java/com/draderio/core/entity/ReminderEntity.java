/*
 * Describes a task reminder either as a fixed date or as a day offset relative to a named date
 * type, and turns it into display text. getDateText uses isSpecificDate to pick the form, formats
 * fixed dates with UI.DATE_FORMAT and takes localized words from the context that ProfileEntity
 * returns.
 */
package com.draderio.core.entity;

import com.draderio.R;
import com.draderio.UI;

import java.util.Date;

public class ReminderEntity {
    private String taskReminderId;
    private String reminderDateType;
    private String reminderDateTypeId;
    private Integer reminderDateOffset;
    private Date fixedReminderDate;

    public String getTaskReminderId() {
        return taskReminderId;
    }

    public void setTaskReminderId(String taskReminderId) {
        this.taskReminderId = taskReminderId;
    }

    public String getReminderDateType() {
        return reminderDateType;
    }

    public void setReminderDateType(String reminderDateType) {
        this.reminderDateType = reminderDateType;
    }

    public String getReminderDateTypeId() {
        return reminderDateTypeId;
    }

    public void setReminderDateTypeId(String reminderDateTypeId) {
        this.reminderDateTypeId = reminderDateTypeId;
    }

    public Integer getReminderDateOffset() {
        return reminderDateOffset;
    }

    public void setReminderDateOffset(Integer reminderDateOffset) {
        this.reminderDateOffset = reminderDateOffset;
    }

    public Date getFixedReminderDate() {
        return fixedReminderDate;
    }

    public void setFixedReminderDate(Date fixedReminderDate) {
        this.fixedReminderDate = fixedReminderDate;
    }

    /**
     * Compares case-insensitively, so "SD" also counts; a null reminderDateTypeId throws
     * NullPointerException here and so also in getDateText.
     */
    public boolean isSpecificDate()
    {
        return reminderDateTypeId.equalsIgnoreCase("sd");
    }

    public String getDateText()
    {
        // A specific date with no fixed date gives "". Otherwise, with type T, an offset of 0
        // gives the on_the text then T, and -3 gives "3 day(s) " plus the before text plus " the
        // T". A null offset on this path fails when it is unboxed.
        return (isSpecificDate() ? (fixedReminderDate != null ? UI.DATE_FORMAT.format(fixedReminderDate) : "") : ((reminderDateOffset == 0) ?
                String.format("%s %s", ProfileEntity.getContext().getString(R.string.on_the), reminderDateType)
                : String.format("%s day(s) %s the %s", Math.abs(reminderDateOffset), (reminderDateOffset > 0) ? ProfileEntity.getContext().getString(R.string.after)
                    : ProfileEntity.getContext().getString(R.string.before), reminderDateType)));
    }
}
