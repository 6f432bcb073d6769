/*
 * Plain role record filled from the game's JSON by JacksonUtil; every field is a String.
 */
package com.dallania.sdkbridge.config;

/**
 * 角色信息，由游戏在进服、创角、进入游戏、升级时传入
 */
public class UserInfo {
    public String roleId;
    public String roleName;
    public String roleLevel;
    public String serverId;
    public String serverName;
}
