/*
 * Declares navigation between a dialog's child views: by index, by tag, or back.
 */
package com.draderio.dialog;

public interface SwitcherDialog {

    public void setDisplayedChild(int index);

    public void showNextView(int index);

    public void showNextView(String fromViewTag);

    public void showPreviousView();


}
