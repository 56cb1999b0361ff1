/*
 * Holds one uploaded recording: sender id and email, download link, creation time as text, and the
 * key it shares with its storage file. The empty constructor and getter/setter pairs let Firebase
 * Realtime Database map it to and from stored values.
 */
package com.syrorix.nebula.models;

public class Record {

    private String senderMail;
    private String senderID;
    private String link;
    private String date;
    private String randomkey;

    public Record() {
    }

    /**
     * Parameters take the sender id before the mail, unlike the field order above.
     */
    public Record(String senderID,String senderMail, String link, String date, String randomkey) {
        this.senderID = senderID;
        this.senderMail = senderMail;
        this.link = link;
        this.date = date;
        this.randomkey = randomkey;
    }

    public String getRandomkey() {
        return randomkey;
    }

    public void setRandomkey(String randomkey) {
        this.randomkey = randomkey;
    }

    public String getSenderID() {
        return senderID;
    }

    public void setSenderID(String senderID) {
        this.senderID = senderID;
    }

    public String getSenderMail() {
        return senderMail;
    }

    public void setSenderMail(String senderMail) {
        this.senderMail = senderMail;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
