/*
 * Sends a POST through HttpClient and reports the outcome to a caller's Handler as a Message whose
 * what is the server code or the request-error code. On the success code, the encrypted data field
 * is decrypted with AESOperator and passed in obj. Other codes show a mapped error toast, except
 * two codes that show the server message and log the user out instead. A progress dialog may be
 * shown before the request and is closed at the start of either response callback.
 */
package com.ed.happlyhome.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.ed.happlyhome.R;
import com.ed.happlyhome.application.GlobalApplication;
import com.ed.happlyhome.entity.RespondBean;
import com.ed.happlyhome.security.AESOperator;
import com.ed.happlyhome.utils.ErrorCodeUtils;
import com.ed.happlyhome.utils.HttpRequestCode;
import com.ed.happlyhome.utils.tips.NetworkUtil;
import com.widgetlibrary.dialog.DialogUtil;
import com.widgetlibrary.toast.GlobalToast;
import com.widgetlibrary.toast.T;

import java.io.IOException;
import java.util.HashMap;

public class BaseAPI {


    /**
     * Posts the toast through runOnUiThread so that callers on other threads can use it.
     */
    public static void show(final Activity context, final String msg) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                T.show(context, msg, 1);
            }
        });

    }

    public static void httpCallback(final Context context, final Handler handler, String url, HashMap<String, Object> httpParams, boolean isShowDialog) {
        // Without a network it only shows a toast and returns, so the handler receives no message
        // on this path.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            GlobalToast.makeText(context, context.getString(R.string.unable_connect_network), 0).show();
            return;
        }
        if (NetworkUtil.isNetworkAvailable(context) && isShowDialog) {
            DialogUtil.showDialog(context, false);
        }
        // A new client is built for each call with the given context.
        final HttpClient httpClient = new HttpClient(context);
        httpClient.post(url, httpParams, new HttpClient.HttpCallback() {
            @Override
            public void failed(IOException e) {
                // The dialog is closed before the toast, then the handler receives the
                // request-error code with no obj.
                DialogUtil.closeDialog();
                T.showLong(context, context.getString(R.string.please_check_the_network));
                Message message = new Message();
                message.what = HttpRequestCode.REQUEST_ERROR;
                handler.sendMessage(message);

            }

            @Override
            public void success(String result) throws IOException {
                System.out.println("result = " + result);
                DialogUtil.closeDialog();
                Message message = new Message();
                if (!TextUtils.isEmpty(result)) {
                    // The body is parsed as a RespondBean, and the code it carries drives every
                    // later branch.
                    RespondBean respond = JSON.parseObject(result, RespondBean.class);
                    int code = respond.getCode();
                    // On 200 the handler gets the decrypted payload in obj. If data is empty, obj
                    // stays null and what is still set to 200 below; if decryption fails, what is -201.
                    if (HttpRequestCode.REQUEST_SUCCESS == code) {
                        String data = respond.getData();
                        //将网络请求的数据解密
                        if (!TextUtils.isEmpty(data)) {
                            try {
                                data = AESOperator.getInstance().decrypt(data);
                                // A null decryption result marks the reply as an error, though obj
                                // is still set to that null.
                                if (null == data) {
                                    code = HttpRequestCode.REQUEST_ERROR;
                                }
                                message.obj = data;
                                message.what = code;
                            } catch (Exception e) {
                                e.printStackTrace();
                                code = HttpRequestCode.REQUEST_ERROR;
                            }
                        }
                    } else {
                        String msg;
                        // 需重新登录
                        if (2003 == respond.getCode() || 2006 == respond.getCode()) {
                            msg = respond.getMsg();
                            T.show(context, msg, 10);
                            GlobalApplication.getInstance().exitLogin();
                            return;
                        } else {
                            // Any other code is turned into a local message by ErrorCodeUtils and
                            // shown, and the raw code still goes to the handler.
                            msg = ErrorCodeUtils.getErrorCode(context, respond.getCode());
                            T.show(context, msg, 0);
                        }
                    }
                    message.what = code;
                } else {
                    T.show(context, R.string.please_check_the_network, 1);
                    message.what = HttpRequestCode.REQUEST_ERROR;
                }
                handler.sendMessage(message);

            }
        });
    }


}
