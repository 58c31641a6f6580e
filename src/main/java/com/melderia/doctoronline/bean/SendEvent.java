/*
 * Event payload carrying only which kind of post was published.
 */
package com.melderia.doctoronline.bean;

/**
 * 发布成功事件；type 1 有话说 2 病例
 */
public class SendEvent {

    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
