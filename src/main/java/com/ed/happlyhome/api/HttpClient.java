/*
 * Sends HTTP requests through OkHttp asynchronously and reports each result to an HttpCallback:
 * success gets the whole response body as a string, and failed gets the IOException. get appends
 * parameters to the URL as a query string. post serializes the map to JSON, encrypts it with
 * AESOperator and sends it as a JSON body of the form {"data": ...}. Both check the global
 * application's user when building the request to decide on the token header. The callbacks run
 * after the call completes, not on the calling thread.
 */
package com.ed.happlyhome.api;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.ed.happlyhome.R;
import com.ed.happlyhome.application.GlobalApplication;
import com.ed.happlyhome.security.AESOperator;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 网络http请求
 */

public class HttpClient {
    /**
     * Each HttpClient builds its own OkHttpClient, so callers that create one per request, as
     * getInfrarBrand does, also get a new OkHttpClient each time.
     */
    private OkHttpClient client;//http客户端
    /**
     * Used only to read the R.string.language resource for the language header.
     */
    private Context context;

    /**
     * http请求构造方法
     * 构造client设置重定向
     */
    public HttpClient(Context context) {
        this.context = context;
        client = new OkHttpClient.Builder()
                .followRedirects(true)//重定向设置为真
                .followSslRedirects(true)//https重定向设置为真
                .build();
    }

    /**
     * 网络get请求
     *
     * @param url       请求的url
     * @param params    携带的参数
     * @param callback  网络状态回调接口
     */
    public void get(String url, HashMap<String, String> params, final HttpCallback callback) {
        if (params != null && !params.isEmpty()) {//请求带参数
            StringBuffer httpUrl = new StringBuffer(url);//可变拼接httpurl
            httpUrl.append('?');
            for (Map.Entry<String, String> item : params.entrySet()) {
                httpUrl.append(item.getKey());
                httpUrl.append('=');
                httpUrl.append(item.getValue());
                httpUrl.append('&');
            }
            //移除最后多余的分隔符&
            httpUrl.deleteCharAt(httpUrl.length() - 1);
            url = httpUrl.toString();
        }
        Request.Builder rb = new Request.Builder();
        rb.url(url);
        rb.method("GET", null);
        Request request;
        //如果用户登录过，则在请求报文中添加token，自动登录接口不需要token
        if (GlobalApplication.getInstance().user != null) {
            request = rb.addHeader("version", "1").addHeader("token", GlobalApplication.getInstance().user.getToken()).addHeader("language", context.getString(R.string.language)).build();
        } else {
            request = rb.addHeader("version", "1").build();
        }
        //client.newCall(request) ：会返回一个call对象，再调用他的方法。
        //call.execute() ：进行同步通信，返回一个response对象。
        //call.enqueue(callback) ：进行异步通信，一个callback表示call执行完之后做的事情。会返回respon对象。
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.failed(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read fully into a string whatever the HTTP status, so non-2xx
                // replies still reach success rather than failed.
                String responseStr = response.body().string();
                callback.success(responseStr);
            }
        });
    }

    /**
     * 网络get请求，重载
     *
     * @param url
     * @param callback 回调
     */
    public void get(String url, final HttpCallback callback) {
        get(url, new HashMap<String, String>(), callback);
    }

    /**
     * post请求
     */
    public void post(String url, HashMap<String, Object> params, final HttpCallback callback) {
        Request.Builder rb = new Request.Builder();
        System.out.println("url = " + url);
        RequestBody requestBodyPost = null;
        // The map is turned into JSON, the JSON string is AES-encrypted, and the result is wrapped
        // as the single field data, e.g. {uid: "5"} becomes {"data": "<ciphertext>"}.
        if (params != null) {
            try {
                //json装换成加密字符串
                String json = JSON.toJSONString(params);//获取请求数据转成JSON字符串
                String data = AESOperator.getInstance().encrypt(json);
                //构建请求数据
                Map<String, String> map = new HashMap<>();
                map.put("data", data);
                String jsonStr = JSON.toJSONString(map);
                requestBodyPost = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), jsonStr);//json
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // 参数为空
            FormBody.Builder formBuilder = new FormBody.Builder();
            requestBodyPost = formBuilder.build();
        }

        Request request;
        // Unlike get, post adds the language header in both branches; only the token depends on a
        // signed-in user.
        if (GlobalApplication.getInstance().user != null) {
            request = rb.addHeader("version", "1")
                    .addHeader("token", GlobalApplication.getInstance().user.getToken())
                    .addHeader("language", context.getString(R.string.language))
                    .post(requestBodyPost)
                    .url(url)
                    .build();
        } else {
            request = rb.addHeader("version", "1")
                    .addHeader("language", context.getString(R.string.language))
                    .post(requestBodyPost)
                    .url(url)
                    .build();
        }

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.failed(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // As in get, the full body string is passed to success whatever the status code.
                String responseStr = response.body().string();
                callback.success(responseStr);
            }
        });
    }

    /**
     * http请求回调接口
     */
    public interface HttpCallback {

        /**
         * 请求成功
         *
         * @param data 返回字符串
         */
        void success(String data) throws IOException;

        /**
         * 请求失败
         *
         * @param e
         */
        void failed(IOException e);
    }
}
