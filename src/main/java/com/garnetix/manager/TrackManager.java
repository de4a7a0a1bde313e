/*
 * Declares event names and parameter keys as string constants, plus a small Params holder that
 * pairs an event name with string key/value pairs. The interface also joins the Manager and
 * Tracker contracts, so one implementation serves as both. Callers pick a constant, build a Params
 * with it and add values through chained put calls.
 */
package com.garnetix.manager;

import com.garnetix.engine.manager.Manager;
import com.garnetix.engine.track.Tracker;
import com.garnetix.utils.NotProguard;

import java.util.HashMap;
import java.util.Map;

public interface TrackManager extends Manager, Tracker, NotProguard {

    String CREATE_ORDER = "CREATE_ORDER";        //创建订单
    String VERIFIED_ORDER = "VERIFIED_ORDER";    //验证订单
    String FINISH_ORDER = "FINISH_ORDER";     //完成订单
    String CANCLE_ORDER = "CANCLE_ORDER";        //取消订单
    String LOGIN = "LOGIN";    //用户登录
    String REGISTER = "REGISTER";         //用户注册
    String LOGIN_TP="LOGIN_TP";

    String OPEN = "OPEN";         //用户打开游戏
    String FIRST_PURCHASE_TIME = "FIRST_PURCHASE_TIME";       //first purchase time
    String FIRST_PURCHASE_USERINFO = "FIRST_PURCHASE_USERINFO";  //(first purchase trigger the event) and use info

    String COMPLETED_TUTORIAL="COMPLETED_TUTORIAL";    //完成新手攻略

    String USER_LEVEL_TAG="user_level_tag";//第一个关卡（通过/失败）
    String USER_LEVEL_THREE="user_level_three";   //第三个关卡

    String COMPLETED_STORY_TAG="completed_story_tag";//清理主线（1/13）
    String USER_LEVEL_SEVEN="USER_LEVEL_SEVEN"; //第七个关卡
    String USER_LEVEL_TEN="user_level_ten";   //第十个关卡
    String USER_LEVEL_ELEVEN="USER_LEVEL_ELEVEN"; //第十一个关卡
    String USER_LEVEL_FIFTEEN="user_level_fifteen";  //第十五个关卡

    String user_level="user_level";					//玩家在进入15级关卡时发送此消息
    String command_level="command_level";		//玩家进入到R8级时发送此消息
    String ACHIEVED_LEVEL_EIGHTY="ACHIEVED_LEVEL_EIGHTY";			//玩家达到80级时发送此消息
    String achieved_level="achieved_level";
    String isPaid="isPaid";					//首次消费
    /**
     * The constant name and its value differ here and for current below. The map key actually
     * written is the quoted value, e.g. teamCount puts "count".
     */
    String teamCount="count";				//队伍中超过3个R8勇者

    String current="currency";						//货币种类
    String amount_money="amount_money";     //充值金额
    String power="power";						//取样器等级

    String legion_state="legion_state";		//兵团开启状态;
    String COMMAND_LEVEL_EIGHT="COMMAND_LEVEL_EIGHT";
    String time="time";
    String epidemicState="epidemicState";//传播培养处开启状态  [True打开/False关闭]
    String petriDishLevel="petriDishLevel";//传播培养皿等级
    String USER_FIRST_GROUP_MISSION_TAG="user_first_group_mission_tag";//第一次消耗体力

    String USER_GROUP_MISSION_TIMES_TAG="user_group_mission_times_tag";//消耗了所有的体力（仅限首次）

    /**
     * Mutable holder with public fields. name stays null when the no-argument constructor is used,
     * and params starts as an empty map rather than null.
     */
    final class Params {

        public String name;
        public Map<String, String> params = new HashMap<>();

        public Params() {
        }

        public Params(String pName) {
            this();
            this.name = pName;
        }

        /**
         * Returns this so calls chain, e.g. new Params(LOGIN).put(current,
         * "USD").put(amount_money, "0.99") yields two entries. A repeated key replaces the earlier
         * value because the map is a HashMap.
         */
        public final Params put(String pKey, String value) {
            params.put(pKey, value);
            return this;
        }
    }
}
