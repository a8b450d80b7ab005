// Stand-in for Open Parties and Claims' CommonEvents: only the type its mixin targets.
package xaero.pac.common.event;

public class CommonEvents {
}
