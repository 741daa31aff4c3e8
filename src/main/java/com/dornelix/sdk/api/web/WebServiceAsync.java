package com.dornelix.sdk.api.web;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.dornelix.sdk.api.exception.BadStatusCodeException;
import com.dornelix.sdk.api.exception.WrongHashException;
import com.dornelix.sdk.api.model.entity.Identity;
import com.dornelix.sdk.api.model.task.RequestTask;
import com.dornelix.sdk.api.utils.ApiLog;
import com.dornelix.sdk.api.utils.BroadcastHelper;
import com.dornelix.sdk.api.web.callback.RequestCallback;
import com.dornelix.sdk.api.web.error.RpError;
import com.dornelix.sdk.api.web.message.Message;
import com.dornelix.sdk.api.web.response.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Sends one {@link Message} to the API server in the background and hands the result to a
 * {@link RequestCallback} on the main thread.
 * <p>
 * On a pool thread (queued requests with FLAG_HIGH_PRIORITY go first, FLAG_LOW_PRIORITY last) the
 * request JSON of {@link Message#buildRequest()} is POSTed to {@link Message#getUrl()} and the
 * reply parsed with {@link Message#parseResponse(String)}. An accepted reply's result is stored in
 * {@link ApiCache} under the message's cache name (authorized when the message has a connection;
 * not with FLAG_NO_CACHE) and the reply's one-time password goes into the message's
 * {@link Connection}. Then, on the main thread, every parsed reply goes to
 * {@link #invokeOnComplete(Response)}, which broadcasts an accepted reply as
 * {@link BroadcastHelper#getActionOnComplete(String)} of the broadcast command with the Response as
 * extra "response" (after a subclass's own completion, see {@link #sendBroadcast()}) and hands it
 * to {@link RequestCallback#onComplete}; a failed exchange goes to {@link RequestCallback#onError}:
 * <ul>
 * <li>-999 no connection to the server (I/O error);</li>
 * <li>-997 bad response: the HTTP status is not 2xx, or the body is no reply;</li>
 * <li>-996 invalid security: the reply's hash is wrong;</li>
 * <li>-993 offline mode, but nothing is cached for the message;</li>
 * <li>-992 offline mode, but the message does not support it.</li>
 * </ul>
 * In offline mode ({@link Message#isOffline()}) a request that can't reach the server is answered
 * with the cached result as an accepted, offline response.
 *
 * @param <T> the response result type.
 */
public class WebServiceAsync<T> implements RequestTask<T> {

    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    private static final AtomicLong sSequence = new AtomicLong();
    private static final ThreadPoolExecutor sExecutor = new ThreadPoolExecutor(4, 4, 30, TimeUnit.SECONDS,
            new PriorityBlockingQueue<Runnable>(), new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "WebServiceAsync");
                    thread.setDaemon(true);
                    return thread;
                }
            });

    static {
        sExecutor.allowCoreThreadTimeOut(true);
    }

    private final Context mContext;
    private final Message<T> mMessage;
    private volatile RequestCallback<T> mCallback;
    private volatile boolean isAborted = false;
    private volatile boolean isCompleted = false;
    private Response<T> mResponse;
    private RpError mError;
    private Intent mBroadcast;
    private Job mJob;

    public WebServiceAsync(Context context, Message<T> message, RequestCallback<T> callback) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mMessage = message;
        mCallback = callback;
    }

    /**
     * Queues the request.
     *
     * @return this task.
     */
    public RequestTask<T> execute() {
        mJob = new Job();
        sExecutor.execute(mJob);
        return this;
    }

    @Override
    public void setCallback(RequestCallback<T> callback, boolean isDeliverResult) {
        mCallback = callback;
        if (isDeliverResult && isCompleted && !isAborted) {
            deliver();
        }
    }

    @Override
    public boolean abort() {
        if (isAborted || isCompleted) {
            return false;
        }
        isAborted = true;
        if (mJob != null) {
            sExecutor.remove(mJob);
        }
        return true;
    }

    @Override
    public boolean isAborted() {
        return isAborted;
    }

    @Override
    public boolean isCompleted() {
        return isCompleted;
    }

    /**
     * Hands a parsed reply to the callback, on the main thread.
     *
     * @return what the callback returns; false without a callback.
     */
    protected boolean invokeOnComplete(Response<T> response) {
        sendBroadcast();
        RequestCallback<T> callback = mCallback;
        return callback != null && callback.onComplete(response);
    }

    /**
     * Hands the complete broadcast, once, to its receivers at once: after the own completion of a
     * subclass that overrides {@link #invokeOnComplete(Response)} (the state the answer sets, such
     * as a new connection), before the callback (which then sees the receivers' state).
     */
    private void sendBroadcast() {
        if (mBroadcast != null) {
            LocalBroadcastManager.getInstance(mContext).sendBroadcastSync(mBroadcast);
            mBroadcast = null;
        }
    }

    private void deliver() {
        if (mResponse != null) {
            invokeOnComplete(mResponse);
        } else {
            RequestCallback<T> callback = mCallback;
            if (callback != null) {
                callback.onError(mError);
            }
        }
    }

    /**
     * The exchange with the server, on a pool thread.
     */
    private void run() {
        String command = mMessage.getCommand();
        Response<T> response = null;
        RpError error = null;
        Intent broadcast = null;
        try {
            String request = mMessage.buildRequest();
            ApiLog.log(ApiLog.Level.DEBUG, "Request " + command + " to " + mMessage.getUrl() + ": " + request);
            String body = post(mMessage.getUrl(), request);
            ApiLog.log(ApiLog.Level.DEBUG, "Response " + command + ": " + body);
            response = mMessage.parseResponse(body);
            if (response == null) {
                error = new RpError(-997, null, mMessage, body, "Bad response");
            } else {
                broadcast = onResponse(response);
            }
        } catch (IOException e) {
            if (mMessage.isOffline()) {
                response = readCache();
                if (response == null) {
                    error = new RpError(mMessage.isSupportOffline() ? -993 : -992, null, mMessage, e,
                            "Offline mode failed");
                }
            } else {
                error = new RpError(-999, null, mMessage, e, "No connection: " + e);
            }
        } catch (BadStatusCodeException e) {
            error = new RpError(-997, null, mMessage, e, e.getMessage());
        } catch (WrongHashException e) {
            error = new RpError(-996, null, mMessage, e, "Wrong response hash");
        }
        if (error != null) {
            ApiLog.log(ApiLog.Level.ERROR, "Error " + command + ": " + error);
        }

        final Response<T> result = response;
        final RpError resultError = error;
        final Intent completeBroadcast = broadcast;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mResponse = result;
                mError = resultError;
                mBroadcast = completeBroadcast;
                isCompleted = true;
                if (!isAborted) {
                    deliver();
                }
                sendBroadcast(); // when nothing was delivered
            }
        });
    }

    /**
     * Caches an accepted result and takes the new one-time password.
     *
     * @return the broadcast of an accepted response, sent by {@link #invokeOnComplete}; else null.
     */
    private Intent onResponse(Response<T> response) {
        if (response.isStatusAccept()) {
            String cacheName = mMessage.getCacheFileName();
            if (cacheName != null && !mMessage.isHasFlag(Message.FLAG_NO_CACHE)
                    && response.getResult() instanceof Serializable) {
                ApiCache.putApi(mContext, (Serializable) response.getResult(), cacheName,
                        mMessage.getConnection() != null);
            }
        }
        if (response.getOtp() != null && mMessage.getConnection() != null) {
            mMessage.getConnection().setOtp(response.getOtp());
        }
        if (response.isStatusAccept()) {
            return new Intent(BroadcastHelper.getActionOnComplete(mMessage.getBroadcastCommand())).putExtra("response", response);
        }
        return null;
    }

    /**
     * @return the cached result as an accepted offline response, or null.
     */
    @SuppressWarnings("unchecked")
    private Response<T> readCache() {
        String cacheName = mMessage.getCacheFileName();
        if (!mMessage.isSupportOffline() || cacheName == null || mMessage.isHasFlag(Message.FLAG_NO_CACHE)) {
            return null;
        }
        Object cached = ApiCache.getApi(mContext, cacheName, mMessage.getConnection() != null);
        if (cached == null) {
            return null;
        }
        Response<T> response = new Response<>((T) cached);
        Response.Editor.setStatus(response, Response.Status.ACCEPT);
        Response.Editor.setOffline(response, true);
        Response.Editor.setCommand(response, mMessage.getCommand());
        Identity shop = mMessage.getShopIdentity();
        if (shop != null) {
            Response.Editor.setShopId(response, shop.getId());
        }
        response.setMessage(mMessage);
        return response;
    }

    private static String post(String url, String body) throws IOException, BadStatusCodeException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            byte[] data = body.getBytes("UTF-8");
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(data.length);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(data);
            }
            int status = connection.getResponseCode();
            if (status < 200 || status > 299) {
                throw new BadStatusCodeException("HTTP status " + status);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, count);
                }
                return bytes.toString("UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * The queued exchange; higher priority first, then in the order queued.
     */
    private class Job implements Runnable, Comparable<Job> {

        private final int mPriority = mMessage.isHasFlag(Message.FLAG_HIGH_PRIORITY) ? 2
                : mMessage.isHasFlag(Message.FLAG_LOW_PRIORITY) ? 0 : 1;
        private final long mSequence = sSequence.incrementAndGet();

        @Override
        public void run() {
            if (!isAborted) {
                WebServiceAsync.this.run();
            }
        }

        @Override
        public int compareTo(Job other) {
            if (mPriority != other.mPriority) {
                return other.mPriority - mPriority;
            }
            return mSequence < other.mSequence ? -1 : (mSequence > other.mSequence ? 1 : 0);
        }
    }
}
