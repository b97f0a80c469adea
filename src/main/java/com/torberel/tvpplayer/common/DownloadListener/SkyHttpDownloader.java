/*
 * Downloads one HTTP resource into a directory on the calling thread, with support for pause,
 * cancel and range-based resume. download resolves redirects and requires a 200 answer. It takes
 * the file name from Content-Disposition or the URL, checks free space, and copies the body in
 * 1024-byte reads into a fresh file. resume requests only the bytes after the part already on disk
 * and appends them. The volatile pause and cancel flags are read between reads, so pause and
 * deleteDownload are meant to be called from another thread while a transfer runs. When a caller
 * name is set, a side record keeps it until completion, when the file is renamed to it with the
 * server name's suffix.
 */
package com.torberel.tvpplayer.common.DownloadListener;

import com.obbetia.base.util.cmd.CommandRunner;
import com.torberel.tvpplayer.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

public class SkyHttpDownloader extends SkyDownloader {
    URL url = null;
    /**
     * Current connection: initConnection and initResumeConnection replace it, and down, the name
     * helpers and hasSufficientSpace use whichever one is current.
     */
    HttpURLConnection connection = null;
    String downloadPath = "./";

    private final int FILE_MAX_LENGTH = 254;
    private final String GBK = "GBK";
    private final String UTF_8 = "UTF-8";

    int downloadID = 0;
    String currentDownloadURL = null;
    String realDownloadURL = null;
    /**
     * Set by deleteDownload and cleared by resume and at the start of down; down stops after the
     * read in progress once it is true.
     */
    volatile boolean downloadCanceled = false;
    /**
     * Set by pause and cleared by resume; stopping on it keeps the partial file for
     * resumeDownload.
     */
    private volatile boolean downloadPaused = false;
    private File localFile = null;
    /**
     * Length of the partial file, used as the first byte of the Range request.
     */
    private long rfPosit = 0;
    private int resumeFileLength = 0;

    /**
     * Absolute path of the target file; the side record sits at this path plus "_record.txt", and
     * a successful rename updates it.
     */
    private String locallocation = null;
    /**
     * Once a mkdirs call fails this stays false for the instance; isFilePathExsit reports it.
     */
    private boolean isCreatePathSuccess = true;
    /**
     * Set when a name was percent-decoded as UTF-8; after that, getFileNameAll skips the charset
     * re-decoding.
     */
    private boolean isUTF8 = false;
    /**
     * Caller-chosen base name without a suffix, accepted only through setDownloadFileName's checks
     * or restored from the record.
     */
    private String gRename = null;
    /**
     * Name derived from the server response; its suffix is reused when renaming to gRename.
     */
    private String fileName = "";
    private String tmpSuffix = "";

    static final String twoHyphens = "--";
    static final String lineEnd = "\r\n";
    static final String boundary = "*****";

    public SkyHttpDownloader(SkyDownloadListener listener) {
        super(listener);
        // Defaults the target directory to the application's cache directory.
        setDownloadPath(MyApplication.getInstance().getCacheDir().getAbsolutePath());
    }

    public String getAbsluteFilePath() {
        return locallocation;
    }

    /**
     * 设置下载存放的目录
     *
     * @param path
     */
    public void setDownloadPath(String path) {
        downloadPath = path;
        File file = new File(downloadPath);
        if (!file.exists()) {
            // A failed mkdirs is only recorded and the path is still kept, so creating the target
            // file later fails with an IOException.
            if (!file.mkdirs()) {
                isCreatePathSuccess = false;
            }
        }
        // Normalised to an absolute path ending in a separator so a bare name can be appended:
        // "/data/cache" becomes "/data/cache/", and "a.apk" then gives "/data/cache/a.apk".
        downloadPath = file.getAbsolutePath() + File.separator;
    }

    /**
     * 下载url制定的文件
     *
     * @param url
     * @return
     * @throws Exception
     */
    private boolean downloadURL(String url) throws Exception {
        boolean result = false;
        // One extra request resolves redirects, so the connection opened next targets the final
        // address.
        realDownloadURL = getRealUrl(url);
        System.out.println("downloadURL url = " + url);
        // Only a 200 answer starts a fresh download; any other status, an empty name or too little
        // space returns false without a listener callback.
        if (initConnection() && checkResponseCode()) {
            String fileNameAll = getFileNameAll();
            this.fileName = fileNameAll;
            if (fileNameAll != null && !fileNameAll.equals("")) {
                int contentLength = connection.getContentLength();
                System.out.println("filename = " + fileNameAll + ", Length = " + contentLength);
                // getContentLength is -1 when the server sends no length; the space rule then
                // needs only the 1 MiB margin, and any received size counts as complete below.
                if (hasSufficientSpace(contentLength)) {
                    String absluteFilePath = downloadPath + fileNameAll;
                    locallocation = absluteFilePath;
                    if (downListener != null) {
                        downListener.onStarted(locallocation);
                    }
                    if (this.gRename != null && !this.gRename.equals("")) {
                        // The record is written before any data so that an interrupted run can
                        // recover the caller's name when it is resumed.
                        writeRecord();
                    }

                    // createFile empties any earlier file with this name, so this path always
                    // restarts from byte zero; continuing a partial file goes through
                    // resumeDownload.
                    File file = createFile(absluteFilePath);
                    RandomAccessFile rsf = new RandomAccessFile(file, "rw");

                    int completeFileSize = down(rsf, contentLength);// 下载

                    // Fewer bytes mean the loop stopped on pause, cancel or an early end of
                    // stream; only a cancel deletes the file and record, while a pause keeps both
                    // for resume.
                    if (completeFileSize < contentLength) {
                        System.out.println("Download canceled");
                        if (downloadCanceled) {
                            deleteRecord();
                            deleteDownFile(locallocation);
                        }
                    } else {// 下载完成

                        // readRecord runs before deleteRecord because the record's name becomes
                        // gRename for the rename that follows.
                        readRecord();
                        deleteRecord();
                        if (this.gRename != null && !this.gRename.equals("")) {
                            reductionFileName();
                        }
                        if (downListener != null) {
                            // The chmod and the finish callback run only when a listener is set.
                            CommandRunner.run(CommandRunner.LinuxCommand.LINUX_CMD_CHMOD, " 755 " + locallocation);
                            downListener.onFinished(locallocation);
                        }
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * 将从原始链接响应流中读取到的文件写入本地流，fileLength <= 0表示不需要删除未下载完成的文件，比如 rang下载
     *
     * @param rsf
     * @param fileLength
     * @return
     * @throws IOException
     * @throws FileNotFoundException
     */
    private int down(RandomAccessFile rsf, int fileLength) throws IOException,
            FileNotFoundException {
        byte buffer[] = new byte[1024];

        InputStream is = connection.getInputStream();// 打开连接
        // Progress starts from the bytes already on disk, so a resumed transfer reports totals for
        // the whole file.
        int finished = (int) SkySystemUtil.getFileSize(locallocation);
        // Any cancel requested before the transfer begins is cleared here.
        downloadCanceled = false;

        // Both flags are checked after each read, so a pause or cancel takes effect at most one
        // buffer later, and the buffer just read is then not written.
        for (int temp; (temp = is.read(buffer)) > 0 && !downloadCanceled && !downloadPaused; ) {
            rsf.write(buffer, 0, temp);
            finished += temp;
            if (downListener != null) {
                downListener.onDownloaded(finished, fileLength);
                // The early stop needs a known length and a listener: with 2048 expected and two
                // full reads, finished reaches 2048, the proportion is 1, and the loop ends
                // without waiting for the end of the stream.
                if (fileLength > 0) {
                    float proportion = (float) finished / (float) fileLength;
                    if (proportion >= 1) {
                        break;
                    }
                }

            }
        }
        rsf.close();
        is.close();
        connection.disconnect();
        // The count includes bytes that were on disk before this call, which is what callers
        // compare with the expected total.
        return finished;
    }

    /**
     * 点击下载按钮开始下载
     */
    public void download() {

        try {
            // Blocks the calling thread until the transfer stops; exceptions reach the listener as
            // their toString text.
            downloadURL(currentDownloadURL);
        } catch (Exception e) {
            e.printStackTrace();
            if (downListener != null) {
                downListener.onFailed(e.toString());
            }
        }
    }

    /**
     * 暂停下载
     */
    public void pause() {
        // Only raises the flag; the loop in down notices it after its current read and leaves the
        // partial file and record in place.
        downloadPaused = true;
    }

    /**
     * 恢复下载
     */
    public void resume() {
        downloadPaused = false;
        downloadCanceled = false;
        try {
            // Like download, this blocks until the transfer stops; exceptions go to onFailed
            // without a printed stack trace.
            resumeDownload(currentDownloadURL);
        } catch (Exception e) {
            if (downListener != null) {
                downListener.onFailed(e.toString());
            }
        }
    }

    /**
     * 恢复上次未下载完的任务
     *
     * @param url
     * @throws Exception
     */
    private void resumeDownload(String url) throws Exception {
        // getRedirectUrl reports its own failures to the listener and returns null.
        realDownloadURL = getRedirectUrl(url);
        // This first connection only supplies headers for the file name and is closed before the
        // range request.
        if (initConnection()) {
            String fileNameAll = getFileNameAll();
            this.fileName = fileNameAll;
            if (fileNameAll != null && !fileNameAll.equals("")) {
                locallocation = downloadPath + fileNameAll;
                // 已下载部分的大小，作为rang的起始位置
                localFile = new File(locallocation);
                // The bytes already held decide where the Range request starts.
                rfPosit = getFileSize(localFile);
                resumeFileLength = (int) rfPosit;

                connection.disconnect();
                // initResumeConnection asks for bytes from rfPosit onward; a 206 answer carries
                // only the rest, and a 200 answer is accepted as well.
                if (initResumeConnection() && checkResumeResponseCode()) {// 重新初始化rang连接
                    int contentLength = connection.getContentLength();

                    // a 200 answer is the whole file, held already when the part is as long
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK && contentLength == resumeFileLength) {
                        // This path skips the rename, chmod and record deletion that follow a real
                        // transfer.
                        if (downListener != null) {
                            downListener.onFinished(locallocation);
                        }

                    } else {
                        System.out.println("ed = " + resumeFileLength
                                + ", ing = " + contentLength + ", all = "
                                + (resumeFileLength + contentLength));
                        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            // the server ignored the range: the whole file replaces the part held
                            resumeFileLength = 0;
                        }
                        if (hasSufficientSpace(contentLength)) {
                            if (downListener != null) {
                                downListener.onStarted(locallocation);
                            }
                            RandomAccessFile rsf = new RandomAccessFile(
                                    localFile, "rw");
                            // Truncating to resumeFileLength keeps exactly the held part, or
                            // empties the file when the server sent the whole body, before seeking
                            // to the end.
                            rsf.setLength(resumeFileLength);
                            rsf.seek(rsf.length());// seek到上次未下完的文件尾
                            int totalFileSize = -1;// 整个所需文件的大小，如果通过rang补下，contentLength则是剩余文件大小
                            // With 4096 bytes held and a 206 length of 6000, the expected total is
                            // 10096; with no length it stays -1.
                            if (contentLength > 0) {
                                totalFileSize = resumeFileLength + contentLength;
                            }

                            int completeFileSize = down(rsf, totalFileSize);// 下载
                            // Any size counts as complete when the total is -1.
                            if (completeFileSize < totalFileSize) {
                                System.out.println("Download canceled");
                                if (downloadCanceled) {
                                    deleteRecord();
                                    deleteDownFile(locallocation);
                                }
                            } else {
                                // When no name was set on this instance, the name is recovered
                                // from the record written by the interrupted run.
                                if (this.gRename == null || this.gRename.equals("")) {
                                    readRecord();// 修改文件名
                                }

                                deleteRecord();

                                if (this.gRename != null && !this.gRename.equals("")) {
                                    reductionFileName();
                                }
                                if (downListener != null) {
                                    CommandRunner.run(
                                            CommandRunner.LinuxCommand.LINUX_CMD_CHMOD,
                                            " 755 " + locallocation);
                                    downListener.onFinished(locallocation);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 初始化连接
     *
     * @throws java.io.IOException
     */
    private boolean initConnection() throws IOException {
        // Only builds the request, with 20-second connect and read timeouts; nothing is sent until
        // a header or the status is read.
        url = new URL(realDownloadURL);
        if (url != null) {
            connection = (HttpURLConnection) url.openConnection();
            if (connection != null) {
                connection.setReadTimeout(20000);
                connection.setConnectTimeout(20000);
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * 初始化连接
     *
     * @throws java.io.IOException
     */
    private boolean initResumeConnection() throws IOException {
        URL url = new URL(realDownloadURL);
        if (url != null) {
            connection = (HttpURLConnection) url.openConnection();
            if (connection != null) {
                String strNewPosition = rfPosit + "-";
                // With rfPosit 4096 the header is "bytes=4096-", an open range to the end of the
                // file.
                connection.setRequestProperty("RANGE", "bytes=" + strNewPosition);
                connection.setReadTimeout(20000);
                connection.setConnectTimeout(20000);
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * 检查connect是否有响应
     *
     * @return
     * @throws IOException
     */
    private boolean checkResponseCode() throws IOException {
        boolean result = false;
        int attempts = 2;
        // Both passes read the status of the same connection; only 200 is accepted, so a 206 or
        // any unfollowed redirect status fails.
        for (int i = 0; i < attempts; i++) {
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * 检查connect是否有响应
     *
     * @return
     * @throws IOException
     */
    private boolean checkResumeResponseCode() throws IOException {
        boolean result = false;
        int attempts = 2;
        for (int i = 0; i < attempts; i++) {

            // A 200 answer is also accepted because resumeDownload handles a server that ignores
            // the range.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL
                    || connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                result = true;
                break;
            }

        }
        return result;
    }

    /**
     * 检查剩余空间是否足够
     *
     * @param fileLength
     * @return
     */
    private boolean hasSufficientSpace(int fileLength) {
        boolean result = false;

        // Needs 1 MiB free beyond the body: a 5,000,000-byte file needs at least 6,048,576 bytes
        // available.
        if (SkySystemUtil.getAvailSpace(downloadPath) < 1024 * 1024 + fileLength) {
            if (connection != null) {
                // The connection is closed on a refusal, so callers simply return.
                connection.disconnect();
            }
            result = false;
        } else {
            result = true;
        }

        return result;
    }

    /**
     * 获取文件大小,主要用于获取已经下载的文件的大小
     *
     * @param file
     * @return
     * @throws Exception
     */
    private long getFileSize(File file) throws Exception {
        long szie = 0;
        if (file.exists()) {
            FileInputStream fis = new FileInputStream(file);
            // For a local file, available on a fresh stream gives the bytes left to read, which is
            // the file length; a missing file gives 0.
            szie = fis.available();
            fis.close();
        }
        return szie;
    }

    /**
     * 获取下载的存储位置
     *
     * @return
     */
    public String getDownloadPath() {
        return downloadPath;
    }

    /**
     * 下载文件存放目识是否创建成功
     *
     * @return
     */
    public boolean isFilePathExsit() {
        return isCreatePathSuccess;
    }

    // 从url链接中剥离出文件名
    private String getFileName(String url) {
        String tFileName = "";
        int index = url.lastIndexOf("/");
        if (index > 0) {
            tFileName = url.substring(index + 1, url.length());
        }
        index = tFileName.lastIndexOf("?");
        if (index > 0) {
            tFileName = tFileName.substring(0, index);
        }
        return tFileName;
    }

    // 获取下载链接重定向后的真实url
    public String getRedirectUrl(String url) {
        // Failures are reported to the listener and produce null instead of an exception.
        String redirectURL = null;
        try {
            redirectURL = getRealUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
            if (downListener != null) {
                downListener.onFailed(e.toString());
            }
        }
        return redirectURL;
    }

    private String getRealUrl(String url) throws Exception {
        URL url2 = new URL(url);
        HttpURLConnection connection2 = (HttpURLConnection) url2
                .openConnection();
        connection2.setReadTimeout(20000);
        connection2.setConnectTimeout(20000);
        // Reading the status sends the request; HttpURLConnection follows redirects within the
        // same protocol by default, so getURL then gives the final address.
        connection2.getResponseCode();
        String redirectURL = connection2.getURL().toString();
        // When the result is empty, the original URL is returned unchanged.
        if (!redirectURL.equals("")) {
            if (connection2 != null) {
                connection2.disconnect();
            }
            url = redirectURL;
        } else {
            connection2.disconnect();
        }
        return url;
    }

    // 获取文件全名，包括类型后缀
    private String getFileNameAll() throws UnsupportedEncodingException {

        String tFileName = null;
        System.out.println(connection.getHeaderFields());
        // Content-Disposition is preferred; the URL is used only when needUpdateFileName rejects
        // the header name.
        String filename = connection.getHeaderField("Content-Disposition");
        String conType = connection.getHeaderField("Content-Type");
        if (filename != null && filename.contains("filename")) {
            tFileName = getFileNameFromHeader(filename);
        }
        System.out.println("tFileName = " + tFileName);
        // 如果从header无法获取文件名，从Url中尝试获得文件名
        if (needUpdateFileName(tFileName)) {
            tFileName = getFileNameFromUrl(connection.getURL().toString());
        }
        if (tFileName != null) {
            if (!isUTF8) {
                // Names that were not percent-decoded came in as ISO-8859-1 characters and are
                // decoded again with the response charset; an empty result falls back to the name
                // as received.
                String rs = changeEncoding(connection, tFileName);
                if (rs == null || rs.equals("")) {
                    rs = tFileName;
                }
                tFileName = rs;
            }
            // Directory parts are removed before the length cap and the JPEG suffix are applied,
            // so "../x/a.bin" becomes "a.bin".
            tFileName = stripPath(tFileName);
            if (tFileName.length() > FILE_MAX_LENGTH) {
                tFileName = cutFileName(tFileName);
            }
            tFileName = checkContentType(tFileName, conType);
        }
        return tFileName;
    }

    // 只保留文件名中最后一级名称，不允许包含目录
    private String stripPath(String name) {
        // Both slash kinds count as separators; a name that is only "." or ".." becomes empty,
        // which stops the download unless checkContentType then adds a suffix.
        int index = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        String base = name.substring(index + 1);
        if (base.equals(".") || base.equals("..")) {
            return "";
        }
        return base;
    }

    // 根据ContentType 修改文件名
    private String checkContentType(String tFileName, String conType) {

        // Only a name without a dot and an exact "image/jpeg" type gets a suffix, so "photo"
        // becomes "photo.jpg".
        if (!tFileName.contains(".") && conType != null) {
            if (conType.equals("image/jpeg")) {
                tFileName = tFileName + ".jpg";
            }
        }
        return tFileName;
    }

    // 修改编码
    private String changeEncoding(HttpURLConnection conn, String tFileName)
            throws UnsupportedEncodingException {
        String charset = null;
        String contype = conn.getHeaderField("Content-Type");
        if (contype != null) {
            int charsetIndex = contype.indexOf("charset");
            if (charsetIndex > 0) {
                // The +1 skips the equals sign, so "text/plain; charset=UTF-8" yields "UTF-8"; a
                // match at index 0 is not used.
                charset = contype.substring(charsetIndex + "charset".length()
                        + 1);
            }
        }
        if (charset == null || charset.equals(""))
            charset = GBK;

        // The characters are turned back into their ISO-8859-1 bytes and decoded again with the
        // chosen charset, which is GBK when none is given.
        tFileName = new String(tFileName.getBytes("ISO-8859-1"), charset);
        return tFileName;
    }

    // 是否需要修改文件名
    private boolean needUpdateFileName(String name) {

        if (name != null) {
            String ext = getSuffix(name);
            // The suffix includes its dot, so 3 to 5 characters keep the name: ".apk" passes,
            // while ".c", ".backup" or no dot send the caller to the URL.
            if (ext != null && ext.length() > 2 && ext.length() < 6) {
                return false;
            }
        }
        return true;
    }

    // 建立新文件
    private File createFile(String fullFileName) throws IOException {
        File file = new File(fullFileName);
        if (file.exists()) {
            // An earlier file with this name is removed so the download starts from an empty file.
            file.delete();
        }
        file.createNewFile();
        return file;
    }

    // 如果文件名过长（超过254个字符），则强制截取
    private String cutFileName(String tFileName) {
        String tSuffix = getSuffix(tFileName);
        if (tSuffix != null && tFileName.length() > FILE_MAX_LENGTH) {
            // The base is cut so that base plus suffix is exactly 254 characters: a 300-character
            // name ending ".mp4" keeps its first 250 characters plus ".mp4". A name without a
            // suffix stays as it is.
            tFileName = tFileName.substring(0, FILE_MAX_LENGTH
                    - tSuffix.length());
            tFileName += tSuffix;
        }
        return tFileName;
    }

    // 去除文件名中字符“"”
    private String cutQuotes(String rawValue) {
        String afterValue = rawValue;
        if (rawValue != null) {
            // Removes at most one quote at each end.
            if (rawValue.startsWith("\"")) {
                afterValue = rawValue.substring(1);
            }
            if (afterValue.endsWith("\"")) {
                afterValue = afterValue.substring(0, afterValue.length() - 1);
            }
        }
        return afterValue;
    }

    private String getSuffix(String fullName) {
        String suffix = null;
        int index = fullName.lastIndexOf(".");
        // The suffix keeps its dot; a dot at index 0, as in ".hidden", or no dot at all gives
        // null.
        if (index > 0) {
            suffix = fullName.substring(index);
        }
        return suffix;
    }

    /**
     * 从header中获取文件名
     *
     * @param contentDisposition
     * @return
     * @throws UnsupportedEncodingException
     */
    private String getFileNameFromHeader(String contentDisposition)
            throws UnsupportedEncodingException {
        String fileName = "";
        // The 7 characters of "UTF-8''" are skipped, so "filename*=UTF-8''a%20b.txt" yields "a
        // b.txt".
        int index = contentDisposition.indexOf(UTF_8 + "''");
        if (index > 0) {
            String tmpFileName = contentDisposition.substring(index + 7);
            fileName = decodeUTF8(tmpFileName);// 解码
        } else {
            index = contentDisposition.indexOf("filename");
            if (index != -1) {
                // Skipping 9 characters drops "filename=", so "filename=\"a.apk\"" becomes "a.apk"
                // once the quotes are cut.
                fileName = cutQuotes(contentDisposition.substring(index + 9));
                if (fileName.contains("%")) {
                    fileName = decodeUTF8(fileName);// 解码
                }
            }

        }
        return fileName;
    }

    /**
     * 解码utf8
     *
     * @param tmpFileName
     * @return
     * @throws UnsupportedEncodingException
     */
    private String decodeUTF8(String tmpFileName)
            throws UnsupportedEncodingException {
        // The flag makes getFileNameAll skip charset re-decoding; URLDecoder also turns '+' into a
        // space.
        isUTF8 = true;
        tmpFileName = URLDecoder.decode(tmpFileName, UTF_8);
        return tmpFileName;
    }

    /**
     * 从url中获取文件名
     *
     * @param url
     * @return
     * @throws UnsupportedEncodingException
     */
    private String getFileNameFromUrl(String url)
            throws UnsupportedEncodingException {
        String fileName = "";
        // filename=
        int index = url.indexOf("filename");
        // A "filename=" query value containing a dot is used whole, meaning everything after the
        // equals sign, so "?filename=a.zip" gives "a.zip".
        if (index > -1) {
            fileName = url.substring(index + 9);
            if (fileName != null) {
                if (fileName.contains(".")) {
                    if (fileName.contains("%")) {
                        fileName = decodeUTF8(fileName);// 解码
                    }
                    return fileName;
                }
            }
        }

        // Otherwise the last path segment without its query is used, so "/d/b.apk?x=1" gives
        // "b.apk".
        int index1 = url.lastIndexOf("/");
        if (index1 > 0) {
            fileName = url.substring(index1 + 1, url.length());
        }
        int index2 = fileName.lastIndexOf("?");
        if (index2 > 0) {
            fileName = fileName.substring(0, index2);
        }
        if (fileName.contains("%")) {
            fileName = decodeUTF8(fileName);// 解码
        }
        return fileName;
    }

    /**
     * Demo: downloads a fixed URL into a fixed directory under a chosen name on a separate thread,
     * printing progress.
     */
    public static void main(String[] args) {

        final SkyHttpDownloader downloader = new SkyHttpDownloader(
                new SkyDownloadListener() {
                    int count = 0;

                    @Override
                    public void onStarted(String absluteFilePath) {
                    }

                    @Override
                    public void onDownloaded(float finished, float total) {
                        System.out.println("finished = " + finished);
                        count++;
                    }

                    @Override
                    public void onFinished(String absluteFilePath) {
                        System.out.println("Finished:" + absluteFilePath);
                    }

                    @Override
                    public void onFailed(String message) {
                        System.out.println("onFailed:" + message);
                    }
                });
        downloader
                .setDownloadUrl("http://www.anyview.net/released/android/2.3/Anyview_2.3.apk");
        downloader.setDownloadPath("G:\\");

        downloader.setDownloadFileName("Anyview_2.3");
        new Thread() {
            public void run() {
                downloader.download();
            }
        }.start();

    }

    @Override
    public void setDownloadUrl(String url) {
        if (url == null) {
            // A null URL becomes empty, which makes the URL constructor throw, and download then
            // reports the failure to onFailed.
            url = "";
        }
        currentDownloadURL = url;
    }

    @Override
    public void setDownloadFileName(String fileName) {
        // Names that are empty, contain path or wildcard characters or spaces, or exceed 254
        // characters are ignored, leaving any earlier name in place.
        if (fileName != null && !fileName.equals("") && !fileName.contains("\\") && !fileName.contains("/")
                && !fileName.contains(":") && !fileName.contains("*") && !fileName.contains("?") && !fileName.contains("<")
                && !fileName.contains(">") && !fileName.contains(" ") && fileName.length() <= FILE_MAX_LENGTH) {
            this.gRename = fileName;
        }
    }

    @Override
    public void deleteDownload() {
        // A paused or already canceled download has its file and record removed at once; otherwise
        // only the flag is raised, and downloadURL or resumeDownload delete them when down returns
        // short.
        if (downloadPaused || downloadCanceled) {
            deleteRecord();
            deleteDownFile(this.locallocation);
        } else {
            downloadCanceled = true;
        }
    }

    private void deleteDownFile(String localFile) {
        if (localFile != null) {
            File file = new File(localFile);
            if (file != null) {
                if (file.exists()) {
                    file.delete();
                }
            }
        }

    }

    /**
     * 将locallocation还原为原来的文件名
     *
     * @return
     */

    private boolean reductionFileName() {
        if (locallocation != null) {
            File src = new File(locallocation);
            if (src.exists()) {
                String newPath = null;
                if (gRename != null && !gRename.equals("") && this.fileName != null) {
                    String suffixTmp = "";
                    // Only the server name's suffix is kept: with fileName "setup_v2.apk" and
                    // gRename "Player", the target is "Player.apk" in the same directory.
                    int begin = this.fileName.lastIndexOf(".");
                    if (begin != -1) {
                        suffixTmp = this.fileName.substring(begin);
                    }
                    newPath = src.getParent() + File.separator + gRename + suffixTmp;
                    if (!newPath.equals(locallocation)) {
                        File dest = new File(newPath);
                        if (dest.exists()) {
                            // An existing file at the new path is removed first so the rename can
                            // succeed.
                            dest.delete();
                        }
                        if (src.renameTo(dest)) {// 修改文件名
                            this.fileName = gRename + suffixTmp;
                            // Updating locallocation makes onFinished report the renamed path.
                            locallocation = src.getParent() + File.separator + gRename + suffixTmp;
                            return true;
                        }
                    } else {
                        // A file already at the wanted name counts as success.
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // 记录初始文件名
    private void writeRecord() {

        // Both lengths are stored as 0; only the name and URL carry information here.
        SkyRecordInfo recordInfo = new SkyRecordInfo();
        recordInfo.fileName = this.gRename;
        recordInfo.realLength = 0;
        recordInfo.url = currentDownloadURL;
        recordInfo.completeLength = 0;

        // locallocation must already be set, since the record path is derived from it.
        RecordDownInfo.writeRecord(this.locallocation, recordInfo.toString());
    }

    private int readRecord() {
        SkyRecordInfo recordInfo = RecordDownInfo.readRecord(this.locallocation);
        // A literal "null" text is treated like a missing name, so gRename is left as it is.
        if (recordInfo.fileName != null && !"null".equals(recordInfo.fileName)) {
            this.gRename = recordInfo.fileName;
        }
        return recordInfo.realLength;
    }

    // 删除记录
    private void deleteRecord() {
        RecordDownInfo.deleteRecord(this.locallocation);
    }

}
