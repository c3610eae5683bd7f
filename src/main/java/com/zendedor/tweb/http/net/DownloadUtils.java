/*
 * Downloads one URL to a local file on a background thread and reports progress, completion and
 * failure to a Handler. downloadFiles stores the URL and paths in fields and starts a thread. The
 * thread deletes any old temporary file, opens the connection, and write2SDFromInput streams the
 * body into "<path>_temp", sending a progress Message per chunk. When the stream ends, copyFile
 * copies the temporary file to the final path and deletes it, and MSG_DOWNLOAD_OVER carries the
 * final absolute path. The worker reads paths and length from fields, so they always describe the
 * most recent call.
 */
package com.zendedor.tweb.http.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zendedor.tweb.DongHeApplication;
import com.zendedor.tweb.utils.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件
 */
public class DownloadUtils {
    /**
     * Message.what codes: MSG_DOWNLOAD_ERR carries no object, MSG_DOWNLOAD_OVER carries the final
     * path as a String, and MSG_DOWNLOADING carries a Download with byte counts.
     */
    public static final int MSG_DOWNLOAD_ERR = 1;
    public static final int MSG_DOWNLOAD_OVER = 2;
    public static final int MSG_DOWNLOADING = 3;
    private Handler handler;
    // 文件url地址
    private String urlPath;
    // 文件保存路径
    private String filePath;
    // 缓存文件
    private String tempFilePath;
    private String fileName;
    // 文件长度
    long length = 0;
    // 应用缓存目录
    private String rootFolder= DongHeApplication.getInstance().getCacheDir().getAbsolutePath();

    /**
     * Returns the application's cache directory, read when the instance was built; downloadFiles
     * does not use it, so callers pass it as mkName to download there.
     */
    public String getRootFolder(){
        return rootFolder;
    }

    /**
     * context is not kept; only the handler is stored, and it receives every message from the
     * worker thread.
     */
    public DownloadUtils(Context context, Handler handler) {
        super();
        this.handler = handler;
    }

    /**
     * 下载文件
     *
     * @param url      次线程下载文件的地址
     * @param mkName   保存到SD的文件夹
     * @param filename 保存到SD卡的文件名称
     */
    public void downloadFiles(String url, String mkName, String filename) {
        urlPath = url;
        filePath = mkName + File.separator + filename;
        // Data goes to a separate temporary file first, so the final path is written only after
        // the whole body has arrived.
        tempFilePath = filePath + "_temp";
        fileName = filename;
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // Removes a leftover temporary file from an earlier run.
                    deleteExistFile(tempFilePath);
                    // 从下载文件URL地址获取读文件流InputStream对象
                    InputStream is = getInputStreamFromUrl(urlPath);
                    write2SDFromInput(is);
                } catch (Exception e) {
                    System.out.println("读写数据异常:" + e);
                    // Failures while opening the connection land here; errors while writing are
                    // handled inside write2SDFromInput, which sends its own error message.
                    handler.sendEmptyMessage(MSG_DOWNLOAD_ERR);
                }
            }
        }.start();
    }

    /**
     * 删除原来已经存在的文件
     */
    public void deleteExistFile(String filePath) {
        File file = new File(filePath);
        // A missing file is not an error, because the boolean from delete is discarded.
        file.delete();
    }

    /**
     * 从下载文件URL地址获取读文件流InputStream对象
     */
    public InputStream getInputStreamFromUrl(String urlStr) throws IOException {
        URL url = new URL(urlStr);
        HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
        // getContentLength returns -1 when the server gives no usable length, and
        // write2SDFromInput then rejects the download.
        length = urlConn.getContentLength();
        return urlConn.getInputStream();
    }

    /**
     * 根据InputStream对象，读数据写入SD卡对应的文件中
     */
    public void write2SDFromInput(InputStream is) {
        OutputStream os = null;
        try {
            // Creates the parent directories of the temporary path; the next call makes the file
            // itself.
            createSDDir(tempFilePath);
            File file = createFileInSDCard(tempFilePath);
            // 文件输出流
            os = new FileOutputStream(file);
            byte[] buffer = new byte[4 * 1024];
            // An unknown length throws here and ends in MSG_DOWNLOAD_ERR through the catch below.
            if (length < 0) {// 如果文件总长度小于0
                throw new IOException("File length error");
            }
            int len;
            // 当前长度
            long currentLength = 0;
            while ((len = is.read(buffer)) != -1) {// 读流写到本地文件
                // 写文件
                os.write(buffer, 0, len);
                currentLength += len;
                // A new Message and Download are made per chunk because a sent Message belongs to
                // the Handler's queue; with the 4 KiB buffer a 10,000-byte file yields at least
                // three progress messages, such as 4096, 8192 and 10000.
                Message msg = new Message();
                Download download = new Download();
                download.setTotalLength(length);
                download.setDownloadLength(currentLength);
                msg.what = MSG_DOWNLOADING;
                msg.obj = download;
                handler.sendMessage(msg);
                LogUtil.d("download:" + currentLength + "/" + length);
            }
            os.flush();
            //保存成功
            if(copyFile(tempFilePath, filePath)) {
                // 结束后通知主线程下载成功
                if (handler != null) {
                    Message msg = new Message();
                    msg.what = MSG_DOWNLOAD_OVER;
                    // The absolute path is sent, so a relative mkName still gives the receiver a
                    // full path.
                    msg.obj = new File(filePath).getAbsolutePath();
                    handler.sendMessage(msg);
                }
            } else {
                // 错误通知主线程下载失败
                if (handler != null) {
                    handler.sendEmptyMessage(MSG_DOWNLOAD_ERR);
                }
            }
        } catch (Exception e) {
            System.out.println("写数据异常：" + e);
            // 错误通知主线程下载失败
            if (handler != null) {
                handler.sendEmptyMessage(MSG_DOWNLOAD_ERR);
            }
        } finally {
            try {
                os.close();
            } catch (Exception e) {
                System.out.println(e);
            }
        }
    }

    /**
     * 创建SD卡的文件夹及文件
     */
    public File createSDDir(String filePath) throws IOException {
        // Makes every missing parent directory of filePath and returns the File without creating
        // it.
        File f = new File(filePath);
        File fdir = f.getParentFile();
        fdir.mkdirs();
        return f;
    }

    /**
     * 创建SD卡的文件输出流
     */
    public File createFileInSDCard(String fileName) throws IOException {
        File file = new File(fileName);
        // An existing file is removed first, so the file starts empty.
        if (file.exists()) {
            file.delete();
        }
        file.createNewFile();
        return file;
    }

    private boolean copyFile(String source, String target) {
        try {
            File targetFile = createFileInSDCard(target);
            if (targetFile.exists()) {
                targetFile.delete();
            }
            targetFile.createNewFile();

            File sourceFile = new File(source);
            FileOutputStream fos = new FileOutputStream(targetFile);
            FileInputStream fis = new FileInputStream(sourceFile);
            // Copies in 10 KiB chunks and deletes the source only after both streams are closed.
            byte[] buf = new byte[10240];
            int len = 0;
            while ((len = fis.read(buf)) != -1) {
                if (len > 0) {
                    fos.write(buf, 0, len);
                }
            }
            fos.close();
            fis.close();
            // Deleting the source removes the temporary file and leaves only the final one.
            sourceFile.delete();
            return true;
        } catch (IOException e) {
            // Wrapped so the caller's catch of Exception reports the failure as a download error.
            throw new RuntimeException(e);
        }
    }

    /**
     * Progress snapshot sent with MSG_DOWNLOADING: totalLength is the server's content length and
     * downloadLength is the bytes written so far, so 8192 of 10000 is about 82%.
     */
    public static class Download {
        private long downloadLength;

        private long totalLength;

        public long getDownloadLength() {
            return downloadLength;
        }

        public void setDownloadLength(long downloadLength) {
            this.downloadLength = downloadLength;
        }

        public long getTotalLength() {
            return totalLength;
        }

        public void setTotalLength(long totalLength) {
            this.totalLength = totalLength;
        }
    }

    /**
     * Name from the last downloadFiles call, without the folder; null before any call.
     */
    public String getFileName() {
        return fileName;
    }
}
