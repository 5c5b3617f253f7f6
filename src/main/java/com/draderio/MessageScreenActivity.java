/*
 * Shows the messages stored in dbAdapter in a SimpleDialog, in a window without a title bar. The
 * dialog's button returns RESULT_OK, cancels the push notification if no messages remain, and
 * closes the screen. When nothing is stored, no dialog appears and the activity stays open.
 */
package com.draderio;

import android.app.NotificationManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.draderio.core.entity.MessageEntity;
import com.draderio.dialog.SimpleDialog;

import java.util.List;

public class MessageScreenActivity extends BaseActivity  {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.message_view);
        Bundle extras = getIntent().getExtras();
        List<MessageEntity> messageList = dbAdapter.findMessages();
        if(messageList.size() > 0){
            SimpleDialog simpleDialog = new SimpleDialog(this, getString(R.string.app_name_long), messageList, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(RESULT_OK);
                    // Messages are counted again when the button is clicked, and the notification
                    // is cancelled only if none remain.
                    if(dbAdapter.countMessages() == 0) cancelNotification();
                    finish();
                }
            });
            simpleDialog.show();
        }
    }
    private void cancelNotification(){
        NotificationManager nMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        nMgr.cancel(GCMIntentService.NOTIFICATION_ID);
    }
}
