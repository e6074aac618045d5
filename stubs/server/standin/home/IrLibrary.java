package standin.home;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Stand-in for the infrared code library the app downloads from (test support): under
 * {@code /c2/IRdata/} are {@code <TV|air|stb>/brand.json} (an array of
 * {@code {name-ch, name-en, root}}), {@code <dev>/<root>/model.json} (an object whose values are
 * arrays of models, the last one used) and the {@code <dev>/<root>/<bin>} code files. HomeServer
 * hands the two lists out in the reply envelope GatewayAPI.getInfrarBrand reads.
 */
final class IrLibrary {
    static final String PREFIX = "/c2/IRdata/";
    static final String[] DEVICES = {"TV", "air", "stb"};
    static final String[][] BRANDS = {{"北辰", "Borealis", "borealis"}, {"青岚", "Cyanwind", "cyanwind"}, {"橡树", "Oakline", "oakline"}};
    static final int MODELS = 3;

    private IrLibrary() {
    }

    /** The library path in a URL ("TV/brand.json"), or null when the URL is not under the library. */
    static String pathOf(String url) {
        int i = url == null ? -1 : url.indexOf(PREFIX);
        return i < 0 ? null : url.substring(i + PREFIX.length());
    }

    /** A library file by path, or null. */
    static byte[] file(String path) {
        if (path == null) return null;
        String[] parts = path.split("/");
        String dev = null;
        for (String d : DEVICES) if (d.equals(parts[0])) dev = d;
        if (dev == null) return null;
        if (parts.length == 2 && parts[1].equals("brand.json")) {
            JSONArray a = new JSONArray();
            for (String[] b : BRANDS) {
                JSONObject o = new JSONObject(true);
                o.put("name-ch", b[0]);
                o.put("name-en", b[1]);
                o.put("root", b[2]);
                a.add(o);
            }
            return JSON.toJSONString(a).getBytes(StandardCharsets.UTF_8);
        }
        if (parts.length != 3 || brand(parts[1]) == null) return null;
        String[] b = brand(parts[1]);
        if (parts[2].equals("model.json")) {
            JSONObject o = new JSONObject(true);
            for (int m = 1; m <= MODELS; m++) {
                JSONArray versions = new JSONArray();
                for (int v = 1; v <= 2; v++) {
                    JSONObject e = new JSONObject(true);
                    String model = String.format(Locale.US, "%s-%s%02d", b[1].substring(0, 3).toUpperCase(Locale.US), dev.toUpperCase(Locale.US), m);
                    e.put("name-ch", b[0] + " " + model);
                    e.put("name-en", b[1] + " " + model);
                    e.put("nameCh", b[0] + " " + model);
                    e.put("nameEn", b[1] + " " + model);
                    e.put("root", b[2]);
                    e.put("model", model);
                    e.put("version", String.valueOf(v));
                    e.put("desc", b[1] + " " + dev + " remote codes, set " + m);
                    e.put("bin", binName(dev, b[2], m, v));
                    versions.add(e);
                }
                o.put(b[2] + "_" + m, versions);
            }
            return JSON.toJSONString(o).getBytes(StandardCharsets.UTF_8);
        }
        for (int m = 1; m <= MODELS; m++)
            for (int v = 1; v <= 2; v++)
                if (parts[2].equals(binName(dev, b[2], m, v))) return bin(dev, b[2], m, v);
        return null;
    }

    private static String[] brand(String root) {
        for (String[] b : BRANDS) if (b[2].equals(root)) return b;
        return null;
    }

    private static String binName(String dev, String root, int m, int v) {
        return String.format(Locale.US, "%s_%s_%d_v%d.bin", root, dev.toLowerCase(Locale.US), m, v);
    }

    /** A code file: a small header then 256 bytes of key codes. */
    private static byte[] bin(String dev, String root, int m, int v) {
        byte[] head = ("IRLB" + dev + "/" + root + "/" + m + "/" + v + "\n").getBytes(StandardCharsets.US_ASCII);
        byte[] out = new byte[head.length + 256];
        System.arraycopy(head, 0, out, 0, head.length);
        int seed = (dev + root).hashCode() * 31 + m * 7 + v;
        for (int i = 0; i < 256; i++) {
            seed = seed * 1103515245 + 12345;
            out[head.length + i] = (byte) (seed >>> 16);
        }
        return out;
    }
}
