/*
 * Installs the story pack into an empty temporary game directory and checks the result. It expects
 * four chapter files, each with a matching top-level filename, an id, a title and a first quest,
 * plus a recorded pack version and a backup of a chapter that was already there. A second install
 * must keep a hand-edited chapter and must not add another backup.
 */
package br.com.daltavia.api.quests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.daltavia.api.story.StoryPackInstaller;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraftforge.fml.loading.FMLPaths;

import org.junit.jupiter.api.Test;

class StoryPackInstallerTest {
    private static final List<String> CHAPTERS =
            List.of("era1_dragoes", "era3_civilizacao", "era4_progressao", "trama_servidor");

    @Test
    void startInstallsTheChaptersOnceAndBacksUpTheOldOnes() throws Exception {
        Path gameDir = Files.createTempDirectory("daltavia-story");
        FMLPaths.loadAbsolutePaths(gameDir); // as the server start does before the mod's constructor runs install()
        Path chapters = gameDir.resolve("config/ftbquests/quests/chapters");
        Files.createDirectories(chapters);
        // Writing era1_dragoes before the first install gives it an existing chapter to back up;
        // the backup check further down reads "{ old }" back out of the backup folder.
        Files.writeString(chapters.resolve("era1_dragoes.snbt"), "{ old }");

        StoryPackInstaller.install();
        for (String chapter : CHAPTERS) {
            String text = Files.readString(chapters.resolve(chapter + ".snbt"));
            // The newline-plus-one-tab prefix makes the pattern match only keys at the chapter's
            // top level, and group 1 must equal the chapter name being checked.
            Matcher filename = Pattern.compile("\\n\\tfilename: \"(\\w+)\"").matcher(text);
            assertTrue(filename.find() && filename.group(1).equals(chapter), text);
            assertTrue(Pattern.compile("\\n\\tid: \"[0-9A-F]{16}\"[\\s\\S]*\\n\\ttitle: \"[^\"]+\"[\\s\\S]*"
                    + "\\n\\tquests: \\[\\s*\\{ id: \"[0-9A-F]{16}\" }").matcher(text).find(), text);
        }
        assertTrue(Files.readString(chapters.resolve("trama_servidor.snbt")).contains("{ id: \"6F8B1D73A4C29E50\" }"));
        Path state = gameDir.resolve("config/daltavia_api");
        assertEquals("1.30.0", Files.readString(state.resolve("story-pack.version")).trim());
        try (var backups = Files.list(state.resolve("backups/story"))) {
            assertEquals("{ old }", Files.readString(backups.findFirst().orElseThrow().resolve("era1_dragoes.snbt")));
        }

        // After the edit, the second install must leave "{ edited }" in place, and backups/story
        // must still hold exactly one entry.
        Files.writeString(chapters.resolve("era1_dragoes.snbt"), "{ edited }");
        StoryPackInstaller.install();
        assertEquals("{ edited }", Files.readString(chapters.resolve("era1_dragoes.snbt")));
        try (var backups = Files.list(state.resolve("backups/story"))) {
            assertEquals(1, backups.count());
        }
    }
}
