/*
 * Adds optional connection logging to the OkHttp-based network class. The constructor rebuilds the
 * client with this object as its event-listener factory. While setActive(true) is in effect,
 * httpPOST builds requests tagged with POSTDiagnosticsRequest. create returns the logging listener
 * only for calls that carry that tag, and every other call gets EventListener.NONE.
 */
package com.sellevan.common;

import com.GHL.Log;
import com.GHL.net.NetworkOkHttp;
import com.GHL.net.NetworkRequest;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.Request;

public class NetworkDiagnostics extends NetworkOkHttp implements EventListener.Factory
{

    public class POSTDiagnosticsRequest extends POSTRequest
    {
        public POSTDiagnosticsRequest(String url, long post_id, byte[] data)
        {
            super(url, post_id, data);
            // the tag marks the request for the diagnostics listener
            m_request_builder.tag(POSTDiagnosticsRequest.class, this);
        }
    }

    public class DiagnosticsEventsListener extends EventListener
    {
        /**
         * Events go to the net log tag with a *** prefix. The call itself is not included in the
         * message.
         */
        private void logEvent(Call call, String event)
        {
            Log.i("net", "*** " + event);
        }
        
        @Override
        public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe)
        {
            logEvent(call, "connectFailed " + inetSocketAddress + " " + proxy + " " + protocol + " " + ioe);
        }

        @Override
        public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy)
        {
            logEvent(call, "connectStart " + inetSocketAddress + " proxy: " + proxy);
        }

        @Override
        public void dnsEnd(Call call, String s, List<InetAddress> list)
        {
            logEvent(call, "dnsEnd " + s + " -> " + list.toString());
        }

        @Override
        public void dnsStart(Call call, String s)
        {
            logEvent(call, "dnsStart " + s);
        }

        @Override
        public void secureConnectEnd(Call call, Handshake handshake)
        {
            logEvent(call, "secureConnectEnd " + handshake.toString());
        }

        @Override
        public void secureConnectStart(Call call)
        {
            logEvent(call, "secureConnectStart");
        }
    }

    /**
     * One listener instance serves every tagged call and holds no per-call state.
     */
    private final EventListener DIAGNOSTICS_LISTENER = new DiagnosticsEventsListener();
    
    @Override
    public EventListener create(Call call)
    {
        Request request = call.request();
        // tag returns null for untagged requests, such as POSTs built while inactive.
        POSTDiagnosticsRequest diagnosticsRequest = request.tag(POSTDiagnosticsRequest.class);
        if(diagnosticsRequest != null) return DIAGNOSTICS_LISTENER;
        return EventListener.NONE;
    }
    
    /**
     * Read on each httpPOST. Requests that are already built keep whatever tag they have.
     */
    private boolean m_active = false;
    
    public NetworkDiagnostics()
    {
        super();
        // newBuilder keeps the client settings from the base class and adds only the listener
        // factory.
        m_client = m_client.newBuilder()
                .eventListenerFactory(this)
                .build();
    }
    
    @Override
    public NetworkRequest httpPOST(String url, long post_id, byte[] data)
    {
        // Only the request type changes. The URL, id and data are passed on unchanged.
        if(m_active) return new POSTDiagnosticsRequest(url, post_id, data);
        return super.httpPOST(url, post_id, data);
    }
    
    public void setActive(boolean active)
    {
        m_active = active;
    }
}
