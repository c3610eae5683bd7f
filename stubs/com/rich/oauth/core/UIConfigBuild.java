/*
 * Stand-in for the carrier one-key sign-in SDK's auth page configuration (see RichAuth). The page
 * of the stand-in uses the custom view, the number style, the login button and the protocol
 * settings; the other settings are kept as given.
 */
package com.rich.oauth.core;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class UIConfigBuild {
    final View authContentView;
    final int numberColor;
    final int numberSize;
    final int loginBtnBg;
    final String loginBtnText;
    final int loginBtnTextSize;
    final int loginBtnTextColor;
    final boolean protocolSelected;
    final String checkTipText;
    final String privacyContentText;
    final boolean autoClose;
    final Map<String, Object> others;

    private UIConfigBuild(Builder b) {
        authContentView = b.authContentView;
        numberColor = b.numberColor;
        numberSize = b.numberSize;
        loginBtnBg = b.loginBtnBg;
        loginBtnText = b.loginBtnText;
        loginBtnTextSize = b.loginBtnTextSize;
        loginBtnTextColor = b.loginBtnTextColor;
        protocolSelected = b.protocolSelected;
        checkTipText = b.checkTipText;
        privacyContentText = b.privacyContentText;
        autoClose = b.autoClose;
        others = b.others;
    }

    public static class Builder {
        private View authContentView;
        private int numberColor = 0xff333333;
        private int numberSize = 24;
        private int loginBtnBg;
        private String loginBtnText = "一键登录";
        private int loginBtnTextSize = 16;
        private int loginBtnTextColor = 0xffffffff;
        private boolean protocolSelected;
        private String checkTipText = "";
        private String privacyContentText = "";
        private boolean autoClose = true;
        private final Map<String, Object> others = new HashMap<>();

        private Builder keep(String key, Object value) {
            others.put(key, value);
            return this;
        }

        public Builder setAuthContentView(View view) {
            authContentView = view;
            return this;
        }

        public Builder setNumberColor(int color) {
            numberColor = color;
            return this;
        }

        public Builder setNumberSize(int size, boolean bold) {
            numberSize = size;
            return keep("numberBold", bold);
        }

        public Builder setLoginBtnBg(int resId) {
            loginBtnBg = resId;
            return this;
        }

        public Builder setLoginBtnText(String text) {
            loginBtnText = text;
            return this;
        }

        public Builder setLoginBtnTextSize(int size) {
            loginBtnTextSize = size;
            return this;
        }

        public Builder setLoginBtnTextColor(int color) {
            loginBtnTextColor = color;
            return this;
        }

        public Builder setProtocolSelected(boolean selected) {
            protocolSelected = selected;
            return this;
        }

        public Builder setCheckTipText(String text) {
            checkTipText = text;
            return this;
        }

        public Builder setPrivacyContentText(String text) {
            privacyContentText = text;
            return this;
        }

        public Builder setAutoClosAuthPage(boolean autoClose) {
            this.autoClose = autoClose;
            return this;
        }

        public Builder setStatusBar(int color, boolean darkFont) {
            return keep("statusBar", color).keep("statusBarDarkFont", darkFont);
        }

        public Builder setFitsSystemWindows(boolean fits) {
            return keep("fitsSystemWindows", fits);
        }

        public Builder setNumberOffsetX(int x) {
            return keep("numberOffsetX", x);
        }

        public Builder setNumFieldOffsetY(int y) {
            return keep("numFieldOffsetY", y);
        }

        public Builder setLoginBtnTextBold(boolean bold) {
            return keep("loginBtnTextBold", bold);
        }

        public Builder setLoginBtnWidth(int width) {
            return keep("loginBtnWidth", width);
        }

        public Builder setLoginBtnHight(int height) {
            return keep("loginBtnHeight", height);
        }

        public Builder setLogBtnOffsetY(int y) {
            return keep("logBtnOffsetY", y);
        }

        public Builder setLogBtnMarginLeft(int margin) {
            return keep("logBtnMarginLeft", margin);
        }

        public Builder setLogBtnMarginRight(int margin) {
            return keep("logBtnMarginRight", margin);
        }

        public Builder setProtocol(String name, String url) {
            return keep("protocol", name + "|" + url);
        }

        public Builder setSecondProtocol(String name, String url) {
            return keep("secondProtocol", name + "|" + url);
        }

        public Builder setThirdProtocol(String name, String url) {
            return keep("thirdProtocol", name + "|" + url);
        }

        public Builder setPrivacyBookSymbol(boolean bookSymbol) {
            return keep("privacyBookSymbol", bookSymbol);
        }

        public Builder setPrivacyAnimationBoolean(boolean animation) {
            return keep("privacyAnimation", animation);
        }

        public Builder setPrivacyColor(int baseColor, int clauseColor) {
            return keep("privacyColor", baseColor).keep("privacyClauseColor", clauseColor);
        }

        public Builder setPrivacyOffsetY(int y) {
            return keep("privacyOffsetY", y);
        }

        public Builder setPrivacyMarginLeft(int margin) {
            return keep("privacyMarginLeft", margin);
        }

        public Builder setPrivacyMarginRight(int margin) {
            return keep("privacyMarginRight", margin);
        }

        public Builder setPrivacyTextSize(int size) {
            return keep("privacyTextSize", size);
        }

        public Builder setClauseBaseColor(int color) {
            return keep("clauseBaseColor", color);
        }

        public Builder setClauseColor(int color) {
            return keep("clauseColor", color);
        }

        public Builder setIsGravityCenter(boolean center) {
            return keep("gravityCenter", center);
        }

        public Builder setCheckBoxLocation(int location) {
            return keep("checkBoxLocation", location);
        }

        public Builder setCheckBoxImageWidth(int width) {
            return keep("checkBoxImageWidth", width);
        }

        public Builder setCheckBoxImageheight(int height) {
            return keep("checkBoxImageHeight", height);
        }

        public Builder setPrivacyNavBgColor(int color) {
            return keep("privacyNavBgColor", color);
        }

        public Builder setPrivacyNavTextColor(int color) {
            return keep("privacyNavTextColor", color);
        }

        public Builder setPrivacyNavTextSize(int size) {
            return keep("privacyNavTextSize", size);
        }

        public Builder setPrivacyNavReturnBackClauseLayoutResID(int layoutId) {
            return keep("privacyNavReturnLayout", layoutId);
        }

        public Builder setAuthPageActIn(String in, String out) {
            return keep("authPageActIn", in + "|" + out);
        }

        public Builder setAuthPageActOut(String in, String out) {
            return keep("authPageActOut", in + "|" + out);
        }

        public Builder setAppLanguageType(int type) {
            return keep("appLanguageType", type);
        }

        public UIConfigBuild build() {
            return new UIConfigBuild(this);
        }
    }
}
