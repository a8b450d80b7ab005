// Stand-in for Mojang authlib's GameProfile.
package com.mojang.authlib;

import java.util.Objects;
import java.util.UUID;

public class GameProfile {
    private final UUID id;
    private final String name;

    /**
     * Accepts null id and name without the checks authlib's constructor makes.
     */
    public GameProfile(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof GameProfile profile && Objects.equals(id, profile.id) && Objects.equals(name, profile.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name);
    }

    @Override
    public String toString() {
        return "GameProfile[id=" + id + ", name=" + name + "]";
    }
}
