/*
 * Posts a JSON string to the device's sysconfig.cgi endpoint at a fixed local address and reports
 * the outcome through RequestListener. getInstance and requestPost both create new objects on each
 * call, so no state is shared between requests. Both callbacks run on OkHttp's background thread,
 * so callers must move any UI work to the main thread themselves.
 */
package com.privaria.camera.qrcode;

import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpManager {

    public static final String TAG="VEyes_HttpManager";
    public interface RequestListener{
        void onFailure();
        void onResponse(final String json);
    }

    public static HttpManager getInstance(){
        return new HttpManager();
    }

    public void requestPost(String json,  final RequestListener listener) {
        OkHttpClient client = new OkHttpClient();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, json);
        client.newCall(new Request.Builder().post(body).url("http://192.168.100.1:4678/sysconfig.cgi").build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Reached only for network-level failures such as a refused connection or a
                // timeout. The IOException is not passed on.
                Log.d(TAG, "onFailure: ");
                listener.onFailure();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(TAG, "onResponse: ");
                listener.onResponse(response.body().string());
            }
        });


    }
}
