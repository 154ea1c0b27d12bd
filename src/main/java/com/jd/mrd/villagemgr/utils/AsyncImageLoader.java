/*
 * Holds a soft-reference drawable cache kept in insertion order, a five-thread pool and a Handler,
 * along with helpers that fetch image data over URL connections. loadImageFromUrl decodes a URL's
 * stream straight into a Drawable. getNetInputStream hands back an open stream, or null, and
 * readStream drains that stream into a byte array and closes it. free empties the cache and drops
 * the Context.
 */
package com.jd.mrd.villagemgr.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.jd.mrd.common.util.JDLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步加载图片
 */
public class AsyncImageLoader {
    
    /**
     * LinkedHashMap keeps insertion order, so the first key its iterator yields is the oldest
     * entry; SoftReference values let the collector reclaim drawables under memory pressure.
     */
    public LinkedHashMap<String, SoftReference<Drawable>> imageCache;
    private final int max_cache = 16;// 允许最大缓存数目
    private ExecutorService executorService;
    private final Handler handler;
    private Context context = null;

    public AsyncImageLoader(Context context) {
        imageCache = new LinkedHashMap<String, SoftReference<Drawable>>();
        this.executorService = Executors.newFixedThreadPool(5);// 固定五个线程来执行任务
        // A Handler built with no arguments binds to the Looper of the thread running this
        // constructor, so the loader must be created on a thread that has one.
        handler = new Handler();
        this.context = context;
    }

    // 移除第一个键，键为空字符串时不移除
    private void removeFirstObj(HashMap<String, SoftReference<Drawable>> oSoftReferenceMap) {
        Set<String> entrys = oSoftReferenceMap.keySet();
        Iterator<String> it = entrys.iterator();
        // On an empty map hasNext is false and nothing is removed; at most one entry goes per
        // call.
        if (it.hasNext()) {
            String first = it.next();
            if (!"".equals(first)) {
                oSoftReferenceMap.remove(first);
            }
        }
    }

    public interface ImageCallback {
        public void imageLoaded(Drawable imageDrawable);
    }
    
    /**
     * Any failure, whether a malformed URL or an I/O error, is rethrown unchecked, so callers get
     * an exception rather than a null.
     */
    protected Drawable loadImageFromUrl(String url) {
        // The stream, and with it the connection, is closed once decoded.
        try (InputStream in = new URL(url).openStream()) {
            // "image.png" is only the source name handed to createFromStream, not a file that is
            // read or written.
            return Drawable.createFromStream(in, "image.png");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * 除去geturl里的ticket
     */
    private String cutTicket(String url) {
        String ticket_newUrl = url;
        // Cuts at the first "&ticket" and keeps what precedes it, e.g. "a?x=1&ticket=9&y=2"
        // becomes "a?x=1"; a url without it comes back unchanged.
        if(ticket_newUrl.indexOf("&ticket") > -1){
            ticket_newUrl = ticket_newUrl.substring(0, ticket_newUrl.indexOf("&ticket"));
        }
        return ticket_newUrl;
    }
    
    /**
     * Returns null when the URL or connection fails; the error is only logged, so callers must
     * check for null.
     */
    private InputStream getNetInputStream(String urlPath) {
        InputStream inputStream = null;
        try {
            URL url = new URL(urlPath);
            URLConnection conn = url.openConnection();
            conn.connect();
            inputStream = conn.getInputStream();
        } catch (Exception e) {
            e.printStackTrace();
            JDLog.v("exp","down e ="+e.getMessage());
        }
        return inputStream;
    }

    /**
     * A null stream or a failed read leaves data null, never a partial array; both streams are
     * closed in finally, so the caller must not reuse the stream.
     */
    public byte[] readStream(InputStream ism) {
        ByteArrayOutputStream outstream = null;
        byte[] data = null;
        try {
            // 设置缓冲区大小
            byte[] buffer = new byte[1024 * 4];
            int len = -1;

            // 创建字节数组输出流存储读取的字节流信息
            outstream = new ByteArrayOutputStream();

            // 循环读取直到流结束
            while ((len = ism.read(buffer)) != -1) {
                // Only len bytes are copied because the last read may fill the buffer partly, e.g.
                // 5000 bytes arrive as 4096 then 904.
                outstream.write(buffer, 0, len);
            }

            data = outstream.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (outstream != null) {
                    outstream.close();
                }
                if (ism != null) {
                    ism.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /** 释放资源 */
    public void free() {
        context = null;
        if (imageCache != null) {
            imageCache.clear();
        }

    }
}
