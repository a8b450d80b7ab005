// Stand-in for Open Parties and Claims' ServerClaimsManager: only the type its mixin targets.
package xaero.pac.common.server.claims;

public class ServerClaimsManager {
}
