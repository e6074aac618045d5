/*
 * Sends email-account requests to one HTTPS endpoint and reports an integer result back on the
 * Android main thread. Each public request method queues work on the ThreadManager normal pool.
 * The worker builds a JSON body, and callAPIServer posts the method name followed by the JSON
 * text. It reads the whole reply into memory and hands the status and bytes to a per-call
 * ResponseHandler. That handler checks the status, reads the reply's "ret" field and passes it to
 * sendRegisterHttpCallback, which posts it to the main looper.
 */
package com.privaria.register;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.privaria.register.request.CheckEmailActiveReq;
import com.privaria.register.request.CheckEmailUsedReq;
import com.privaria.register.request.RegisterEmailAccountReq;
import com.privaria.register.request.ResetEmailAccountReq;
import com.privaria.utils.ThreadManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public final class RegisterClient {
    public static final String TAG = "Veyes_" + RegisterClient.class.getSimpleName();
    /**
     * Created lazily by getClient; volatile so the unlocked first check there sees a fully
     * constructed instance from any thread.
     */
    private static volatile RegisterClient client;
    /**
     * Bound to the main looper, so every result posted through sendRegisterHttpCallback runs on
     * the UI thread, whichever pool thread finished the request.
     */
    private Handler mUIHandler = new Handler(Looper.getMainLooper());

    /**
     * Private so getClient is the only way to obtain an instance.
     */
    private RegisterClient() {

    }

    /**
     * Runs synchronously on the calling worker thread and reports through handler.onResponse: the
     * HTTP status with the body bytes and their length on success, or (-1, null, 0) on any
     * failure.
     */
    private void callAPIServer(String method, JSONObject body, ResponseHandler handler) {
        // The posted text is the method name directly followed by the JSON, with no separator, for
        // example checkemailused{"email":...,"app":...}.
        String reqStr = method + body.toString();
        // The request body may carry a password, so only the method is logged
        Log.d(TAG, "callAPIServer request: " + method);

        HttpsURLConnection uc = null;
        try {
            HttpsUtil.initHttpsUrlConnection(null);
            URL url = new URL(UrlConfig.SERVER_URL);
            Log.d(TAG, "callAPIServer url: " + url.toString());

            uc = (HttpsURLConnection) url.openConnection();
            uc.setDoOutput(true);
            uc.setConnectTimeout(10 * 1000);
            uc.setReadTimeout(10 * 1000);
            // The byte length, not the character count, must go to setFixedLengthStreamingMode,
            // because non-ASCII characters take several UTF-8 bytes.
            byte[] postData = reqStr.getBytes(UrlConfig.CHATSET);

            uc.setFixedLengthStreamingMode(postData.length);
            OutputStream opstream = uc.getOutputStream();
            opstream.write(postData);

            // Calling getContentLength next is what sends the request and waits for the response
            // headers.
            opstream.flush();

            int CAPTURE_MAX_SIZE = 1048576;
            int ContentLength = uc.getContentLength();

            // Only declared lengths from 1 to 1048575 bytes are read. A missing Content-Length
            // (getContentLength returns -1, as for chunked replies), an empty body or a larger one
            // reports -1 without reading.
            if (ContentLength <= 0 || ContentLength >= CAPTURE_MAX_SIZE) {
                handler.onResponse(-1, null, 0);
                Log.e(TAG, "ContentLength:" + ContentLength + " err");
                return;
            }

            int r, read = 0;
            // The buffer is always a full 1 MiB whatever ContentLength is, so only the first
            // dataLen bytes are meaningful to handlers.
            byte[] data = new byte[CAPTURE_MAX_SIZE];
            InputStream in = uc.getInputStream();
            while (read < ContentLength) {
                // The limit is the remaining buffer space, so a server sending more than it
                // declared can push read past ContentLength; the equality check below then rejects
                // it.
                r = in.read(data, read, CAPTURE_MAX_SIZE - read);

                if (r <= 0) {
                    break;
                }
                read += r;
            }
            // A stream that ended early or ran past the declared length is reported as -1 rather
            // than passing on a partial body.
            if (read != ContentLength) {
                handler.onResponse(-1, null, 0);
                Log.w(TAG, "Unmatch ContentLength:" + ContentLength + ",read:" + read);
                return;
            }
            Log.d(TAG, "Read ContentLength:" + ContentLength);
            // An error status normally makes getInputStream above throw, which lands in the catch
            // and yields -1, so this point is reached mainly with success statuses.
            handler.onResponse(uc.getResponseCode(), data, read);
        } catch (Exception e) {
            Log.w(TAG, "callAPIServer err:", e);
            handler.onResponse(-1, null, 0);
        } finally {
            // Runs on every path, including the early returns, so the connection is released even
            // when the reply is rejected.
            if (uc != null) {
                uc.disconnect();
            }
        }
    }

    /**
     * Asks the server about req.email for the given app, language and iscreate flag. The callback
     * gets the server's ret, -1 when the body can't be built, the transfer fails or ret is
     * missing, and -2 for an unreadable reply.
     */
    private void checkEmailActive(final CheckEmailActiveReq req,
                                  final RegisterHttpCallback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("email", req.email);
            body.put("app", req.appname);
            body.put("language", req.language);
            body.put("iscreate", req.iscreate);
            Log.d(TAG, "checkEmailActive:" + body.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            // The request is never sent in this case; the callback still gets a result, -1.
            sendRegisterHttpCallback(-1, callback);
            return;
        }
        callAPIServer(UrlConfig.CHECK_EMAIL_ACTIVE, body, new ResponseHandler() {
            @Override
            public void onResponse(int code, byte[] data, int dataLen) {
                // Both 200 and 210 count as a reply with content; any other status, including the
                // -1 callAPIServer uses for failure, becomes -1.
                if ((code != 200 && code != 210) || data == null) {
                    Log.w(TAG, "checkEmailActive code:" + code);
                    sendRegisterHttpCallback(-1, callback);
                    return;
                }
                try {
                    // Decodes only the first dataLen bytes; the rest of the 1 MiB buffer is
                    // unused.
                    String result = new String(data, 0, dataLen, UrlConfig.CHATSET);
                    Log.d(TAG, "checkEmailActive: responseString:" + result);
                    JSONObject responseJson = new JSONObject(result);
                    // A reply without a numeric ret gives -1, the same value used for a failed
                    // transfer.
                    int ret = responseJson.optInt("ret", -1);
                    // Both branches forward ret unchanged and differ only in the warning log.
                    if (ret == 0) {
                        sendRegisterHttpCallback(ret, callback);
                    } else {
                        Log.w(TAG, "checkEmailActive err:" + result);
                        sendRegisterHttpCallback(ret, callback);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // -2 separates a reply that arrived but couldn't be decoded or parsed from a
                    // network failure.
                    sendRegisterHttpCallback(-2, callback);
                }
            }
        });
    }

    /**
     * Same flow and result values as checkEmailActive, with only email and app in the body.
     */
    private void checkEmailUsed(final CheckEmailUsedReq req,
                                final RegisterHttpCallback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("email", req.email);
            body.put("app", req.appname);
            Log.d(TAG, "checkEmailUsed:" + body.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            sendRegisterHttpCallback(-1, callback);
            return;
        }
        callAPIServer(UrlConfig.CHECK_EMAIL_USED, body, new ResponseHandler() {
            @Override
            public void onResponse(int code, byte[] data, int dataLen) {
                if ((code != 200 && code != 210) || data == null) {
                    Log.w(TAG, "checkEmailUsed code:" + code);
                    sendRegisterHttpCallback(-1, callback);
                    return;
                }
                try {
                    String result = new String(data, 0, dataLen, UrlConfig.CHATSET);
                    Log.d(TAG, "checkEmailUsed: responseString:" + result);
                    JSONObject responseJson = new JSONObject(result);
                    int ret = responseJson.optInt("ret", -1);
                    if (ret == 0) {
                        sendRegisterHttpCallback(ret, callback);
                    } else {
                        Log.w(TAG, "checkEmailUsed err:" + result);
                        sendRegisterHttpCallback(ret, callback);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    sendRegisterHttpCallback(-2, callback);
                }
            }
        });
    }

    /**
     * The unlocked first check skips the lock once the instance exists. The second check inside
     * the lock stops two threads that both saw null from each creating an instance.
     */
    public static RegisterClient getClient() {
        if (client == null) {
            synchronized (RegisterClient.class) {
                if (client == null) {
                    client = new RegisterClient();
                }
            }
        }
        return client;
    }

    /**
     * Sends uuid, password, code and app; the log line names only the uuid. Response handling and
     * result values match checkEmailActive.
     */
    private void registerEmailAccount(final RegisterEmailAccountReq req,
                                      final RegisterHttpCallback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("uuid", req.uuid);
            body.put("passwd", req.password);
            body.put("code", req.code);
            body.put("app", req.appname);
            Log.d(TAG, "registerEmailAccount uuid:" + req.uuid);
        } catch (JSONException e) {
            e.printStackTrace();
            sendRegisterHttpCallback(-1, callback);
            return;
        }
        callAPIServer(UrlConfig.REGISTER_EMAIL_ACCOUNT, body, new ResponseHandler() {
            @Override
            public void onResponse(int code, byte[] data, int dataLen) {
                if ((code != 200 && code != 210) || data == null) {
                    Log.w(TAG, "registerEmailAccount code:" + code);
                    sendRegisterHttpCallback(-1, callback);
                    return;
                }
                try {
                    String result = new String(data, 0, dataLen, UrlConfig.CHATSET);
                    Log.d(TAG, "registerEmailAccount: responseString:" + result);
                    JSONObject responseJson = new JSONObject(result);
                    int ret = responseJson.optInt("ret", -1);
                    if (ret == 0) {
                        sendRegisterHttpCallback(ret, callback);
                    } else {
                        Log.w(TAG, "registerEmailAccount err:" + result);
                        sendRegisterHttpCallback(ret, callback);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    sendRegisterHttpCallback(-2, callback);
                }
            }
        });
    }

    /**
     * Same body and response handling as registerEmailAccount, sent under the reset method name.
     */
    private void resetEmailAccount(final ResetEmailAccountReq req,
                                   final RegisterHttpCallback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("uuid", req.uuid);
            body.put("passwd", req.password);
            body.put("code", req.code);
            body.put("app", req.appname);
            Log.d(TAG, "resetEmailAccount uuid:" + req.uuid);
        } catch (JSONException e) {
            e.printStackTrace();
            sendRegisterHttpCallback(-1, callback);
            return;
        }
        callAPIServer(UrlConfig.RESET_EMAIL_ACCOUNT, body, new ResponseHandler() {
            @Override
            public void onResponse(int code, byte[] data, int dataLen) {
                if ((code != 200 && code != 210) || data == null) {
                    Log.w(TAG, "resetEmailAccount code:" + code);
                    sendRegisterHttpCallback(-1, callback);
                    return;
                }
                try {
                    String result = new String(data, 0, dataLen, UrlConfig.CHATSET);
                    Log.d(TAG, "resetEmailAccount: responseString:" + result);
                    JSONObject responseJson = new JSONObject(result);
                    int ret = responseJson.optInt("ret", -1);
                    if (ret == 0) {
                        sendRegisterHttpCallback(ret, callback);
                    } else {
                        Log.w(TAG, "resetEmailAccount err:" + result);
                        sendRegisterHttpCallback(ret, callback);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    sendRegisterHttpCallback(-2, callback);
                }
            }
        });
    }

    /**
     * Posts instead of calling directly, so the callback always runs on the main thread even when
     * reached from the worker; a null callback turns the request into fire-and-forget.
     */
    private void sendRegisterHttpCallback(final int result, final RegisterHttpCallback callback) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onRegisterHttpCallback(result);
                }
            }
        };

        mUIHandler.post(runnable);
    }

    /**
     * Returns at once; the network call runs on the ThreadManager normal pool and the result
     * arrives later on the main thread.
     */
    public void requestCheckEmailActive(final CheckEmailActiveReq req,
                                        final RegisterHttpCallback callback) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                checkEmailActive(req, callback);
            }
        };

        ThreadManager.getNormalPool().execute(runnable);
    }

    public void requestCheckEmailUsed(final CheckEmailUsedReq req,
                                      final RegisterHttpCallback callback) {
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                checkEmailUsed(req, callback);
            }
        };

        ThreadManager.getNormalPool().execute(runnable);
    }

    public void requestRegisterEmailAccount(final RegisterEmailAccountReq req,
                                            final RegisterHttpCallback callback) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                registerEmailAccount(req, callback);
            }
        };
        ThreadManager.getNormalPool().execute(runnable);
    }

    /**
     * Same pattern as requestCheckEmailActive: a pool worker does the call, and the main thread
     * gets the result.
     */
    public void requestResetEmailAccount(final ResetEmailAccountReq req,
                                         final RegisterHttpCallback callback) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                resetEmailAccount(req, callback);
            }
        };
        ThreadManager.getNormalPool().execute(runnable);
    }

    /**
     * Carries each reply from callAPIServer to that request's parser. It is called on the worker
     * thread, with data null and dataLen 0 on failure.
     */
    interface ResponseHandler {
        void onResponse(int code, byte[] data, int dataLen);
    }
}
