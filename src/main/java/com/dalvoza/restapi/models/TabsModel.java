/*
 * Holds a recipient's signer attachment tabs and list tabs as untyped arrays, and turns them into
 * a TempTabs.
 */
package com.dalvoza.restapi.models;

import com.dalvoza.bizobj.Tabs;
import com.dalvoza.bizobj.TempTabs;

public class TabsModel {

    public Object[] signerAttachmentTabs;
    
    public Object[] listTabs;

    /**
     * Stores the given arrays themselves, not copies, so later changes the caller makes to them
     * show up in the model.
     */
    public TabsModel(Object[] signerAttachmentTabs, Object[] listTabs)
    {
        this.signerAttachmentTabs = signerAttachmentTabs;
        this.listTabs = listTabs;
    }

    public Tabs buildTabs()
    {
        Tabs tabs = new TempTabs();        
        tabs.setSignerAttachmentTabs(signerAttachmentTabs);
        tabs.setListTabs(listTabs);
        return tabs;
    }
}
