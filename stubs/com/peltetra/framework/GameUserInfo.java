/*
 * Stand-in for the game's plug-in framework host (not served anywhere): the game's role data the
 * game hands to InterfaceUser.setGameUserInfo.
 */
package com.peltetra.framework;

public class GameUserInfo {

    /** Game server (zone) id. */
    public String zoneID;

    public String gameUserID;

    public String gameUserName;

    /** Kind of report; "0" and "1" make the user plug-in ask for currency and region. */
    public String logType;

    /** "1" for a new role. */
    public String isNew;
}
