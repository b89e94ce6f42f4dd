/*
 * Holds one message: a BodyBean of eight strings, an ExtraBean with key01 and key02, and a message
 * id, time and read flag.
 */
package com.MibeNex.app.bean;

public class MessageReciveBean {

    public BodyBean body;
    public String display_type;
    public ExtraBean extra;
    public String msg_id;
    public String time;
    /**
     * The flag is stored as a String, so compare it with equals rather than ==.
     */
    public String isRead = "1";//已读：0 未读：1


    public static class BodyBean {

        public String after_open;
        public String custom;
        public String play_lights;
        public String play_sound;
        public String play_vibrate;
        public String text;
        public String ticker;
        public String title;
    }

    public static class ExtraBean {

        public String key01;
        public String key02;
    }
}
