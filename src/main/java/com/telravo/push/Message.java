package com.telravo.push;

/**
 * A push message as the app receives it: title, content and the extra part with its type.
 */
public class Message {
    private String title;
    private String content;
    private Extra ex;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public Extra getEx() {
        return ex;
    }

    public static class Extra {
        private String msgType;

        public String getMsgType() {
            return msgType;
        }
    }
}
