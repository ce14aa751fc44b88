/*
 * Sends one HTTP request built from lists of headers, form fields and file parts, and keeps the
 * outcome in public fields. execute picks a content type for the method, openConnection applies
 * timeouts and an optional SSL socket factory, and performRequest adds the headers, writes the
 * body through writeBody, then reads the status, body and response headers. Failures inside
 * performRequest are caught, not thrown, so callers inspect statusCode, responseBody and
 * responseHeaders afterwards; execute throws IOException from building the URL, opening the
 * connection or setting the method.
 */
package app.core;

import android.util.Log;

import app.gdpr.util.pair.Pair;
import app.gdpr.util.function.Optional;
import common.util.text.helpers.Strings;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class RestClient {
    /**
     * Multipart boundary fixed at construction as mrgsclient- followed by the time in
     * milliseconds; the same value is used in the Content-Type header and between the parts.
     */
    public final String boundary;
    public int connectTimeout;
    public final List<Pair<String, String>> formFields = new ArrayList();
    public final List<Pair<String, String>> headers = new ArrayList();
    public final List<Pair<String, String>> files = new ArrayList();
    /**
     * When present, the body of a 200 response is copied here, and responseBody is left untouched.
     */
    public Optional<OutputStream> responseSink = Optional.EMPTY;
    /**
     * Headers from each request are appended, so reusing one client accumulates entries from
     * earlier calls; a failure other than I/O sets this field to null.
     */
    public List<Pair<String, String>> responseHeaders = new ArrayList();
    public String responseBody;
    /**
     * Both timeouts are in milliseconds and take effect when openConnection runs, so any change
     * must come before execute.
     */
    public int readTimeout = 35000;
    public int statusCode;
    public String statusMessage;
    public final String url;
    public Optional<SSLSocketFactory> sslSocketFactory = Optional.EMPTY;

    public enum ContentType {
        PLAIN {
            @Override
            public String toString() {
                return "text/plain";
            }
        },
        FORM {
            @Override
            public String toString() {
                return "application/x-www-form-urlencoded";
            }
        },
        MULTIPART {
            @Override
            public String toString() {
                return "multipart/form-data; charset=utf-8";
            }
        }
    }

    public enum HttpMethod {
        GET {
            @Override
            public String toString() {
                return "GET";
            }
        },
        POST {
            @Override
            public String toString() {
                return "POST";
            }
        },
        DELETE {
            @Override
            public String toString() {
                return "DELETE";
            }
        }
    }

    public RestClient(String url) {
        this.connectTimeout = 30000;
        this.url = url;
        this.boundary = Strings.builder("mrgsclient-").append(System.currentTimeMillis()).toString();
    }

    /**
     * Joins all lines with no separator, so "a\nb\n" becomes "ab", then trims the result. It
     * decodes with the platform default charset. A read error is logged and the text read so far
     * is returned, and the stream is closed in every case.
     */
    public static String readStream(InputStream inputStream) {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder sb = new StringBuilder();
        try {
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                sb.append(readLine);
            }
        } catch (IOException e) {
            Log.e("MRGService", e.getMessage(), e);
        } finally {
            try {
                inputStream.close();
            } catch (IOException e2) {
                Log.e("MRGService", e2.getMessage(), e2);
            }
        }
        return sb.toString().trim();
    }

    public void addHeader(String name, String value) {
        this.headers.add(new Pair(name, value));
    }

    /**
     * Maps GET (ordinal 0) and DELETE (ordinal 2) to PLAIN and POST (ordinal 1) to MULTIPART, then
     * opens the connection, sets the verb and performs the request.
     */
    public void execute(HttpMethod httpMethod) throws IOException {
        int ordinal = httpMethod.ordinal();
        if (ordinal != 0) {
            if (ordinal != 1) {
                if (ordinal != 2) {
                    return;
                }
                ContentType contentType = ContentType.PLAIN;
                HttpURLConnection connection = openConnection(new URL(this.url));
                connection.setRequestMethod(httpMethod.toString());
                performRequest(connection, contentType);
                return;
            }
            ContentType contentType = ContentType.MULTIPART;
            HttpURLConnection connection = openConnection(new URL(this.url));
            connection.setRequestMethod(httpMethod.toString());
            performRequest(connection, contentType);
            return;
        }
        ContentType contentType = ContentType.PLAIN;
        HttpURLConnection connection = openConnection(new URL(this.url));
        connection.setRequestMethod(httpMethod.toString());
        performRequest(connection, contentType);
    }

    /**
     * No body and no Content-Type are sent when both lists are empty. For MULTIPART the boundary
     * is appended, giving "multipart/form-data; charset=utf-8;boundary=mrgsclient-…". With PLAIN
     * the header is set but neither writer runs. An I/O error while writing is logged, and the
     * stream is still flushed and closed.
     */
    public final void writeBody(HttpURLConnection httpURLConnection, ContentType contentType) {
        if (this.formFields.size() > 0 || this.files.size() > 0) {
            httpURLConnection.setDoOutput(true);
            StringBuilder sb = new StringBuilder();
            sb.append(contentType.toString());
            sb.append(contentType == ContentType.MULTIPART ? Strings.builder(";boundary=").append(this.boundary).toString() : "");
            httpURLConnection.addRequestProperty("Content-Type", sb.toString());
            DataOutputStream dataOutputStream = null;
            try {
                dataOutputStream = new DataOutputStream(httpURLConnection.getOutputStream());
                int ordinal = contentType.ordinal();
                if (ordinal == 1) {
                    writeFormBody(dataOutputStream);
                } else if (ordinal == 2) {
                    writeMultipartBody(dataOutputStream);
                }
            } catch (IOException e) {
                MrgLog.logErrorWithCause("Error adding POST body", e);
            } finally {
                if (dataOutputStream != null) {
                    try {
                        dataOutputStream.flush();
                        dataOutputStream.close();
                    } catch (IOException e2) {
                        MrgLog.logThrowable(e2);
                    }
                }
            }
        }
    }

    /**
     * Writes name=value pairs joined by &, for example (a,1),(b,2) gives a=1&b=2. Names and values
     * are written exactly as stored, so they must already be URL-encoded; writeBytes keeps only
     * the low eight bits of each char.
     */
    public final void writeFormBody(DataOutputStream outputStream) throws IOException {
        Iterator<Pair<String, String>> it = this.formFields.iterator();
        if (it.hasNext()) {
            Pair<String, String> firstField = it.next();
            outputStream.writeBytes(firstField.first);
            outputStream.writeBytes("=");
            outputStream.writeBytes(firstField.second);
            while (it.hasNext()) {
                Pair<String, String> field = it.next();
                outputStream.writeBytes("&");
                outputStream.writeBytes(field.first);
                outputStream.writeBytes("=");
                outputStream.writeBytes(field.second);
            }
        }
    }

    public final void writeMultipartBody(DataOutputStream outputStream) throws IOException {
        // Each field part is --boundary, a Content-Disposition line, a blank line and the value,
        // each ended by CRLF.
        for (Pair<String, String> pair : this.formFields) {
            outputStream.writeBytes(Strings.builder("--").append(this.boundary).append("\r\n").toString());
            // Names and values go as utf-8, as the content type says.
            outputStream.write(("Content-Disposition: form-data; name=\"" + pair.first + "\"\r\n").getBytes(StandardCharsets.UTF_8));
            outputStream.writeBytes("\r\n");
            outputStream.write((pair.second + "\r\n").getBytes(StandardCharsets.UTF_8));
        }
        for (Pair<String, String> filePart : this.files) {
            String partName = filePart.first;
            // The second element is a file path. If the file cannot be opened, the
            // FileNotFoundException ends the body before this part's header is written, and
            // writeBody logs it.
            File file = new File(filePart.second);
            BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(file));
            try {
                outputStream.writeBytes(Strings.builder("--").append(this.boundary).append("\r\n").toString());
                outputStream.write(("Content-Disposition: form-data; name=\"" + partName + "\"; filename=\"" + file.getName() + "\"\r\n").getBytes(StandardCharsets.UTF_8));
                outputStream.writeBytes("Content-Type: application/octet-stream\r\n");
                outputStream.writeBytes("\r\n");
                JsonUtils.copyStream(bufferedInputStream, outputStream);
                outputStream.writeBytes("\r\n");
            } finally {
                bufferedInputStream.close();
            }
        }
        // The closing delimiter adds -- after the boundary; it marks the end of the last part for
        // the receiver.
        outputStream.writeBytes(Strings.builder("--").append(this.boundary).append("--").append("\r\n").toString());
    }

    public final HttpURLConnection openConnection(URL url) throws IOException {
        HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
        // Follows redirects according to the process-wide HttpURLConnection default.
        httpURLConnection.setInstanceFollowRedirects(HttpURLConnection.getFollowRedirects());
        httpURLConnection.setConnectTimeout(this.connectTimeout);
        httpURLConnection.setReadTimeout(this.readTimeout);
        httpURLConnection.setUseCaches(false);
        httpURLConnection.setDoInput(true);
        // The cast holds because an https URL yields an HttpsURLConnection; for plain http the
        // factory is ignored.
        if ("https".equals(url.getProtocol()) && this.sslSocketFactory.isPresent()) {
            ((HttpsURLConnection) httpURLConnection).setSSLSocketFactory(this.sslSocketFactory.get());
        }
        return httpURLConnection;
    }

    /**
     * Request properties must be added before writeBody, because getOutputStream connects and
     * later header changes are rejected.
     */
    public final void performRequest(HttpURLConnection httpURLConnection, ContentType contentType) {
        MrgLog.logVerbose(Strings.builder("MRGSRestClient performRequest: ").append(httpURLConnection.getURL()).toString());
        for (Pair<String, String> pair : this.headers) {
            httpURLConnection.addRequestProperty(pair.first, pair.second);
        }
        InputStream inputStream = null;
        try {
            writeBody(httpURLConnection, contentType);
            this.statusCode = httpURLConnection.getResponseCode();
            // A status of -1 means the response was not valid HTTP; the IOException thrown here is
            // caught below, which leaves statusCode at -1.
            if (this.statusCode == -1) {
                throw new IOException("Could not retrieve response code from HttpUrlConnection.");
            }
            this.statusMessage = httpURLConnection.getResponseMessage();
            // Only a 200 response has its body read; other codes leave responseBody and the sink
            // as they were.
            if (this.statusCode == 200) {
                LazyInstance.getInstance();
                inputStream = httpURLConnection.getInputStream();
            }
            if (inputStream != null) {
                if (this.responseSink.isPresent()) {
                    JsonUtils.copyStream(inputStream, this.responseSink.get());
                } else {
                    this.responseBody = readStream(inputStream);
                }
            }
            for (Map.Entry<String, List<String>> entry : httpURLConnection.getHeaderFields().entrySet()) {
                // The null key holds the status line and is skipped; for a repeated header only
                // the first value is kept.
                if (entry.getKey() != null) {
                    this.responseHeaders.add(new Pair<>(entry.getKey(), entry.getValue().get(0)));
                }
            }
        } catch (IOException ignored) {
            // I/O failures, timeouts included, leave the response fields as they are
        } catch (Throwable th) {
            MrgLog.logErrorWithCause(th.getMessage(), th);
            this.responseBody = null;
            this.responseHeaders = null;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                // The stream is closed and the connection disconnected after success and failure
                // alike; errors here are only logged.
                httpURLConnection.disconnect();
            } catch (Exception e) {
                MrgLog.logErrorWithCause(e.getMessage(), e);
            }
        }
    }
}
