/*
 * Sends JSON POST requests through one shared OkHttpClient and turns each reply into a listener
 * callback. init() must run before POST, because POST uses the static client without a null check.
 * Each reply goes through the same steps: a non-2xx status, a body that is not JSON, or a server
 * code other than 1 ends in onFail. Otherwise the requestId picks how the payload is decoded into
 * a TransObject for onSuccess. Login and registration replies also persist session and driver
 * fields through Tool.commit.
 */
package com.zalrevan.MeituDriver.util;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.zalrevan.MeituDriver.entity.CarNum;
import com.zalrevan.MeituDriver.entity.Wallet;
import com.zalrevan.meitupublic.entity.Driv_Comment;
import com.zalrevan.meitupublic.entity.DriverInfo;
import com.zalrevan.meitupublic.entity.SurroundPassenger;
import com.zalrevan.meitupublic.entity.TransObject;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OKHTTPUtil {

    /**
     * Content type of every request body sent by POST.
     */
    public static final MediaType HTTP_JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Stays null until init() runs.
     */
    private static OkHttpClient client = null;

    public static void init(){
        // Timeouts are 10 s to connect, 20 s between reads and 10 s between writes; each call to
        // init replaces the shared client.
        client = new OkHttpClient.Builder()
                .connectTimeout(10,TimeUnit.SECONDS)
                .readTimeout(20,TimeUnit.SECONDS)
                .writeTimeout(10,TimeUnit.SECONDS)
                .build();
    }

    /**
     * requestId selects how a successful reply is decoded below and is echoed back to the
     * listener; url is a path that getUrl joins to the server base.
     */
    public static void POST(final int requestId, final String url, String json, final OKHTTPResponseListener listener){
        RequestBody requestBody = RequestBody.create(HTTP_JSON,json);
        Request.Builder builder = new Request.Builder()
                .url(getUrl(url))
                .post(requestBody);
        Request request = builder.build();

        // enqueue returns at once and both callbacks run on an OkHttp worker thread, so listeners
        // have to move any UI work to the main thread themselves.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // For transport failures the responseCode passed is the request's hashCode, not an
                // HTTP status.
                listener.onFail(requestId,request.hashCode(),"网络出错");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()){
                    // string() reads the whole body and closes it, so the body can be consumed
                    // only once.
                    String jsonStr = response.body().string();
                    JSONObject json = null;
                    // A body that is not a JSON object leaves json null, which is reported below
                    // as a failed response with the HTTP code.
                    try {
                        json = JSON.parseObject(jsonStr);
                    } catch (JSONException e) {
                        // not JSON: reported below as a failed response
                    }
                    if (json == null) {
                        listener.onFail(requestId,response.code(),"响应失败");
                        return;
                    }
                    Log.i("info", "code: " + json.getIntValue("code"));
                    // getIntValue yields 0 for a missing code field, so only an explicit code of 1
                    // counts as success; anything else goes to onFail with the server's msg text.
                    if (dealCode(json.getIntValue("code"))){
                        TransObject object = new TransObject();
                        // Each requestId fixes the expected reply shape; an id with no case still
                        // reaches onSuccess, with a TransObject on which setData was never called.
                        switch (requestId){
                            case 99:
                                object.setData("注册成功");
                                // Registration stores session_id, the value JPushReceiver checks
                                // to decide whether a user is logged in.
                                Tool.commit("session_id",json.getString("session_id"));
                                Tool.commit("driver_id",json.getString("driver_id"));
                                break;
                            case 98:
                                // The first registration step stores the driver profile from data
                                // but no session_id.
                                DriverInfo driverInfo = json.getObject("data",DriverInfo.class);
                                Tool.commit("driver_id",driverInfo.get_id());
                                Tool.commit("push_token",driverInfo.getPush_token());
                                Tool.commit("driver_avatar",driverInfo.getDriver_avatar());
                                Tool.commit("real_name",driverInfo.getReal_name());
                                Tool.commit("company",driverInfo.getCompany());
                                Tool.commit("birthday",driverInfo.getBirthday());
                                Tool.commit("license_positive",driverInfo.getDriving_license_positive());
                                Tool.commit("license_opposite",driverInfo.getDriving_license_back());
                                object.setData("第一步注册成功");
                                break;
                            case 48:
                                object.setData("成功获取验证码，请接收");
                                break;
                            case 96:
                                object.setData("登录成功");
                                // Login stores the session plus the full profile, including car_id
                                // and working_status, which neither registration case writes.
                                Tool.commit("session_id",json.getString("session_id"));
                                DriverInfo driver = json.getObject("data",DriverInfo.class);
                                Tool.commit("driver_id",driver.get_id());
                                Tool.commit("car_id",driver.getCar_id());
                                Tool.commit("push_token",driver.getPush_token());
                                Tool.commit("driver_avatar",driver.getDriver_avatar());
                                Tool.commit("real_name",driver.getReal_name());
                                Tool.commit("company",driver.getCompany());
                                Tool.commit("birthday",driver.getBirthday());
                                Tool.commit("license_positive",driver.getDriving_license_positive());
                                Tool.commit("license_opposite",driver.getDriving_license_back());
                                Tool.commit("working_status",String.valueOf(driver.getWorking_status()));
                                break;
                            case 100:
                                object.setData("成功上传头像");
                                break;
                            case 97:
                                object.setData("重置密码成功");
                                break;
                            case 101:
                                // List replies arrive as a named JSON array field and are parsed
                                // into typed lists, here CarNum.
                                String carNum = json.getString("car_nums");
                                object.setData(JSON.parseArray(carNum, CarNum.class));
                                break;
                            case 102:
                                object.setData("欢迎您回来上班");
                                break;
                            case 103:
                                object.setData("幸苦您了，请休息");
                                break;
                            case 104:
                                object.setData("地理信息更新");
                                break;
                            case 105:
                                String sp = json.getString("surround_passenger");
                                object.setData(JSON.parseArray(sp, SurroundPassenger.class));
                                break;
                            case 112:
                                object.setData(json.getJSONObject("data"));
                                break;
                            case 113:
                                object.setData("接单成功");
                                break;
                            case 114:
                                String orderdetail = json.getString("data");
                                object.setData(JSON.parseObject(orderdetail,SurroundPassenger.class));
                                break;
                            case 115:
                                object.setData("取消订单成功");
                                break;
                            case 116:
                                object.setData("开始接送成功");
                                break;
                            case 117:
                                Log.i("info", "正在通知乘客：即将到达接送地点");
                                object.setData("正在通知乘客：即将到达接送地点");
                                break;
                            case 118:
                                object.setData("乘客已经上车，正在送往目的地");
                                break;
                            case 119:
                                // The 119 and 120 replies hand the whole reply object to the
                                // listener, which picks out the fields it needs.
                                object.setData(json);
                                break;
                            case 120:
                                object.setData(json);
                                break;
                            case 121:
                                String orderList = json.getString("data");
                                object.setData(JSON.parseArray(orderList,SurroundPassenger.class));
                                break;
                            case 128:
                                object.setData("成功删除订单");
                                break;
                            case 129:
                                object.setData("您对乘客评价完成");
                                break;
                            case 130:
                                String commentList = json.getString("data");
                                object.setData(JSON.parseArray(commentList,Driv_Comment.class));
                                break;
                            case 131:
                                object.setData("修改密码成功，请重新登录");
                                break;
                            case 50:
                                // Version details are stored only when has_new is 1; the listener
                                // always receives has_new itself, which is 0 when the field is
                                // absent.
                                if (json.getIntValue("has_new")==1){
                                    Tool.commit("version_code",json.getString("version_code"));
                                    Tool.commit("version_name", json.getString("version_name"));
                                    Tool.commit("update_log", json.getString("update_log"));
                                    Tool.commit("apk_url", json.getString("apk_url"));
                                    Tool.commit("publish_time", json.getString("publish_time"));
                                }
                                object.setData(json.getIntValue("has_new"));
                                break;
                            case 132:
                                String wallet = json.getString("data");
                                object.setData(JSON.parseArray(wallet,Wallet.class));
                                break;
                            case 49:
                                object.setData(json.getJSONObject("data"));
                                break;
                        }
                        listener.onSuccess(requestId,object);
                    }else{
                        listener.onFail(requestId,json.getIntValue("code"),"请求失败："+json.getString("msg"));
                    }
                }else{
                    // Closes the unread response to free its connection; code() can still be read
                    // afterwards.
                    response.close();
                    listener.onFail(requestId,response.code(),"响应失败");
                }
            }
        });
    }

    /**
     * 请求网络的监听器
     */
    public interface OKHTTPResponseListener {

        /**
         * 响应成功
         *
         * @param requestId 请求的服务器接口
         * @param object    返回的响应
         */
        void onSuccess(int requestId, TransObject object);

        /**
         * 响应失败
         *
         * @param requestId    请求的服务器接口
         * @param responseCode 响应码
         * @param msg          失败信息
         */
        void onFail(int requestId, int responseCode, String msg);

    }

    /**
     * The base comes from the system property meitu.server, or a built-in default. The current
     * epoch millis is appended right after the path, so "/login" becomes base +
     * "/login1234567890123" and calls made in different milliseconds never share a URL.
     */
    public static String getUrl(String request){
        return System.getProperty("meitu.server", "http://203.0.113.10:3000") +request + System.currentTimeMillis();
    }

    /**
     * Only code 1 means success.
     */
    public static boolean dealCode(int code){
        if (code == 1){
            return true;
        }else{
            return false;
        }
    }
}
