// Stand-in for Forge's eventbus Event (cancel + result state).
package net.minecraftforge.eventbus.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class Event {
    public enum Result { DENY, DEFAULT, ALLOW }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface HasResult {}

    private boolean canceled;
    private Result result = Result.DEFAULT;

    public Event() {}

    // @Cancelable / @HasResult on the class or any superclass (Forge makes them inherited).
    public boolean isCancelable() { return annotated(Cancelable.class); }

    public boolean isCanceled() { return canceled; }

    public void setCanceled(boolean cancel) {
        if (!isCancelable())
            throw new UnsupportedOperationException("Attempted to call Event#setCanceled() on a non-cancelable event of type: "
                    + getClass().getCanonicalName());
        canceled = cancel;
    }

    public boolean hasResult() { return annotated(HasResult.class); }

    public Result getResult() { return result; }

    public void setResult(Result value) { result = value; }

    private boolean annotated(Class<? extends java.lang.annotation.Annotation> annotation) {
        for (Class<?> c = getClass(); c != null && c != Object.class; c = c.getSuperclass())
            if (c.isAnnotationPresent(annotation)) return true;
        return false;
    }
}
