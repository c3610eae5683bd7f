/*
 * Serializable holder for an uploaded image and its recognition data: a token, an integer status
 * and an untyped items value, each with a plain getter and setter.
 */
package com.zendedor.tweb.bean;

import java.io.Serializable;

public class UploadImageBean implements Serializable {

    private String recognizeToken;
    private String image;
    private int recognizeStatus;
    /**
     * Declared as Object, so callers must cast or convert whatever was stored here.
     */
    private Object items;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getRecognizeToken() {
        return recognizeToken;
    }

    public void setRecognizeToken(String recognizeToken) {
        this.recognizeToken = recognizeToken;
    }

    public Object getItems() {
        return items;
    }

    public void setItems(Object items) {
        this.items = items;
    }

    public int getRecognizeStatus() {
        return recognizeStatus;
    }

    public void setRecognizeStatus(int recognizeStatus) {
        this.recognizeStatus = recognizeStatus;
    }
}
