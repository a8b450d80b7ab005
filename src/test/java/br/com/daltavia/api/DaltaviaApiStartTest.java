package br.com.daltavia.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Main;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

class DaltaviaApiStartTest {

    @Test
    void startRegistersItemsLootModifiersSerializersAndCommands() {
        TestServer test = new TestServer();
        List<String> items = new ArrayList<>(List.of("primordial_daltavia", "ascension_book"));
        for (int book = 1; book <= 22; book++) {
            items.add("primordial_book_" + book);
        }
        for (String item : items) {
            assertTrue(BuiltInRegistries.f_257033_.containsKey(new ResourceLocation("daltavia_api", item)), item);
        }
        assertTrue(ForgeRegistries.GLOBAL_LOOT_MODIFIER_SERIALIZERS.containsKey(
                new ResourceLocation("daltavia_api", "remove_progression_shortcuts")));
        assertTrue(ForgeRegistries.GLOBAL_LOOT_MODIFIER_SERIALIZERS.containsKey(
                new ResourceLocation("daltavia_api", "commerce_andesite")));
        assertTrue(ForgeRegistries.RECIPE_SERIALIZERS.containsKey(
                new ResourceLocation("daltavia_api", "progression_smithing")));
        for (String command : List.of("hometown", "spawn", "lobby", "lobbyflight", "atacadao", "missoes", "teclas",
                "coliseu", "gerarcoliseu", "pararcoliseu")) {
            assertNotNull(test.server.m_129892_().m_82094_().getRoot().getChild(command), command);
        }
    }

    @Test
    void consoleLoginTickLobbyStopPrintsThePlayersMessages() {
        TestServer test = new TestServer();
        test.run("login Ana", "tick 20", "Ana /lobby");
        List<String> messages = TestServer.messages(test.player("Ana"));
        assertTrue(messages.contains("message.daltavia_api.lobby.waiting"), messages.toString());
        assertTrue(messages.contains("message.daltavia_api.lobby.teleported"), messages.toString());
        assertFalse(Main.execute(test.server, "stop"));
    }

    @Test
    void mixinConfigListsEveryMixinAndTheManifestDeclaresIt() throws Exception {
        JsonObject config;
        try (var reader = new InputStreamReader(
                getClass().getResourceAsStream("/daltavia_api.mixins.json"), StandardCharsets.UTF_8)) {
            config = JsonParser.parseReader(reader).getAsJsonObject();
        }
        Path mixins = Path.of("src/main/java/br/com/daltavia/api/mixin");
        List<String> expected;
        try (Stream<Path> files = Files.walk(mixins)) {
            expected = files.filter(file -> file.toString().endsWith(".java"))
                    .map(file -> mixins.relativize(file).toString().replace('/', '.').replace(".java", ""))
                    .sorted().toList();
        }
        List<String> listed = new ArrayList<>();
        config.getAsJsonArray("mixins").forEach(name -> listed.add(name.getAsString()));
        config.getAsJsonArray("client").forEach(name -> listed.add(name.getAsString()));
        assertEquals(expected, listed.stream().sorted().toList());
        assertEquals("[\"questprivacy.ChapterVisibilityMixin\"]", config.getAsJsonArray("client").toString());
        assertTrue(Files.readString(Path.of("pom.xml"))
                .contains("<MixinConfigs>daltavia_api.mixins.json</MixinConfigs>"));
    }
}
