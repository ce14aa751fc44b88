/*
 * Stand-in for the game engine's OkHttp transport (com.GHL.net): httpPOST makes a POST request
 * over m_client; the engine starts it, and the answer is kept on the request.
 */
package com.GHL.net;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class NetworkOkHttp {
    protected OkHttpClient m_client;

    public NetworkOkHttp() {
        m_client = new OkHttpClient();
    }

    public NetworkRequest httpPOST(String url, long post_id, byte[] data) {
        return new POSTRequest(url, post_id, data);
    }

    public class POSTRequest extends NetworkRequest implements Callback {
        protected Request.Builder m_request_builder;

        public POSTRequest(String url, long post_id, byte[] data) {
            super(post_id);
            m_request_builder = new Request.Builder().url(url).post(RequestBody.create(data));
        }

        @Override
        public void start() {
            m_client.newCall(m_request_builder.build()).enqueue(this);
        }

        @Override
        public void onFailure(Call call, IOException e) {
            onError(e.toString());
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            try (Response r = response) {
                onAnswer(r.code(), r.body().bytes());
            }
        }
    }
}
