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

/**
 * The shipped atlases, read as libGDX reads them, hold every region that the code names in a
 * findRegion or createPatch call (in the sprite pack it names, where it names one), and each region
 * the code cuts into a NinePatch with its own edges is at least as large as those edges.
 */
public class SpritePacksTest {
    private static final Pattern LOOKUP = Pattern.compile("(?:findRegion|createPatch)\\((?:\\w+, (?:TextureHelper\\.)?SpritePack\\.(\\w+) ?, ?)?\"(\\w+)\"");
    private static final Pattern NINE_PATCH = Pattern.compile("new NinePatch\\(([^,]+), (\\d+), (\\d+), (\\d+), (\\d+)\\)");
    private static final Pattern NAME = Pattern.compile("\"(\\w+)\"\\s*\\)$");

    @Test
    public void theCodesRegionsAreInTheAtlases() throws IOException {
        Map<String, Map<String, TextureAtlasData.Region>> atlases = new HashMap<>();
        Map<String, TextureAtlasData.Region> all = new HashMap<>();
        for (Path path : files("assets", ".atlas")) {
            FileHandle file = new FileHandle(path.toFile());
            Map<String, TextureAtlasData.Region> regions = new HashMap<>();
            for (TextureAtlasData.Region region : new TextureAtlasData(file, file.parent(), false).getRegions()) {
                regions.put(region.name, region);
            }
            atlases.put(file.nameWithoutExtension(), regions);
            all.putAll(regions);
        }
        List<String> wrong = new ArrayList<>();
        for (Path path : files("src/main/java", ".java")) {
            String code = new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
            Matcher lookup = LOOKUP.matcher(code);
            while (lookup.find()) {
                String pack = lookup.group(1) == null ? null : lookup.group(1).toLowerCase();
                if (!(pack == null ? all : atlases.get(pack)).containsKey(lookup.group(2))) {
                    wrong.add(path.getFileName() + ": no region " + lookup.group(2) + " in " + (pack == null ? "any atlas" : pack));
                }
            }
            Matcher patch = NINE_PATCH.matcher(code);
            while (patch.find()) {
                // the region is named in the argument or where the variable that holds it is set
                String region = patch.group(1).trim();
                Matcher set = Pattern.compile("\\b" + Pattern.quote(region) + " = ([^;]+);").matcher(code);
                Matcher name = NAME.matcher(region.matches("\\w+") && set.find() ? set.group(1).trim() : region);
                TextureAtlasData.Region found = name.find() ? all.get(name.group(1)) : null;
                int w = Integer.parseInt(patch.group(2)) + Integer.parseInt(patch.group(3));
                int h = Integer.parseInt(patch.group(4)) + Integer.parseInt(patch.group(5));
                if (found != null && (found.width < w || found.height < h)) {
                    wrong.add(path.getFileName() + ": " + found.name + " smaller than its nine-patch edges " + w + "x" + h);
                }
            }
        }
        assertEquals(Collections.emptyList(), wrong);
    }

    /** The counters show a digit d as the frame findRegion(name, d): the ten frames all differ. */
    @Test
    public void theCounterDigitFramesDiffer() throws IOException {
        for (Path path : files("assets", ".atlas")) {
            FileHandle file = new FileHandle(path.toFile());
            Map<String, Set<String>> frames = new HashMap<>();
            for (TextureAtlasData.Region region : new TextureAtlasData(file, file.parent(), false).getRegions()) {
                if (region.name.endsWith("_counter_digit")) {
                    BufferedImage page = ImageIO.read(region.page.textureFile.file());
                    int[] argb = page.getRGB(region.left, region.top, region.width, region.height, null, 0, region.width);
                    frames.computeIfAbsent(region.name, name -> new HashSet<>()).add(Arrays.toString(argb));
                }
            }
            frames.forEach((name, figures) -> assertEquals(path + " " + name, 10, figures.size()));
        }
    }

    private static List<Path> files(String folder, String suffix) throws IOException {
        try (Stream<Path> paths = Files.walk(Paths.get(folder))) {
            return paths.filter(path -> path.toString().endsWith(suffix)).collect(Collectors.toList());
        }
    }
}
