/*
 * Copies four bundled FTBQuests chapter files into config/ftbquests/quests/chapters once per
 * STORY_VERSION, tracked by a version marker under config/daltavia_api. All chapters are first
 * staged from the classpath, then each live file is backed up to a timestamped folder before being
 * replaced. The marker is written only after every move succeeds. Any IOException is logged rather
 * than thrown, leaving the marker unchanged so the next call tries again.
 */
package br.com.daltavia.api.story;

import br.com.daltavia.api.DaltaviaApi;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import net.minecraftforge.fml.loading.FMLPaths;

/** Keeps the integrator's FTBQuests chapters in the current bundled story version. */
public final class StoryPackInstaller {
    private static final String STORY_VERSION = "1.30.0";
    private static final String RESOURCE_ROOT = "/daltavia_api/story/chapters/";
    private static final List<String> CHAPTERS = List.of(
            "era1_dragoes.snbt",
            "era3_civilizacao.snbt",
            "era4_progressao.snbt",
            "trama_servidor.snbt"
    );
    private static final DateTimeFormatter BACKUP_FORMAT =
            DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss");

    private StoryPackInstaller() {}

    public static void install() {
        Path stateDirectory = FMLPaths.CONFIGDIR.get().resolve("daltavia_api");
        Path marker = stateDirectory.resolve("story-pack.version");

        try {
            // A missing marker reads as an empty string, which never equals STORY_VERSION, so a
            // first run always installs.
            String installedVersion = Files.exists(marker)
                    ? Files.readString(marker, StandardCharsets.UTF_8).trim()
                    : "";
            if (STORY_VERSION.equals(installedVersion)) return;

            Path chapterDirectory = FMLPaths.CONFIGDIR.get()
                    .resolve("ftbquests/quests/chapters");
            Path stagingDirectory = stateDirectory.resolve("story-staging");
            Path backupDirectory = stateDirectory.resolve("backups/story")
                    .resolve(LocalDateTime.now().format(BACKUP_FORMAT));
            Files.createDirectories(chapterDirectory);
            Files.createDirectories(stagingDirectory);

            // Staging every file first means a missing resource aborts before any live chapter is
            // touched.
            for (String chapter : CHAPTERS) {
                Path staged = stagingDirectory.resolve(chapter);
                try (InputStream input = StoryPackInstaller.class
                        .getResourceAsStream(RESOURCE_ROOT + chapter)) {
                    if (input == null) {
                        throw new IOException("Missing bundled story chapter: " + chapter);
                    }
                    Files.copy(input, staged, StandardCopyOption.REPLACE_EXISTING);
                }
            }

            for (String chapter : CHAPTERS) {
                Path target = chapterDirectory.resolve(chapter);
                // Only chapters that already exist are backed up, and the backup folder is created
                // only when one is needed, so a fresh install leaves none.
                if (Files.exists(target)) {
                    Files.createDirectories(backupDirectory);
                    Files.copy(target, backupDirectory.resolve(chapter),
                            StandardCopyOption.REPLACE_EXISTING);
                }
                // If a move fails partway, earlier chapters are already replaced but the marker is
                // unwritten, so a later run stages, backs up and replaces them again.
                Files.move(stagingDirectory.resolve(chapter), target,
                        StandardCopyOption.REPLACE_EXISTING);
            }

            Files.createDirectories(stateDirectory);
            Files.writeString(marker, STORY_VERSION + System.lineSeparator(),
                    StandardCharsets.UTF_8);
            // Every staged chapter has been moved out by now, so no chapter files remain in the
            // staging directory.
            Files.deleteIfExists(stagingDirectory);
            DaltaviaApi.LOGGER.info("Installed Daltavia API story pack {}", STORY_VERSION);
        } catch (IOException exception) {
            DaltaviaApi.LOGGER.error(
                    "Could not install the bundled Daltavia API story pack", exception);
        }
    }
}
