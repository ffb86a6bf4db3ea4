/*
 * Runs one JSON POST request off the main thread as an AsyncTask and retries on I/O failure for as
 * long as its DelayRetryPolicy allows. doInBackground serializes the request params with Gson,
 * posts them and wraps the result or the error in a ResponseComplete. onPostExecute, on the main
 * thread, first tells the requester's dispatcher the task is finished, then sends status 200 to
 * the callback's onSuccess and every other status to onFail. Each task builds its own retry
 * policy, so retry state is never shared between requests.
 */
package com.velvonex.base.network.base;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

class RequestTask extends AsyncTask<Void, Integer, ResponseComplete> {

    private static final String TAG = "RequestTask";

    private Requester mRequester;
    private RequestContent mRequestContent;
    /**
     * Stays null when the two-argument constructor is used; onPostExecute then only notifies the
     * dispatcher.
     */
    private CallBack mCallBack;
    /**
     * Each pass takes its read timeout from this policy, and retry() either allows another pass or
     * throws RetryError to stop the loop.
     */
    private RetryPolicy mRetryPolicy;

    RequestTask(Requester requester, RequestContent requestContent) {
        super();
        this.mRequester = requester;
        this.mRequestContent = requestContent;
        mRetryPolicy = new DelayRetryPolicy();
    }

    RequestTask(Requester requester, RequestContent requestContent, CallBack callback) {
        super();
        this.mRequester = requester;
        this.mRequestContent = requestContent;
        mRetryPolicy = new DelayRetryPolicy();
        this.mCallBack = callback;
    }

    @Override
    protected ResponseComplete doInBackground(Void... params) {
        // Only the IOException path loops again, and only while retry() succeeds; every other path
        // returns.
        while (true) {
            HttpURLConnection connection = null;
            // Stays -1 when the attempt fails before a response code is read, such as on a refused
            // connection.
            int statusCode = -1;

            // Rebuilt on every pass from the current params.
            String body = new Gson().toJson(mRequestContent.getParams());

            try {
                Log.d(TAG, this + "");
                // Only the main server prefix is stripped for the log; other hosts are logged
                // whole.
                Log.d(TAG, mRequestContent.getRequestUrl().replace("https://sdk-server.sample.example/", ""));
                Log.d(TAG, body);
                URL url = new URL(mRequestContent.getRequestUrl());
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setUseCaches(false);
                connection.setRequestProperty("Content-Type", " application/json");
                connection.setRequestProperty("Charset", "utf-8");
                connection.setRequestProperty("Connection", "keep-alive");
                connection.setRequestProperty("accept", "application/json;charset=utf-8");
                // The length counts the bytes of body.getBytes() in the default charset, the same
                // bytes written below, so header and body agree.
                connection.setRequestProperty("Content-Length", String.valueOf(body.getBytes().length));
                // The read timeout follows the retry policy, while the connect timeout is fixed at
                // 30000 ms.
                connection.setReadTimeout(mRetryPolicy.getCurrentTimeout());
                connection.setConnectTimeout(30000);
                connection.connect();

                OutputStream outputStream = connection.getOutputStream();
                outputStream.write(body.getBytes());
                outputStream.flush();
                outputStream.close();

                Log.d(TAG, "RequestTask response code = " + connection.getResponseCode());
                statusCode = connection.getResponseCode();
                String message = connection.getResponseMessage();
                //成功返回
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(new InputStreamReader((connection.getInputStream())));
                    // Only the first line of the body is parsed; a reply that spreads its JSON
                    // across several lines, or an empty body, fails here as a JSONException.
                    String line = br.readLine();
                    JSONObject responseJson = new JSONObject(line == null ? "" : line);
                    Log.d(TAG, this + " " + responseJson);
                    return makeResponseComplete(statusCode, message, responseJson);
                } else {
                    // A non-200 reply goes through the retry path; a 500, for example, is retried
                    // and, once retries run out, is reported with status 500 and the timeout
                    // message.
                    throw new IOException();
                }
            } catch (MalformedURLException malformedURLException) {
                Log.e(TAG, malformedURLException.toString());
                // MalformedURLException is an IOException, so catching it first ends the request
                // at once without retrying, with status -1 because no response was read.
                return makeResponseComplete(statusCode, "非法URL", new JSONObject());
            } catch (JSONException jsonException) {
                // The status is 200 here; reporting -1 keeps a body that is not JSON out of onSuccess.
                return makeResponseComplete(-1, "JSON解析错误", new JSONObject());
            } catch (IOException ioException) {
                try {
                    // When a retry is allowed this falls through to the log and the finally block,
                    // and the loop starts a fresh connection.
                    attemptRetryOnException();
                } catch (RetryError retryError) {
                    // Reports the last attempt's status: -1 if no response arrived, otherwise the
                    // HTTP code that triggered the retry.
                    return makeResponseComplete(statusCode, "请求超时", new JSONObject());
                }
                Log.e(TAG, ioException.toString());

            } finally {
                if (connection != null) {
                    try {
                        // After a non-200 reply getInputStream throws; that is caught and logged,
                        // and disconnect still runs.
                        connection.getInputStream().close();
                    } catch (IOException ioException) {
                        Log.e(TAG, ioException.toString());
                    }
                    connection.disconnect();
                }
            }
        }
    }

    /**
     * Attaches the request content so callbacks can tell which request the result belongs to.
     */
    private ResponseComplete makeResponseComplete(int statusCode, String message, JSONObject jsonObject) {
        ResponseComplete responseComplete = new ResponseComplete();
        responseComplete.setRequestContent(mRequestContent);
        responseComplete.setStatusCode(statusCode);
        responseComplete.setResponseContent(jsonObject);
        responseComplete.setMessage(message);
        return responseComplete;
    }

    private void attemptRetryOnException() throws RetryError {
        mRetryPolicy.retry();
    }

    @Override
    protected void onPostExecute(ResponseComplete responseComplete) {
        Log.d(TAG, "RequestTask onPostExecute, status = " + responseComplete.getStatusCode());
        // Runs before any callback, even when none is set.
        mRequester.getDispatcher().finished(this);
        if (mCallBack != null) {
            // Only a parsed 200 reply counts as success; a body that fails to parse arrives here
            // as -1 and goes to onFail.
            if (responseComplete.getStatusCode() == HttpURLConnection.HTTP_OK) {
                ResponseSuccess responseSuccess = new ResponseSuccess();
                responseSuccess.setRequestContent(mRequestContent);
                responseSuccess.setResponseContent(responseComplete.getResponseContent());
                responseSuccess.setStatusCode(responseComplete.getStatusCode());
                mCallBack.onSuccess(responseSuccess);
            } else {
                ResponseFailure responseFailure = new ResponseFailure();
                responseFailure.setRequestContent(mRequestContent);
                responseFailure.setMessage(responseComplete.getMessage());
                responseFailure.setStatusCode(responseComplete.getStatusCode());
                mCallBack.onFail(responseFailure);
            }
        }
    }


}
