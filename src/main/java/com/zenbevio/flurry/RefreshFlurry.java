/*
 * Static helper that turns game, purchase, ad and goods actions into Flurry analytics events.
 * flurryInit reads the API key from the app's manifest meta-data, builds the agent and stores the
 * context. Each event method checks the switch set by flurrySwitch; only when it is on does it
 * copy its arguments into a string map and pass an event name plus that map to the FlurryBiz
 * singleton. The switch starts off, so no events are sent until flurrySwitch(true) is called. Some
 * overloads share one event name and add a "type" entry to tell sub-kinds apart, such as ad_log
 * with show, click or failed and goods_log with get_goods or consume_goods.
 */
package com.zenbevio.flurry;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;
import com.zenbevio.flurry.biz.FlurryBiz;

import java.util.HashMap;
import java.util.Map;

public class RefreshFlurry {

    /**
     * Set only by flurryInit, so it stays null until that runs; gameFirstStart hands it to the
     * version check in FlurryBiz.
     */
    private static Context mContext = null;
    /**
     * Gate read by every event method, false by default; it is a boxed Boolean that is
     * auto-unboxed in each if.
     */
    private static Boolean isSendFlurry = false;

    public static boolean isInitFlurry = false;

    public RefreshFlurry() {
    }

    /**
     * Turns event sending on or off for all event methods at once; session start, session end and
     * init ignore it.
     */
    public static void flurrySwitch(boolean sendFlurry) {
        isSendFlurry = sendFlurry;
    }

    /**
     * Passes straight to FlurryAgent, whatever the switch says.
     */
    public static void onStartSession(Context context) {
        FlurryAgent.onStartSession(context);
    }

    public static void onEndSession(Context context) {
        FlurryAgent.onEndSession(context);
    }

    /**
     * The listener only logs when a session starts. If the package lookup throws
     * NameNotFoundException, the trace is printed and the agent is not built, but mContext has
     * already been stored.
     */
    public static void flurryInit(Context context) {
        try {
            mContext = context;
            // GET_META_DATA is needed here, since without that flag the metaData bundle is not
            // filled in.
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String flurryApiKey = applicationInfo.metaData.getString("flurryApiKey");
            Log.i("FlurryHelper", "flurryApiKey:" + flurryApiKey);
            new FlurryAgent.Builder()
            .withLogEnabled(true)
            .withListener(new FlurryAgentListener() {
                @Override
                public void onSessionStarted() {
                    Log.i("FlurryHelper", "onSessionStarted");
                }
            })
            .build(context, flurryApiKey);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * Example: doCharge(3, "6.00", "shop") sends do_charge with {charge_point="3",
     * charge_price="6.00", position="shop"}.
     */
    public static void doCharge(int chargePoint, String price, String position) {//充值点
        if (isSendFlurry) {
            Map<String, String> articleParams = new HashMap<String, String>();
            articleParams.put("charge_point", String.valueOf(chargePoint));
            articleParams.put("charge_price", price);
            articleParams.put("position", position);

            FlurryBiz.getInstance().sendEvent(mContext, "do_charge", articleParams);
        }
    }

    /**
     * Uses the same three keys as doCharge, so the attempt and success events can be matched by
     * key.
     */
    public static void chargeSuccess(int chargePoint, String price, String position) {//充值点
        if (isSendFlurry) {
            Map<String, String> articleParams = new HashMap<String, String>();
            articleParams.put("charge_point", String.valueOf(chargePoint));
            articleParams.put("charge_price", price);
            articleParams.put("position", position);

            FlurryBiz.getInstance().sendEvent(mContext, "charge_success", articleParams);
        }
    }

    /**
     * The three-argument overload further down sends the same start_game_levels name with an added
     * user_name entry.
     */
    public static void startGameLevels(int game_type, int game_level) {//游戏分类，游戏难度
        if (isSendFlurry) {
            Map<String, String> articleParams = new HashMap<String, String>();
            articleParams.put("game_type", String.valueOf(game_type));
            articleParams.put("game_level", String.valueOf(game_level));

            FlurryBiz.getInstance().sendEvent(mContext, "start_game_levels", articleParams);
        }
    }

    /**
     * Same two keys as startGameLevels, under quit_game_levels.
     */
    public static void quitGameLevels(int game_type, int game_level) {//游戏分类，游戏难度
        if (isSendFlurry) {
            Map<String, String> articleParams = new HashMap<String, String>();
            articleParams.put("game_type", String.valueOf(game_type));
            articleParams.put("game_level", String.valueOf(game_level));

            FlurryBiz.getInstance().sendEvent(mContext, "quit_game_levels", articleParams);
        }
    }


    /**
     * Same two keys as startGameLevels, under end_game_levels.
     */
    public static void endGameLevels(int game_type, int game_level) {//游戏分类，游戏难度
        if (isSendFlurry) {
            Map<String, String> articleParams = new HashMap<String, String>();
            articleParams.put("game_type", String.valueOf(game_type));
            articleParams.put("game_level", String.valueOf(game_level));

            FlurryBiz.getInstance().sendEvent(mContext, "end_game_levels", articleParams);
        }
    }

    /**
     * Sends consume_goods with key goods_name. The four-argument overload instead logs goods_log
     * with type consume_goods and key "name".
     */
    public static void consumeGoods(String goods_name, int amount, String position) {
        if (isSendFlurry) {
            Map<String, String> articleParams = new HashMap<String, String>();
            articleParams.put("goods_name", goods_name);
            articleParams.put("amount", String.valueOf(amount));
            articleParams.put("position", position);

            FlurryBiz.getInstance().sendEvent(mContext, "consume_goods", articleParams);
        }
    }

    public static void buyGoods(String goods_name, int amount, String position) {
        if (isSendFlurry) {
            Map<String, String> articleParams = new HashMap<String, String>();
            articleParams.put("goods_name", goods_name);
            articleParams.put("amount", String.valueOf(amount));
            articleParams.put("position", position);

            FlurryBiz.getInstance().sendEvent(mContext, "buy_goods", articleParams);
        }
    }

    /**
     * Takes position first. The four-argument overload takes ad_name first and position third and
     * logs ad_log, so swapped string arguments still compile.
     */
    public static void showAd(String position, String ad_type, String ad_name) {
        if (isSendFlurry) {
            Map<String, String> articleParams = new HashMap<String, String>();
            articleParams.put("position", position);
            articleParams.put("ad_type", ad_type);
            articleParams.put("ad_name", ad_name);

            FlurryBiz.getInstance().sendEvent(mContext, "show_ad", articleParams);
        }
    }

    /**
     * Same argument order and keys as the three-argument showAd, under click_ad.
     */
    public static void clickAd(String position, String ad_type, String ad_name) {
        if (isSendFlurry) {
            Map<String, String> articleParams = new HashMap<String, String>();
            articleParams.put("position", position);
            articleParams.put("ad_type", ad_type);
            articleParams.put("ad_name", ad_name);

            FlurryBiz.getInstance().sendEvent(mContext, "click_ad", articleParams);
        }
    }

    /**
     * Unlike showAd and clickAd, it carries no position.
     */
    public static void errorAd(String ad_type, String ad_name) {//错误广告
        if (isSendFlurry) {
            Map<String, String> articleParams = new HashMap<String, String>();
            articleParams.put("ad_type", ad_type);
            articleParams.put("ad_name", ad_name);

            FlurryBiz.getInstance().sendEvent(mContext, "error_ad", articleParams);
        }
    }

    /**
     * Uses the one-argument sendEvent, so the event has no parameter map and is not timed.
     */
    public static void gameStart() {//游戏启动
        if (isSendFlurry) {
            FlurryBiz.getInstance().sendEvent("game_start");
        }
    }

    public static void homePage() {
        if (isSendFlurry) {
            FlurryBiz.getInstance().sendEvent("home_page");
        }
    }

    /**
     * ad_status and ad_loading_time are sent as their decimal strings; the code does not fix the
     * unit of the time.
     */
    public static void adLoadingTime(String ad_type, String ad_name, int ad_status, long ad_loading_time) {
        if (isSendFlurry) {
            Map<String, String> articleParams = new HashMap<String, String>();
            articleParams.put("ad_type", ad_type);
            articleParams.put("ad_name", ad_name);
            articleParams.put("ad_status", String.valueOf(ad_status));
            articleParams.put("ad_loading_time", String.valueOf(ad_loading_time));

            FlurryBiz.getInstance().sendEvent(mContext, "ad_loading_time", articleParams);
        }
    }

    /**
     * Sends only when isFirstGameStart reports a first run or a changed version code. That check
     * also stores the current version, so a second call on the same install sends nothing.
     */
    public static void gameFirstStart() {
        if (isSendFlurry) {
            if (FlurryBiz.getInstance().isFirstGameStart(mContext)) {
                FlurryBiz.getInstance().sendEvent("game_first_start");
            }
        }
    }

    public static void videoSuccess(String position, String ad_type, String ad_name) {
        if (isSendFlurry) {
            Map<String, String> articleParams = new HashMap<String, String>();
            articleParams.put("position", position);
            articleParams.put("ad_type", ad_type);
            articleParams.put("ad_name", ad_name);

            FlurryBiz.getInstance().sendEvent(mContext, "video_success", articleParams);
        }
    }

    /**
     * The map stays empty, so the event carries no parameters but still goes through the timed
     * three-argument path.
     */
    public static void gameRelive() {//复活点
        if (isSendFlurry) {
            Map<String, String> articleParams = new HashMap<String, String>();

            FlurryBiz.getInstance().sendEvent(mContext, "game_relive", articleParams);
        }
    }

    /**
     * Empty map as in gameRelive.
     */
    public static void roleChange() {//切换角色
        if (isSendFlurry) {
            Map<String, String> articleParams = new HashMap<String, String>();

            FlurryBiz.getInstance().sendEvent(mContext, "role_change", articleParams);
        }
    }

    /**
     * Same keys as the two-argument startGameLevels plus user_name, under the same event name.
     */
    public static void startGameLevels(int game_type, int game_level, String user_name) {//游戏分类，游戏难度
        if (isSendFlurry) {
            Map<String, String> articleParams = new HashMap<String, String>();
            articleParams.put("game_type", String.valueOf(game_type));
            articleParams.put("game_level", String.valueOf(game_level));
            articleParams.put("user_name", user_name);

            FlurryBiz.getInstance().sendEvent(mContext, "start_game_levels", articleParams);
        }
    }

    /**
     * challenge_time is sent as its decimal string, e.g. 95 becomes "95".
     */
    public static void playLevelTime(int game_type, int game_level, int challenge_time) {//闯关分类，闯关难度，耗时
        if (isSendFlurry) {
            Map<String, String> articleParams = new HashMap<String, String>();
            articleParams.put("game_type", String.valueOf(game_type));
            articleParams.put("game_level", String.valueOf(game_level));
            articleParams.put("challenge_time", String.valueOf(challenge_time));

            FlurryBiz.getInstance().sendEvent(mContext, "play_level_time", articleParams);
        }
    }

    /**
     * Logged under charge_log with type charge_rep. Here price is an int made into a string, while
     * doCharge takes price as a string.
     */
    public static void chargeRep(int product_id,int price,String position,int level){
        if (isSendFlurry) {
            Map<String, String> articleParams = new HashMap<String, String>();
            articleParams.put("type", "charge_rep");
            articleParams.put("product_id", String.valueOf(product_id));
            articleParams.put("price", String.valueOf(price));
            articleParams.put("position", position);
            articleParams.put("level",String.valueOf(level));
            // Writes to logcat at error level each time the event is sent.
            Log.e("do_charge", "charge_rep");
            FlurryBiz.getInstance().sendEvent(mContext, "charge_log", articleParams);
        }
    }
    /**
     * Sends ad_log with type show; clickAd and failedAd below send the same keys and differ only
     * in type.
     */
    public static void showAd(String ad_name,String ad_type,String position,int level){

        if (isSendFlurry) {
            Map<String, String> articleParams = new HashMap<String, String>();
            articleParams.put("type", "show");
            articleParams.put("ad_name", ad_name);
            articleParams.put("ad_type", ad_type);
            articleParams.put("position", position);
            articleParams.put("level",String.valueOf(level));
            Log.e("showAd", "showAd");
            FlurryBiz.getInstance().sendEvent(mContext, "ad_log", articleParams);
        }
    }

    /**
     * Same keys as the four-argument showAd, with type click.
     */
    public static void clickAd(String ad_name,String ad_type,String position,int level){

        if (isSendFlurry) {
            Map<String, String> articleParams = new HashMap<String, String>();
            articleParams.put("type", "click");
            articleParams.put("ad_name", ad_name);
            articleParams.put("ad_type", ad_type);
            articleParams.put("position", position);
            articleParams.put("level",String.valueOf(level));
            Log.e("showAd", "showAd");
            FlurryBiz.getInstance().sendEvent(mContext, "ad_log", articleParams);
        }
    }

    /**
     * Same keys as the four-argument showAd, with type failed.
     */
    public static void failedAd(String ad_name,String ad_type,String position,int level){
        if (isSendFlurry) {
            Map<String, String> articleParams = new HashMap<String, String>();
            articleParams.put("type", "failed");
            articleParams.put("ad_name", ad_name);
            articleParams.put("ad_type", ad_type);
            articleParams.put("position", position);
            articleParams.put("level",String.valueOf(level));
            Log.e("showAd", "showAd");
            FlurryBiz.getInstance().sendEvent(mContext, "ad_log", articleParams);
        }
    }

    /**
     * Logged as level_log with no type entry; point, n2o and level are sent as decimal strings.
     */
    public static void gotoGameLevels(String car,int point,int n2o,int level){
        if (isSendFlurry) {
            Map<String, String> articleParams = new HashMap<String, String>();
            articleParams.put("car", car);
            articleParams.put("point", String.valueOf(point));
            articleParams.put("n2o", String.valueOf(n2o));
            articleParams.put("level",String.valueOf(level));
            FlurryBiz.getInstance().sendEvent(mContext, "level_log", articleParams);
        }
    }

    /**
     * Pairs with the four-argument consumeGoods: both log goods_log and differ only in the type
     * entry.
     */
    public static void getGoods(String name,int amount,String position,int level){
        if (isSendFlurry) {
            Map<String, String> articleParams = new HashMap<String, String>();
            articleParams.put("type", "get_goods");
            articleParams.put("name", name);
            articleParams.put("amount", String.valueOf(amount));
            articleParams.put("position", position);
            articleParams.put("level",String.valueOf(level));

            FlurryBiz.getInstance().sendEvent(mContext, "goods_log", articleParams);
        }
    }

    public static void consumeGoods(String name,int amount,String position,int level){
        if (isSendFlurry) {
            Map<String, String> articleParams = new HashMap<String, String>();
            articleParams.put("type", "consume_goods");
            articleParams.put("name", name);
            articleParams.put("amount", String.valueOf(amount));
            articleParams.put("position", position);
            articleParams.put("level",String.valueOf(level));
            FlurryBiz.getInstance().sendEvent(mContext, "goods_log", articleParams);
        }
    }

    /**
     * Both values are passed through as given, under button_log.
     */
    public static void buttonClick(String name,String position){
        if (isSendFlurry) {
            Map<String, String> articleParams = new HashMap<String, String>();
            articleParams.put("name", name);
            articleParams.put("position", position);

            FlurryBiz.getInstance().sendEvent(mContext, "button_log", articleParams);
        }
    }

    /**
     * day is sent as its decimal string under reflow_log.
     */
    public static void reflowUser(int day){//回流用户
        if (isSendFlurry) {
            Map<String, String> articleParams = new HashMap<String, String>();
            articleParams.put("day", String.valueOf(day));

            FlurryBiz.getInstance().sendEvent(mContext, "reflow_log", articleParams);
        }
    }

    /**
     * Sends wake_log with an empty map, so the event has no parameters.
     */
    public static void wakeUser(){//唤醒用户
        if (isSendFlurry) {
            Map<String, String> articleParams = new HashMap<String, String>();
            FlurryBiz.getInstance().sendEvent(mContext, "wake_log", articleParams);
        }
    }

    /**
     * Sends car and user_level under user_log.
     */
    public static void userCar(String car,int user_level){
        if (isSendFlurry) {
            Map<String, String> articleParams = new HashMap<String, String>();
            articleParams.put("car", car);
            articleParams.put("user_level", String.valueOf(user_level));
            FlurryBiz.getInstance().sendEvent(mContext, "user_log", articleParams);
        }
    }
}
