package com.torromex.standin;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static com.torromex.standin.StandInServer.MAPPER;
import static com.torromex.standin.StandInServer.envelope;
import static com.torromex.standin.StandInServer.error;

/**
 * The sqba service, under /sqba (the game's system property sqba.url): check_version,
 * use_code, generate_code, privacy_agreement and check_billing. The version check says
 * production mode, no forced update, rating on; when the stand-in is given a folder of remote
 * configuration files (system property standin.sqbaFiles, with standin.sqbaFilesVersion) it
 * announces them and serves them zipped at /sqba/files.zip. Bonus codes are the ones generated
 * here; purchases are never verified (the stand-in answers unpaid).
 */
class SqbaService implements StandInServer.Service {

    private final String baseUrl;
    private final File filesDir;
    private final int filesVersion;

    private final Map<String, String> actionByCode = new HashMap<>();
    private final Map<String, String> agreements = new HashMap<>();

    SqbaService(String baseUrl) {
        this.baseUrl = baseUrl;
        String dir = System.getProperty("standin.sqbaFiles");
        this.filesDir = dir == null ? null : new File(dir);
        this.filesVersion = Integer.getInteger("standin.sqbaFilesVersion", 0);
    }

    @Override
    public Object handle(String path, Request r) throws IOException {
        switch (path) {
            case "/check_version":
                return checkVersion();
            case "/files.zip":
                return filesDir == null ? null : zip(filesDir);
            case "/generate_code": {
                String code = UUID.randomUUID().toString().substring(0, 8).toUpperCase();
                actionByCode.put(code, r.get("action_data", ""));
                return envelope("generate_code", MAPPER.createObjectNode().put("code", code));
            }
            case "/use_code": {
                String action = actionByCode.remove(r.get("code", "").toUpperCase());
                return action == null ? error("use_code", 1, "Unknown code")
                        : envelope("use_code", MAPPER.createObjectNode().put("action_data", action));
            }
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
    private ObjectNode checkVersion() {
        ObjectNode root = MAPPER.createObjectNode();
        ObjectNode main = root.putObject("q");
        if (filesDir != null) {
            main.putObject("files").put("version", filesVersion).put("url", baseUrl + "/sqba/files.zip");
        }
        main.put("need_forced_update", 0);
        main.put("show_rating", 1);
        main.put("time_rating_reset", 0);
        main.put("is_prod", 1);
        main.put("use_local_files", 0);
        root.putObject("b").putArray("banners");
        root.put("unixtime", StandInServer.now());
        return root;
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
