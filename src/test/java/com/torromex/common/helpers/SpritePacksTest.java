/*
 * Checks the shipped atlases against the Java sources and against the art itself. It parses each
 * .atlas file under assets with libGDX's TextureAtlasData and reads the page images with ImageIO.
 * One test scans every source file under src/main/java with regular expressions for region lookups
 * and NinePatch edges, then fails once with all mismatches. Another requires ten distinct frames
 * for each counter-digit region name. A third samples region pixels and computes a contrast ratio
 * between a text colour and the tinted art. Every path is relative, so the tests must run with the
 * module folder as the working directory.
 */
package com.torromex.common.helpers;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.TextureAtlasData;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The shipped atlases, read as libGDX reads them, hold every region that the code names in a
 * findRegion or createPatch call (in the sprite pack it names, where it names one), and each region
 * the code cuts into a NinePatch with its own edges is at least as large as those edges; texts read
 * on the art the code lays under them.
 */
public class SpritePacksTest {
    /**
     * Group 1 is the optional SpritePack constant and group 2 the quoted region name:
     * findRegion(atlas, SpritePack.ALERTS, "alert_circle_bg" gives ALERTS and alert_circle_bg,
     * while findRegion("stats_bg" gives no pack and stats_bg. The first argument must be a single
     * word followed by a comma and one space.
     */
    private static final Pattern LOOKUP = Pattern.compile("(?:findRegion|createPatch)\\((?:\\w+, (?:TextureHelper\\.)?SpritePack\\.(\\w+) ?, ?)?\"(\\w+)\"");
    /**
     * Groups 2 to 5 are the edges as written, in the order of libGDX's NinePatch constructor:
     * left, right, top, bottom. Group 1 is the region argument, which cannot contain a comma.
     */
    private static final Pattern NINE_PATCH = Pattern.compile("new NinePatch\\(([^,]+), (\\d+), (\\d+), (\\d+), (\\d+)\\)");
    /**
     * Takes the quoted name that ends an expression, so atlas.findRegion("stats_bg") yields
     * stats_bg; text that does not end in a quoted name and a closing parenthesis yields no match.
     */
    private static final Pattern NAME = Pattern.compile("\"(\\w+)\"\\s*\\)$");

    @Test
    public void theCodesRegionsAreInTheAtlases() throws IOException {
        // Keyed by the atlas file name without extension, so sprites/packs/alerts.atlas is found
        // as alerts; a lowercased SpritePack constant must equal that name.
        Map<String, Map<String, TextureAtlasData.Region>> atlases = new HashMap<>();
        // Regions of every atlas by name; where two atlases share a region name, the one walked
        // later replaces the earlier entry.
        Map<String, TextureAtlasData.Region> all = new HashMap<>();
        for (Path path : files("assets", ".atlas")) {
            FileHandle file = new FileHandle(path.toFile());
            Map<String, TextureAtlasData.Region> regions = new HashMap<>();
            // The false flag reads the atlas without flipping it vertically.
            for (TextureAtlasData.Region region : new TextureAtlasData(file, file.parent(), false).getRegions()) {
                regions.put(region.name, region);
            }
            atlases.put(file.nameWithoutExtension(), regions);
            all.putAll(regions);
        }
        // Every problem is collected, so one failure lists all of them.
        List<String> wrong = new ArrayList<>();
        for (Path path : files("src/main/java", ".java")) {
            String code = new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
            Matcher lookup = LOOKUP.matcher(code);
            while (lookup.find()) {
                // Lowercasing maps the constant to the atlas name; without a pack, the region only
                // has to exist in some atlas.
                String pack = lookup.group(1) == null ? null : lookup.group(1).toLowerCase();
                if (!(pack == null ? all : atlases.get(pack)).containsKey(lookup.group(2))) {
                    wrong.add(path.getFileName() + ": no region " + lookup.group(2) + " in " + (pack == null ? "any atlas" : pack));
                }
            }
            Matcher patch = NINE_PATCH.matcher(code);
            while (patch.find()) {
                // the region is named in the argument or where the variable that holds it is set
                String region = patch.group(1).trim();
                // Finds the first assignment to the argument anywhere in the same file. For
                // example, bg = atlas.findRegion("price_plate"); means a NinePatch built from bg
                // is checked against price_plate.
                Matcher set = Pattern.compile("\\b" + Pattern.quote(region) + " = ([^;]+);").matcher(code);
                // Only a plain identifier is resolved through its assignment; an inline expression
                // is searched directly. If neither ends in a quoted name, that patch is not
                // checked at all.
                Matcher name = NAME.matcher(region.matches("\\w+") && set.find() ? set.group(1).trim() : region);
                // The patch's region is looked up across all atlases, whatever pack the code used.
                TextureAtlasData.Region found = name.find() ? all.get(name.group(1)) : null;
                // Edges 8, 8, 4, 4 mean the region must be at least 16 wide and 8 high, so that
                // the four edges fit inside it.
                int w = Integer.parseInt(patch.group(2)) + Integer.parseInt(patch.group(3));
                int h = Integer.parseInt(patch.group(4)) + Integer.parseInt(patch.group(5));
                if (found != null && (found.width < w || found.height < h)) {
                    wrong.add(path.getFileName() + ": " + found.name + " smaller than its nine-patch edges " + w + "x" + h);
                }
            }
        }
        // Comparing with an empty list prints every collected mismatch in the failure message.
        assertEquals(Collections.emptyList(), wrong);
    }

    /** The counters show a digit d as the frame findRegion(name, d): the ten frames all differ. */
    @Test
    public void theCounterDigitFramesDiffer() throws IOException {
        // Each atlas is checked on its own, so the same counter name in two atlases is counted
        // separately.
        for (Path path : files("assets", ".atlas")) {
            FileHandle file = new FileHandle(path.toFile());
            Map<String, Set<String>> frames = new HashMap<>();
            for (TextureAtlasData.Region region : new TextureAtlasData(file, file.parent(), false).getRegions()) {
                // Frames of one counter share a name, so each name gathers the images of all its
                // frames in one set.
                if (region.name.endsWith("_counter_digit")) {
                    BufferedImage page = ImageIO.read(region.page.textureFile.file());
                    // Reads the region's pixels row by row into width times height ints. Their
                    // text form is the set key, so two identical frames collapse into one entry
                    // and drop the count below 10.
                    int[] argb = page.getRGB(region.left, region.top, region.width, region.height, null, 0, region.width);
                    frames.computeIfAbsent(region.name, name -> new HashSet<>()).add(Arrays.toString(argb));
                }
            }
            // A name with fewer or more than ten distinct frames fails, with the atlas path and
            // the name in the message.
            frames.forEach((name, figures) -> assertEquals(path + " " + name, 10, figures.size()));
        }
    }

    /**
     * Texts read (3:1 at least) on the art the code lays under them, tinted as the code tints it: the reward and
     * gift alerts' circle, the clans' buttons, the pets' extra-chest plate; the store's anti-monster and anti-ad logos,
     * which overhang the rows around their banners, and the daily bonus's mark of a day taken, a tick unlike the days'
     * square icons, leave their corners clear.
     */
    @Test
    public void textsReadOnTheirArt() throws IOException {
        // Atlas paths under assets, without the .atlas extension that pixel adds.
        String alerts = "sprites/packs/alerts", clans = "clans/packs/2x/main_sheet", main = "sprites/packs/default";
        String mtg = "clans/packs/2x/mtg_platform";
        // atlas, region, the code's tint, the text's colour (ARGB)
        Object[][] texts = {
                {main, "light_blue_bg_r8", 0xFFFFFF, 0xFF4A4646}, {main, "button_with_blue_bottom", 0xFFFFFF, 0xFF37A9F7},
                {main, "button_blue_middle_active_without_padding", 0xFFFFFF, 0xFF0091FF},
                {main, "button_middle_active_without_paddings", 0xFFFFFF, 0xFFF95252}, {alerts, "alert_nogold_bg", 0xFFFFFF, 0xFF3E5A9F},
                {alerts, "rocketroulette_bg", 0xFFFFFF, 0xFFA28A83}, {main, "gray_inactive_button", 0xFFFFFF, 0xFFA3A3A3},
                {main, "button_buy_blue_active", 0xFFFFFF, 0xFF10C1FB}, {main, "price_plate", 0xFFFFFF, 0xFF000000},
                {main, "about_tournament_bg", 0xFFFFFF, 0xFFA6867C}, {main, "button_daily_bonus_inactive", 0xFFFFFF, 0xFF2F2A26},
                {main, "stats_bg", 0xFFFFFF, 0xFFA68557}, {main, "min_engine_level", 0xFFFFFF, 0xFF7D868F},
                {main, "button_blue_middle_active", 0xFFFFFF, 0xFF898989}, {main, "button_middle_inactive", 0xFFFFFF, 0xFF898989},
                {alerts, "alert_circle_bg", 0xFFFFFF, 0xFF4A4646}, {clans, "square_button_bg", 0xFFFFFF, 0xFFFFFFFF},
                {clans, "square_button_bg", 0xFFFFFF, 0xFF382E28}, {clans, "inactive_button_bg", 0xFFFFFF, 0x9F282A2B},
                {main, "direction_plate", 0xEDDFC3, 0xFF4A4646}, {main, "crystal_price_plate_bottom", 0xFFFFFF, 0xFF37A9F7},
                {alerts, "alert_checkpoints_bg", 0xFFFFFF, 0xFF4A4646},
                {main, "codes_yellow_button_bg_r4", 0xFFFFFF, 0xFF484B60},
                {mtg, "info_bg", 0xFFFFFF, 0xFF4A4646}, {mtg, "info_bg", 0xFFFFFF, 0xFF967368}, {mtg, "floor_bonus_reward_bg", 0xE3D39C, 0xFF4A4646},
                {mtg, "mtg_tower_basement", 0xFFFFFF, 0xFF967368},
                {mtg, "mtg_button_blue_active", 0xFFFFFF, 0xFF1BB3FA}, {mtg, "mtg_button_inactive", 0xFFFFFF, 0xFFA49795},
                {clans, "monochrome_chat_bg", 0xFFFFFF, 0xFF000000}, {clans, "monochrome_chat_bg", 0xECC261, 0x7FFFFFFF},
                {clans, "clan_menu_btn", 0xFFFFFF, 0xFF382E28}, {clans, "white_shadowed_button", 0xFFFFFF, 0xFF382E28},
                {clans, "red_button_bg", 0xFFFFFF, 0xFF382E28}, {clans, "red_button_bg", 0xFFFFFF, 0xFFFFFFFF},
                {clans, "half_rounded_rectangle", 0x20B37F, 0xFFFFFFFF}, {clans, "disabled_event_reward_bg", 0xFFFFFF, 0xFF382E28},
                {clans, "horizontal_trapeze", 0x66CE55, 0xFFFFFFFF}, {clans, "horizontal_trapeze", 0xE64B3C, 0xFF232C3D},
                {clans, "battle_divider", 0xFFFFFF, 0xFF232C3D}};
        for (Object[] text : texts) {
            // Samples the region's centre pixel; the tint is given as 0xRRGGBB and the ink as
            // 0xAARRGGBB.
            int art = pixel((String) text[0], (String) text[1], 0.5f), tint = (int) text[2], ink = (int) text[3];
            // Ink alpha comes from the top byte: 0x9F gives 159 / 255 ≈ 0.62 and 0xFF gives 1.
            // under and over sum the luminance of the tinted art and of the ink blended over it.
            double alpha = (ink >>> 24) / 255.0, under = 0, over = 0;
            // Shifts 0, 8 and 16 select blue, green and red, which is why the weights run blue
            // first.
            for (int shift = 0; shift < 24; shift += 8) {
                // The tint multiplies each art channel, so a white tint 0xFFFFFF leaves the art
                // unchanged; the art pixel's own alpha is not used.
                double weight = new double[]{0.0722, 0.7152, 0.2126}[shift / 8], back = (art >> shift & 0xff) * (tint >> shift & 0xff) / 255.0;
                under += weight * linear(back);
                // The ink is blended over the tinted art by its alpha in 0-255 sRGB values, before
                // linearising.
                over += weight * linear((ink >> shift & 0xff) * alpha + back * (1 - alpha));
            }
            // Contrast ratio of the lighter over the darker luminance, each plus 0.05. Black ink
            // on white art gives 1.05 / 0.05 = 21; equal luminances give 1.
            assertTrue(text[1] + " " + Integer.toHexString(ink), (Math.max(under, over) + 0.05) / (Math.min(under, over) + 0.05) >= 3);
        }
        // These images must have a fully transparent top-left pixel, the one corner that pixel(…,
        // 0) samples.
        for (String logo : new String[]{"shop_antimonster_logo", "shop_antiad_logo", "daily_check"}) {
            assertEquals(logo, 0, pixel(main, logo, 0) >>> 24);
        }
    }

    /**
     * Converts one 0-255 sRGB channel to linear light: 0 gives 0 and 255 gives 1. Scaled values at
     * or below 0.03928 use the straight segment.
     */
    private static double linear(double channel) {
        channel /= 255;
        return channel <= 0.03928 ? channel / 12.92 : Math.pow((channel + 0.055) / 1.055, 2.4);
    }

    /** The ARGB colour of the atlas's region at (at, at) of its size. */
    private static int pixel(String atlas, String name, float at) throws IOException {
        // Resolved against the working directory; the atlas is parsed anew on every call.
        FileHandle file = new FileHandle("assets/" + atlas + ".atlas");
        for (TextureAtlasData.Region region : new TextureAtlasData(file, file.parent(), false).getRegions()) {
            if (region.name.equals(name)) {
                // The offset is truncated: at 0.5 on a region 15 wide lands 7 columns from its
                // left edge, and at 0 gives the top-left pixel.
                return ImageIO.read(region.page.textureFile.file()).getRGB(region.left + (int) (at * region.width), region.top + (int) (at * region.height));
            }
        }
        // A missing region fails the calling test with the region's name.
        throw new AssertionError(name);
    }

    private static List<Path> files(String folder, String suffix) throws IOException {
        // The stream from Files.walk holds directories open, so it is closed here. The walk
        // descends into all subfolders, and the suffix test applies to the whole path text.
        try (Stream<Path> paths = Files.walk(Paths.get(folder))) {
            return paths.filter(path -> path.toString().endsWith(suffix)).collect(Collectors.toList());
        }
    }
}
