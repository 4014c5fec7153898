/*
 * Turns an incoming SMS into a local remind broadcast of type 12 when the shared preference
 * "dxCmmand" is true. It rebuilds the messages from the "pdus" extra, joins their bodies and takes
 * the sender number. It uses the contact name for that number as the title when one is found, and
 * falls back to the number otherwise.
 */
package com.aldaria.c6.bro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.aldaria.app.util.ContactLookup;
import com.aldaria.library.base.log.L;
import com.aldaria.library.base.util.SharedPreferenceUtils;

public class SmsReceiver extends BroadcastReceiver {

    /**
     * Set at the start of each onReceive so sendRemindBroadcast, which takes no context, can reach
     * LocalBroadcastManager; it must be assigned before any send.
     */
    private Context context;

    private void sendRemindBroadcast(int remindType ,String remindTitle, String remindContent) {
        Intent intent = new Intent("com.cityband.c6.ACTION_REMIND_RECIVER");
        intent.putExtra("remindType", remindType);
        intent.putExtra("remindTitle", remindTitle);
        intent.putExtra("remindContent",remindContent);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;

        String action = intent.getAction();
        // The preference is read and logged for every action, but it only decides anything on the
        // SMS path.
        boolean isOpen = SharedPreferenceUtils.getBoolean(context, "dxCmmand",false);
        L.i("---onReceive:" + intent.getAction()+",=DXCommand:" + isOpen);
        if(action.equals("android.provider.Telephony.SMS_RECEIVED")){
            Bundle data  = intent.getExtras();
            if (data != null) {
                //通过pdus可以获得接收到的所有短信消息
                Object[]objects=(Object[]) data.get("pdus");
                // One array slot per PDU; a long message split into several parts arrives as
                // several PDUs.
                SmsMessage[] smsmsgs=new SmsMessage[objects.length];
                //构造短信对象array,并依据收到的对象长度来创建array的大小
                for(int i=0;i<smsmsgs.length;i++){
                    smsmsgs[i]=SmsMessage.createFromPdu((byte[]) objects[i]);
                }

                StringBuffer body = new StringBuffer();//短信内容
                StringBuffer from = new StringBuffer();//短信来自
                // The body joins every part in order; the sender comes from the first part that
                // has one.
                for (SmsMessage sms : smsmsgs) {
                    body.append(sms.getMessageBody());//MessageBody即为短信内容
                    if (TextUtils.isEmpty(from.toString())) from.append(sms.getOriginatingAddress());//取出发送短信的号码
                }

                if(isOpen) {
                    // A contact found for the sender gives its name as the title; an empty lookup
                    // result leaves the raw number as the title.
                    String contactPerson = ContactLookup.getContactName(context, from.toString());
                    sendRemindBroadcast(12,TextUtils.isEmpty(contactPerson)?from.toString():contactPerson,body.toString());
                }
            }
        }
    }
}
