/*
 * Checks that every layout XML file inflates and that the placeholder drawables can be told apart
 * by colour. The first test inflates each file in the layout folder with an inflater from a
 * running AppCompatActivity and collects every failure. The second reads PNGs from the xhdpi
 * folder and checks several things: contrast against the primary colour for the bar icons set by
 * setCustomButton, twelve distinct hues for the emotion images, contrast of the delete icon on
 * white, and two different colours for the watch states. All paths are relative, so the tests must
 * run with the module folder as working directory.
 */
package com.lorbero.weblib;

import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/** Every layout of the app (src/main/res/layout) inflates with the app's theme, custom views included; the placeholder art tells things apart. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        // The activity is fully set up, so the inflater carries an AppCompat theme and views that
        // read theme attributes can inflate.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LayoutInflater inflater = LayoutInflater.from(activity);
        List<String> failed = new ArrayList<>();
        String[] files = new File("src/main/res/layout").list();
        for (String file : files) {
            // Strips the extension to get the generated field name, e.g. "activity_main.xml" gives
            // "activity_main"; reflection on R.layout then yields the resource id.
            String name = file.substring(0, file.indexOf('.'));
            try {
                // A throwaway FrameLayout parent lets root layout params resolve without
                // attaching. Only RuntimeException (such as InflateException) is collected; a
                // missing R field throws a checked exception and fails the test at once.
                inflater.inflate(R.layout.class.getField(name).getInt(null), new FrameLayout(activity), false);
            } catch (RuntimeException e) {
                failed.add(name + ": " + e);
            }
        }
        // Comparing against an empty list makes the failure message name every broken layout
        // together.
        assertEquals(new ArrayList<String>(), failed);
    }

    /** The colour of a placeholder: its first opaque pixel (each is one solid shape). */
    private static int colour(String drawable) throws Exception {
        java.awt.image.BufferedImage image = ImageIO.read(new File("src/main/res/drawable-xhdpi/" + drawable + ".png"));
        // Scans row by row from the top left; the alpha is the top byte, so only fully opaque
        // pixels count and anti-aliased edges are skipped; e.g. 0xFF3366CC returns 0x3366CC.
        for (int y = 0; y < image.getHeight(); y++)
            for (int x = 0; x < image.getWidth(); x++)
                if (image.getRGB(x, y) >>> 24 == 0xFF) return image.getRGB(x, y) & 0xFFFFFF;
        throw new AssertionError(drawable + " shows nothing");
    }

    /**
     * WCAG relative luminance of a 24-bit colour, with red, green and blue taken by shifts of 16,
     * 8 and 0; white gives 1.0 and black gives 0.
     */
    private static double luminance(int rgb) {
        double l = 0, weights[] = {0.2126, 0.7152, 0.0722};
        for (int i = 0; i < 3; i++) {
            double c = (rgb >> (16 - 8 * i) & 0xFF) / 255.0;
            l += weights[i] * (c <= 0.03928 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4));
        }
        return l;
    }

    /**
     * The ratio runs from 1 for equal colours to 21 for black on white (1.05 / 0.05).
     */
    private static double contrast(int a, int b) {
        return (Math.max(luminance(a), luminance(b)) + 0.05) / (Math.min(luminance(a), luminance(b)) + 0.05);
    }

    @Test
    public void placeholderArtTellsThingsApart() throws Exception {
        // every icon the code puts on the blue bottom bar (a selector counts as the picture it shows enabled)
        int bar = RuntimeEnvironment.getApplication().getColor(R.color.colorPrimary) & 0xFFFFFF;
        // A TreeSet drops icons used by several calls and fixes the checking order.
        Set<String> icons = new TreeSet<>();
        try (Stream<Path> sources = Files.walk(Paths.get("src/main/java"))) {
            // The cast lets for-each walk the stream's one-shot iterator; the try block closes the
            // file walk.
            for (Path source : (Iterable<Path>) sources.filter(p -> p.toString().endsWith(".java"))::iterator) {
                // [^;]* lets the match span arguments over several lines, up to the statement's
                // semicolon.
                Matcher m = Pattern.compile("setCustomButton\\([^;]*R\\.drawable\\.(\\w+)").matcher(new String(Files.readAllBytes(source), "UTF-8"));
                while (m.find()) icons.add(m.group(1));
            }
        }
        Set<Integer> coloured = new HashSet<>();
        for (String icon : icons) {
            File selector = new File("src/main/res/drawable/" + icon + ".xml");
            if (selector.exists()) {
                // Takes the drawable of the selector's last item. If nothing matches, group(1)
                // throws IllegalStateException and the test fails.
                Matcher m = Pattern.compile("@drawable/(\\w+)\" />\\s*</selector>").matcher(new String(Files.readAllBytes(selector.toPath()), "UTF-8"));
                m.find();
                icon = m.group(1);
            }
            int c = colour(icon);
            // The icon name is the failure message; 3:1 is the minimum contrast against the bar
            // colour.
            assertEquals(icon, true, contrast(c, bar) >= 3);
            // White may repeat, but every other colour must be unique, because add returns false
            // for a colour already seen.
            if (c != 0xFFFFFF && !coloured.add(c)) throw new AssertionError(icon + " shares its colour");
        }
        // twelve emoji in twelve hues, and the keyboard's delete cell (ic_delete) shows on the white panel
        Set<Integer> hues = new HashSet<>();
        for (String emotion : new File("src/main/res/drawable-xhdpi").list((d, n) -> n.startsWith("emotion_"))) {
            int c = colour(emotion.replace(".png", ""));
            // The HSB hue in [0,1) is split into twelve buckets; % 12 folds values near 1 back to
            // 0, e.g. 0.97 × 12 = 11.64 rounds to 12 and becomes 0.
            hues.add(Math.round(Color.RGBtoHSB(c >> 16, c >> 8 & 0xFF, c & 0xFF, null)[0] * 12) % 12);
        }
        // All twelve buckets must be used, i.e. at least one image in each hue sector.
        assertEquals(12, hues.size());
        assertEquals(true, contrast(colour("ic_delete"), 0xFFFFFF) >= 3);
        // the watch button: watched (ic_star_orange) and not watched (the ring) differ in colour
        String watch = new String(Files.readAllBytes(Paths.get("src/main/res/drawable/ic_watch_state.xml")), "UTF-8");
        // Only a six-digit #RRGGBB value matches, because the quote must follow exactly six
        // characters; the first one in the file is taken.
        Matcher ring = Pattern.compile("android:color=\"#(\\w{6})\"").matcher(watch);
        ring.find();
        assertNotEquals(colour("ic_star_orange"), Integer.parseInt(ring.group(1), 16));
    }
}
