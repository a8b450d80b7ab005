// Stand-in for FTB Quests' Chapter: a file name, tags and its quests.
package dev.ftb.mods.ftbquests.quest;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class Chapter {
    private final BaseQuestFile file;
    private final String filename;
    private final Set<String> tags = new LinkedHashSet<>();
    private final List<Quest> quests = new ArrayList<>();

    // Stand-in ctor: adds the chapter to the file.
    public Chapter(BaseQuestFile file, String filename, String... tags) {
        this.file = file;
        this.filename = filename;
        this.tags.addAll(List.of(tags));
        file.chapters.add(this);
    }

    public BaseQuestFile getQuestFile() { return file; }

    public String getFilename() { return filename; }

    public Set<String> getTags() { return tags; }

    public List<Quest> getQuests() { return quests; }
}
