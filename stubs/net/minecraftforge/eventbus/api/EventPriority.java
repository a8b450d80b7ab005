// Stand-in for Forge's eventbus EventPriority (listeners run in declaration order).
package net.minecraftforge.eventbus.api;

public enum EventPriority { HIGHEST, HIGH, NORMAL, LOW, LOWEST }
