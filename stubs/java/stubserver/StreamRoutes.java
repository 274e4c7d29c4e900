// Stub server: the panel's stream files (movies, series episodes, live channels) as playable media.
package stubserver;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

/**
 * {@code /movie|series|live/{username}/{password}/{id}.{ext}}: a mono A-law (G.711) WAV file of the stream's
 * length in seconds ("lengths" by id, else "seconds" by kind, in stubs/data/streams.json) at
 * media.sample_rate, whatever the extension (players find the format from the content). Each sample byte
 * is the low byte of its position in seconds, so two positions of a stream differ. "Range: bytes=N-"
 * answers 206 with the rest from byte N. Wrong credentials 401, an account that is not Active 403,
 * a path without an id 404.
 */
final class StreamRoutes {
    static final String DEFAULT_DATA = "stubs/data/streams.json";
    private static final int HEADER = 44;

    private static StubData streams;

    private StreamRoutes() {
    }

    static void register(StubServer server) throws IOException {
        streams = StubData.load(Path.of(System.getProperty("stub.streams.data", DEFAULT_DATA)));
        for (String kind : new String[]{"movie", "series", "live"}) {
            server.prefix("/" + kind, call -> stream(call, kind));
        }
    }

    private static void stream(Call call, String kind) throws IOException {
        String[] parts = call.tail("/" + kind).split("/");
        if (parts.length != 3 || parts[2].isEmpty()) {
            call.text(404, "text/plain", "Not found");
            return;
        }
        JsonObject account = call.data().account(parts[0], parts[1]);
        if (account == null) {
            call.text(401, "text/plain", "Unauthorized");
            return;
        }
        if (!"Active".equals(call.data().status(account))) {
            call.text(403, "text/plain", "Forbidden");
            return;
        }
        String id = parts[2].contains(".") ? parts[2].substring(0, parts[2].indexOf('.')) : parts[2];
        JsonObject lengths = streams.object("lengths");
        int seconds = lengths.has(id) ? lengths.get(id).getAsInt() : streams.object("seconds").get(kind).getAsInt();
        byte[] file = wav(seconds);
        int start = rangeStart(call.header("Range"), file.length);
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept-Ranges", "bytes");
        if (start > 0) {
            headers.put("Content-Range", "bytes " + start + "-" + (file.length - 1) + "/" + file.length);
            byte[] part = new byte[file.length - start];
            System.arraycopy(file, start, part, 0, part.length);
            call.bytes(206, "audio/wav", headers, part);
        } else {
            call.bytes(200, "audio/wav", headers, file);
        }
    }

    private static byte[] wav(int seconds) {
        int rate = streams.object("media").get("sample_rate").getAsInt();
        int size = rate * seconds;
        ByteBuffer b = ByteBuffer.allocate(HEADER + size).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + size).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 6).putShort((short) 1)
                .putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(size);
        for (int i = 0; i < size; i++) {
            b.put((byte) (i / rate));
        }
        return b.array();
    }

    /** The first byte a "bytes=N-" range asks for; 0 without a usable range. */
    private static int rangeStart(String range, int length) {
        if (range == null || !range.startsWith("bytes=")) {
            return 0;
        }
        // Only the first number of the range is read, so an end as in bytes=N-M is ignored and
        // everything from N is sent; a start of 0, or at or past the file's end, gives the whole
        // file with 200. An HTTP server following the range standard would send just bytes N to M
        // with 206, and would answer 416 for a start past the end.
        String from = range.substring("bytes=".length()).split("-")[0].trim();
        try {
            int start = Integer.parseInt(from);
            return start < length ? start : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
