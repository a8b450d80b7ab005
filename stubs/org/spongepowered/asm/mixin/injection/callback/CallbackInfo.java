// Stand-in for SpongePowered Mixin's CallbackInfo handed to @Inject handlers.
package org.spongepowered.asm.mixin.injection.callback;

public class CallbackInfo {
    private final String id;
    private final boolean cancellable;
    private boolean cancelled;

    public CallbackInfo(String id, boolean cancellable) {
        this.id = id;
        this.cancellable = cancellable;
    }

    public String getId() { return id; }

    public void cancel() {
        if (!cancellable) {
            // Mixin throws CancellationException here; this stub throws IllegalStateException.
            throw new IllegalStateException("The call " + id + " is not cancellable.");
        }
        cancelled = true;
    }
}
