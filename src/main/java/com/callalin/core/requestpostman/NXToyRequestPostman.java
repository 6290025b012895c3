/*
 * Sends each request on a worker thread with HttpURLConnection, turns the reply into the request's
 * result class with Gson, and posts that result to the listener on the main looper. send holds the
 * whole path: it opens the connection, adds headers and body, reads the status and body, and
 * passes NXToyBoltRequest bodies through NXCrypto.decrypt before parsing. Each failure becomes an
 * error result from createErrorResult, so the listener gets an object rather than an exception.
 * This covers connection errors, non-2xx statuses, parse errors and null parses.
 */
package com.callalin.core.requestpostman;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.callalin.core.log.ToyLog;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.requestpostman.request.NXToyRequest;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.callalin.core.util.NXJsonUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * {@link NXToyRequest}를 HTTP로 보내고 응답을 요청의 result 클래스로 바꿔 main thread에서 돌려준다.
 * 네트워크나 파싱에 실패해도 listener는 항상 그 result 클래스의 객체를 받으며, 이때 errorCode가 설정된다.
 */
public class NXToyRequestPostman {
    /**
     * The same limit applies to connect and to read, so a stalled server turns into NETWORK_ERROR
     * after about 15 s in either phase.
     */
    private static final int TIMEOUT_MILLIS = 15000;
    private static final String CONTENT_TYPE = "Content-Type";
    private static final String JSON_CONTENT_TYPE = "application/json; charset=utf-8";

    /**
     * A cached pool runs requests at the same time, so listeners can be called in a different
     * order than postRequest was.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Because this handler is bound to the main looper, listener code always runs on the main
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context applicationContext;

    public static NXToyRequestPostman getInstance() {
        return Singleton.instance;
    }

    /**
     * Holder idiom: the instance is built on the first getInstance call, and class initialization
     * makes that thread-safe.
     */
    private static class Singleton {
        private static final NXToyRequestPostman instance = new NXToyRequestPostman();
    }

    private NXToyRequestPostman() { }

    /**
     * 여러 번 불러도 된다. 마지막 context를 쓴다.
     */
    public void initialize(Context context) {
        // Keeps the application context, not the Activity that was passed in.
        this.applicationContext = context.getApplicationContext();
    }

    public void postRequest(final NXToyRequest request, final NXToyRequestListener listener) {
        // Network work stays off the main thread, since Android throws
        // NetworkOnMainThreadException there.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final NXToyResult result = send(request);
                // With a null listener the request is still sent, but its result is dropped.
                if (listener != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onComplete(result);
                        }
                    });
                }
            }
        });
    }

    private NXToyResult send(NXToyRequest request) {
        // A null result class falls back to NXToyResult, so both parsing and error results always
        // have a class.
        Class<? extends NXToyResult> resultClass = request.getResultClass() == null ? NXToyResult.class : request.getResultClass();
        HttpURLConnection connection = null;
        byte[] responseBody;
        int status;
        try {
            ToyLog.d("Send request", "url", request.getHttpURL(), "method", request.getMethod());
            connection = (HttpURLConnection) new URL(request.getHttpURL()).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod(request.getMethod().name());
            // Bolt requests default to a JSON Content-Type only when the caller gave none. The
            // header loop runs afterwards, so a caller's own value is the one sent.
            if (request instanceof NXToyBoltRequest && !request.getMessageHeader().containsKey(CONTENT_TYPE)) {
                connection.setRequestProperty(CONTENT_TYPE, JSON_CONTENT_TYPE);
            }
            for (Map.Entry<String, String> header : request.getMessageHeader().entrySet()) {
                // Headers with null values are skipped.
                if (header.getValue() != null) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            byte[] body = request.getMessageBody();
            // Only non-GET requests write a body, so a body on a GET request is ignored.
            if (request.getMethod() != NXToyRequestMethod.GET && body != null) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            status = connection.getResponseCode();
            // Statuses of 400 and above are read from the error stream, which may be null; readAll
            // turns null into an empty body.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            responseBody = readAll(in);
        } catch (Exception e) {
            ToyLog.e("Request failed : " + e);
            return createErrorResult(resultClass, NXToyErrorCode.NETWORK_ERROR, e.toString());
        } finally {
            // This runs on both the early error return and the normal path.
            if (connection != null) {
                connection.disconnect();
            }
        }

        // Only 2xx passes, so 404 gives SERVER_RESPONSE_ERROR with "HTTP 404". A 204 passes here,
        // but its empty body then parses to null and becomes "empty response".
        if (status / 100 != 2) {
            return createErrorResult(resultClass, NXToyErrorCode.SERVER_RESPONSE_ERROR, "HTTP " + status);
        }
        try {
            if (request instanceof NXToyBoltRequest) {
                NXToyBoltRequest boltRequest = (NXToyBoltRequest) request;
                // The request supplies the decrypt type and key. With the NXCrypto shown here, the
                // bytes come back unchanged.
                responseBody = new NXCrypto().decrypt(responseBody, boltRequest.getDecryptType(), boltRequest.getCryptoKey());
            }
            // Gson returns null for an empty string, and the next check handles that case.
            NXToyResult result = NXJsonUtil.fromObject(new String(responseBody, "UTF-8"), resultClass);
            if (result == null) {
                return createErrorResult(resultClass, NXToyErrorCode.SERVER_RESPONSE_ERROR, "empty response");
            }
            return result;
        } catch (Exception e) {
            ToyLog.e("Response parsing failed : " + e);
            return createErrorResult(resultClass, NXToyErrorCode.SERVER_RESPONSE_ERROR, e.toString());
        }
    }

    /**
     * Reads in 4 KB chunks until -1. A null stream gives an empty array.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
        }
        return out.toByteArray();
    }

    /**
     * The constructor is made accessible so result classes with private no-arg constructors still
     * work. If a class has no no-arg constructor or it throws, a plain NXToyResult comes back
     * instead of the subclass.
     */
    private static NXToyResult createErrorResult(Class<? extends NXToyResult> resultClass, NXToyErrorCode errorCode, String detail) {
        NXToyResult result;
        try {
            Constructor<? extends NXToyResult> constructor = resultClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            result = constructor.newInstance();
        } catch (Exception e) {
            result = new NXToyResult();
        }
        // For NETWORK_ERROR this gives errorCode 90101 and errorText "NETWORK_ERROR". errorDetail
        // carries the exception text or "HTTP <status>".
        result.errorCode = errorCode.getCode();
        result.errorText = errorCode.name();
        result.errorDetail = detail;
        return result;
    }
}
