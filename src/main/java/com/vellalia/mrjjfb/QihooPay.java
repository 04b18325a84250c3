/*
 * Runs purchases through the 360 game SDK and reports each outcome to BMgr. pay needs a valid
 * logged-in user: if there is none, it saves the request in static fields and starts SDK login.
 * mLoginCallback then takes the access token from the login result and fetches the user info, and
 * onGotUserInfo2 stores that user and replays the saved pay. A paid purchase builds a QihooPayInfo
 * with a fresh order id and turns it into an Intent for Matrix.invokeActivity. mPayCallback maps
 * the SDK error code to result 0, 1 or 2 for payCallback. The pending request, the order id and
 * the two validity flags are static and shared by all instances.
 */
package com.vellalia.mrjjfb;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.vellalia.mrjjfb.a360.R;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.demosp.payment.QihooPayInfo;
import com.qihoo.gamecenter.sdk.demosp.utils.ProgressUtil;
import com.qihoo.gamecenter.sdk.demosp.utils.QihooUserInfo;
import com.qihoo.gamecenter.sdk.demosp.utils.QihooUserInfoListener;
import com.qihoo.gamecenter.sdk.demosp.utils.QihooUserInfoTask;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class QihooPay implements TradeInf {
    public static String payCode = "";
    protected String mAccessToken = null;
    protected QihooUserInfo mQihooUserInfo;
    public static MRJJ activity;
    public static String productName = "";
    public static String amount = "0";
    public static String orderId = "";
    public static int randNum = 0;
    /**
     * Set when pay had to start a login first, so that onGotUserInfo2 knows to replay the saved
     * payCode and randNum once a user is known.
     */
    public static boolean login4Pay = false;
    /**
     * Both flags are cleared by the pay callback's token error codes and block doSdkPay until
     * getUserInfo or a pay result of -2 to 1 sets them true again.
     */
    protected static boolean isAccessTokenValid = true;
    protected static boolean isQTValid = true;

    public QihooPay(MRJJ activity) {
        QihooPay.activity = activity;
    }

    /**
     * payCode must hold "id,name,amount" separated by commas: "p1,Gold,6" gives payCode "p1",
     * productName "Gold" and amount "6", and amount is sent as the money amount. With fewer than
     * three parts, pcs[1] or pcs[2] throws and the exception is only printed. When not logged in,
     * the unsplit string is kept so the replay after login can split it.
     */
    public void pay(String payCode, int randNum) {
        try {
            if (this.checkLoginInfo(mQihooUserInfo)) {
                login4Pay = false;
                String[] pcs = payCode.split(",");
                this.payCode = pcs[0];
                productName = pcs[1];
                amount = pcs[2];
                this.randNum = randNum;
                doSdkPay(mQihooUserInfo, amount, this.payCode,
                        productName);
            } else {
                login4Pay = true;
                this.payCode = payCode;
                this.randNum = randNum;
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }


    /**
     * Handles the SDK login result. A cancelled login stops here; otherwise the old user is
     * dropped and a non-empty token leads on to fetching the user info.
     */
    private IDispatcherCallback mLoginCallback = new IDispatcherCallback() {
        @Override
        public void onFinished(String data) {
            System.out.println("aaaaaaa:" + data);
            if (isCancelLogin(data)) {
                return;
            }
            mQihooUserInfo = null;
            mAccessToken = parseAccessTokenFromLoginResult(data);
            System.out.println(mAccessToken);
            if (!TextUtils.isEmpty(mAccessToken)) {
                getUserInfo();
            } else {
                Toast.makeText(activity, "get access_token failed!", Toast.LENGTH_LONG).show();
            }
        }
    };
    /**
     * 支付回调接口
     */
    protected IDispatcherCallback mPayCallback = new IDispatcherCallback() {
        @Override
        public void onFinished(String data) {
            if (TextUtils.isEmpty(data)) {
                payCallback(1);
            } else {
                // Stays false only when data is not valid JSON, which leads to the data-format
                // toast and no report to BMgr.
                boolean hasProcessed = false;
                try {
                    JSONObject json = new JSONObject(data);
                    final int errorCode = json.optInt("error_code");
                    // First pass: only updates the token flags and shows a toast. Codes -2 to 1
                    // mark both tokens valid, 4009911 marks the QT invalid, and 4010201 marks the
                    // access token invalid.
                    switch (errorCode) {
                        case -2:
                        case -1:
                        case 0:
                        case 1: {
                            isAccessTokenValid = true;
                            isQTValid = true;
                            final String errorMessage = json.optString("error_msg");
                            String tips = activity.getString(R.string.pay_callback_toast,
                                    errorCode, errorMessage);
                            Toast.makeText(activity, tips, Toast.LENGTH_SHORT).show();
                            break;
                        }
                        case 4009911:
                            isQTValid = false;
                            Toast.makeText(activity, R.string.qt_invalid, Toast.LENGTH_SHORT).show();
                            break;
                        case 4010201:
                            isAccessTokenValid = false;
                            Toast.makeText(activity, R.string.access_token_invalid, Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            break;
                    }
                    // Second pass picks the reported result: 0 reports success (0) and -1 reports
                    // 2. A code of -2 reports nothing. Any other code, including 1 and both token
                    // errors, reports failure (1), as does an empty data string.
                    switch (errorCode) {
                        case 0:
                            payCallback(0);
                            hasProcessed = true;
                            break;
                        case -1:
                            payCallback(2);
                            hasProcessed = true;
                            break;
                        case -2:
                            hasProcessed = true;
                            break;
                        default:
                            payCallback(1);
                            hasProcessed = true;
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (!hasProcessed) {
                    Toast.makeText(activity, activity.getString(R.string.data_format_error),
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    /**
     * Resets both validity flags before the request, so a fresh login clears earlier token errors.
     * Cancelling the progress dialog cancels the request.
     */
    private void getUserInfo() {
        isAccessTokenValid = true;
        isQTValid = true;
        final QihooUserInfoTask mUserInfoTask = QihooUserInfoTask.newInstance();
        final ProgressDialog progress = ProgressUtil.show(activity,
                R.string.get_user_title, R.string.get_user_message, new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (mUserInfoTask != null) {
                            mUserInfoTask.doCancel();
                        }
                    }
                });
        System.out.println(mAccessToken + ":" + Matrix.getAppKey(activity));
        mUserInfoTask.doRequest(activity, mAccessToken, Matrix.getAppKey(activity), new QihooUserInfoListener() {
            @Override
            public void onGotUserInfo(QihooUserInfo userInfo) {
                progress.dismiss();
                if (userInfo == null) {
                    System.out.println("userInfo is null");
                } else if (!userInfo.isValid()) {
                    System.out.println("userInfo is not valid");
                }
                if (userInfo == null || !userInfo.isValid()) {
                    Toast.makeText(activity, "从应用服务器获取用户信息失败",
                            Toast.LENGTH_LONG).show();
                    return;
                }
                onGotUserInfo2(userInfo);
            }
        });
    }

    /**
     * Repeats the listener's null and validity check before storing the user. When login4Pay is
     * set, the pay it calls now passes checkLoginInfo and clears the flag.
     */
    public void onGotUserInfo2(QihooUserInfo res) {
        if (res == null || !res.isValid()) {
            Toast.makeText(activity, R.string.get_user_fail,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        mQihooUserInfo = res;
        System.out.println(mQihooUserInfo.getId());
        if (login4Pay) {
            pay(payCode, randNum);
        }
    }

    /**
     * Also has a side effect: a missing or invalid user starts the SDK login, so a false return
     * means a login is already under way.
     */
    private boolean checkLoginInfo(QihooUserInfo mLoginInfo) {

        if (mLoginInfo == null || !mLoginInfo.isValid()) {
            Toast.makeText(activity, "需要登录才能执行此操作",
                    Toast.LENGTH_SHORT).show();
            doSdkLogin();
            return false;
        } else {
            return true;
        }
    }

    /**
     * 跳转到360SDK登录界面
     */
    private void doSdkLogin() {
        Intent intent = getLoginIntent(true);
        Matrix.execute(activity, intent, mLoginCallback);
    }

    /**
     * optInt returns -1 when "errno" is absent, so a result without errno counts as a cancel, just
     * like an explicit -1. Data that is not JSON is not treated as a cancel; it later yields a
     * null token and the "get access_token failed!" toast.
     */
    private boolean isCancelLogin(String data) {
        try {
            JSONObject json = new JSONObject(data);
            int errorno = json.optInt("errno", -1);
            if (-1 == errorno) {
                Toast.makeText(activity, data, Toast.LENGTH_LONG).show();
                return true;
            }
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Expects {"data":{"access_token":...}}. Any parse failure or missing key returns null.
     */
    private String parseAccessTokenFromLoginResult(String data) {
        String at = null;
        try {
            JSONObject json = new JSONObject(data);
            json = json.getJSONObject("data");
            at = json.getString("access_token");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return at;
    }

    private Intent getLoginIntent(final boolean landscape) {
        Intent intent = new Intent(activity, ContainerActivity.class);
        intent.putExtra("screen_orientation", landscape);
        intent.putExtra("function_code", 257);
        intent.putExtra("login_show_close_icon", true);
        intent.putExtra("show_autologin_switch", true);
        return intent;
    }

    /**
     * rate becomes the money amount at a fixed exchange rate of "1", and the 360 user id is used
     * as both the 360 and the app user id. Without user info, the id and name stay null.
     */
    private QihooPayInfo getQihooPay(String productName, String productId,
                                     String rate) {
        String qihooUserId = null;
        String appUserName = null;
        if (mQihooUserInfo != null) {
            qihooUserId = mQihooUserInfo.getId();
            appUserName = mQihooUserInfo.getName();
        }

        QihooPayInfo qihooPayInfo = new QihooPayInfo();
        qihooPayInfo.setQihooUserId(qihooUserId);
        qihooPayInfo.setMoneyAmount(rate);
        qihooPayInfo.setExchangeRate("1"); // 支付金额RMB与游戏币的比例，例如10
        qihooPayInfo.setProductName(productName);
        qihooPayInfo.setProductId(productId);
        qihooPayInfo.setNotifyUri("http://pay.example/gm/callback/qihoo/pay_callback.php");
        qihooPayInfo.setAppName(activity.getString(R.string.app_name));
        qihooPayInfo.setAppUserName(appUserName);
        qihooPayInfo.setAppUserId(qihooUserId);
        // A UUID without its dashes gives 32 hex characters. It is kept in the static orderId so
        // that payCallback can report it as tradeId.
        orderId = UUID.randomUUID().toString();
        orderId = orderId.replaceAll("-", "");
        qihooPayInfo.setAppOrderId(orderId);
        qihooPayInfo.setAppExt1(BMgr.getImsi());
        return qihooPayInfo;
    }

    /**
     * 构造跳转到360SDK支付界面的Intent
     */
    protected Intent getPayIntent(final boolean landscape, QihooPayInfo qihooPay) {
        Intent intent = null;
        // Copies each QihooPayInfo field into its own extra. Function code 1025 marks this as a
        // pay request, unlike the 257 used by getLoginIntent.
        Bundle bundle = new Bundle();
        bundle.putBoolean("screen_orientation", landscape);
        bundle.putString("qihoo_user_id", qihooPay.getQihooUserId()); // 360帐号id
        bundle.putString("amount", qihooPay.getMoneyAmount()); // 支付金额
        bundle.putString("product_name", qihooPay.getProductName()); // 产品名称
        bundle.putString("product_id", qihooPay.getProductId()); // 产品ID
        bundle.putString("notify_uri", qihooPay.getNotifyUri()); // 支付结果回调URI
        bundle.putString("app_name", qihooPay.getAppName()); // 游戏名称
        bundle.putString("app_user_name", qihooPay.getAppUserName()); // 游戏用户名
        bundle.putString("app_user_id", qihooPay.getAppUserId()); // 游戏用户ID
        bundle.putString("app_ext_1", qihooPay.getAppExt1());
        bundle.putString("app_order_id", qihooPay.getAppOrderId());
        bundle.putInt("function_code", 1025);
        intent = new Intent(activity, ContainerActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Checks login again, because it can be called directly. A token marked invalid by an earlier
     * pay callback blocks payment until getUserInfo resets the flags.
     */
    protected void doSdkPay(QihooUserInfo userInfo, String rate, String productId,
                            String productName) {
        if (checkLoginInfo(userInfo)) {

            if (!isAccessTokenValid) {
                Toast.makeText(activity, R.string.access_token_invalid, Toast.LENGTH_SHORT).show();
                return;
            }
            if (!isQTValid) {
                Toast.makeText(activity, R.string.qt_invalid, Toast.LENGTH_SHORT).show();
                return;
            }
            boolean landscape = true;
            QihooPayInfo qihooPayInfo = getQihooPay(productName, productId,
                    rate);
            Intent intent = getPayIntent(landscape, qihooPayInfo);
            intent.putExtra("function_code", 1025);
            Matrix.invokeActivity(activity, intent, mPayCallback);

        }
    }

    /**
     * result is 0 for success, 1 for failure and 2 for cancel. Operator 56 tags this channel, and
     * the static payCode, randNum and orderId from the latest pay go with it.
     */
    private void payCallback(int result) {


        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("result", result);
        map.put("operator", 56);
        map.put("payType", payCode);
        map.put("randNum", randNum);
        map.put("tradeId", orderId);
        BMgr.callBack(AUtils.map2Json(map));
    }
}
