// Part of the replacement for the app's backend (which can't be had), used by tests and the start command.
// Tiny media made in code for the seeded URLs (/files/<name>): a one-colour PNG, a short silent WAV,
// a minimal PDF, plain text/html documents; nothing is fetched.
package stubserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

final class Media {
    static String type(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "png": return "image/png";
            case "wav": return "audio/wav";
            case "mp3": return "audio/mpeg";
            case "mp4": return "video/mp4";
            case "pdf": return "application/pdf";
            case "html": return "text/html;charset=utf-8";
            case "apk": return "application/vnd.android.package-archive";
            case "doc": return "application/msword";
            case "xls": return "application/vnd.ms-excel";
            case "ppt": return "application/vnd.ms-powerpoint";
            default: return "text/plain;charset=utf-8";
        }
    }

    static byte[] generate(String name) throws java.io.IOException {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String title = name.substring(0, Math.max(0, name.lastIndexOf('.')));
        switch (ext) {
            case "png": {
                BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
                int rgb = 0x404040 | (name.hashCode() & 0xbfbfbf);
                for (int x = 0; x < 8; x++) for (int y = 0; y < 8; y++) img.setRGB(x, y, rgb);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                javax.imageio.ImageIO.write(img, "png", out);
                return out.toByteArray();
            }
            case "wav": {
                int samples = 4000; // half a second of silence, 8 kHz, 8 bit, mono
                java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + samples).order(java.nio.ByteOrder.LITTLE_ENDIAN);
                b.put("RIFF".getBytes()).putInt(36 + samples).put("WAVEfmt ".getBytes()).putInt(16)
                        .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000)
                        .putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(samples);
                for (int i = 0; i < samples; i++) b.put((byte) 0x80);
                return b.array();
            }
            case "pdf":
                return ("%PDF-1.1\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n"
                        + "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 200 100]>>endobj\ntrailer<</Root 1 0 R>>\n%%EOF\n")
                        .getBytes(StandardCharsets.US_ASCII);
            case "html":
                return ("<html><body><h3>" + title + "</h3></body></html>").getBytes(StandardCharsets.UTF_8);
            case "mp4": // an ftyp box only: enough to be recognised, not to be played
                return new byte[]{0, 0, 0, 20, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm'};
            default:
                return ("file " + name + "\n").getBytes(StandardCharsets.UTF_8);
        }
    }
}
