/*
 * Stand-in for the Bmob file-transfer server (btp). It speaks the btp wire protocol on a loopback
 * port, one thread per connection: both encrypted handshakes (token -> app key, per-connection
 * authentication), uploads in chunks with partial files and resume, downloads from an offset, and
 * the busi requests (file list, thumbnails, batch records, slice submit, payload, access URL) and
 * the address tracker, all answered from what it stores. Stored files are served over HTTP GET
 * /group1/<name> on a second loopback port. Storage is a fresh temp directory per start, deleted
 * by stop().
 * Frames: len u16 | command u16 | status u8 | data, little-endian; replies carry rc u16 | flag u8 | body.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FileTransferServer {

    private static final int SHAKE_ONE = 1, SHAKE_TWO = 2, UPLOAD = 3, DOWNLOAD = 4, BUSI = 5, TRACKER = 6;
    private static final int RC_NOT_FOUND = 1, RC_BAD_REQUEST = 2, RC_NOT_AUTHENTICATED = 3;
    private static final int CHUNK_SIZE = 16384;
    private static final int MAX_CHUNK_SIZE = 65535 - 3 - 3 - 4;
    private static final int THUMBNAIL_SIDE = 100;
    private static final String GROUP = "group1";

    private final ServerSocket btp;
    private final HttpServer http;
    private final File root;
    private final File stored;
    private final File partials;
    private final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
    private final Map<String, Partial> partialUploads = new ConcurrentHashMap<String, Partial>();
    private final Map<String, Integer> fileTypes = new ConcurrentHashMap<String, Integer>();
    private final List<Socket> sockets = new ArrayList<Socket>();
    private volatile int cutAfter;

    private FileTransferServer(int port) throws IOException {
        root = Files.createTempDirectory("btp-standin").toFile();
        stored = new File(root, GROUP);
        partials = new File(root, ".partial");
        stored.mkdirs();
        partials.mkdirs();
        InetAddress loopback = InetAddress.getLoopbackAddress();
        btp = new ServerSocket(port, 50, loopback);
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        http.createContext("/" + GROUP + "/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serveFile(exchange);
            }
        });
        http.start();
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "btp-standin-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Starts the server on the loopback address; port 0 picks a free port. */
    public static FileTransferServer start(int port) throws IOException {
        return new FileTransferServer(port);
    }

    /** "host:port" of the btp port, the value for the system property bmob.btp.address. */
    public String getAddress() {
        return btp.getInetAddress().getHostAddress() + ":" + btp.getLocalPort();
    }

    /** "http://host:port", the base of the URLs of stored files (system property bmob.file.url). */
    public String getHttpBase() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort();
    }

    /** The next upload or download that has moved this many chunks loses its connection (once). */
    public void cutAfterChunks(int chunks) {
        cutAfter = chunks;
    }

    public void stop() {
        try {
            btp.close();
        } catch (IOException e) {
        }
        http.stop(0);
        synchronized (sockets) {
            for (Socket socket : sockets) {
                try {
                    socket.close();
                } catch (IOException e) {
                }
            }
        }
        delete(root);
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    private void acceptLoop() {
        while (!btp.isClosed()) {
            try {
                final Socket socket = btp.accept();
                synchronized (sockets) {
                    sockets.add(socket);
                }
                Thread worker = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        new Session(socket).run();
                    }
                }, "btp-standin-conn");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(GROUP.length() + 2);
        File file = new File(stored, name);
        if (!"GET".equals(exchange.getRequestMethod()) || !validName(name) || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static boolean validName(String name) {
        return name != null && name.length() > 0 && !name.contains("/") && !name.contains("\\")
                && !name.startsWith(".");
    }

    /** An upload in progress, kept by (file name, size) across connections. */
    private static final class Partial {
        final String fileName;
        final long fileSize;
        final int chunkCount;
        final BitSet chunks = new BitSet();

        Partial(String fileName, long fileSize, int chunkCount) {
            this.fileName = fileName;
            this.fileSize = fileSize;
            this.chunkCount = chunkCount;
        }
    }

    /** A download in progress on one sequence of one connection. */
    private static final class Download {
        final File file;
        final int bufferSize;
        final int chunkCount;
        final int nodeCount;
        boolean started;

        Download(File file, int bufferSize, int chunkCount, int nodeCount) {
            this.file = file;
            this.bufferSize = bufferSize;
            this.chunkCount = chunkCount;
            this.nodeCount = nodeCount;
        }
    }

    /** One client connection: its authentication and its transfers by sequence. */
    private final class Session {
        private final Socket socket;
        private final Map<Integer, Partial> uploads = new HashMap<Integer, Partial>();
        private final Map<Integer, Download> downloads = new HashMap<Integer, Download>();
        private boolean authenticated;
        private String appKey;
        private int netType;
        private int movedChunks;
        private OutputStream out;

        Session(Socket socket) {
            this.socket = socket;
        }

        void run() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                out = socket.getOutputStream();
                while (true) {
                    int length = in.readUnsignedByte() | (in.readUnsignedByte() << 8);
                    byte[] frame = new byte[length];
                    in.readFully(frame);
                    if (length < 3) {
                        break;
                    }
                    int sequence = (frame[0] & 0xFF) | ((frame[1] & 0xFF) << 8);
                    int type = frame[2] & 0xFF;
                    byte[] data = Arrays.copyOfRange(frame, 3, frame.length);
                    handle(sequence, type, data);
                }
            } catch (IOException e) {
                // the client closed the connection, or it was cut
            } finally {
                try {
                    socket.close();
                } catch (IOException e) {
                }
                synchronized (sockets) {
                    sockets.remove(socket);
                }
            }
        }

        private void handle(int sequence, int type, byte[] data) throws IOException {
            try {
                if (type == SHAKE_ONE) {
                    shakeHandOne(sequence, data);
                } else if (type == SHAKE_TWO) {
                    shakeHandTwo(sequence, data);
                } else if (!authenticated) {
                    reply(sequence, type, RC_NOT_AUTHENTICATED, 0, null);
                } else if (type == UPLOAD) {
                    upload(sequence, data);
                } else if (type == DOWNLOAD) {
                    download(sequence, data);
                } else if (type == BUSI) {
                    busi(sequence, data);
                } else if (type == TRACKER) {
                    JSONObject info = new JSONObject();
                    info.put("ip", socket.getInetAddress().getHostAddress());
                    info.put("st", System.currentTimeMillis());
                    reply(sequence, type, 0, 0, info);
                } else {
                    reply(sequence, type, RC_BAD_REQUEST, 0, null);
                }
            } catch (JSONException e) {
                reply(sequence, type, RC_BAD_REQUEST, 0, null);
            } catch (GeneralSecurityException e) {
                reply(sequence, type, RC_BAD_REQUEST, 0, null);
            }
        }

        /** [1][K 16][AES_K(DES_D(json))] */
        private JSONObject decryptHandshake(byte[] data, byte[] desKey) throws GeneralSecurityException, JSONException {
            if (data.length < 17) {
                throw new GeneralSecurityException("short handshake");
            }
            byte[] aesKey = Arrays.copyOfRange(data, 1, 17);
            byte[] inner = crypt("AES", Cipher.DECRYPT_MODE, Arrays.copyOfRange(data, 17, data.length), aesKey);
            byte[] plain = crypt("DES", Cipher.DECRYPT_MODE, inner, desKey);
            return new JSONObject(new String(plain, StandardCharsets.UTF_8));
        }

        private void shakeHandOne(int sequence, byte[] data) throws IOException, GeneralSecurityException, JSONException {
            byte[] desKey = { (byte) sequence, (byte) (sequence >> 8), SHAKE_ONE, 1, 1, 1, 1, 1 };
            JSONObject hello = decryptHandshake(data, desKey);
            String key = hello.optString("ak", "");
            if (key.length() == 0) {
                reply(sequence, SHAKE_ONE, RC_NOT_AUTHENTICATED, 0, null);
                return;
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, key);
            netType = hello.optInt("nt", 0);
            JSONObject info = new JSONObject();
            info.put("jser", socket.getLocalAddress().getHostAddress() + ":" + socket.getLocalPort());
            info.put("tk", token);
            info.put("cn", "conn-" + socket.getPort());
            info.put("ct", String.valueOf(System.currentTimeMillis()));
            reply(sequence, SHAKE_ONE, 0, 0, info);
        }

        private void shakeHandTwo(int sequence, byte[] data) throws IOException, GeneralSecurityException, JSONException {
            if (data.length < 17) {
                throw new GeneralSecurityException("short handshake");
            }
            byte[] desKey = { (byte) sequence, (byte) (sequence >> 8), SHAKE_TWO, 1, data[1], data[2], data[3], data[4] };
            JSONObject hello = decryptHandshake(data, desKey);
            String key = tokens.get(hello.optString("tk", ""));
            if (key == null) {
                reply(sequence, SHAKE_TWO, RC_NOT_AUTHENTICATED, 0, null);
                return;
            }
            authenticated = true;
            appKey = key;
            byte[] sessionKey = UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8);
            byte[] replyKey = new byte[16];
            replyKey[0] = (byte) sequence;
            replyKey[1] = (byte) (sequence >> 8);
            replyKey[2] = SHAKE_TWO;
            for (int i = 3; i < 12; i++) {
                replyKey[i] = (byte) (i - 2);
            }
            for (int i = 12; i < 16; i++) {
                replyKey[i] = (byte) (i - 12);
            }
            JSONObject response = new JSONObject();
            response.put("rc", 0);
            response.put("ru", Base64.getEncoder().encodeToString(crypt("AES", Cipher.ENCRYPT_MODE, sessionKey, replyKey)));
            response.put("au", getHttpBase());
            response.put("aut", 0);
            reply(sequence, SHAKE_TWO, 0, 0, response);
        }

        private void upload(int sequence, byte[] data) throws IOException, JSONException {
            if (data.length > 0 && data[0] == 0) {
                JSONObject request = new JSONObject(new String(data, 1, data.length - 1, StandardCharsets.UTF_8));
                String name = request.getString("fn");
                long size = request.getLong("fz");
                if (!validName(name) || size < 0) {
                    reply(sequence, UPLOAD, RC_BAD_REQUEST, 0, null);
                    return;
                }
                int chunkCount = (int) Math.max(1, (size + CHUNK_SIZE - 1) / CHUNK_SIZE);
                String key = name + "|" + size;
                Partial partial = partialUploads.get(key);
                if (partial == null) {
                    partial = new Partial(name, size, chunkCount);
                    partialUploads.put(key, partial);
                    new File(partials, name).delete();
                }
                fileTypes.put(name, request.optInt("ft", 0));
                uploads.put(sequence, partial);
                JSONObject meta = new JSONObject();
                meta.put("bz", CHUNK_SIZE);
                meta.put("nt", netType);
                meta.put("sn", partial.chunks.nextClearBit(0));
                meta.put("s", 0);
                meta.put("ct", chunkCount);
                describe(meta, name);
                reply(sequence, UPLOAD, 0, 0, meta);
                return;
            }
            Partial partial = uploads.get(sequence);
            if (partial == null || data.length < 5 || data[0] != 1) {
                reply(sequence, UPLOAD, RC_BAD_REQUEST, 0, null);
                return;
            }
            int index = (data[1] & 0xFF) | ((data[2] & 0xFF) << 8) | ((data[3] & 0xFF) << 16) | ((data[4] & 0xFF) << 24);
            int length = data.length - 5;
            if (index < 0 || index >= partial.chunkCount || length > CHUNK_SIZE) {
                uploads.remove(sequence);
                reply(sequence, UPLOAD, RC_BAD_REQUEST, 0, null);
                return;
            }
            File file = new File(partials, partial.fileName);
            synchronized (partial) {
                RandomAccessFile raf = new RandomAccessFile(file, "rw");
                try {
                    raf.seek((long) index * CHUNK_SIZE);
                    raf.write(data, 5, length);
                } finally {
                    raf.close();
                }
                partial.chunks.set(index);
            }
            countChunk();
            if (partial.chunks.nextClearBit(0) < partial.chunkCount) {
                return;
            }
            uploads.remove(sequence);
            partialUploads.remove(partial.fileName + "|" + partial.fileSize);
            if (file.length() != partial.fileSize) {
                file.delete();
                reply(sequence, UPLOAD, RC_BAD_REQUEST, 2, null);
                return;
            }
            Files.move(file.toPath(), new File(stored, partial.fileName).toPath(), StandardCopyOption.REPLACE_EXISTING);
            JSONObject status = new JSONObject();
            status.put("r", 0);
            status.put("fn", partial.fileName);
            status.put("un", appKey);
            reply(sequence, UPLOAD, 0, 2, status);
        }

        private void download(int sequence, byte[] data) throws IOException, JSONException {
            Download download = downloads.get(sequence);
            if (download == null) {
                if (data.length == 0 || data[0] != 0) {
                    reply(sequence, DOWNLOAD, RC_BAD_REQUEST, 0, null);
                    return;
                }
                JSONObject request = new JSONObject(new String(data, 1, data.length - 1, StandardCharsets.UTF_8));
                String name = request.getString("fn");
                File file = new File(stored, name);
                if (!validName(name) || !file.isFile()) {
                    reply(sequence, DOWNLOAD, RC_NOT_FOUND, 0, null);
                    return;
                }
                int bufferSize = request.optInt("bz", 0) > 0 ? request.getInt("bz") : CHUNK_SIZE;
                if (bufferSize > MAX_CHUNK_SIZE) {
                    reply(sequence, DOWNLOAD, RC_BAD_REQUEST, 0, null);
                    return;
                }
                long size = file.length();
                int chunkCount = (int) Math.max(1, (size + bufferSize - 1) / bufferSize);
                download = new Download(file, bufferSize, chunkCount, chunkCount > 65535 ? 1 : 0);
                downloads.put(sequence, download);
                JSONObject info = new JSONObject();
                info.put("bz", bufferSize);
                info.put("nt", download.nodeCount);
                info.put("fz", size);
                Integer fileType = fileTypes.get(name);
                info.put("ft", fileType == null ? 0 : fileType);
                info.put("ct", chunkCount);
                reply(sequence, DOWNLOAD, 0, 0, info);
                return;
            }
            int value = data.length < 5 ? -1
                    : (data[1] & 0xFF) | ((data[2] & 0xFF) << 8) | ((data[3] & 0xFF) << 16) | ((data[4] & 0xFF) << 24);
            if (data.length >= 5 && data[0] == 3) {
                // FINISH: the client has the whole file; nothing is answered
                downloads.remove(sequence);
                if (value != download.file.length()) {
                    System.out.println("FileTransferServer: download of " + download.file.getName()
                            + " finished with " + value + " of " + download.file.length() + " bytes");
                }
                return;
            }
            if (download.started || data.length < 5 || data[0] != 0 || value < 0
                    || value % download.bufferSize != 0 || value > download.file.length()) {
                downloads.remove(sequence);
                reply(sequence, DOWNLOAD, RC_BAD_REQUEST, 0, null);
                return;
            }
            download.started = true;
            int width = download.nodeCount == 1 ? 4 : 2;
            RandomAccessFile raf = new RandomAccessFile(download.file, "r");
            try {
                for (int i = Math.min(value / download.bufferSize, download.chunkCount - 1); i < download.chunkCount; i++) {
                    long start = (long) i * download.bufferSize;
                    int length = (int) Math.min(download.bufferSize, download.file.length() - start);
                    byte[] body = new byte[width + length];
                    for (int b = 0; b < width; b++) {
                        body[b] = (byte) (i >> (8 * b));
                    }
                    raf.seek(start);
                    raf.readFully(body, width, length);
                    replyBytes(sequence, DOWNLOAD, 0, 1, body);
                    countChunk();
                }
            } finally {
                raf.close();
            }
        }

        private void busi(int sequence, byte[] data) throws IOException, JSONException {
            int busiType = data.length == 0 ? -1 : data[0] & 0xFF;
            JSONObject request = busiType > 0 && data.length > 1
                    ? new JSONObject(new String(data, 1, data.length - 1, StandardCharsets.UTF_8)) : new JSONObject();
            JSONObject answer = new JSONObject();
            if (busiType == 0) {
                JSONArray files = new JSONArray();
                long total = 0;
                File[] all = stored.listFiles();
                if (all != null) {
                    for (File file : all) {
                        JSONObject item = new JSONObject();
                        describe(item, file.getName());
                        item.put("fz", file.length());
                        files.put(item);
                        total += file.length();
                    }
                }
                answer.put("fzl", total);
                answer.put("ud", appKey);
                answer.put("st", System.currentTimeMillis());
                answer.put("sma", files);
            } else if (busiType == 1) {
                String name = request.getString("fn");
                int position = request.optInt("sid", 0);
                File file = new File(stored, name);
                if (!validName(name) || !file.isFile()) {
                    reply(sequence, BUSI, RC_NOT_FOUND, busiType, null);
                    return;
                }
                BufferedImage image = ImageIO.read(file);
                if (image == null) {
                    reply(sequence, BUSI, RC_BAD_REQUEST, busiType, null);
                    return;
                }
                double scale = Math.min(1.0, (double) THUMBNAIL_SIDE / Math.max(image.getWidth(), image.getHeight()));
                int width = Math.max(1, (int) Math.round(image.getWidth() * scale));
                int height = Math.max(1, (int) Math.round(image.getHeight() * scale));
                BufferedImage thumbnail = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g = thumbnail.createGraphics();
                g.drawImage(image, 0, 0, width, height, null);
                g.dispose();
                String thumbnailName = "thumb_" + position + "_" + name;
                ImageIO.write(thumbnail, "png", new File(stored, thumbnailName));
                fileTypes.put(thumbnailName, 1);
                answer.put("r", 0);
                answer.put("p", position);
                answer.put("tfn", thumbnailName);
            } else if (busiType == 2) {
                JSONArray records = new JSONArray(request.getString("dr"));
                if (request.getInt("lt") != records.length()) {
                    reply(sequence, BUSI, RC_BAD_REQUEST, busiType, null);
                    return;
                }
                for (int i = 0; i < records.length(); i++) {
                    System.out.println("FileTransferServer batch record " + request.opt("eid") + ": " + records.get(i));
                }
                answer.put("r", 0);
                answer.put("fn", "");
                answer.put("un", appKey);
            } else if (busiType == 4 || busiType == 6) {
                String name = request.getString(busiType == 4 ? "sfn" : "fn");
                if (busiType == 4 && (!validName(name) || !new File(stored, name).isFile())) {
                    reply(sequence, BUSI, RC_NOT_FOUND, busiType, null);
                    return;
                }
                answer.put("r", 0);
                answer.put("fn", name);
                answer.put("un", appKey);
            } else if (busiType == 7) {
                String name = request.getString("filename");
                if (!validName(name) || !new File(stored, name).isFile()) {
                    reply(sequence, BUSI, RC_NOT_FOUND, busiType, null);
                    return;
                }
                describe(answer, name);
            } else {
                reply(sequence, BUSI, RC_BAD_REQUEST, Math.max(0, busiType), null);
                return;
            }
            reply(sequence, BUSI, 0, busiType, answer);
        }

        /** the FileDescriptor keys of a stored file */
        private void describe(JSONObject json, String name) throws JSONException {
            json.put("filename", name);
            json.put("group", GROUP);
            json.put("url", "/" + GROUP + "/" + name);
            json.put("fileoldhost", getHttpBase());
            json.put("un", appKey);
        }

        private void countChunk() throws IOException {
            movedChunks++;
            if (cutAfter > 0 && movedChunks >= cutAfter) {
                cutAfter = 0;
                socket.close();
                throw new IOException("cut by the test");
            }
        }

        private void reply(int sequence, int type, int rc, int flag, JSONObject body) throws IOException {
            replyBytes(sequence, type, rc, flag,
                    body == null ? new byte[0] : body.toString().getBytes(StandardCharsets.UTF_8));
        }

        private void replyBytes(int sequence, int type, int rc, int flag, byte[] body) throws IOException {
            int length = 3 + 3 + body.length;
            ByteArrayOutputStream frame = new ByteArrayOutputStream(2 + length);
            frame.write(length);
            frame.write(length >> 8);
            frame.write(sequence);
            frame.write(sequence >> 8);
            frame.write(type);
            frame.write(rc);
            frame.write(rc >> 8);
            frame.write(flag);
            frame.write(body, 0, body.length);
            synchronized (this) {
                out.write(frame.toByteArray());
                out.flush();
            }
        }
    }

    private static byte[] crypt(String algorithm, int mode, byte[] data, byte[] key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(algorithm + "/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, algorithm));
        return cipher.doFinal(data);
    }
}
