/*
 * Wraps one HttpURLConnection at a time for a caller that drives a request step by step. OpenHttp
 * creates the connection with header lines and timeouts. RequestHttp sends a GET or POST and opens
 * the response stream. ReadHttp then returns the body in chunks of at most 64 KiB until the end,
 * and CloseHttp drops both. The shared state is m_conn and m_stream: OpenHttp refuses while either
 * is set, and a failure at any step closes both so the object can be opened again. Failures come
 * back as false, null or the codes 901 to 903 rather than as exceptions.
 */
package com.zaldarix.sprt;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

class HttpConn {
    protected static String TAG = "sprt:http";
    HttpURLConnection m_conn = null;
    InputStream m_stream = null;
    public int m_id = -1;
    static final int BUFF_SIZE = 65536;

    /**
     * A single read buffer is reused for every chunk. Each ReadHttp call copies its bytes into a
     * new array, so a later read does not overwrite an array already handed out.
     */
    byte[] m_buf_bytes = new byte[BUFF_SIZE];
    ByteArrayOutputStream m_buf_to_array = new ByteArrayOutputStream();

    public void CloseHttp(String msg)
    {
        if(msg != null)Log.d(TAG, msg);

        if(m_stream != null) {
            try {
                m_stream.close();
            } catch (IOException e) {
            } finally {
                m_stream = null;
            }
        }
        // This also runs when m_conn is null, because closeConnection's catch blocks absorb the
        // resulting exceptions.
        closeConnection(m_conn);
        m_conn = null;
    }

    public boolean IsConnect()
    {
        return m_conn != null;
    }

    public boolean OpenHttp(String url, String header, int timeout)
    {
        if(m_conn != null || m_stream != null) return false;
        try
        {
            HttpURLConnection conn = openConnection(url, header);
            m_conn = conn;
            // The timeout is given in seconds. For example, 30 becomes 30000 ms for both
            // connecting and reading.
            conn.setConnectTimeout(timeout*1000);
            conn.setReadTimeout(timeout*1000);
            return true;
        } catch (Exception e) {
            Log.d(TAG, "OpenConn exception:"+ e.getCause());
            e.printStackTrace();
            CloseHttp(e.getLocalizedMessage());
            return false;
        }
    }

    public byte[] ReadHttp() {
        byte[] ret = null;
        if(m_stream != null)
        {
            try
            {
                {
                    int lno = m_stream.read(m_buf_bytes, 0, BUFF_SIZE);
                    m_buf_to_array.reset();

                    // A positive count returns those bytes. A count of -1 closes the connection
                    // and returns an empty array to mark the end. A count of 0 closes it and
                    // returns null, as an IOException does, so every call after the end returns
                    // null.
                    if(lno > 0){
                        m_buf_to_array.write(m_buf_bytes, 0, lno);
                        ret = m_buf_to_array.toByteArray();
                    }else{
                        CloseHttp(null);
                        if(lno == -1){
                            ret = m_buf_to_array.toByteArray();
                        }
                    }
                }
            }
            catch(IOException e) {
                Log.d(TAG, "Java:ReadURLConnection:io exception:"+e.getMessage());
                CloseHttp(e.getLocalizedMessage());
            }
        }
        return ret;
    }

    /**
     * Builds one string from each named header followed by its value list, such as
     * "Content-Type[text/html]". The null-keyed status line is skipped, and any exception leaves
     * whatever was built so far.
     */
    public String ReadHttpHeader() {
        String header = "";
        try {
            HttpURLConnection conn = m_conn;
            if(conn != null){
                Map<String, List<String>> header_map = conn.getHeaderFields();
                for (Map.Entry<String, List<String>> entry : header_map.entrySet()) {
                    String key = entry.getKey();
                    if (key != null) {
                        List<String> list = entry.getValue();
                        header += key;
                        header += list.toString();
                    }
                }
            }
        } catch (Exception e) {
        }
        return header;
    }

    /**
     * Returns the HTTP status on success. It returns 901 when no connection is open, 902 when the
     * response stream cannot be opened, and 903 on any exception. A non-null post_body takes
     * priority. Otherwise a non-empty requestProperty is posted as bytes in the platform default
     * charset, and only then is a GET sent.
     */
    public int RequestHttp(String requestProperty, byte[] post_body) {
        int code = 901;
        try {
            HttpURLConnection conn = m_conn;
            if(conn != null){
                if (post_body != null) {
                    requestPost(conn, post_body);
                } else if (requestProperty != null && requestProperty.length() > 0) {
                    requestPost(conn, requestProperty.getBytes());
                } else {
                    requestGet(conn);
                }
                code = conn.getResponseCode();
                // getInputStream throws for error statuses such as 404, so openStream returns null
                // and the HTTP status is replaced by 902.
                m_stream = openStream(conn);
                if(m_stream == null){
                    code = 902;
                    CloseHttp("input stream open error : " + code);
                }
            }
        } catch (Exception e) {
            code = 903;
            Log.d(TAG, "RequestURLConnection: exception:"+ e.getCause());
            e.printStackTrace();
            CloseHttp(e.getLocalizedMessage());
        }
        return code;
    }

    private String GetHostFromURL(String stringUrl){
        int istart = stringUrl.indexOf(':') + 3;
        int iend = stringUrl.indexOf(':', istart);
        if(iend < 0)
            iend = stringUrl.indexOf('/', istart);
        return stringUrl.substring(istart, iend);
    }

    private HttpURLConnection openConnection(String url, String property) throws IOException
    {
        URL uri = new URL(url);
        HttpURLConnection o = (HttpURLConnection)uri.openConnection();
        // Redirects are not followed, so a 3xx status reaches the caller as it is.
        o.setInstanceFollowRedirects(false);

        // The header string is made of newline-separated "Name:Value" lines. A line must split
        // into exactly two parts on ':'; "X-Time:12:30" has three and is dropped. A space after
        // the colon stays part of the value, and a null string throws, which OpenHttp turns into
        // false.
        String[] header = property.split("\\n");
        for(int lp=0; lp<header.length; lp++){
            String[] h = header[lp].split(":");
            if(h.length == 2){
                o.setRequestProperty(h[0], h[1]);
            }
        }
        return o;
    }

    private void closeConnection(HttpURLConnection conn) {
        try{
            conn.getOutputStream().close();
        }catch(Exception e){}
        try{
            conn.getInputStream().close();
        }catch(Exception e){}
    }

    private void closeStream(InputStream is){
        if(is != null){
            try{
                is.close();
            }catch(IOException e){
            }catch(Throwable t){
                throw t;
            }
        }
    }

    private InputStream openStream(HttpURLConnection conn)
    {
        boolean gzip = false;
        // The body is decompressed only when some Content-Encoding value equals "gzip" exactly,
        // with case counting.
        List<String> list = conn.getHeaderFields().get("Content-Encoding");
        if(list != null){
            for(int i=0; i<list.size(); i++){
                if(list.get(i).equals("gzip")){
                    gzip = true;
                    break;
                }
            }
        }
        try{
            if(gzip)
                return new GZIPInputStream(conn.getInputStream());
            else
                return conn.getInputStream();
        }catch (Exception e){
            return null;
        }
    }

    private void requestGet(HttpURLConnection conn) throws IOException {
        conn.setRequestMethod("GET");
        conn.connect();
    }

    private void requestPost(HttpURLConnection conn, String body) throws IOException {
        requestPost(conn, body.getBytes());
    }

    private void requestPost(HttpURLConnection conn, byte[] body) throws IOException{
        conn.setRequestMethod("POST");
        conn.setDoOutput (true);
        // The length is the byte count of the body. The body is fully written and closed here,
        // before RequestHttp asks for the response code.
        conn.setRequestProperty("Content-Length", ""+body.length);
        conn.connect();
        OutputStream os = conn.getOutputStream();
        os.write(body);
        os.flush();
        os.close();
    }
}
