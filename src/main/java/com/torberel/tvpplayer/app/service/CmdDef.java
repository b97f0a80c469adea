/*
 * Holds command names shared by the link handlers, for session requests and screenshots.
 */
package com.torberel.tvpplayer.app.service;

public class CmdDef {
    /**
     * 请求会话
     */
    public static final String SKY_GET_SESSION = "SKY_GET_SESSION";
    /**
     * 截屏
     */
    public static final String SKY_COMMAND_SCREENSHOT = "SKY_COMMAND_SCREENSHOT";
}
