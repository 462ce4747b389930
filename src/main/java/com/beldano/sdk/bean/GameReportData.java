/*
 * A plain holder for a game-side role report; time and regTime are in seconds, not milliseconds.
 */
package com.beldano.sdk.bean;

/**
 * 游戏自定义上报数据，time 与 regTime 为秒级时间戳
 */
public class GameReportData {

    public String reportType;
    public String serverId;
    public String roleId;
    public String nickName;
    public String ext;
    public int level;
    public long time;
    public long regTime;

    public GameReportData() {
    }
}
