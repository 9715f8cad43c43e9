/*
 * Holds one local notification's external ID, title, text and firing date, plus an int ID taken
 * from the external ID's hashCode. The constructor and setExternalId both recompute that int ID,
 * so it always matches the current external ID; LLNotificationManager uses it as both the alarm
 * request code and the posted notification ID.
 */
package com.beldavel.LLNotificationManager;

import java.util.Date;

/********************************************************
 描述：
    本地推送封装类
 *********************************************************/
public class LLLocalNotification {
// 定义变量---------------------------------------------

    private Date _date;
    private String _externalId;
    private String _text;
    private String _title;
    private int _id;

// 构建函数---------------------------------------------

    LLLocalNotification(String externalId, String title, String text, Date date) {
        _externalId = externalId;
        _title = title;
        _text = text;
        _date = date;
        // String.hashCode is deterministic, so the same external ID always yields the same int ID;
        // a null externalId throws NullPointerException here.
        _id = externalId.hashCode();
    }


// 公有函数---------------------------------------------

    public Date getDate() {
        return _date;
    }

    /**
     * 返回外部ID
     */
    public String getExternalId() {
        return _externalId;
    }

    public int getId() {
        return _id;
    }

    public String getText() {
        return _text;
    }

    public String getTitle() {
        return _title;
    }

    public void setDate(Date date) {
        _date = date;
    }

    public void setExternalId(String externalId) {
        _externalId = externalId;
        // Recomputed with the external ID so the two fields never disagree.
        _id = externalId.hashCode();
    }

    public void setText(String text) {
        _text = text;
    }

    public void setTitle(String title) {
        _title = title;
    }
}
