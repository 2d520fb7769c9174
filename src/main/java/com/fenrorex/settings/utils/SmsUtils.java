/*
 * Loads messages from the SMS content provider into SMSEntity objects, newest first, and counts
 * unread ones from that list. Deleting and updating do not touch the provider. They send a
 * broadcast that carries the message's _id, and whichever receiver listens for that action does
 * the work. The list methods loop over entries and send one broadcast per message.
 */
package com.fenrorex.settings.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.fenrorex.settings.entity.SMSEntity;

import java.util.ArrayList;
import java.util.List;

public class SmsUtils {

    /**
     * Get SMS from Mobile Phone
     */
    public static List<SMSEntity> getSmsList(Context context) {

        // The URI names no folder, so the query is not narrowed to one box.
        Uri SMS_INBOX = Uri.parse("content://sms/");
        ContentResolver cr = context.getContentResolver();
        List<SMSEntity> list = new ArrayList<>();
        String[] projection = new String[]{"_id", "address", "person", "body", "date", "type", "read"};
        // Sorted by the date column in descending order; a null cursor skips the loop and returns
        // an empty list.
        Cursor cur = cr.query(SMS_INBOX, projection, null, null, "date desc");

        if (null != cur) {
            while (cur.moveToNext()) {

                SMSEntity smsEntity = new SMSEntity();

                int id = cur.getInt(cur.getColumnIndex("_id"));
                String address = cur.getString(cur.getColumnIndex("address"));
                String persion = cur.getString(cur.getColumnIndex("person"));
                String body = cur.getString(cur.getColumnIndex("body"));
                String type = cur.getString(cur.getColumnIndex("type"));
                // The date is read as text and parsed at the setDate call; a null or non-numeric
                // date makes Long.parseLong throw, and the whole call fails.
                String date = cur.getString(cur.getColumnIndex("date"));
                int read = cur.getInt(cur.getColumnIndex("read"));

                smsEntity.setId(id);
                smsEntity.setAddress(address);
                smsEntity.setPersion(persion);
                smsEntity.setBody(body);
                smsEntity.setType(type);
                smsEntity.setDate(Long.parseLong(date));
                // Only a stored 1 counts as read; 0 or any other value leaves the message unread.
                smsEntity.setRead(read == 1);

                list.add(smsEntity);
            }
            // Closed after the loop has consumed every row.
            cur.close();
        }
        return list;
    }

    /**
     * Get the number of unread messages
     */
    public static int getUnreadCount(Context context) {
        // Reloads every message from the provider on each call, then counts those with isRead()
        // false.
        List<SMSEntity> list = getSmsList(context);
        int count = 0;
        if (null != list) {
            for (SMSEntity smsEntity : list) {
                if (!smsEntity.isRead()) {
                    count++;
                }
            }
        }

        return count;
    }

    /**
     * Remove a message
     */
    public static void deleteSms(Context context, SMSEntity smsEntity) {
        if (null != smsEntity) {
            // The intent names no component, so it reaches any receiver registered for this action
            // string.
            Intent intent = new Intent();
            intent.setAction("com.mediatek.rcs.MmsDeleteReceiver");
            // The receiver gets the provider _id read in getSmsList, under the extra key
            // "messageIndex".
            intent.putExtra("messageIndex", smsEntity.getId());
            context.sendBroadcast(intent);
        }
    }


    /**
     * Delete Message List
     */
    public static void deleteSmsList(Context context, List<SMSEntity> list) {
        if (null != list) {
            // deleteSms ignores null entries, so a list that contains nulls still sends one
            // broadcast for each non-null message.
            for (SMSEntity smsEntity : list) {
                deleteSms(context, smsEntity);
            }
        }

    }

    /**
     * Update the message
     */
    public static void updateSms(Context context, SMSEntity smsEntity) {

        if (null != smsEntity) {
            Intent intent = new Intent();
            // Same shape as deleteSms; only the action string differs, so the receiver side
            // decides what an update does.
            intent.setAction("com.mediatek.rcs.MmsUpdateReceiver");
            intent.putExtra("messageIndex", smsEntity.getId());
            context.sendBroadcast(intent);
        }
    }

    /**
     * Update the Unread Message
     */
    public static void updateSmsList(Context context, List<SMSEntity> list) {
        if (null != list) {
            // One update broadcast per non-null entry, in list order.
            for (SMSEntity smsEntity : list) {
                updateSms(context, smsEntity);
            }
        }
    }
}
