/*
 * Stand-in for the native face engine behind com.gallenia.YuMeiRenMain (its face SDK libraries and
 * JNI wrapper cannot be had here). A Robolectric shadow: it skips the System.loadLibrary calls and
 * answers the natives with these plain rules.
 * - A face is a 4-connected region of skin-toned pixels (R>95, G>40, B>20, R>G, R>B,
 *   R-min(G,B)>15) covering at least 1% of the image.
 * - Of a face's pixels: age = (255 - mean luminance) / 2; gender is female (1) when mean R - mean G
 *   is at least 50, else male (0); gender confidence = 50 + 2 * |mean R - mean G - 50|, at most
 *   100; smile = 1000 * holes / (face pixels in the lower half of the face's box), at most 100,
 *   where holes are the pixels not of this face between a row's first and last face pixel in
 *   that lower half. The race is not estimated: 0. getFaceAttributes reports the age band as
 *   age - 2 to age + 2 and the gender confidence as the age confidence too.
 * - FaceDetection keeps the image and the regions for the calls after it (getNumberOfFaces and
 *   getFaceAttributes leave them as they are). Cosmetology redraws from that image: face pixels
 *   are lifted towards white by 4 * (sum of |parameter|), at most 60; its last argument is the
 *   hair colour index (0: none) that tints the hair mask half and half with the hue
 *   index * 47 degrees. Cosmetology and the hair tools leave a bitmap of another size untouched.
 * - HairSegment builds the mask: dark pixels (luminance < 100) above each face, from half a face
 *   height over it to a quarter into it, a quarter face width wider on each side.
 *   HairIncrease/HairDelete(bitmap, x, y, radius) add or remove a disc and repaint it.
 */
package keepcap.host;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.gallenia.YuMeiRenMain;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.ArrayList;
import java.util.List;

@Implements(YuMeiRenMain.class)
public class ShadowYuMeiRenMain {
    @RealObject private YuMeiRenMain realEngine;

    private int[] keptPixels;      // the image of the last detection
    private int[] basePixels;      // the kept image with the last face changes
    private int keptWidth, keptHeight;
    private int[] labels;          // face index + 1 per pixel, 0 outside faces
    private List<int[]> faces = new ArrayList<>(); // per face: minX, minY, maxX, maxY, age, gender, conf, smile
    private boolean[] hairMask;
    private int hairColour;

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected void Init() {
    }

    @Implementation
    protected void Free() {
    }

    static boolean isSkin(int c) {
        int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
        return r > 95 && g > 40 && b > 20 && r > g && r > b && r - Math.min(g, b) > 15;
    }

    static int luma(int c) {
        return (299 * Color.red(c) + 587 * Color.green(c) + 114 * Color.blue(c)) / 1000;
    }

    /** Finds the faces: fills labels (face index + 1 per pixel) and returns the faces. */
    private static List<int[]> detect(int[] pixels, int width, int height, int[] labels) {
        List<int[]> faces = new ArrayList<>();
        boolean[] seen = new boolean[pixels.length];
        int[] stack = new int[pixels.length];
        for (int start = 0; start < pixels.length; start++) {
            if (seen[start] || !isSkin(pixels[start])) continue;
            List<Integer> region = new ArrayList<>();
            int top = 0;
            stack[top++] = start;
            seen[start] = true;
            while (top > 0) {
                int p = stack[--top];
                region.add(p);
                int x = p % width, y = p / width;
                int[] next = {x > 0 ? p - 1 : -1, x < width - 1 ? p + 1 : -1, y > 0 ? p - width : -1,
                        y < height - 1 ? p + width : -1};
                for (int n : next) {
                    if (n >= 0 && !seen[n] && isSkin(pixels[n])) {
                        seen[n] = true;
                        stack[top++] = n;
                    }
                }
            }
            if (region.size() * 100 < pixels.length) continue;
            int index = faces.size() + 1;
            long sumR = 0, sumG = 0, sumLuma = 0;
            int minX = width, minY = height, maxX = 0, maxY = 0;
            for (int p : region) {
                labels[p] = index;
                sumR += Color.red(pixels[p]);
                sumG += Color.green(pixels[p]);
                sumLuma += luma(pixels[p]);
                minX = Math.min(minX, p % width);
                maxX = Math.max(maxX, p % width);
                minY = Math.min(minY, p / width);
                maxY = Math.max(maxY, p / width);
            }
            int area = region.size();
            int redness = (int) ((sumR - sumG) / area);
            int age = (255 - (int) (sumLuma / area)) / 2;
            int gender = redness >= 50 ? YuMeiRenMain.GENDER_FEMALE : YuMeiRenMain.GENDER_MALE;
            int conf = Math.min(100, 50 + 2 * Math.abs(redness - 50));
            int holes = 0, lowerArea = 0;
            for (int y = (minY + maxY) / 2; y <= maxY; y++) {
                int first = -1, last = -1;
                for (int x = minX; x <= maxX; x++) {
                    if (labels[y * width + x] == index) {
                        if (first < 0) first = x;
                        last = x;
                        lowerArea++;
                    }
                }
                for (int x = first + 1; first >= 0 && x < last; x++) {
                    if (labels[y * width + x] != index) holes++;
                }
            }
            int smile = lowerArea == 0 ? 0 : Math.min(100, 1000 * holes / lowerArea);
            faces.add(new int[] {minX, minY, maxX, maxY, age, gender, conf, smile});
        }
        return faces;
    }

    @Implementation
    protected int[] FaceDetection(byte[] src, int width, int height, int pixelBits, int flag) {
        int bytes = pixelBits / 8;
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = Color.rgb(src[i * bytes] & 0xff, src[i * bytes + 1] & 0xff, src[i * bytes + 2] & 0xff);
        }
        keptPixels = pixels;
        basePixels = pixels.clone();
        keptWidth = width;
        keptHeight = height;
        labels = new int[pixels.length];
        faces = detect(pixels, width, height, labels);
        hairMask = null;
        if (flag == 0 || flag == 2) {
            int[] result = new int[1 + 4 * faces.size()];
            result[0] = faces.size();
            for (int i = 0; i < faces.size(); i++) {
                System.arraycopy(faces.get(i), 4, result, 1 + 4 * i, 4);
            }
            return result;
        }
        return flag == 1 ? new int[] {faces.size(), 0} : new int[] {faces.size()};
    }

    // Detection on a bitmap leaves the kept image, faces and hair mask as they are.
    private static List<int[]> detect(Bitmap image) {
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        return detect(pixels, image.getWidth(), image.getHeight(), new int[pixels.length]);
    }

    @Implementation
    protected int getNumberOfFaces(Bitmap image) {
        return detect(image).size();
    }

    @Implementation
    protected YuMeiRenMain.FaceAttributes[] getFaceAttributes(Bitmap image) {
        List<int[]> faces = detect(image);
        YuMeiRenMain.FaceAttributes[] result = new YuMeiRenMain.FaceAttributes[faces.size()];
        for (int i = 0; i < result.length; i++) {
            int[] face = faces.get(i);
            YuMeiRenMain.FaceAttributes attributes = realEngine.new FaceAttributes();
            attributes.ageLower = face[4] - 2;
            attributes.ageUpper = face[4] + 2;
            attributes.ageConf = face[6];
            attributes.gender = face[5];
            attributes.genderConf = face[6];
            attributes.smile = face[7];
            result[i] = attributes;
        }
        return result;
    }

    @Implementation
    protected YuMeiRenMain.FaceAttributes[] getRealtimeFaceAttributes(
            YuMeiRenMain.RealtimeContext context, Bitmap image) {
        return getFaceAttributes(image);
    }

    private boolean sameSize(Bitmap image) {
        return keptPixels != null && image.getWidth() == keptWidth && image.getHeight() == keptHeight;
    }

    private int tint(int c) {
        if (hairColour == 0) return c;
        int hue = Color.HSVToColor(new float[] {(hairColour * 47) % 360, 0.8f, 0.8f});
        return Color.rgb((Color.red(c) + Color.red(hue)) / 2, (Color.green(c) + Color.green(hue)) / 2,
                (Color.blue(c) + Color.blue(hue)) / 2);
    }

    private int paint(int p) {
        return hairMask != null && hairMask[p] ? tint(basePixels[p]) : basePixels[p];
    }

    @Implementation
    protected void Cosmetology(Bitmap image, double windex, double windexSkin, double faceSlim,
            double eyeEnlarge, double faceLWRatio, double jawSlim, double noseSlim, double lipSlim,
            int percent) {
        if (!sameSize(image)) return;
        double amount = Math.abs(windex) + Math.abs(windexSkin) + Math.abs(faceSlim)
                + Math.abs(eyeEnlarge) + Math.abs(faceLWRatio) + Math.abs(jawSlim)
                + Math.abs(noseSlim) + Math.abs(lipSlim);
        int lift = (int) Math.min(60, Math.round(4 * amount));
        hairColour = percent;
        int[] out = new int[keptPixels.length];
        for (int p = 0; p < out.length; p++) {
            int c = keptPixels[p];
            if (labels[p] != 0 && lift > 0) {
                c = Color.rgb(Math.min(255, Color.red(c) + lift), Math.min(255, Color.green(c) + lift),
                        Math.min(255, Color.blue(c) + lift));
            }
            basePixels[p] = c;
            out[p] = paint(p);
        }
        image.setPixels(out, 0, keptWidth, 0, 0, keptWidth, keptHeight);
    }

    @Implementation
    protected void HairSegment() {
        if (keptPixels == null) return;
        hairMask = new boolean[keptPixels.length];
        for (int[] face : faces) {
            int w = face[2] - face[0], h = face[3] - face[1];
            for (int y = Math.max(0, face[1] - h / 2); y < Math.min(keptHeight, face[1] + h / 4); y++) {
                for (int x = Math.max(0, face[0] - w / 4); x <= Math.min(keptWidth - 1, face[2] + w / 4); x++) {
                    int p = y * keptWidth + x;
                    if (labels[p] == 0 && luma(keptPixels[p]) < 100) hairMask[p] = true;
                }
            }
        }
    }

    private void paintDisc(Bitmap image, int cx, int cy, int radius, boolean hair) {
        if (!sameSize(image)) return;
        if (hairMask == null) hairMask = new boolean[keptPixels.length];
        for (int y = Math.max(0, cy - radius); y <= Math.min(keptHeight - 1, cy + radius); y++) {
            for (int x = Math.max(0, cx - radius); x <= Math.min(keptWidth - 1, cx + radius); x++) {
                if ((x - cx) * (x - cx) + (y - cy) * (y - cy) > radius * radius) continue;
                int p = y * keptWidth + x;
                hairMask[p] = hair;
                image.setPixel(x, y, paint(p));
            }
        }
    }

    @Implementation
    protected void HairIncrease(Bitmap image, int x, int y, int radius) {
        paintDisc(image, x, y, radius, true);
    }

    @Implementation
    protected void HairDelete(Bitmap image, int x, int y, int radius) {
        paintDisc(image, x, y, radius, false);
    }
}
