/*
 * Wraps a non-cancelable alert with an Ok button. When detail text is given, it also adds a
 * Details button that replaces the alert with a second ErrorDialog showing the detail.
 */
package com.dalvoza.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ErrorDialog {
  public interface DismissedListener { void dismissed(); } 
  private AlertDialog m_Dialog;
  private CharSequence m_Detail;
  private Context m_Context;
  private DismissedListener m_DismissedListener;
  
  public ErrorDialog(Context context, CharSequence message) {
    this(context, message, null);
  }
  
  public ErrorDialog(Context context, CharSequence message, CharSequence detail) {
    this(context, message, detail, null);
  }
  
  public ErrorDialog(Context context, CharSequence message, CharSequence detail, DismissedListener dismissedListener) {
    m_Context = context;
    m_DismissedListener = dismissedListener;
    AlertDialog.Builder err = new AlertDialog.Builder(context);

    err.setMessage(message);
    err.setCancelable(false);
    err.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        // Only Ok notifies the listener, so after Details the notification comes from the detail
        // dialog's Ok.
        dialog.cancel();
        if(m_DismissedListener != null)
          m_DismissedListener.dismissed();
      }
    });
    if (detail != null){
      m_Detail = detail;
      err.setNegativeButton("Details", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
           dialog.dismiss();
           // Passes a null detail so the second dialog has no Details button, and reuses the same
           // listener.
           new ErrorDialog(m_Context, m_Detail, null, m_DismissedListener).show();
        }
      });
    }
    
    m_Dialog = err.create();
  }
  
  public void show() {
    m_Dialog.show();
  }
  
  public void dismiss() { m_Dialog.dismiss(); }
}
