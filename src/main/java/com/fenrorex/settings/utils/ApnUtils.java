/*
 * Reads and writes APN entries through the telephony carriers content provider. getApnList filters
 * rows by the SIM operator's numeric code and maps each row to an APnEntity with id, name, apn and
 * type. getPreferredApn reads the single preferred row and logs its fields. setPreferredApn points
 * the preferred entry at a given row id, and insertApn adds a row and reads back its _id. The MCC
 * and MNC helpers split the operator string returned by getSimOperator2.
 */
package com.fenrorex.settings.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.fenrorex.logger.Logger2;
import com.fenrorex.settings.entity.APnEntity;

import java.util.ArrayList;
import java.util.List;

public class ApnUtils {


    /**
     * Base URI shared by the list query and by insertApn.
     */
    static Uri carriersUri = Uri.parse("content://telephony/carriers");


    /**
     * get current telephony system apn list
     *
     * @param mContext Context
     * @return APnEntity list
     */
    public static List<APnEntity> getApnList(Context mContext) {

        TelephonyManager telManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = getSimOperator2(mContext);


        List<APnEntity> list;


        // A null or empty operator, such as when no SIM is ready, returns an empty list without
        // querying.
        if (!TextUtils.isEmpty(operator)) {

            // The operator is placed in double quotes inside the selection; operator "12345" gives
            // numeric="12345".
            StringBuilder whereCondition = new StringBuilder("numeric=" + "\"" + operator + "\"");

            // Rows come back sorted by name in ascending order.
            Cursor cr = mContext.getContentResolver().query(carriersUri, new String[]{"_id", "name", "apn", "type", "mvno_type", "mvno_match_data"}, whereCondition.toString(), null, "name ASC");


            list = new ArrayList<>();
            // A null cursor leaves the list empty.
            if (cr != null) {

                // On an empty cursor isAfterLast is already true after this call, so the loop body
                // never runs.
                cr.moveToFirst();

                while (!cr.isAfterLast()) {
                    APnEntity apnEntity = new APnEntity();
                    String id = cr.getString(cr.getColumnIndex("_id"));
                    String name = cr.getString(cr.getColumnIndex("name"));
                    String type = cr.getString(cr.getColumnIndex("type"));
                    String apn = cr.getString(cr.getColumnIndex("apn"));

                    apnEntity.setId(id);
                    apnEntity.setName(name);
                    apnEntity.setApn(apn);
                    apnEntity.setType(type);
                    list.add(apnEntity);
                    cr.moveToNext();
                }

                cr.close();
            }
        } else {
            list = new ArrayList<>();
        }


        return list;


    }

    public static int insertApn(Context context, ContentValues values) {
        // Null values return -1 without touching the provider.
        if (values == null) return -1;

        ContentResolver resolver = context.getContentResolver();
        Uri newRow = resolver.insert(carriersUri, values);
        // Stays -1 when the provider returns no URI for the new row.
        int id = -1;

        Cursor c = null;
        if (newRow != null) {
            // Queries the new row's own URI to read back the _id that the provider assigned.
            c = resolver.query(newRow, null, null, null, null);
            int idIndex = c.getColumnIndex("_id");
            c.moveToFirst();
            id = c.getInt(idIndex);
        }
        if (c != null) {
            c.close();
        }
        return id;
    }

    public static String getMccCode(Context mContext) {
        String mNumeric = getSimOperator2(mContext);
        String mcc = "";
        // The first three digits are the MCC; "12345" gives "123", and anything shorter than three
        // characters gives "".
        if (!TextUtils.isEmpty(mNumeric) && mNumeric.length() >= 3) {
            mcc = mNumeric.substring(0, 3);
        }
        return mcc;

    }


    public static String getMncCode(Context mContext) {
        String mNumeric = getSimOperator2(mContext);
        String mnc = "";
        // Everything after the first three digits is the MNC; "12345" gives "45", and exactly
        // three characters gives "" because the check is strictly greater than 3.
        if (!TextUtils.isEmpty(mNumeric) && mNumeric.length() > 3) {
            mnc = mNumeric.substring(3, mNumeric.length());
        }
        return mnc;
    }

    public static String getSimOperator2(Context ctx) {
        String operator;
        TelephonyManager telMgr = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        // Returns the SIM's MCC followed by its MNC, which can be empty when the SIM is not ready.
        operator = telMgr.getSimOperator();

        return operator;
    }

    public static APnEntity getPreferredApn(Context context) {

        Uri uri = Uri.parse("content://telephony/carriers/preferapn");

        Cursor cr = context.getContentResolver().query(uri, null, null, null, null);
        APnEntity apnEntity = null;
        // moveToFirst returns false on an empty cursor, so the method then returns null.
        if (cr != null && cr.moveToFirst()) {
            Logger2.log("name:" + cr.getString(cr.getColumnIndex("name")));
            Logger2.log("apn:" + cr.getString(cr.getColumnIndex("apn")));
            Logger2.log("type:" + cr.getString(cr.getColumnIndex("type")));
            Logger2.log("PORT:" + cr.getString(cr.getColumnIndex("port")));
            Logger2.log("proxy:" + cr.getString(cr.getColumnIndex("proxy")));
            Logger2.log("server:" + cr.getString(cr.getColumnIndex("server")));
            Logger2.log("user:" + cr.getString(cr.getColumnIndex("user")));
            // the password itself is never written to the log
            Logger2.log("password:" + (TextUtils.isEmpty(cr.getString(cr.getColumnIndex("password"))) ? "" : "******"));
            Logger2.log("mmsc:" + cr.getString(cr.getColumnIndex("mmsc")));
            Logger2.log("mmsproxy:" + cr.getString(cr.getColumnIndex("mmsproxy")));
            Logger2.log("mmsport:" + cr.getString(cr.getColumnIndex("mmsport")));
            Logger2.log("mcc:" + cr.getString(cr.getColumnIndex("mcc")));
            Logger2.log("AUTH_TYPE:" + cr.getString(cr.getColumnIndex("authtype")));
            Logger2.log("PROTOCOL:" + cr.getString(cr.getColumnIndex("protocol")));
            Logger2.log("ROAMING_PROTOCOL:" + cr.getString(cr.getColumnIndex("roaming_protocol")));
            Logger2.log("BEARER:" + cr.getString(cr.getColumnIndex("bearer")));
            Logger2.log("MVNO_TYPE:" + cr.getString(cr.getColumnIndex("mvno_type")));
            Logger2.log("MVNO_MATCH_DATA:" + cr.getString(cr.getColumnIndex("mvno_match_data")));

            Logger2.log("NUMERIC:" + cr.getString(cr.getColumnIndex("numeric")));

            // Only id, name, apn and type are copied into the entity; the other fields are only
            // logged.
            apnEntity = new APnEntity();
            String id = cr.getString(cr.getColumnIndex("_id"));
            String name = cr.getString(cr.getColumnIndex("name"));
            String apn = cr.getString(cr.getColumnIndex("apn"));
            String type = cr.getString(cr.getColumnIndex("type"));
            apnEntity.setId(id);
            apnEntity.setName(name);
            apnEntity.setApn(apn);
            apnEntity.setType(type);
        }
        if (cr != null) {
            cr.close();
        }

        return apnEntity;
    }

    public static void setPreferredApn(Context context, String prefapnId) {
        Uri uri = Uri.parse("content://telephony/carriers/preferapn");

        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        // Takes the _id of a carriers row, such as the id field from getApnList or the value
        // returned by insertApn.
        values.put("apn_id", prefapnId);

        // The number of updated rows is not checked, so the caller gets no sign of whether the
        // change took effect.
        resolver.update(uri, values, null, null);

    }


}
