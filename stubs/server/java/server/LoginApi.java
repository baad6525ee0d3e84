/*
 * Stand-in for the app's backend: the login endpoints of the server stand-in (captcha image,
 * send_sms, passenger login). Sign-in is a service that isn't rebuilt: the app RSA-encrypts phone
 * and codes with a key the server side lacks, so this signs in whoever asks with its own passenger.
 */
package server;

import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.imageio.ImageIO;

/** Routes of the login area; the passenger comes from seed.json ("passenger"). */
class LoginApi {

    static final String CAPTCHA_PATH = "/api/v1/public/app/captcha/code/";

    /** Same fields as the app's Consumer. */
    static class Passenger {
        long id;
        String token;
        String name;
        String phone;
    }

    /** Seven-segment bars a..g per digit (a top, b top right, c bottom right, d bottom, e bottom left, f top left, g middle). */
    private static final String[] SEGMENTS = {
            "abcdef", "bc", "abdeg", "abcdg", "bcfg", "acdfg", "acdefg", "abc", "abcdefg", "abcdfg"
    };

    private final ApiServer server;
    private final Random random = new Random();
    final Passenger passenger;
    /** The last captcha key issued: the key the app will use for AES after send_sms succeeds. */
    String lastCaptchaKey;

    LoginApi(ApiServer server, JsonObject seed) {
        this.server = server;
        passenger = server.gson.fromJson(seed.get("passenger"), Passenger.class);

        server.route("GET", CAPTCHA_PATH, this::captcha);
        // Fields are RSA (opaque): the code can't be checked, any request succeeds unless a
        // failure was queued. The app stores the captcha key as aes_password on success.
        server.route("POST", "/api/v1/public/app/captcha/send_sms", req -> {
            if (lastCaptchaKey != null) {
                server.setAesKey(lastCaptchaKey);
            }
            return null;
        });
        server.route("POST", "/api/v1/public/login/passenger/login", req -> passenger);
    }

    private Object captcha(Req req) throws ApiError {
        String key = req.path.substring(CAPTCHA_PATH.length());
        if (key.isEmpty() || key.contains("/")) {
            throw new ApiError(404, "no captcha key");
        }
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            digits.append(random.nextInt(10));
        }
        lastCaptchaKey = key;
        return new ApiServer.Raw("image/png", png(digits.toString()));
    }

    private byte[] png(String digits) {
        int w = 120;
        int h = 44;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xF2F4F8));
        g.fillRect(0, 0, w, h);
        g.setColor(new Color(0xB8C4D6));
        for (int i = 0; i < 5; i++) {
            g.drawLine(random.nextInt(w), random.nextInt(h), random.nextInt(w), random.nextInt(h));
        }
        g.setColor(new Color(0x1F3A93));
        for (int i = 0; i < digits.length(); i++) {
            drawDigit(g, digits.charAt(i) - '0', 14 + i * 26, 8 + random.nextInt(5));
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** A 16x28 digit with 3-pixel bars at (x, y). */
    private static void drawDigit(Graphics2D g, int digit, int x, int y) {
        int w = 16;
        int half = 14;
        int t = 3;
        String s = SEGMENTS[digit];
        if (s.indexOf('a') >= 0) g.fillRect(x, y, w, t);
        if (s.indexOf('b') >= 0) g.fillRect(x + w - t, y, t, half);
        if (s.indexOf('c') >= 0) g.fillRect(x + w - t, y + half, t, half);
        if (s.indexOf('d') >= 0) g.fillRect(x, y + 2 * half - t, w, t);
        if (s.indexOf('e') >= 0) g.fillRect(x, y + half, t, half);
        if (s.indexOf('f') >= 0) g.fillRect(x, y, t, half);
        if (s.indexOf('g') >= 0) g.fillRect(x, y + half - 1, w, t);
    }
}
