/*
 * Response holder for the recipient_names lookup, filled by JSON parsing.
 */
package com.dalvoza.restapi;

public class RecipientNames
{
    public boolean multipleUsers;
    public boolean reservedRecipientEmail;
    public String[] recipientNames;

    public RecipientNames()
    {
    }
}
