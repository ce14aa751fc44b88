/*
 * Stand-in for the game engine's network request (com.GHL.net): one request that the engine
 * starts; its answer (code and body, or the failure) is kept here and logged, where a test and
 * the start can read it.
 */
package com.GHL.net;

import com.GHL.Log;

import java.util.concurrent.CountDownLatch;

public abstract class NetworkRequest {
    public final long m_id;
    public volatile int m_code = 0;
    public volatile byte[] m_body = null;
    public volatile String m_error = null;
    public final CountDownLatch m_done = new CountDownLatch(1);

    protected NetworkRequest(long id) {
        m_id = id;
    }

    /** Sends the request; the answer arrives later through onAnswer or onError. */
    public abstract void start();

    protected void onAnswer(int code, byte[] body) {
        m_code = code;
        m_body = body;
        Log.i("net", "request " + m_id + " answered " + code + ", " + body.length + " bytes");
        m_done.countDown();
    }

    protected void onError(String error) {
        m_error = error;
        Log.w("net", "request " + m_id + " failed: " + error);
        m_done.countDown();
    }
}
