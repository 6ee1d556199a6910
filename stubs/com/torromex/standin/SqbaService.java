// Stand-in for the sqba service: version check, bonus codes, privacy agreement, billing check (/sqba).
package com.torromex.standin;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static com.torromex.standin.StandInServer.MAPPER;
import static com.torromex.standin.StandInServer.envelope;
import static com.torromex.standin.StandInServer.error;

/**
 * The sqba service, under /sqba (the game's system property sqba.url): check_version,
 * use_code, privacy_agreement and check_billing. The version check says production mode and
 * rating on, and asks for a forced update when the app_version sent is below the required
 * version the server was started with (system property standin.requiredVersion or the server's
 * second argument; none lets every version pass). When the stand-in is given a folder of remote
 * configuration files (system property standin.sqbaFiles, with standin.sqbaFilesVersion) it
 * announces them and serves them zipped at /sqba/files.zip. No bonus code is known; purchases are
 * never verified (the stand-in answers unpaid).
 */
class SqbaService implements StandInServer.Service {

    private final String baseUrl;
    private final File filesDir;
    private final int filesVersion;
    private final String requiredVersion;

    private final Map<String, String> agreements = new HashMap<>();

    SqbaService(String baseUrl, String requiredVersion) {
        this.baseUrl = baseUrl;
        this.requiredVersion = requiredVersion;
        String dir = System.getProperty("standin.sqbaFiles");
        this.filesDir = dir == null ? null : new File(dir);
        this.filesVersion = Integer.getInteger("standin.sqbaFilesVersion", 0);
    }

    @Override
    public Object handle(String path, Request r) throws IOException {
        switch (path) {
            case "/check_version":
                return checkVersion(r.get("app_version", ""));
            case "/files.zip":
                return filesDir == null ? null : zip(filesDir);
            case "/use_code":
                return error("use_code", 1, "Unknown code");
            case "/privacy_agreement":
                agreements.put(r.get("udid", ""), r.get("email", ""));
                return envelope("privacy_agreement", MAPPER.createObjectNode().put("active", 1));
            case "/check_billing":
                return envelope("check_billing", MAPPER.createObjectNode().put("verify", false).putNull("out_key"));
            default:
                return null;
        }
    }

    /**
     * Answer read by the version check: the main block under "q", banners under "b" and the
     * server time in seconds.
     */
    private ObjectNode checkVersion(String appVersion) {
        ObjectNode root = MAPPER.createObjectNode();
        ObjectNode main = root.putObject("q");
        if (filesDir != null) {
            main.putObject("files").put("version", filesVersion).put("url", baseUrl + "/sqba/files.zip");
        }
        main.put("need_forced_update", requiredVersion != null && compare(appVersion, requiredVersion) < 0 ? 1 : 0);
        main.put("show_rating", 1);
        main.put("time_rating_reset", 0);
        main.put("is_prod", 1);
        main.put("use_local_files", 0);
        root.putObject("b").putArray("banners");
        root.put("unixtime", StandInServer.now());
        return root;
    }

    /**
     * Compares the leading dotted numbers of two versions ("1.2 (12)" reads as 1.2); a missing
     * number counts as 0.
     */
    static int compare(String a, String b) {
        String[] left = a.replaceAll("[^0-9.].*", "").split("\\.");
        String[] right = b.replaceAll("[^0-9.].*", "").split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int diff = Integer.compare(number(left, i), number(right, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static int number(String[] parts, int i) {
        return i < parts.length && !parts[i].isEmpty() ? Integer.parseInt(parts[i]) : 0;
    }

    private static byte[] zip(File dir) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile()) {
                        out.putNextEntry(new ZipEntry(file.getName()));
                        out.write(Files.readAllBytes(file.toPath()));
                        out.closeEntry();
                    }
                }
            }
        }
        return bytes.toByteArray();
    }
}
