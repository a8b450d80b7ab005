// Stand-in for FTB Teams' PlayerChangedTeamEvent: only the type (named by a quest mixin).
package dev.ftb.mods.ftbteams.api.event;

public class PlayerChangedTeamEvent {
}
