// Stands in for Fast Android Networking's request builder (com.androidnetworking.AndroidNetworking,
// not served here) as Network_Services/Karam_Main_Request calls it: requests go out through
// HttpURLConnection on a background executor, and every listener call is posted to the main thread.
package com.androidnetworking;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.androidnetworking.interfaces.StringRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AndroidNetworking {
    // Waiting requests are ordered by Request.compareTo, so HIGH ones start first.
    private static final Executor EXECUTOR = new ThreadPoolExecutor(3, 3, 0L, TimeUnit.MILLISECONDS,
            new PriorityBlockingQueue<Runnable>(), new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "network");
            thread.setDaemon(true);
            return thread;
        }
    });

    private enum Kind {GET, FORM, MULTIPART, DOWNLOAD}

    /** A GET whose body is answered as text. */
    public static Builder get(String url) {
        return new Builder(new Request(Kind.GET, url));
    }

    /** A POST of form fields (application/x-www-form-urlencoded, UTF-8). */
    public static Builder post(String url) {
        return new Builder(new Request(Kind.FORM, url));
    }

    /** A multipart/form-data POST of fields and files. */
    public static Builder upload(String url) {
        return new Builder(new Request(Kind.MULTIPART, url));
    }

    /** A GET whose body is saved as dirPath/fileName. */
    public static Builder download(String url, String dirPath, String fileName) {
        Request request = new Request(Kind.DOWNLOAD, url);
        request.dirPath = dirPath;
        request.fileName = fileName;
        return new Builder(request);
    }

    public static class Builder {
        private final Request request;

        Builder(Request request) {
            this.request = request;
        }

        /**
         * The tag only labels error messages in this stub, while Fast Android Networking also uses
         * a request's tag to cancel it through AndroidNetworking.cancel, which this class does not
         * offer.
         */
        public Builder setTag(String tag) {
            request.tag = tag;
            return this;
        }

        public Builder setPriority(Priority priority) {
            request.priority = priority;
            return this;
        }

        /** Form fields. */
        public Builder addBodyParameter(HashMap<String, String> fields) {
            // This replaces any fields set before, whereas the library's builder adds the given
            // map to the parameters it already holds and skips a null map.
            request.fields = fields;
            return this;
        }

        /** Multipart fields. */
        public Builder addMultipartParameter(HashMap<String, String> fields) {
            // This also replaces earlier multipart fields rather than adding to them as the
            // library's builder does.
            request.fields = fields;
            return this;
        }

        /** Multipart files, each sent under its key with its file name. */
        public Builder addMultipartFile(HashMap<String, File> files) {
            // Files given in an earlier call are dropped here, unlike the library, which adds each
            // map to the files already set.
            request.files = files;
            return this;
        }

        public Request build() {
            return request;
        }
    }

    public static class Request implements Runnable, Comparable<Request> {
        private final Kind kind;
        private final String url;
        private final Handler mainThread = new Handler(Looper.getMainLooper());
        private String tag;
        private Priority priority;
        private HashMap<String, String> fields;
        private HashMap<String, File> files;
        private String dirPath;
        private String fileName;
        private StringRequestListener responseListener;
        private UploadProgressListener uploadListener;
        private DownloadProgressListener downloadProgressListener;
        private DownloadListener downloadListener;

        Request(Kind kind, String url) {
            this.kind = kind;
            this.url = url;
        }

        public Request setUploadProgressListener(UploadProgressListener listener) {
            uploadListener = listener;
            return this;
        }

        public Request setDownloadProgressListener(DownloadProgressListener listener) {
            downloadProgressListener = listener;
            return this;
        }

        /** Sends the request; the listener gets the body as text, or the error. */
        public void getAsString(StringRequestListener listener) {
            responseListener = listener;
            EXECUTOR.execute(this);
        }

        /** Starts the download; the listener hears when the file is written, or the error. */
        public void startDownload(DownloadListener listener) {
            downloadListener = listener;
            EXECUTOR.execute(this);
        }

        @Override
        public int compareTo(Request other) {
            return Boolean.compare(other.priority == Priority.HIGH, priority == Priority.HIGH);
        }

        @Override
        public void run() {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                if (kind == Kind.FORM) {
                    sendForm(connection);
                } else if (kind == Kind.MULTIPART) {
                    sendMultipart(connection);
                }
                int status = connection.getResponseCode();
                if (status >= 400) {
                    InputStream error = connection.getErrorStream();
                    // The error detail carries the HTTP status in this stub, whereas Fast Android
                    // Networking sets the detail to "responseFromServerError" and reports the
                    // status as the error code.
                    fail(describe() + " answered HTTP " + status, error == null ? null : readText(error), String.valueOf(status));
                } else if (kind == Kind.DOWNLOAD) {
                    save(connection);
                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            downloadListener.onDownloadComplete();
                        }
                    });
                } else {
                    final String body = readText(connection.getInputStream());
                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            responseListener.onResponse(body);
                        }
                    });
                }
            } catch (IOException ex) {
                fail(describe() + " failed: " + ex, null, "connectionError");
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        private String describe() {
            return (kind == Kind.FORM || kind == Kind.MULTIPART ? "POST " : "GET ") + url
                    + (tag == null ? "" : " (" + tag + ")");
        }

        private void sendForm(HttpURLConnection connection) throws IOException {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> field : fields.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(field.getValue(), "UTF-8"));
            }
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }

        private void sendMultipart(HttpURLConnection connection) throws IOException {
            String boundary = "Boundary" + System.nanoTime();
            StringBuilder text = new StringBuilder();
            for (Map.Entry<String, String> field : fields.entrySet()) {
                text.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"")
                        .append(field.getKey()).append("\"\r\n\r\n").append(field.getValue()).append("\r\n");
            }
            byte[] fieldBytes = text.toString().getBytes(StandardCharsets.UTF_8);
            byte[] lineEnd = "\r\n".getBytes(StandardCharsets.UTF_8);
            byte[] end = ("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
            long total = fieldBytes.length + end.length;
            for (Map.Entry<String, File> file : files.entrySet()) {
                total += fileHead(boundary, file).length + file.getValue().length() + lineEnd.length;
            }

            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            connection.setFixedLengthStreamingMode(total);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(fieldBytes);
                long done = fieldBytes.length;
                for (Map.Entry<String, File> file : files.entrySet()) {
                    byte[] head = fileHead(boundary, file);
                    out.write(head);
                    try (InputStream in = new FileInputStream(file.getValue())) {
                        done = copy(in, out, done + head.length, total);
                    }
                    out.write(lineEnd);
                    done += lineEnd.length;
                }
                out.write(end);
                progress(done + end.length, total);
            }
        }

        private static byte[] fileHead(String boundary, Map.Entry<String, File> file) {
            String name = file.getValue().getName();
            String type = URLConnection.guessContentTypeFromName(name);
            return ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getKey()
                    + "\"; filename=\"" + name + "\"\r\nContent-Type: "
                    + (type == null ? "application/octet-stream" : type) + "\r\n\r\n")
                    .getBytes(StandardCharsets.UTF_8);
        }

        private void save(HttpURLConnection connection) throws IOException {
            File dir = new File(dirPath);
            dir.mkdirs();
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(new File(dir, fileName))) {
                copy(in, out, 0, connection.getContentLengthLong());
            }
        }

        /** Copies in to out, reporting the progress after each chunk, and answers the bytes done. */
        private long copy(InputStream in, OutputStream out, long done, long total) throws IOException {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                done += count;
                progress(done, total);
            }
            return done;
        }

        private void progress(final long done, final long total) {
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    if (kind == Kind.DOWNLOAD) {
                        downloadProgressListener.onProgress(done, total);
                    } else {
                        uploadListener.onProgress(done, total);
                    }
                }
            });
        }

        private void fail(String message, String body, String failure) {
            final ANError error = new ANError(message, body, failure);
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    if (kind == Kind.DOWNLOAD) {
                        downloadListener.onError(error);
                    } else {
                        responseListener.onError(error);
                    }
                }
            });
        }

        private static String readText(InputStream in) throws IOException {
            try (InputStream stream = in) {
                return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
    }
}
